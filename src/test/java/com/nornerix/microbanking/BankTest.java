package com.nornerix.microbanking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.authPayment.PaymentAuthenticationActivity;
import com.nornerix.microbanking.main.MbankMainActivity;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.AESHelper;
import com.nornerix.microbanking.utilities.Constant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.function.BooleanSupplier;

import bankserver.BankServer;
import keystore.AndroidKeyStoreProvider;
import okhttp3.OkHttpClient;

/**
 * Base of the tests that talk to the bank server stand-in: a fresh server for each test, with the
 * app pointed at it.
 */
public abstract class BankTest {

    protected BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start();
        NetworkUtil.BASE_URL = server.url();
    }

    /** Replies still on their way are delivered within this test, not in the next one. */
    @After
    public void stopServer() throws InterruptedException {
        OkHttpClient client = (OkHttpClient) NetworkUtil.getInstance().getRetrofit().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Stores what a sign-in on the lock screen stores, for tests that begin signed in. */
    protected static void signIn(String mobileNumber, String mPin) throws Exception {
        TokenResponse token = NetworkUtil.getInstance().getRetrofit().create(NetworkService.class)
                .getToken("password", mobileNumber, mPin, Constant.CLIENT_ID).execute().body();
        MoboScanApplication application = (MoboScanApplication) RuntimeEnvironment.getApplication();
        application.getDaoSession().getTokenResponseDao().insert(token);
        TmkSharedPreferences preferences = new TmkSharedPreferences(application);
        preferences.setMpin(AESHelper.encrypt(mPin));
        preferences.setMpinForEnableBiometric(AESHelper.encrypt(mPin));
    }

    /** Signs in as the first user, opens the home and taps the service at that position; returns the intent it started. */
    protected static Intent tapServiceOnTheHome(int position) throws Exception {
        signIn("9841000001", "1234");
        MbankMainActivity home = Robolectric.buildActivity(MbankMainActivity.class).setup().get();
        RecyclerView services = home.findViewById(R.id.rvServices);
        waitFor(() -> services.getAdapter().getItemCount() == 6);
        services.measure(0, 0);
        services.layout(0, 0, 1000, 2000);
        services.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * A phone's fingerprint sensor (Robolectric's shadow) with one finger enrolled, a secure lock,
     * the permission granted and the keystore stand-in; the test then calls authenticationSucceeds()
     * or authenticationFails() on it while a fingerprint dialog is shown.
     */
    protected static ShadowFingerprintManager fingerprintSensor() {
        AndroidKeyStoreProvider.install();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(application.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(application.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** Passes the payment step that the screen started last, with the MPIN 1234, and hands its result back. */
    protected static void passWithTheMpin(Activity screen) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        PaymentAuthenticationActivity authentication = Robolectric.buildActivity(PaymentAuthenticationActivity.class, request).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.etPin)).setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen).receiveResult(request, shadowOf(authentication).getResultCode(), shadowOf(authentication).getResultIntent());
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
