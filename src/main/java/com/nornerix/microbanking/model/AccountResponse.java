/*
 * Reply of NetworkService.getAccounts; getDetails is null when the JSON lacks details.
 */
package com.nornerix.microbanking.model;

import java.util.ArrayList;

public class AccountResponse {

    private ArrayList<AccountDetail> details;

    public ArrayList<AccountDetail> getDetails() {
        return details;
    }
}
