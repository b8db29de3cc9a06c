/*
 * Builds the whole mini statement as one message text. The first line is R.string.account_balance
 * filled with the account number and balance, and one line follows per entry. getInstance keeps
 * the title and the details in fields, so it must be used to create the dialog.
 */
package com.nornerix.microbanking.utilities;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.MiniStatementDetail;
import com.nornerix.microbanking.model.StatementList;

/**
 * Shows a mini statement: the account, its balance and one line per transaction (date, identifier,
 * amount, "-" for money out of the account).
 */
public class ResponseFragment extends DialogFragment {

    private String title;
    private MiniStatementDetail miniStatementDetail;

    public static ResponseFragment getInstance(String title, MiniStatementDetail miniStatementDetail) {
        ResponseFragment fragment = new ResponseFragment();
        fragment.title = title;
        fragment.miniStatementDetail = miniStatementDetail;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String accountNumber = miniStatementDetail.getAccountNumber();
        StringBuilder rows = new StringBuilder(getString(R.string.account_balance, accountNumber,
                String.valueOf(miniStatementDetail.getBalance())));
        // A row gets "-" when its fromAccount equals the statement's account and "+" otherwise.
        // For account 0101, a row of 500 from 0101 ends in "-500", and one from another account
        // ends in "+500".
        for (StatementList row : miniStatementDetail.getStatements()) {
            rows.append('\n').append(row.getDate()).append("  ").append(row.getTransactionId())
                    .append("  ").append(accountNumber.equals(row.getFromAccount()) ? "-" : "+").append(row.getAmount());
        }
        // The OK button needs no listener because AlertDialog closes itself when any of its
        // buttons is pressed.
        return new AlertDialog.Builder(requireActivity()).setTitle(title).setMessage(rows)
                .setPositiveButton(R.string.ok, null).create();
    }
}
