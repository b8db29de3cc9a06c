/*
 * A plain holder of one payment result. It is filled through its setters, read by
 * ResponsesFragment.bind, or rebuilt by Gson from the JSON that RemittanceResponseActivity
 * receives under "data". A plain Gson matches JSON keys to these field names, so renaming a field
 * changes which JSON key it reads and writes.
 */
package com.nornerix.microbanking.response.pojo;

import android.net.Uri;

import java.util.Map;

/**
 * The result of a payment, as the response screens show it.
 */
public class CommonResponseDetails {

    private String message;
    private String status;
    /**
     * Kept as text; bind shows it after "NPR " with no formatting of its own.
     */
    private String mAmount;
    /**
     * associatedId, serviceInfoType, serviceTo and airlinesPdfUrl have setters but no getters, so
     * nothing in this class returns them. Gson still writes them out when the object is
     * serialised.
     */
    private Long associatedId;
    private String serviceInfoType;
    private String serviceTo;
    private String transactionIdentifier;
    private String serviceName;
    /**
     * The rows of the detail text; bind prints each as "key: value" in the map's order, and a null
     * map shows nothing.
     */
    private Map<String, String> detailMap;
    private String airlinesPdfUrl;
    /**
     * A Uri rather than a string; bind hands it to Glide unchanged.
     */
    private Uri serviceIcon;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public void setAssociatedId(Long associatedId) {
        this.associatedId = associatedId;
    }

    public void setServiceInfoType(String serviceInfoType) {
        this.serviceInfoType = serviceInfoType;
    }

    public void setServiceTo(String serviceTo) {
        this.serviceTo = serviceTo;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Map<String, String> getDetailMap() {
        return detailMap;
    }

    public void setDetailMap(Map<String, String> detailMap) {
        this.detailMap = detailMap;
    }

    public void setAirlinesPdfUrl(String airlinesPdfUrl) {
        this.airlinesPdfUrl = airlinesPdfUrl;
    }

    public Uri getServiceIcon() {
        return serviceIcon;
    }

    public void setServiceIcon(Uri serviceIcon) {
        this.serviceIcon = serviceIcon;
    }
}
