/*
 * Tests the data pack purchase fragment that MainActivity hosts, from the home through to the
 * server's balance. open stores the activity in screen and the fragment's binding in binding, and
 * the other helpers read both. A purchase goes through SelectDatapackActivity, a confirmation
 * dialog tagged "", the MPIN and a response dialog tagged "RESPONSE", then compares the server
 * balance. Other tests cover number validation, the favourite box, the instructions, contact
 * picking and each state of the READ_CONTACTS permission. Picker results and permission answers
 * are delivered by hand through receiveResult.
 */
package com.nornerix.microbanking.datapack;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.LockScreenActivity;
import com.nornerix.microbanking.databinding.FragmentDatapackPaymentBinding;
import com.nornerix.microbanking.main.MainActivity;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.model.TokenResponseDao;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataPackPaymentTest extends BankTest {

    /**
     * Home positions of the two operators' services, passed to open.
     */
    private static final int NCELL = 2, NTC = 3;
    private MainActivity screen;
    private FragmentDatapackPaymentBinding binding;

    /** Signs in and opens the service at that position of the home, once its accounts and packs are in. */
    private void open(int service) throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, tapServiceOnTheHome(service)).setup().get();
        binding = ((DataPackPaymentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)).binding;
        // The wait needs exactly two accounts and at least one pack, so the later setSelection
        // calls index into filled spinners.
        waitFor(() -> binding.spinnerAccount.getCount() == 2 && binding.spinnerPackages.getCount() > 0);
    }

    private void pickPack(int position) {
        binding.etselectDataPack.performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        SelectDatapackActivity picker = Robolectric.buildActivity(SelectDatapackActivity.class, request).setup().get();
        ((ListView) picker.findViewById(R.id.lvDataPacks)).performItemClick(null, position, position);
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idling first lets the dialog fragment committed by the click be added before the tag
        // lookup; requireDialog throws if the fragment has no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Title and content of the latest info dialog. */
    private static String info() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Joins the title and content as "title: content", for example "Failed: Insufficient
        // balance.".
        return dialog.getTitleView().getText() + ": " + dialog.getContentView().getText();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aWholePurchaseFromTheHomeDebitsTheAccount() throws Exception {
        open(NCELL);
        binding.etMobileNumber.setText("9801234567");
        // Pack 1 fills in "5 GB, 7 days" for 250.0. Selecting position 2 of the packages spinner
        // afterwards changes it to "20 GB, 30 days" for 1000.0, which is what the confirmation
        // shows.
        pickPack(1);
        assertEquals("5 GB, 7 days", binding.etselectDataPack.getText().toString());
        assertEquals("250.0", binding.payAmount.getText().toString());
        binding.spinnerPackages.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        binding.btnproceed.performClick();
        // The confirmation dialog fragment is added under the empty tag.
        AlertDialog confirm = dialog(screen, "");
        assertEquals("Account Number: 001SA00001\nMobile Number: 9801234567\nData Package: 20 GB, 30 days\n"
                + "Amount: 1000.0\nRemark: Ncell Data Pack", text(confirm, R.id.tvDetails));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        passWithTheMpin(screen);

        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("RESPONSE") != null);
        AlertDialog response = dialog(screen, "RESPONSE");
        assertEquals("TXN000001", text(response, R.id.tvTransactionIdentifier));
        assertEquals("20 GB, 30 days bought for 9801234567.", text(response, R.id.tvMessage));
        // The first account must end at 49000.0 exactly, with a tolerance of 0.
        assertEquals(49000.0, server.account("00101000000001").get("balance").getAsDouble(), 0);
    }

    @Test
    public void aRefusedPurchaseShowsTheServersMessageAndAnUnknownTokenEndsTheSession() throws Exception {
        open(NCELL);
        // The second account holds 120.0, which is less than the 250.0 pack, so the server refuses
        // the purchase.
        binding.spinnerAccount.setSelection(1);
        binding.etMobileNumber.setText("9801234567");
        pickPack(1);
        binding.btnproceed.performClick();
        click(dialog(screen, ""), DialogInterface.BUTTON_POSITIVE);
        passWithTheMpin(screen);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Failed: Insufficient balance.", info());
        assertEquals(120.0, server.account("00101000000002").get("balance").getAsDouble(), 0);

        // Swaps the stored token for one the server rejects. The favourite click then makes the
        // next call, which ends in the session expired dialog and sets the flag.
        TokenResponseDao tokens = ((MoboScanApplication) screen.getApplication()).getDaoSession().getTokenResponseDao();
        TokenResponse token = tokens.loadAll().get(0);
        token.setAccessToken("unknown");
        tokens.update(token);
        binding.cbFavourite.performClick();
        waitFor(() -> new TmkSharedPreferences(screen).isTokenExpired());
        assertEquals("Session Expired: Your session has expired. Please login again to continue.", info());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the screen's last permission request as the system does. */
    private void answer(int grantResult) {
        // Takes the pending permission request and returns RESULT_OK with extras naming
        // READ_CONTACTS and its single result, so the screen receives grantResult for that
        // permission.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult}));
    }

    /**
     * Columns are display name then number, and each row array must give its values in that order.
     */
    private static RoboCursor contacts(Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        cursor.setResults(rows);
        return cursor;
    }

    @Test
    public void aContactOfTheOtherOperatorIsRefusedAndTheFieldCleared() throws Exception {
        open(NTC);
        // A single-contact URI built on the phone table. The whole table answers the suggestion
        // queries, and this URI answers the pick result.
        Uri ram = Uri.withAppendedPath(Phone.CONTENT_URI, "1");
        shadowOf(screen.getContentResolver()).setCursor(Phone.CONTENT_URI,
                contacts(new Object[]{"Ram", "+977 984-1234567"}, new Object[]{"Hari", "9801234567"}));
        shadowOf(screen.getContentResolver()).setCursor(ram, contacts(new Object[]{"Ram", "+977 984-1234567"}));
        binding.btnPickContacts.performClick();
        // Granted before answer, so the permission check the screen makes agrees with the granted
        // result.
        shadowOf(screen.getApplication()).grantPermissions(READ_CONTACTS);
        answer(PackageManager.PERMISSION_GRANTED);
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(ram));
        // "+977 984-1234567" comes back as "9841234567": the country code, spaces and dash are
        // removed.
        assertEquals("9841234567", binding.etMobileNumber.getText().toString());

        binding.etMobileNumber.setText("Har");
        // "Har" matches only Hari's row, so the suggestion adapter holds exactly one entry.
        waitFor(() -> binding.etMobileNumber.getAdapter().getCount() == 1);
        // The listener reads the chosen item from its parent, so a ListView wrapping the field's
        // adapter is passed as that parent.
        ListView suggestions = new ListView(screen);
        suggestions.setAdapter(binding.etMobileNumber.getAdapter());
        binding.etMobileNumber.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // Hari's 9801234567 starts with 980, an Ncell prefix, so on the NTC service the field is
        // cleared and the select service dialog shows.
        assertEquals("", binding.etMobileNumber.getText().toString());
        assertEquals("Select Namaste Service: Please select Namaste Service", info());
    }

    private void proceedRefused(String number, String error) {
        binding.etMobileNumber.setText(number);
        binding.btnproceed.performClick();
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals(error, String.valueOf(binding.tilMobileNUmber.getError()));
    }

    @Test
    public void aNumberOfTheWrongLengthOrPrefixIsRefused() throws Exception {
        open(NCELL);
        // Eight digits fail the length check first. The ten-digit 9841234567 then fails the Ncell
        // prefixes 980, 981 and 982.
        proceedRefused("98012345", "number should have 10 digit");
        proceedRefused("9841234567", "Ncell Number must begin from [980, 981, 982]");
        shadowOf(Looper.getMainLooper()).idle();
        // Neither refusal added the confirmation dialog fragment under the empty tag.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void theFavouriteBoxReachesTheServer() throws Exception {
        open(NCELL);
        // The first click makes the server record one favourite with value 3 for the signed-in
        // number, and the second click removes it.
        binding.cbFavourite.performClick();
        waitFor(() -> server.favourites("9841000001").size() == 1);
        assertEquals(3, server.favourites("9841000001").get(0).getAsInt());
        binding.cbFavourite.performClick();
        waitFor(() -> server.favourites("9841000001").size() == 0);
    }

    @Test
    public void theInstructionsButtonShowsTheServicesInstructions() throws Exception {
        open(NTC);
        binding.imageButtonShowInstructions.performClick();
        assertEquals("Instructions: Buy an NTC data pack for any NTC number.", info());
    }

    @Test
    public void eachStateOfTheContactsPermission() throws Exception {
        open(NCELL);
        ShadowActivity shadow = shadowOf(screen);
        // The first click requests the permission, and a denial shows the
        // pleaseGrantRequestedPermission toast.
        binding.btnPickContacts.performClick();
        assertEquals(READ_CONTACTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(screen.getString(R.string.pleaseGrantRequestedPermission), ShadowToast.getTextOfLatestToast());

        // With the rationale flag on, the click shows the rationale dialog; its positive button
        // asks again, and the second denial brings the toast count to 2.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        binding.btnPickContacts.performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.contactRationaleMsg), text(rationale, android.R.id.message));
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(2, ShadowToast.shownToastCount());

        // With the rationale flag off after a denial, the click shows the warning dialog, and its
        // positive button opens this package's application details settings.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, false);
        binding.btnPickContacts.performClick();
        AlertDialog neverAskAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.contactWarningMsg), text(neverAskAgain, android.R.id.message));
        click(neverAskAgain, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.nornerix.microbanking", settings.getDataString());

        // Once the permission is held, the click goes straight to the contact pick intent without
        // asking.
        shadowOf(screen.getApplication()).grantPermissions(READ_CONTACTS);
        binding.btnPickContacts.performClick();
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
    }
}
