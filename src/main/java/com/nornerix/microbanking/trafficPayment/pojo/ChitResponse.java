/*
 * Gson reads JSON keys by these field names, so the chit must sit at details.hashResponse. A reply
 * without details leaves getDetails() null, and a caller reaches the chit in two steps.
 */
package com.nornerix.microbanking.trafficPayment.pojo;

/**
 * Reply to a chit lookup; the chit itself is in details.hashResponse.
 */
public class ChitResponse {

    private String status;
    private String message;
    private Details details;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Details getDetails() {
        return details;
    }

    public static class Details {

        private ChitHashResponse hashResponse;

        public ChitHashResponse getHashResponse() {
            return hashResponse;
        }
    }
}
