/*
 * A Gson holder of the provinces offered for chits; getDetails is null when the reply has no
 * details.
 */
package com.nornerix.microbanking.trafficPayment.pojo.provinceModel;

import java.util.ArrayList;

public class TrafficProvinceListResponse {

    private ArrayList<TrafficProvinceListDetails> details;

    public ArrayList<TrafficProvinceListDetails> getDetails() {
        return details;
    }
}
