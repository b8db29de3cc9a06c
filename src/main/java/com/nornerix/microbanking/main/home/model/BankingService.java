package com.nornerix.microbanking.main.home.model;

/**
 * The part of a stored service that tells whether the bank has it switched on.
 */
public class BankingService {

    private String uniqueIdentifier;
    private String status;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getStatus() {
        return status;
    }
}
