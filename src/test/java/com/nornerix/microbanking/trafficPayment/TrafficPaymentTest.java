/*
 * Exercises the traffic chit payment fragment end to end inside MainActivity, using BankTest's
 * fake server and helpers (tapServiceOnTheHome, waitFor, passWithTheMpin, server). The helpers
 * follow the screen's own order: open the activity from a home service tap, wait for the fiscal
 * years and provinces to load, pick a province and a district in their picker activities and hand
 * the results back, look up a chit, then confirm and pass the MPIN step. Tests cover a full
 * payment with its balance change, provinces without districts, refused chit numbers, offline
 * lookup and payment, a missing account, and an unknown token.
 */
package com.nornerix.microbanking.trafficPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.LockScreenActivity;
import com.nornerix.microbanking.databinding.ActivityTrafficPaymentFragmentBinding;
import com.nornerix.microbanking.main.MainActivity;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.remittance.send_money.successactivity.RemittanceResponseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrafficPaymentTest extends BankTest {

    /**
     * Set by open; every helper and test reads the fragment and its binding through these fields,
     * so open must run first.
     */
    private MainActivity screen;
    private TrafficPaymentFragment fragment;
    private ActivityTrafficPaymentFragmentBinding binding;

    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragment is looked up in R.id.container; the cast fails if the tapped service opened
        // some other fragment.
        fragment = (TrafficPaymentFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        binding = fragment.binding;
    }

    private void openAndLoad() throws Exception {
        // Both the fiscal-year list and the province list must have arrived before any picker or
        // lookup is used.
        open(tapServiceOnTheHome(1));
        waitFor(() -> binding.spinnerPhysicalYear.getCount() == 2);
        waitFor(() -> fragment.trafficProvinceListResponse != null);
    }

    /** Taps a picker row, picks the item at that position and hands the choice back. */
    private void choose(View row, Class<? extends Activity> pickerClass, int listId, int position) throws Exception {
        row.performClick();
        // Robolectric records the picker start instead of launching it; the recorded intent is
        // used to build the picker by hand.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(pickerClass, request).setup().get();
        RecyclerView list = picker.findViewById(listId);
        // The picker's list needs the main looper idled before its view holders exist.
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // receiveResult hands the picker's result code and intent back to the screen, as a real
        // return would; the settle that follows lets the fragment apply the choice.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    private void lookUp(String chitNumber) throws Exception {
        binding.etChitNumber.setText(chitNumber);
        // The same button both looks up a chit and, once details are shown, pays for it; after a
        // lookup its label reads Proceed Payment.
        binding.asProceedBtn.performClick();
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the payment shown and passes the payment step with the MPIN. */
    private void confirmAndPassWithTheMpin() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The MPIN step only appears after the confirmation is accepted and the looper has idled;
        // passWithTheMpin from BankTest completes that step on the screen.
        settle();
        passWithTheMpin(screen);
    }

    @Test
    public void payAChitFromTheHome() throws Exception {
        openAndLoad();
        settle();
        // No fragment tagged progress remains once loading is done, so the loading indicator is
        // gone.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("progress"));
        // Province 0 in the fake server's list is Bagmati, which has districts; district 1 is
        // Lalitpur.
        choose(binding.provinceListItems, TrafficProvinceListActivity.class, R.id.trafficProvinceRV, 0);
        assertEquals("Bagmati", binding.provinceNoTV.getText().toString());
        waitFor(() -> fragment.trafficDistrictListResponse != null);
        choose(binding.districtNoLayout, DistrictListActivity.class, R.id.trafficDistrictRV, 1);
        assertEquals("Lalitpur", binding.districtNoTV.getText().toString());

        lookUp("1001");
        // The details section and an account spinner count of 3 are both awaited before any field
        // is read.
        waitFor(() -> binding.detailsPart.getVisibility() == View.VISIBLE && binding.spinnerAccount.getCount() == 3);
        assertEquals("Sita Sharma", binding.tvCustomerName.getText().toString());
        assertEquals("1500", binding.tvAmount.getText().toString());
        assertEquals("15", binding.tvCharge.getText().toString());
        assertEquals("MTPD-LTP", binding.tvBillerCode.getText().toString());
        assertEquals("Overspeeding", binding.tvRemarks.getText().toString());
        assertEquals("Proceed Payment", binding.asProceedBtn.getText().toString());

        // Position 1 picks a real account; position 0 is refused, as
        // payingWithoutAnAccountAsksForOne shows.
        binding.spinnerAccount.setSelection(1);
        settle();
        binding.asProceedBtn.performClick();
        settle();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // The total is the amount plus the charge: 1500 + 15 = 1515.
        assertTrue(((TextView) confirmation.findViewById(R.id.tvDetails)).getText().toString().contains("Total Amount: 1515"));
        confirmAndPassWithTheMpin();
        // After a successful payment the screen finishes and starts the response activity read
        // below.
        waitFor(screen::isFinishing);

        Activity result = Robolectric.buildActivity(RemittanceResponseActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The expected EBP number and transaction id are read from the fake server's record of
        // chit 1001, not fixed in the test.
        String ebpNumber = server.chit("1001").get("ebpNumber").getAsString();
        String transactionId = server.chit("1001").get("transactionId").getAsString();
        assertTrue(((TextView) result.findViewById(R.id.tvMessage)).getText().toString().contains("EPB Number: " + ebpNumber));
        assertEquals(transactionId, ((TextView) result.findViewById(R.id.tvTransactionIdentifier)).getText().toString());
        // The account starts at 50000, and the total of 1515 comes off it, leaving 48485; the
        // delta of 0 demands an exact match.
        assertEquals(50000 - 1515, server.account("00101000000001").get("balance").getAsDouble(), 0);
    }

    @Test
    public void aProvinceWithoutDistrictsHidesTheDistrictRow() throws Exception {
        openAndLoad();
        // The district row stays hidden until a province is chosen; it shows for province 0 and
        // hides again for province 2, which has no districts.
        assertEquals(View.GONE, binding.districtItemLayout.getVisibility());
        choose(binding.provinceListItems, TrafficProvinceListActivity.class, R.id.trafficProvinceRV, 0);
        assertEquals(View.VISIBLE, binding.districtItemLayout.getVisibility());
        waitFor(() -> fragment.trafficDistrictListResponse != null);
        choose(binding.districtNoLayout, DistrictListActivity.class, R.id.trafficDistrictRV, 1);
        choose(binding.provinceListItems, TrafficProvinceListActivity.class, R.id.trafficProvinceRV, 2);
        assertEquals(View.GONE, binding.districtItemLayout.getVisibility());

        // Chit 2001 is found only with fiscal-year position 1 and the district-less province 2,
        // and it belongs to Ram Thapa.
        binding.spinnerPhysicalYear.setSelection(1);
        lookUp("2001");
        waitFor(() -> binding.tvCustomerName.getText().toString().equals("Ram Thapa"));
    }

    @Test
    public void anEmptyOrUnknownChitNumberIsRefused() throws Exception {
        openAndLoad();
        lookUp("");
        // An empty number sets an error on the chit field and stops the lookup there.
        assertEquals("Please enter chit number", binding.chitNumbertET.getError().toString());

        lookUp("9999");
        // An unknown number passes the field check; the refusal arrives from the server as a
        // dialog, and the details section stays hidden.
        assertNull(binding.chitNumbertET.getError());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Chit not found.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(View.GONE, binding.detailsPart.getVisibility());
    }

    @Test
    public void offlineTheLookupAndThePaymentSayThereIsNoConnection() throws Exception {
        openAndLoad();
        choose(binding.provinceListItems, TrafficProvinceListActivity.class, R.id.trafficProvinceRV, 2);
        binding.spinnerPhysicalYear.setSelection(1);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so that it can be restored after the offline lookup.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lookUp("2001");
        assertEquals(screen.getString(R.string.no_internet_connection_msg), lastMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        lookUp("2001");
        waitFor(() -> binding.spinnerAccount.getCount() == 3);
        binding.spinnerAccount.setSelection(1);
        settle();
        binding.asProceedBtn.performClick();
        settle();
        // Connectivity is dropped after the confirmation appears but before it is accepted, so it
        // is the payment request itself that meets no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        confirmAndPassWithTheMpin();
        settle();
        assertEquals(screen.getString(R.string.no_internet_connection_msg), lastMessage());
        // Losing the connection must not mark the session token as expired.
        assertFalse(new TmkSharedPreferences(screen).isTokenExpired());
    }

    private static String lastMessage() {
        // Walks every dialog shown so far and keeps the content text of the last MaterialDialog;
        // it returns null if none was shown.
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) message = ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        return message;
    }

    @Test
    public void payingWithoutAnAccountAsksForOne() throws Exception {
        openAndLoad();
        choose(binding.provinceListItems, TrafficProvinceListActivity.class, R.id.trafficProvinceRV, 2);
        binding.spinnerPhysicalYear.setSelection(1);
        lookUp("2001");
        waitFor(() -> binding.spinnerAccount.getCount() == 3);
        // Position 0 is the account spinner's hint row, so no account is chosen and a toast asks
        // for one.
        binding.spinnerAccount.setSelection(0);
        settle();
        binding.asProceedBtn.performClick();
        assertEquals("Please select account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenExpiryOnTheFiscalYearAndProvinceListsEndsOnTheLockScreen() throws Exception {
        // The home tap is made before the stored token is replaced; only the screen opened
        // afterwards runs with the unknown token.
        Intent intent = tapServiceOnTheHome(1);
        MoboScanApplication application = (MoboScanApplication) RuntimeEnvironment.getApplication();
        TokenResponse unknown = new TokenResponse();
        unknown.setAccessToken("not-a-token");
        unknown.setTokenType("bearer");
        // Deleting every stored token first leaves the unknown one as the only token the app can
        // send.
        application.getDaoSession().getTokenResponseDao().deleteAll();
        application.getDaoSession().getTokenResponseDao().insert(unknown);
        open(intent);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.sessionExpired), dialog.getTitleView().getText().toString());
        // The move to the lock screen is checked only after the session-expired dialog is
        // dismissed and the looper has idled.
        dialog.dismiss();
        settle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
