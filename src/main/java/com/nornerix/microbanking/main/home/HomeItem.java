/*
 * Immutable tile data: an icon resource id and a title, which MbankMainFragment builds one per
 * service.
 */
package com.nornerix.microbanking.main.home;

public class HomeItem {

    private final int icon;
    private final String title;

    public HomeItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
