package com.nornerix.microbanking.mbankdetails.adapter;

/**
 * One currency's exchange rates for the given unit of it.
 */
public class ForexData {

    private String currencyName;
    private int unit;
    private double buyingRate;
    private double sellingRate;

    public String getCurrencyName() {
        return currencyName;
    }

    public int getUnit() {
        return unit;
    }

    public double getBuyingRate() {
        return buyingRate;
    }

    public double getSellingRate() {
        return sellingRate;
    }
}
