/*
 * A Gson holder of the transaction identifier nested inside a chit payment reply.
 */
package com.nornerix.microbanking.trafficPayment.pojo;

public class ChitPaymentDetails {

    private String transactionIdentifier;

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }
}
