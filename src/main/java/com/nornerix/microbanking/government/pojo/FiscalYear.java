package com.nornerix.microbanking.government.pojo;

/**
 * A fiscal year a chit can belong to: the text shown and the value sent to the server.
 */
public class FiscalYear {

    private String display;
    private String value;

    public String getDisplay() {
        return display;
    }

    public String getValue() {
        return value;
    }
}
