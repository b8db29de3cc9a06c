/*
 * Builds an MPIN dialog whose OK button is rewired in onStart, after the dialog is shown, so that
 * an empty entry can mark the field in error without closing the dialog. Cancel keeps
 * AlertDialog's usual handling and calls the listener.
 */
package com.nornerix.microbanking.message_dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.R;

/**
 * Asks for the MPIN. OK hands the PIN to the listener and leaves closing to it (so a screen can
 * refuse a wrong one and keep asking); Cancel tells the listener.
 */
public class EnterPinDialogFragment extends DialogFragment {

    /**
     * Both handlers call the listener without a null check, so it has to be set before either
     * button is pressed.
     */
    private OnPinEnterSuccessListener listener;

    public static EnterPinDialogFragment newInstance() {
        return new EnterPinDialogFragment();
    }

    public void setOnPinEnterSuccessListener(OnPinEnterSuccessListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps cannot close the dialog, so the buttons and the listener are the
        // only ways out.
        setCancelable(false);
        // The positive button gets a null listener here only so that it exists; its real handler
        // is set in onStart.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.enter_mpin)
                .setView(R.layout.dialog_pin_entry)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelClicked();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has already shown the dialog, so getButton returns the button. A listener
        // set on it directly replaces AlertDialog's own, which would dismiss on every click.
        final AlertDialog dialog = (AlertDialog) requireDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etPin = dialog.findViewById(R.id.etPin);
                // An empty field gets an error and the dialog stays open; any other text, even
                // only spaces, goes to the listener.
                if (etPin.getText().length() == 0) {
                    etPin.setError(getString(R.string.mpin_required));
                } else {
                    listener.onPinFetched(etPin.getText().toString());
                }
            }
        });
    }

    public interface OnPinEnterSuccessListener {
        void onPinFetched(String pin);

        void onCancelClicked();
    }
}
