/*
 * Carries one service's fields read-only; any field the JSON lacks stays null.
 */
package com.nornerix.microbanking.model;

import org.parceler.Parcel;

/**
 * One service that the bank offers, as the server lists it. Screens receive it wrapped with
 * Parceler.
 */
@Parcel
public class ServiceDetail {

    /**
     * Package-private rather than private, so Parceler's generated wrapper can read and write the
     * fields directly.
     */
    Long id;
    String service;
    String uniqueIdentifier;
    String icon;
    String status;
    String instructions;
    String labelName;
    String labelPrefix;
    /**
     * The length limits arrive as text, so callers must parse them before comparing lengths.
     */
    String labelMaxLength;
    String labelMinLength;

    public Long getId() {
        return id;
    }

    public String getService() {
        return service;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getIcon() {
        return icon;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelPrefix() {
        return labelPrefix;
    }

    public String getLabelMaxLength() {
        return labelMaxLength;
    }

    public String getLabelMinLength() {
        return labelMinLength;
    }
}
