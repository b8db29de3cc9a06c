package com.nornerix.microbanking.mbankdetails.adapter;

/**
 * A product or service card; its detail is plain text or an HTML page.
 */
public class ProductNService {

    private String productName;
    private String productDetail;

    public String getProductName() {
        return productName;
    }

    public String getProductDetail() {
        return productDetail;
    }
}
