/*
 * Wraps the list of FiscalYear entries that a fiscal year response carries.
 */
package com.nornerix.microbanking.government.pojo;

import java.util.List;

public class FiscalYearResponse {

    private List<FiscalYear> fiscalYearList;

    public List<FiscalYear> getFiscalYearList() {
        return fiscalYearList;
    }
}
