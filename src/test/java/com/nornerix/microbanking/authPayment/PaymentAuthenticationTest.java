/*
 * Checks the payment authentication screen on its own, reading the result it finishes with. Each
 * test starts with 1234 stored as the MPIN and a fingerprint sensor ready. The screen then shows
 * dialog fragments tagged "fingerprint" and "pin". The helpers idle the main looper after opening
 * and after every click, since the dialogs appear and the buttons act only once posted work has
 * run.
 */
package com.nornerix.microbanking.authPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.AESHelper;
import com.nornerix.microbanking.utilities.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentAuthenticationTest extends BankTest {

    private ShadowFingerprintManager sensor;

    @Before
    public void storeMpin() throws Exception {
        TmkSharedPreferences preferences = new TmkSharedPreferences(RuntimeEnvironment.getApplication());
        // Both values are stored encrypted, as a sign-in stores them; the second is the MPIN a
        // fingerprint success hands back.
        preferences.setMpin(AESHelper.encrypt("1234"));
        preferences.setMpinForEnableBiometric(AESHelper.encrypt("1234"));
        sensor = fingerprintSensor();
    }

    private static PaymentAuthenticationActivity open() {
        return Robolectric.buildActivity(PaymentAuthenticationActivity.class).setup().get();
    }

    private static AlertDialog dialog(PaymentAuthenticationActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // A null fragment for the tag makes this throw a NullPointerException rather than return
        // null.
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void result(PaymentAuthenticationActivity screen, boolean authenticated, String mPin) {
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The default passed is the opposite of the expected value, so a result intent without the
        // extra fails this check either way.
        assertEquals(authenticated, result.getBooleanExtra(Constant.isAuthenticated, !authenticated));
        // A refused authentication must carry no MPIN at all, which the null passed by the cancel
        // test checks.
        assertEquals(mPin, result.getStringExtra(Constant.MPIN));
    }

    @Test
    public void anUnknownFingerIsAskedAgainAndAKnownOneReturnsTheStoredMpin() {
        PaymentAuthenticationActivity screen = open();
        AlertDialog fingerprint = dialog(screen, "fingerprint");
        // An unknown finger neither finishes the screen nor closes the dialog; it only replaces
        // the dialog's message, and the same dialog then still accepts a known finger.
        sensor.authenticationFails();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.finger_not_recognised),
                ((TextView) fingerprint.findViewById(android.R.id.message)).getText().toString());

        sensor.authenticationSucceeds();
        // The MPIN returned is the decrypted one stored for fingerprint use; nothing was typed.
        result(screen, true, "1234");
    }

    @Test
    public void useMpinOpensThePinDialogWhichRefusesAWrongMpinAndReturnsTheRightOne() {
        PaymentAuthenticationActivity screen = open();
        // The neutral button leaves the fingerprint dialog for the pin dialog.
        click(dialog(screen, "fingerprint"), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog pin = dialog(screen, "pin");

        ((EditText) pin.findViewById(R.id.etPin)).setText("9999");
        click(pin, AlertDialog.BUTTON_POSITIVE);
        // A wrong MPIN only shows a toast: the screen stays open and the pin dialog stays up for
        // another try.
        assertEquals("MPin does not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(pin.isShowing());

        ((EditText) pin.findViewById(R.id.etPin)).setText("1234");
        click(pin, AlertDialog.BUTTON_POSITIVE);
        result(screen, true, "1234");
    }

    @Test
    public void cancelInEitherDialogReturnsNotAuthenticated() {
        PaymentAuthenticationActivity screen = open();
        // Negative in the fingerprint dialog, and negative in the pin dialog after leaving the
        // fingerprint one, both finish with isAuthenticated false and no MPIN.
        click(dialog(screen, "fingerprint"), AlertDialog.BUTTON_NEGATIVE);
        result(screen, false, null);

        // A fresh screen is needed, since the first one has already finished.
        screen = open();
        click(dialog(screen, "fingerprint"), AlertDialog.BUTTON_NEUTRAL);
        click(dialog(screen, "pin"), AlertDialog.BUTTON_NEGATIVE);
        result(screen, false, null);
    }
}
