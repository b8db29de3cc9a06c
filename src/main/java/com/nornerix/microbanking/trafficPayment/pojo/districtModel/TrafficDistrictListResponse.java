/*
 * A Gson holder of a province's districts; getDetails is null when the reply has no details.
 */
package com.nornerix.microbanking.trafficPayment.pojo.districtModel;

import java.util.ArrayList;

public class TrafficDistrictListResponse {

    private ArrayList<TrafficDistrictDetails> details;

    public ArrayList<TrafficDistrictDetails> getDetails() {
        return details;
    }
}
