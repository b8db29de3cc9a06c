/*
 * Drives the app's payment dialogs in a Robolectric host activity and checks that each button
 * reaches the listener set on the dialog. The show helper attaches a fragment and idles the main
 * looper, so the dialog exists before it is cast and used. The click helper presses a button and
 * idles again, so the listener has run before any assertion. Every test appends to the shared
 * calls list and then checks the whole sequence, so the order of callbacks is part of what is
 * tested.
 */
package com.nornerix.microbanking.message_dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.ConfirmDialog.ConfirmDataDialog;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.AESHelper;
import com.nornerix.microbanking.utilities.DialogAuthenticationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogsTest extends BankTest {

    /**
     * Built when each test instance is created; every dialog fragment is shown through this
     * activity's support fragment manager.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> calls = new ArrayList<>();

    private AlertDialog show(DialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // requireDialog throws if the fragment has no dialog after showing, so a missing dialog
        // fails here instead of as a later null.
        return (AlertDialog) fragment.requireDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDialogsProceedAndCancelReachItsListener() {
        // The positive pass runs first, so the expected list has all three proceed entries (info,
        // confirmation, pin) ahead of all three cancel entries.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            InfoDialogFragment info = InfoDialogFragment.newInstance(new InfoDialogFragment.Message(
                    "Paid", "NPR 500", R.color.greenLight, R.drawable.ic_action_check, "success"));
            info.setOnClickListener(new InfoDialogFragment.OnClickListener() {
                @Override public void onProceedClick() { calls.add("info proceed"); }
                @Override public void onCancelClick() { calls.add("info cancel"); }
            });
            click(show(info), button);

            // The JSON keys keep their order and their spacing in the message: "Amount " with its
            // trailing space becomes "Amount : 500", as the assertion below expects.
            PaymentConfirmationFragment confirmation = PaymentConfirmationFragment.newInstance("{\"Broker Name\":\"Sun\",\"Amount \":\"500\"}");
            confirmation.setOnPaymentCinfirmationDialogListener(new PaymentConfirmationFragment.OnPaymentCinfirmationDialogListener() {
                @Override public void onProceed() { calls.add("confirmation proceed"); }
                @Override public void onCancel() { calls.add("confirmation cancel"); }
            });
            AlertDialog dialog = show(confirmation);
            assertEquals("Broker Name: Sun\nAmount : 500", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            click(dialog, button);

            EnterPinDialogFragment pin = EnterPinDialogFragment.newInstance();
            pin.setOnPinEnterSuccessListener(new EnterPinDialogFragment.OnPinEnterSuccessListener() {
                @Override public void onPinFetched(String mPin) { calls.add("pin " + mPin); }
                @Override public void onCancelClicked() { calls.add("pin cancel"); }
            });
            // The PIN text is entered before either button is pressed, so the proceed pass reports
            // "pin 4321" and the cancel pass reports only "pin cancel".
            dialog = show(pin);
            ((EditText) dialog.findViewById(R.id.etPin)).setText("4321");
            click(dialog, button);
        }
        assertEquals(Arrays.asList("info proceed", "confirmation proceed", "pin 4321",
                "info cancel", "confirmation cancel", "pin cancel"), calls);
    }

    @Test
    public void confirmDataDialogShowsTheRowsInOrderAndProceedClosesItAndCallsTheListener() {
        // A LinkedHashMap keeps insertion order, and the expected text lists Customer name before
        // Amount, one row per line.
        LinkedHashMap<String, String> rows = new LinkedHashMap<>();
        rows.put("Customer name", "Ram");
        rows.put("Amount", "500");
        ConfirmDataDialog confirm = new ConfirmDataDialog(rows, "mbank/serviceIcon/traffic.png");
        confirm.setOnProceedListener(() -> calls.add("proceed"));
        AlertDialog dialog = show(confirm);
        assertEquals("Customer name: Ram\nAmount: 500", ((TextView) dialog.findViewById(R.id.tvDetails)).getText().toString());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("proceed"), calls);
        // Proceed must also dismiss the dialog; isAdded being false shows the fragment has left
        // the manager.
        assertFalse(confirm.isAdded());
    }

    @Test
    public void dialogAuthenticationGivesTheStoredMpinOnAFingerAndTheMessageOnCancel() throws Exception {
        // Stores 1234 encrypted with AESHelper, so the fingerprint success path has a stored MPIN
        // to hand back.
        new TmkSharedPreferences(host).setMpinForEnableBiometric(AESHelper.encrypt("1234"));
        // fingerprintSensor comes from BankTest; this shadow lets the test fire a successful scan
        // on demand.
        ShadowFingerprintManager sensor = fingerprintSensor();
        DialogAuthenticationFragment.OnFingerSelectionListener listener = new DialogAuthenticationFragment.OnFingerSelectionListener() {
            @Override public void onFingerAcceptSuccess(String pin) { calls.add("finger " + pin); }
            @Override public void onFingerAcceptFailure(String errorMessage) { calls.add(errorMessage); }
        };
        DialogAuthenticationFragment authentication = new DialogAuthenticationFragment();
        authentication.setOnFingerSelectionListener(listener);
        show(authentication);
        // A successful scan is expected to deliver the stored MPIN in clear text, recorded as
        // "finger 1234".
        sensor.authenticationSucceeds();

        // A second fragment is used for the cancel case; a negative press is expected to report
        // the message "Cancelled" through onFingerAcceptFailure.
        authentication = new DialogAuthenticationFragment();
        authentication.setOnFingerSelectionListener(listener);
        click(show(authentication), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("finger 1234", "Cancelled"), calls);
    }
}
