package com.nornerix.microbanking.model;

import java.util.List;

/**
 * The mini statement of one account: its balance and its last transactions, oldest first.
 */
public class MiniStatementDetail {

    private String accountNumber;
    private Double balance;
    private List<StatementList> statements;

    public String getAccountNumber() {
        return accountNumber;
    }

    public Double getBalance() {
        return balance;
    }

    public List<StatementList> getStatements() {
        return statements;
    }
}
