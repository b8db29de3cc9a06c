/*
 * Holds one entry of the popular-services list, a drawable resource id and a label, which
 * PopularServicesAdapter binds to a row.
 */
package com.nornerix.microbanking.main.home.popularServicesList;

public class PopularListModel {
    /**
     * Drawable resource id, passed as is to ImageView.setImageResource.
     */
    int PopularImage;
    String PopularItemsName;

    public PopularListModel(int popularImage, String popularItemsName) {
        PopularImage = popularImage;
        PopularItemsName = popularItemsName;
    }


    public int getPopularImage() {
        return PopularImage;
    }

    public void setPopularImage(int popularImage) {
        PopularImage = popularImage;
    }

    public String getPopularItemsName() {
        return PopularItemsName;
    }

    public void setPopularItemsName(String popularItemsName) {
        PopularItemsName = popularItemsName;
    }
}
