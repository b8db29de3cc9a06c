/*
 * Fills in the three hooks of the FingerprintDialog base. addToDialog adds the optional message
 * and a "use MPIN" neutral button, and onMpin and onFailure pass their values straight to the
 * OnFingerPrintListener.
 */
package com.nornerix.microbanking.message_dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.utilities.FingerprintDialog;

/**
 * Fingerprint check with the choice to use the MPIN instead: success gives the stored MPIN.
 */
public class FingerPrintDialogFragment extends FingerprintDialog {

    private String message;
    /**
     * Every hook calls the listener without a null check, so it has to be set before any hook can
     * fire.
     */
    private OnFingerPrintListener listener;

    /** The message replaces the default prompt unless empty. */
    public static FingerPrintDialogFragment newInstance(String message) {
        FingerPrintDialogFragment fragment = new FingerPrintDialogFragment();
        fragment.message = message;
        return fragment;
    }

    public void setOnFingerPrintListener(OnFingerPrintListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addToDialog(AlertDialog.Builder builder) {
        // TextUtils.isEmpty treats null like "", so newInstance(null) also keeps the default
        // prompt.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // The listener hears the click and the dialog then closes, as AlertDialog buttons do by
        // default.
        builder.setNeutralButton(R.string.use_mpin, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onUsemPin();
            }
        });
    }

    @Override
    protected void onMpin(String mPin) {
        listener.onPinAccessSuccess(mPin);
    }

    @Override
    protected void onFailure(String message) {
        listener.onPinAccessFaild(message);
    }

    public interface OnFingerPrintListener {
        void onPinAccessSuccess(String mPin);

        void onPinAccessFaild(String message);

        void onUsemPin();
    }
}
