package com.nornerix.microbanking.trafficPayment.pojo;

/**
 * A traffic chit as the server looked it up. hashCharge seals amount and charge; the payment
 * sends all three back.
 */
public class ChitHashResponse {

    private String amount;
    private String charge;
    private String hashCharge;
    private String billerCode;
    private String customerName;
    private String remarks;

    public String getAmount() {
        return amount;
    }

    public String getCharge() {
        return charge;
    }

    public String getHashCharge() {
        return hashCharge;
    }

    public String getBillerCode() {
        return billerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getRemarks() {
        return remarks;
    }
}
