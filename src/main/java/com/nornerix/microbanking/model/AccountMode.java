/*
 * Four account kinds, each holding a display string that getValue returns unchanged.
 */
package com.nornerix.microbanking.model;

public enum AccountMode {
    SAVING("Saving"), CURRENT("Current"), FIXED("Fixed"), LOAN("Loan");

    private final String value;

    AccountMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
