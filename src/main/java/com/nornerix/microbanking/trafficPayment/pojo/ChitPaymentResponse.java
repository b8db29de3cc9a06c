/*
 * A chit payment reply as Gson reads it: status, message and ebpnumber at the top level, and the
 * transaction identifier nested under details.
 */
package com.nornerix.microbanking.trafficPayment.pojo;

public class ChitPaymentResponse {

    private String status;
    private String message;
    private String ebpnumber;
    private ChitPaymentDetails details;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getEbpnumber() {
        return ebpnumber;
    }

    public ChitPaymentDetails getDetails() {
        return details;
    }
}
