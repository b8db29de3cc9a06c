/*
 * Tests the broker payment form from its fields through to the server's account balances. A test
 * opens BrokerPaymentActivity, picks a broker in BrokerListActivity and feeds that result back,
 * then fills and submits the form and passes the MPIN step. It then reads the confirmation and
 * result dialogs, which the form fragment hosts as child fragments. The field payment holds the
 * screen under test; openPayment or the test itself sets it, and fill, payUpToConfirmation and
 * shown all read it. Checks cover both the dialogs' texts and the test server's balances.
 */
package com.nornerix.microbanking.brokerpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.LockScreenActivity;
import com.nornerix.microbanking.brokerpayment.brokerlist.BrokerListActivity;
import com.nornerix.microbanking.brokerpayment.payment.BrokerPaymentActivity;
import com.nornerix.microbanking.message_dialogs.InfoDialogFragment;
import com.nornerix.microbanking.message_dialogs.PaymentConfirmationFragment;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.transactiondetails.TransactionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrokerPaymentTest extends BankTest {

    /**
     * Shared by fill, payUpToConfirmation and shown; it must be assigned before any of them runs.
     */
    private BrokerPaymentActivity payment;

    /**
     * A null intent opens the form directly, as the tests do after signIn. The accounts spinner
     * gets its adapter only after the server replies, so returning earlier would leave no account
     * to select.
     */
    private BrokerPaymentActivity openPayment(Intent intent) throws Exception {
        payment = Robolectric.buildActivity(BrokerPaymentActivity.class, intent).setup().get();
        Spinner accounts = payment.findViewById(R.id.spinner_Account);
        waitFor(() -> accounts.getAdapter() != null);
        return payment;
    }

    private void fill(String clientName, String clientId, String mobileNumber, String amount) {
        ((EditText) payment.findViewById(R.id.etClientName)).setText(clientName);
        ((EditText) payment.findViewById(R.id.etClientId)).setText(clientId);
        ((EditText) payment.findViewById(R.id.etMobileNumber)).setText(mobileNumber);
        ((EditText) payment.findViewById(R.id.etAmounts)).setText(amount);
        payment.findViewById(R.id.btnProceed).performClick();
        // Runs the work the click posted to the main looper, such as a snackbar or a fragment
        // transaction, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the broker in the list, fills the form, proceeds and authenticates with the MPIN. */
    private AlertDialog payUpToConfirmation(int accountPosition, String amount) throws Exception {
        payment.findViewById(R.id.tvBrokerName).performClick();
        // The same request intent builds the list activity and later identifies the result, so
        // receiveResult matches the pending request.
        Intent listIntent = shadowOf(payment).getNextStartedActivityForResult().intent;
        BrokerListActivity list = Robolectric.buildActivity(BrokerListActivity.class, listIntent).setup().get();
        ListView brokers = list.findViewById(R.id.lvBrokers);
        waitFor(() -> brokers.getAdapter() != null);
        // Taps the first broker; its result intent comes back as RESULT_OK, after which the form
        // shows "Himalayan Securities".
        brokers.performItemClick(null, 0, 0);
        shadowOf(payment).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Himalayan Securities", ((TextView) payment.findViewById(R.id.tvBrokerName)).getText().toString());

        ((Spinner) payment.findViewById(R.id.spinner_Account)).setSelection(accountPosition);
        fill("Hari Prasad", "C-1001", "9841234567", amount);
        passWithTheMpin(payment);
        return shown(PaymentConfirmationFragment.class);
    }

    private static AlertDialog dialog(Fragment fragment) {
        return (AlertDialog) ((DialogFragment) fragment).requireDialog();
    }

    /** The dialog of that type that the payment form shows, once the server has replied. */
    private AlertDialog shown(Class<? extends DialogFragment> type) throws Exception {
        // The form is the activity's first fragment, and its dialogs live in that fragment's child
        // manager. found is a one-element array because the lambda cannot assign a local variable.
        // The loop keeps the last child of the wanted type, and the wait ends once one exists.
        Fragment form = payment.getSupportFragmentManager().getFragments().get(0);
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment child : form.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) found[0] = child;
            }
            return found[0] != null;
        });
        return dialog(found[0]);
    }

    /**
     * Overloaded by Dialog and Activity further down, so the same name reads a text view from
     * either.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentFromTheHomeShowsChargeAndIdentifierAndDebitsTheAccount() throws Exception {
        // Opens the service at home position 4, which leads to this form.
        openPayment(tapServiceOnTheHome(4));

        AlertDialog confirmation = payUpToConfirmation(0, "5000");
        String rows = text(confirmation, android.R.id.message);
        // rows is passed as the failure message, so a mismatch prints the actual dialog text. A
        // 5000 amount shows a 25.0 charge.
        assertTrue(rows, rows.contains("Broker Name: Himalayan Securities\nClient Name: Hari Prasad\nClient Id: C-1001\n"
                + "Mobile Number: 9841234567\nAccount No: 00101000000001\nAmount : 5000\nCharge: 25.0"));
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog success = shown(InfoDialogFragment.class);
        assertEquals("Payment successful.", text(success, R.id.tvTitle));
        assertEquals("complete", text(success, R.id.tvStatus));
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class,
                shadowOf(payment).getNextStartedActivity()).setup().get();
        assertTrue(text(details, R.id.tvDetails).endsWith("Charge: 25.0\nTransaction Identifier: TXN000001"));
        // 50000 minus the amount 5000 and the 25 charge gives 44975.
        assertEquals(50000 - 5025, server.account("00101000000001").get("balance").getAsDouble(), 0.001);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachEmptyFieldShowsItsMessage() throws Exception {
        signIn("9841000001", "1234");
        openPayment(null);
        // Each row gives client name, client id, mobile number, amount and the snackbar text
        // expected. The first four rows each blank one field. The last row fills all four, and
        // since no broker was picked, it expects the broker message.
        String[][] cases = {{"", "C-1", "98", "10", "Client name is required"}, {"Hari", "", "98", "10", "Client Id is required"},
                {"Hari", "C-1", "", "10", "Mobile Number is required"}, {"Hari", "C-1", "98", "", "Amount is fequired"},
                {"Hari", "C-1", "98", "10", "Please , Select Broker"}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            assertEquals(c[4], lastSnackbarText(payment.findViewById(android.R.id.content)));
        }
        // Null means no case got past validation far enough to start an activity for a result.
        assertNull(shadowOf(payment).getNextStartedActivityForResult());
    }

    @Test
    public void aRecreatedScreenKeepsItsForm() throws Exception {
        signIn("9841000001", "1234");
        // The amount typed before recreate() must come back on the new instance once its spinner
        // is filled again.
        ActivityController<BrokerPaymentActivity> controller = Robolectric.buildActivity(BrokerPaymentActivity.class).setup();
        Spinner accounts = controller.get().findViewById(R.id.spinner_Account);
        waitFor(() -> accounts.getAdapter() != null);
        ((EditText) controller.get().findViewById(R.id.etAmounts)).setText("5000");
        payment = controller.recreate().get();
        waitFor(() -> ((Spinner) payment.findViewById(R.id.spinner_Account)).getAdapter() != null);
        assertEquals("5000", ((EditText) payment.findViewById(R.id.etAmounts)).getText().toString());
    }

    /**
     * Searches the view tree depth first and keeps the last snackbar text in child order. With two
     * snackbars under one parent, the second one's text is returned. Null means no snackbar text
     * view was found.
     */
    private static String lastSnackbarText(View view) {
        String last = null;
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            last = ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = lastSnackbarText(((ViewGroup) view).getChildAt(i));
            last = text != null ? text : last;
        }
        return last;
    }

    @Test
    public void aPaymentTheServerRefusesShowsTheFailureDialogWithItsMessage() throws Exception {
        signIn("9841000001", "1234");
        openPayment(null);
        // The second account with 500 is refused; its balance must stay 120.
        payUpToConfirmation(1, "500").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog failure = shown(InfoDialogFragment.class);
        assertEquals("Insufficient balance.", text(failure, R.id.tvTitle));
        assertEquals("fail", text(failure, R.id.tvStatus));
        assertEquals(120, server.account("00101000000002").get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void aBrokerListErrorShowsItsMessage() throws Exception {
        signIn("9841000001", "1234");
        // Stopping the server after sign-in makes the list request fail, so the list shows the
        // something_went_wrong dialog titled failed.
        server.stop();
        BrokerListActivity list = Robolectric.buildActivity(BrokerListActivity.class).setup().get();
        waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(list.getString(R.string.something_went_wrong)));
        assertEquals(list.getString(R.string.failed), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void anExpiredTokenEndsOnTheLockScreen() throws Exception {
        TokenResponse unknown = new TokenResponse();
        unknown.setAccessToken("expired");
        unknown.setTokenType("bearer");
        ((MoboScanApplication) RuntimeEnvironment.getApplication()).getDaoSession().getTokenResponseDao().insert(unknown);
        payment = Robolectric.buildActivity(BrokerPaymentActivity.class).setup().get();
        // The instanceof check keeps the wait from casting a null or other dialog shown before the
        // MaterialDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals("Session Expired"));
        assertTrue(new TmkSharedPreferences(payment).isTokenExpired());

        // The lock screen is started only once the session dialog is dismissed and the looper has
        // run.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }
}
