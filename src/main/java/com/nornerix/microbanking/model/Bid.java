package com.nornerix.microbanking.model;

/**
 * A share bid: what was bid on, the bid type, the value of one share and the number of shares.
 */
public class Bid {

    private String bidOn;
    private String bidType;
    private double shareValue;
    private int bidQuantity;

    public String getBidOn() {
        return bidOn;
    }

    public String getBidType() {
        return bidType;
    }

    public double getShareValue() {
        return shareValue;
    }

    public int getBidQuantity() {
        return bidQuantity;
    }
}
