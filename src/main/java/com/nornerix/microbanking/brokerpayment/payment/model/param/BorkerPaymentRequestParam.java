/*
 * Holds the broker payment fields as the request body that payBroker sends. The seven form values
 * are fixed at construction. The MPIN and the charge stay mutable so they can be filled in later.
 */
package com.nornerix.microbanking.brokerpayment.payment.model.param;

/**
 * Body of the broker payment request; the PIN and the charge are added after authentication.
 */
public class BorkerPaymentRequestParam {

    private final String accountNumber;
    private final String amount;
    private final String brokerCode;
    private final String clientName;
    private final String clientId;
    private final String mobileNumber;
    private final String remarks;
    /**
     * Null until setmPin is called.
     */
    private String mPin;
    /**
     * A boxed Double, so it stays null rather than 0 until setCharge is called.
     */
    private Double charge;

    public BorkerPaymentRequestParam(String accountNumber, String amount, String brokerCode, String clientName,
                                     String clientId, String mobileNumber, String remarks) {
        this.accountNumber = accountNumber;
        this.amount = amount;
        this.brokerCode = brokerCode;
        this.clientName = clientName;
        this.clientId = clientId;
        this.mobileNumber = mobileNumber;
        this.remarks = remarks;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setmPin(String mPin) {
        this.mPin = mPin;
    }

    public Double getCharge() {
        return charge;
    }

    public void setCharge(Double charge) {
        this.charge = charge;
    }
}
