package com.nornerix.microbanking.brokerpayment.brokerlist.model;

/**
 * A broker that payments can be made to, as the server lists it.
 */
public class Broker {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
