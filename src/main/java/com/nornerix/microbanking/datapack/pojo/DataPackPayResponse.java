/*
 * Carries the purchase outcome as four string fields with getters only, and nothing in the class
 * sets them. The view's showSuccess receives the object whole.
 */
package com.nornerix.microbanking.datapack.pojo;

/**
 * The server's answer to a data pack purchase.
 */
public class DataPackPayResponse {

    private String message;
    private String status;
    private String transactionIdentifier;
    private String airlinesPdfUrl;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public String getAirlinesPdfUrl() {
        return airlinesPdfUrl;
    }
}
