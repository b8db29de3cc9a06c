/*
 * One bill as the server sends it, plus a selection flag for the screen.
 */
package com.nornerix.microbanking.model;

/**
 * An electricity bill; the amount is in hundredths (paisa), as its text.
 */
public class NeaPayment {

    private String billDate;
    private String amount;
    private String description;
    private String status;
    /**
     * Gson skips transient fields, so this starts false on every parsed bill and is never sent.
     */
    private transient boolean selected;

    public String getBillDate() {
        return billDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
