/*
 * Drives the sign-in flow under Robolectric and checks what it stores. A test builds the home
 * activity, takes the intent it starts for the lock screen, builds that screen, types a mobile
 * number and MPIN, and clicks sign-in. It then reads back the token table in the DAO session and
 * the values in TmkSharedPreferences. Other tests seed a token row or the expired flag, and assert
 * that the lock screen is the next activity started.
 */
package com.nornerix.microbanking.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.main.MainActivity;
import com.nornerix.microbanking.main.MbankMainActivity;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BankTest {

    /**
     * The application instance the activities use, so the DAO session read here holds the rows
     * that sign-in writes.
     */
    private final MoboScanApplication application = (MoboScanApplication) RuntimeEnvironment.getApplication();
    /**
     * Built on the same application, so it reads the stored MPIN and flags the screens wrote.
     */
    private final TmkSharedPreferences preferences = new TmkSharedPreferences(application);

    /**
     * Checks that the intent targets LockScreenActivity before building it, so a wrong redirect
     * fails here and not later as a missing view. setup() takes the activity through create, start
     * and resume, so the fields exist before text is typed.
     */
    private LockScreenActivity signInOnLockScreen(Intent lockScreenIntent, String mobileNumber, String mPin) {
        assertEquals(LockScreenActivity.class.getName(), lockScreenIntent.getComponent().getClassName());
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class, lockScreenIntent).setup().get();
        ((EditText) lockScreen.findViewById(R.id.etMobileNumber)).setText(mobileNumber);
        ((EditText) lockScreen.findViewById(R.id.etMpin)).setText(mPin);
        // The sign-in reply comes back after the click, so callers wait on the returned screen
        // (isFinishing or a dialog) before asserting anything.
        lockScreen.findViewById(R.id.btnSignIn).performClick();
        return lockScreen;
    }

    @Test
    public void signInFromTheLauncherStoresTokenAndEncryptedMpinThenListsServices() throws Exception {
        // With no token stored, setting up the home starts the lock screen, and
        // getNextStartedActivity hands that intent to the helper.
        ActivityController<MbankMainActivity> home = Robolectric.buildActivity(MbankMainActivity.class).setup();
        LockScreenActivity lockScreen = signInOnLockScreen(
                shadowOf(home.get()).getNextStartedActivity(), "9841000001", "1234");
        // The lock screen finishing marks a completed sign-in; the token and MPIN are only checked
        // after this.
        waitFor(lockScreen::isFinishing);

        List<TokenResponse> tokens = application.getDaoSession().getTokenResponseDao().loadAll();
        assertEquals(1, tokens.size());
        // The MPIN is kept encrypted under two preference entries, and both must decrypt with
        // AESHelper back to the typed "1234".
        assertEquals("1234", AESHelper.decrypt(preferences.getMpin()));
        assertEquals("1234", AESHelper.decrypt(preferences.getMpinForEnableBiometric()));
        assertFalse(preferences.isTokenExpired());

        // Pausing and resuming the home makes it load the services now that a token exists; the
        // wait expects 6 items, and the raw JSON saved in preferences must contain the statement
        // entry.
        home.pause().resume();
        RecyclerView services = home.get().findViewById(R.id.rvServices);
        waitFor(() -> services.getAdapter().getItemCount() == 6);
        assertTrue(preferences.getBankingServices().contains("\"uniqueIdentifier\":\"statement\""));
    }

    @Test
    public void wrongMpinIsRefusedWithTheServersMessage() throws Exception {
        ActivityController<MbankMainActivity> home = Robolectric.buildActivity(MbankMainActivity.class).setup();
        LockScreenActivity lockScreen = signInOnLockScreen(
                shadowOf(home.get()).getNextStartedActivity(), "9841000001", "9999");
        // The dialog title equal to sign_in_failed is the signal that the refusal arrived; the
        // content then has to carry the server's message word for word.
        waitFor(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()
                .equals(lockScreen.getString(R.string.sign_in_failed)));

        assertEquals("Invalid mobile number or MPIN.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // A refused sign-in leaves the lock screen open, stores no token row and leaves the MPIN
        // preference null.
        assertFalse(lockScreen.isFinishing());
        assertTrue(application.getDaoSession().getTokenResponseDao().loadAll().isEmpty());
        assertNull(preferences.getMpin());
    }

    @Test
    public void aCallWithAnUnknownTokenEndsOnTheLockScreen() throws Exception {
        // A token row whose access token the server does not accept, so the home's first call is
        // refused.
        TokenResponse unknown = new TokenResponse();
        unknown.setAccessToken("not-a-token");
        unknown.setTokenType("bearer");
        application.getDaoSession().getTokenResponseDao().insert(unknown);

        MbankMainActivity home = Robolectric.buildActivity(MbankMainActivity.class).setup().get();
        // The expired flag turning true shows the refusal was handled; only then is the started
        // activity checked.
        waitFor(preferences::isTokenExpired);

        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenResumingWithAnExpiredSessionOpensTheLockScreenUnlessWaitingForAResult() throws Exception {
        // The flag is set by hand after a real sign-in, so the session counts as expired without
        // any server call.
        signIn("9841000001", "1234");
        preferences.setTokenExpired(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LockScreenActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity already consumed the first start above, so null after this resume
        // means nothing new was started while the screen was marked as waiting for a result.
        screen.get().setGettingResult(true);
        screen.pause().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
