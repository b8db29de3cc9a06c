/*
 * newInstance keeps a JSON object of label/value strings. onCreateDialog parses it, turns it into
 * text with rows, and adds Proceed and Cancel buttons that call the listener set through the
 * setter. rows is public and static and needs no dialog.
 */
package com.nornerix.microbanking.message_dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornerix.microbanking.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the user to confirm a payment, showing the label/value rows of a JSON map in their order.
 */
public class PaymentConfirmationFragment extends DialogFragment {

    private String json;
    /**
     * Both buttons call the listener without a null check, so it has to be set before the dialog
     * is shown.
     */
    private OnPaymentCinfirmationDialogListener listener;

    public static PaymentConfirmationFragment newInstance(String json) {
        PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
        fragment.json = json;
        return fragment;
    }

    public void setOnPaymentCinfirmationDialogListener(OnPaymentCinfirmationDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Parsing into a LinkedHashMap keeps the JSON's key order, which sets the order of the
        // lines; Gson rejects a duplicate key with a JsonSyntaxException.
        Map<String, String> rows = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.confirm_payment)
                .setMessage(rows(rows))
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onProceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    /** The rows as "label: value" lines, in the map's order. */
    public static String rows(Map<String, String> rows) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> row : rows.entrySet()) {
            text.append(row.getKey()).append(": ").append(row.getValue()).append('\n');
        }
        // For {"Amount":"100","Charge":"5"} the builder holds "Amount: 100\nCharge: 5\n", and trim
        // drops the last newline; an empty map gives "".
        return text.toString().trim();
    }

    public interface OnPaymentCinfirmationDialogListener {
        void onProceed();

        void onCancel();
    }
}
