package com.nornerix.microbanking.connectIps.pojo;

import java.util.Map;

/**
 * A payment's rows (label to value, in display order), passed as JSON to the details screen.
 */
public class PaymentDetailsModel {

    private String referenceId;
    private Map<String, String> details;

    public PaymentDetailsModel(String referenceId, Map<String, String> details) {
        this.referenceId = referenceId;
        this.details = details;
    }

    public Map<String, String> getDetails() {
        return details;
    }
}
