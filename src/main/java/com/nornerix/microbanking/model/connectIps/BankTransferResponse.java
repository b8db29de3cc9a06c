package com.nornerix.microbanking.model.connectIps;

/**
 * Reply to a payment: a message and its details for the user, and the transaction's status and
 * identifier.
 */
public class BankTransferResponse {

    private String message;
    private String details;
    private Detail detail;

    public BankTransferResponse() {
    }

    /**
     * A payment that the server refused with this message: it has no transaction detail.
     */
    public BankTransferResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {

        private String transactionStatus;
        private String transactionIdentifier;

        public String getTransactionStatus() {
            return transactionStatus;
        }

        public String getTransactionIdentifier() {
            return transactionIdentifier;
        }
    }
}
