/*
 * Drives the account statement fragment inside MainActivity against the local bank server. Each
 * test stores a banking services list and opens MainActivity with the statement service parcelled
 * in its intent. It then acts on the fragment's views. Accounts come from the server after signIn,
 * so openWithAccounts waits for three spinner entries, position 0 being the prompt rather than an
 * account. A requested statement appears in a dialog fragment tagged "RESPONSE", whose message
 * statementShown reads. The static flags in Constant are reset before each test, so no choice
 * carries over between tests.
 */
package com.nornerix.microbanking.bankingTab.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.bankingTab.transactionhistory.TransactionHistoryActivity;
import com.nornerix.microbanking.base.LockScreenActivity;
import com.nornerix.microbanking.main.MainActivity;
import com.nornerix.microbanking.model.AccountDetail;
import com.nornerix.microbanking.model.AccountMode;
import com.nornerix.microbanking.model.ServiceDetail;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import fr.ganfra.materialspinner.MaterialSpinner;

@RunWith(RobolectricTestRunner.class)
public class AccountStatementTest extends BankTest {

    private final MoboScanApplication application = (MoboScanApplication) RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private AccountStatementFragment fragment;
    private View view;
    private MaterialSpinner spinner;

    /** The spinner selects as on a phone: the listener hears of a selection at the next layout. */
    @Before
    public void resetStatics() {
        Constant.Is_FULLSTATEMENT = false;
        Constant.Statement = 0;
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void restoreSpinners() {
        // Cleared so that other test classes get Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the statement service as the home does, with the given banking services stored. */
    private void open(String bankingServices) throws Exception {
        // The stored list decides whether the full statement choice is shown: an active
        // "statement" entry shows it, and "[]" hides it.
        new TmkSharedPreferences(application).setBankingServices(bankingServices);
        // Gson fills only uniqueIdentifier; that is enough for MainActivity to put an
        // AccountStatementFragment in R.id.container, which the cast below relies on.
        ServiceDetail statement = new Gson().fromJson("{\"uniqueIdentifier\":\"statement\"}", ServiceDetail.class);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(application, MainActivity.class)
                .putExtra(MainActivity.SERVICE, Parcels.wrap(statement))).setup().get();
        fragment = (AccountStatementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        view = fragment.getView();
        spinner = view.findViewById(R.id.spinnerAccount);
    }

    private void openWithAccounts(String bankingServices) throws Exception {
        // The token has to be stored before the activity opens, because opening is what asks the
        // server for the accounts.
        signIn("9841000001", "1234");
        open(bankingServices);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
    }

    private void choose(int spinnerPosition) {
        spinner.setSelection(spinnerPosition);
        // idleFor advances the looper's clock by 100 ms, running tasks posted with a delay up to
        // then as well as those already due; the selection reaches the listener among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String statementShown() throws Exception {
        // The reply arrives on a network thread, so the wait is for the RESPONSE fragment to be
        // added, and the further idle lets its dialog be created before the message is read.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("RESPONSE") != null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RESPONSE")).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void miniStatementByTheMpinDialogShowsTheChosenAccountsRowsAfterRefusingAWrongMpin() throws Exception {
        openWithAccounts(null);
        choose(2);
        view.findViewById(R.id.asProceedBtn).performClick();
        // Proceeding shows a dialog whose fingerprintUsePin button opens the MPIN dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.fingerprintUsePin).performClick();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        EditText pin = pinDialog.findViewById(R.id.editTextEnterPin);

        pin.setText("9999");
        pinDialog.findViewById(R.id.usePinConfirm).performClick();
        assertEquals("MPin does not match.", ShadowToast.getTextOfLatestToast());
        assertSame(pinDialog, ShadowDialog.getLatestDialog()); // no progress: nothing asked of the server

        pin.setText("1234");
        pinDialog.findViewById(R.id.usePinConfirm).performClick();
        // Account 02's rows from the server: date and time, transaction id and a signed amount,
        // under the account number and its balance.
        assertEquals("Account 00101000000002\nBalance: NPR 120.0\n"
                + "\n2024-01-05 10:15:00  TXN900001  +500.0"
                + "\n2024-01-25 17:20:00  TXN900005  -50.0"
                + "\n2024-02-01 11:00:00  TXN900006  +1000.0", statementShown());
    }

    @Test
    public void fingerprintSuccessAsksForTheStatementWithTheStoredMpin() throws Exception {
        ShadowFingerprintManager sensor = fingerprintSensor();
        openWithAccounts(null);
        view.findViewById(R.id.asProceedBtn).performClick();
        // No account was chosen, so the first one, 00101000000001, is asked for, with the MPIN
        // that signIn stored for fingerprint use.
        sensor.authenticationSucceeds();
        assertTrue(statementShown().startsWith("Account 00101000000001\nBalance: NPR 50000.0\n"));
    }

    @Test
    public void fingerprintWithoutAUsableBiometricMpinAsksToEnableItAndSendsNothing() throws Exception {
        ShadowFingerprintManager sensor = fingerprintSensor();
        openWithAccounts(null);
        // Neither an absent biometric MPIN nor a value that is not an encrypted one sends
        // anything. The fingerprint dialog stays the latest dialog, so no progress dialog opened.
        // cancelBtn closes it before the next round.
        for (String stored : new String[]{null, "broken"}) {
            new TmkSharedPreferences(application).setMpinForEnableBiometric(stored);
            view.findViewById(R.id.asProceedBtn).performClick();
            Dialog fingerprint = ShadowDialog.getLatestDialog();
            sensor.authenticationSucceeds();
            assertEquals("Enable fingerprint first!", ShadowToast.getTextOfLatestToast());
            assertSame(fingerprint, ShadowDialog.getLatestDialog());
            fingerprint.findViewById(R.id.cancelBtn).performClick();
        }
    }

    @Test
    public void noAccountShowsTheSpinnersErrorAndALoanAccountIsNotOffered() throws Exception {
        openWithAccounts(null);
        // Position 0 is the prompt, so proceeding sets the spinner's error, which the check reads
        // from the adapter's view at position 0.
        choose(0);
        view.findViewById(R.id.asProceedBtn).performClick();
        assertEquals("Please select an account",
                ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());

        // a user whose only account is a loan, before the spinner's next layout
        AccountDetail loan = new AccountDetail();
        loan.setAccountNumber("00101000000003");
        loan.setAccountMode(AccountMode.LOAN);
        // Called directly with a single loan account; loans are left out, so only the prompt entry
        // remains, and proceeding then shows no dialog at all.
        fragment.setUpAccounts(new ArrayList<>(Collections.singletonList(loan)));
        assertEquals(1, spinner.getAdapter().getCount());
        view.findViewById(R.id.asProceedBtn).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTheStatementServiceActiveFullStatementOpensTheHistoryOfTheChosenAccount() throws Exception {
        openWithAccounts("[{\"uniqueIdentifier\":\"statement\",\"status\":\"Active\"}]");
        // Visible because the stored list has the statement service with status "Active".
        assertEquals(View.VISIBLE, view.findViewById(R.id.RadioGroup).getVisibility());
        choose(2);
        // With FullStatement checked, proceed starts the history screen for the chosen account.
        view.findViewById(R.id.FullStatement).performClick();
        view.findViewById(R.id.asProceedBtn).performClick();

        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = history.findViewById(R.id.rvStatements);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // Rows exist as children only after a layout, so the list is measured and laid out at
        // 1000×2000 px to bind all three before they are read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            ids.append(((TextView) rows.getChildAt(i).findViewById(R.id.transactionIDTv)).getText()).append(' ');
        }
        // The same three transactions as the mini statement of account 02, in the same order.
        assertEquals("TXN900001 TXN900005 TXN900006 ", ids.toString());
    }

    @Test
    public void withoutTheServiceTheChoiceIsHiddenAndEachQuickRangeFillsBothDates() throws Exception {
        signIn("9841000001", "1234");
        open("[]");
        // With an empty services list the full statement choice stays hidden, even when signed in.
        assertEquals(View.GONE, view.findViewById(R.id.RadioGroup).getVisibility());
        // Each row holds a button id, a Calendar field and the amount added to today for the
        // from-date; the to-date is always today.
        int[][] ranges = {{R.id.asLast15DaysBtn, Calendar.DATE, -15}, {R.id.asLast1MonthBtn, Calendar.MONTH, -1},
                {R.id.asLast6MonthsBtn, Calendar.MONTH, -6}, {R.id.asLast1YearBtn, Calendar.YEAR, -1}};
        for (int[] range : ranges) {
            view.findViewById(range[0]).performClick();
            Calendar from = Calendar.getInstance();
            from.add(range[1], range[2]);
            assertEquals(date(from), ((TextView) view.findViewById(R.id.asFromEtDate)).getText().toString());
            assertEquals(date(Calendar.getInstance()), ((TextView) view.findViewById(R.id.asToEtDate)).getText().toString());
        }
    }

    private static String date(Calendar calendar) {
        // The month is 1-based and nothing is zero-padded, so the ninth day of the third month
        // ends in -3-9.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
    }

    @Test
    public void anExpiredTokenEndsOnTheLockScreen() throws Exception {
        // A token the server does not recognise is stored as if a sign-in had stored it.
        TokenResponse unknown = new TokenResponse();
        unknown.setAccessToken("expired");
        unknown.setTokenType("bearer");
        application.getDaoSession().getTokenResponseDao().insert(unknown);
        open(null);
        // waitFor polls the expired-token flag, which is set once the server refuses the token;
        // dismissing the dialog shown then starts the lock screen.
        waitFor(new TmkSharedPreferences(application)::isTokenExpired);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
