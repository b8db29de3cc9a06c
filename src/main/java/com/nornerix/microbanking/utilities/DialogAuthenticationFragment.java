/*
 * Passes FingerprintDialog's two outcomes straight to one listener and adds no buttons of its own.
 * The listener must be set before the sensor answers, because both callbacks call it without a
 * null check.
 */
package com.nornerix.microbanking.utilities;

/**
 * Fingerprint check without a PIN choice: success gives the stored MPIN, failure its message.
 */
public class DialogAuthenticationFragment extends FingerprintDialog {

    private OnFingerSelectionListener listener;

    public void setOnFingerSelectionListener(OnFingerSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMpin(String mPin) {
        listener.onFingerAcceptSuccess(mPin);
    }

    @Override
    protected void onFailure(String message) {
        listener.onFingerAcceptFailure(message);
    }

    public interface OnFingerSelectionListener {
        void onFingerAcceptSuccess(String pin);

        void onFingerAcceptFailure(String errorMessage);
    }
}
