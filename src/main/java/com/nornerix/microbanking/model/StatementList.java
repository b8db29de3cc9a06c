package com.nornerix.microbanking.model;

/**
 * One transaction of an account statement; date as "yyyy-MM-dd HH:mm:ss", status "Complete",
 * "Pending" or "Cancel".
 */
public class StatementList {

    private Double amount;
    private String transactionId;
    private String fromAccount;
    private String toAccount;
    private String date;
    private String transactionStatus;

    public Double getAmount() {
        return amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getDate() {
        return date;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }
}
