package com.nornerix.microbanking.model;

/**
 * Body of a request that the server refused by one of its rules.
 */
public class ErrorResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
