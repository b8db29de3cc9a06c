package com.nornerix.microbanking.datapack.pojo;

import org.parceler.Parcel;

/**
 * One data pack of an operator, as the server lists it.
 */
@Parcel
public class DataPackPackage {

    String code;
    String name;
    String amount;
    String description;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }
}
