package com.nornerix.microbanking.trafficPayment.pojo.districtModel;

import java.io.Serializable;

/**
 * A district of a province: the text shown and the value sent to the server.
 */
public class TrafficDistrictDetails implements Serializable {

    private String display;
    private String value;

    public String getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }
}
