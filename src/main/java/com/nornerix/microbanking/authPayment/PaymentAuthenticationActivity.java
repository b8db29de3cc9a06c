/*
 * Authenticates one payment and hands the outcome back to the caller through setResult. It starts
 * with the fingerprint dialog, which can succeed with an MPIN, fail, or switch to the MPIN entry
 * dialog. Each dialog outcome that ends the screen goes through finishWith. finishWith picks
 * RESULT_OK or RESULT_CANCELED, puts both extras and finishes.
 */
package com.nornerix.microbanking.authPayment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.message_dialogs.EnterPinDialogFragment;
import com.nornerix.microbanking.message_dialogs.FingerPrintDialogFragment;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.AESHelper;
import com.nornerix.microbanking.utilities.Constant;

/**
 * The payment step the payment screens share: the fingerprint first (it gives the stored MPIN),
 * or the MPIN typed and checked against the stored one. Returns Constant.isAuthenticated and
 * Constant.MPIN; a cancel returns isAuthenticated false.
 */
public class PaymentAuthenticationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated activity does not add a second fingerprint
        // dialog.
        if (savedInstanceState == null) {
            showFingerPrintDialog();
        }
    }

    private void showFingerPrintDialog() {
        final FingerPrintDialogFragment fingerPrintDialogFragment = FingerPrintDialogFragment.newInstance("");
        fingerPrintDialogFragment.setOnFingerPrintListener(new FingerPrintDialogFragment.OnFingerPrintListener() {
            @Override
            public void onPinAccessSuccess(String mPin) {
                // dismissAllowingStateLoss lets the dialog close even when the callback arrives
                // after the activity state has been saved.
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                finishWith(true, mPin);
            }

            @Override
            public void onPinAccessFaild(String message) {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                Toast.makeText(PaymentAuthenticationActivity.this, message, Toast.LENGTH_SHORT).show();
                finishWith(false, null);
            }

            // The fingerprint dialog is dismissed before the MPIN dialog is shown, so only one
            // dialog is on screen.
            @Override
            public void onUsemPin() {
                fingerPrintDialogFragment.dismissAllowingStateLoss();
                showEnterPinDialog();
            }
        });
        fingerPrintDialogFragment.show(getSupportFragmentManager(), "fingerprint");
    }

    private void showEnterPinDialog() {
        final EnterPinDialogFragment enterPinDialogFragment = EnterPinDialogFragment.newInstance();
        enterPinDialogFragment.setOnPinEnterSuccessListener(new EnterPinDialogFragment.OnPinEnterSuccessListener() {
            @Override
            public void onPinFetched(String pin) {
                // storedMpin returns null when reading or decrypting fails. pin.equals(null) is
                // false, so in that case no entry matches and the dialog stays open.
                if (pin.equals(storedMpin())) {
                    enterPinDialogFragment.dismissAllowingStateLoss();
                    finishWith(true, pin);
                } else {
                    // A wrong MPIN keeps the dialog open for another try. This code sets no limit
                    // on attempts.
                    Toast.makeText(PaymentAuthenticationActivity.this, R.string.mpin_does_not_match, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelClicked() {
                enterPinDialogFragment.dismissAllowingStateLoss();
                finishWith(false, null);
            }
        });
        enterPinDialogFragment.show(getSupportFragmentManager(), "pin");
    }

    /**
     * Decrypts the MPIN that LockScreenActivity saved. Any exception while reading or decrypting
     * yields null.
     */
    private String storedMpin() {
        try {
            return AESHelper.decrypt(new TmkSharedPreferences(this).getMpin());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On failure the MPIN extra is put as null, so that extra carries a value only when
     * isAuthenticated is true.
     */
    private void finishWith(boolean authenticated, String mPin) {
        setResult(authenticated ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(Constant.isAuthenticated, authenticated).putExtra(Constant.MPIN, mPin));
        finish();
    }
}
