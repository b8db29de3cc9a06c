/*
 * Builds a prompt that can't be cancelled, starts the fingerprint sensor in onResume and stops it
 * in onPause, so the dialog listens only while it is in front. startListening checks the device
 * step by step and returns the first reason it can't listen, which onResume then shows as the
 * dialog text. Otherwise it readies a keystore cipher through BiometricHelper and gives
 * FingerprintManager a callback. A recognised finger decrypts the stored MPIN with AESHelper and
 * reaches onMpin, while sensor errors and Cancel reach onFailure. Subclasses decide what each
 * outcome does and can add buttons through addToDialog.
 */
package com.nornerix.microbanking.utilities;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;

/**
 * The fingerprint step that the fingerprint dialogs share: while shown it asks the sensor (with a
 * BiometricHelper cipher) and shows its progress; a recognised finger gives the stored MPIN.
 * Cancel, a sensor error or no stored MPIN give a failure message. The caller dismisses it.
 */
public abstract class FingerprintDialog extends DialogFragment {

    /**
     * The signal of the running sensor request, or null when none runs. stopListening cancels and
     * clears it, so a second stop does nothing.
     */
    private CancellationSignal cancellationSignal;

    protected abstract void onMpin(String mPin);

    protected abstract void onFailure(String message);

    /** Adds what a dialog has beyond the prompt and Cancel. */
    protected void addToDialog(AlertDialog.Builder builder) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without this, Back or a tap outside would close the dialog without any call to
        // onFailure.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.fingerprint_title)
                .setMessage(R.string.place_finger)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the sensor before reporting, so the error that the cancel produces
                        // finds a cancelled signal and does not report a second failure.
                        stopListening();
                        onFailure(getString(R.string.cancelled));
                    }
                });
        // Called after the prompt and Cancel are set and before create(), so a subclass adds to
        // the builder rather than replacing it.
        addToDialog(builder);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new request with a new signal, because onPause cancelled the one
        // before.
        String reason = startListening();
        if (reason != null) {
            showStatus(reason);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    /** Starts the sensor; returns why it can't be used, or null. */
    private String startListening() {
        Context context = requireContext();
        // FingerprintManager exists only from API 23 (M), so older devices get the no-scanner
        // reason.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "Fingerprint Scanner not detected in Device";
        }
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The checks run in this order and the first one that fails decides the message: hardware,
        // permission, secure lock screen, enrolled finger. A device with a sensor but no lock
        // screen gets the lock message even when it has no enrolled finger.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return "Fingerprint Scanner not detected in Device";
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return "Permission not granted to use Fingerprint Scanner";
        } else if (!keyguardManager.isKeyguardSecure()) {
            return "Add Lock to your Phone in Settings";
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            return "You should add atleast 1 Fingerprint to use this Feature";
        }
        BiometricHelper biometricHelper = new BiometricHelper();
        // The key is generated under its fixed alias on every start, before cipherInit reads it
        // from the keystore.
        biometricHelper.generateKey();
        if (!biometricHelper.cipherInit()) {
            return "Fingerprint key is not available";
        }
        // Kept in a final local as well as the field, so the callback checks its own request's
        // signal even after stopListening clears the field or a later resume replaces it.
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        // The CryptoObject ties this request to the static cipher that cipherInit has just set.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(BiometricHelper.cipher), signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // A cancelled signal means Cancel or onPause stopped the request on
                        // purpose, so its error is not reported as a failure.
                        if (!signal.isCanceled()) {
                            onFailure(errString.toString());
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        // Help and an unrecognised finger only change the prompt text, and the
                        // sensor keeps listening for another try.
                        showStatus(helpString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        showStatus(getString(R.string.finger_not_recognised));
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        String mPin;
                        try {
                            // Uses the MPIN stored for fingerprint use, not the one saved by
                            // setMpin. Any exception while reading or decrypting it ends in the
                            // enable-first message instead of onMpin.
                            mPin = AESHelper.decrypt(new TmkSharedPreferences(context).getMpinForEnableBiometric());
                        } catch (Exception e) {
                            onFailure("Enable fingerprint first!");
                            return;
                        }
                        onMpin(mPin);
                    }
                }, null);
        // Null tells onResume that listening has started, so the prompt keeps its place-finger
        // text.
        return null;
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * requireDialog throws when the fragment holds no dialog, so this may run only while the
     * dialog exists.
     */
    private void showStatus(CharSequence status) {
        ((AlertDialog) requireDialog()).setMessage(status);
    }
}
