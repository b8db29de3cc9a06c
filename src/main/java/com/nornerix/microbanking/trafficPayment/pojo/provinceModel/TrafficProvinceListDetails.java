package com.nornerix.microbanking.trafficPayment.pojo.provinceModel;

import java.io.Serializable;

/**
 * A province offered for traffic chits; isDistrict tells whether a district must be picked too.
 */
public class TrafficProvinceListDetails implements Serializable {

    private String name;
    private boolean isDistrict;
    private String code;

    public String getName() {
        return name;
    }

    public boolean getIsDistrict() {
        return isDistrict;
    }

    public String getCode() {
        return code;
    }
}
