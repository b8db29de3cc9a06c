/*
 * Runs the app's real startup path under Robolectric against the local bank server. The server's
 * address goes into NetworkUtil.BASE_URL and the keystore provider is installed before any
 * activity exists, so every request the screens make reaches that server. The launcher activity is
 * built from the package manager's launch intent, and the lock screen from the intent that
 * activity started. Once the lock screen finishes, the launcher activity is paused and resumed.
 * Between steps, idle() pumps the main looper while replies arrive on other threads, and show()
 * records the screen.
 */
package com.nornerix.microbanking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerix.microbanking.base.LockScreenActivity;
import com.nornerix.microbanking.network.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import bankserver.BankServer;
import keystore.AndroidKeyStoreProvider;

/**
 * Starts the app, not a test: the bank server stand-in on loopback, then the manifest's launcher
 * activity as the system would start it. It saves each screen as target/screens/NAME.png (where the
 * machine's native graphics can't draw, it prints the screen's texts): the lock screen, then the
 * home after signing in as the first user of stubs/server/bank-data.json.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // These three steps come before the first activity is built, so its first request already
        // goes to the local server and any keystore use finds the installed provider.
        BankServer server = BankServer.start();
        NetworkUtil.BASE_URL = server.url();
        AndroidKeyStoreProvider.install();
        Context context = (MoboScanApplication) RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest at run time, not named here, and setup()
        // takes it through create, start and resume as a system launch would.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> home = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();

        // This relies on the launcher having started an activity during its setup:
        // getNextStartedActivity gives null otherwise, and building from that intent hands the
        // lock screen any extras it carries.
        LockScreenActivity lockScreen = Robolectric.buildActivity(LockScreenActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        show(lockScreen, "lock-screen");
        ((EditText) lockScreen.findViewById(R.id.etMobileNumber)).setText("9841000001");
        ((EditText) lockScreen.findViewById(R.id.etMpin)).setText("1234");
        lockScreen.findViewById(R.id.btnSignIn).performClick();
        // The sign-in reply comes back on a network thread, so the main looper is pumped until the
        // lock screen finishes itself; unlike BankTest.waitFor, this loop has no deadline.
        while (!lockScreen.isFinishing()) {
            idle();
        }

        // Pausing and resuming takes the launcher activity through onPause and onResume, as coming
        // back from the lock screen would, before waiting for its services list to fill.
        home.pause().resume();
        RecyclerView services = home.get().findViewById(R.id.rvServices);
        while (services.getAdapter().getItemCount() == 0) {
            idle();
        }
        show(home.get(), "home");
        server.stop();
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks due on the main looper, then sleeps 20 ms so callbacks posted from
        // OkHttp's threads are there for the next pass.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static void show(Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        // Only the os.arch value decides: aarch64 or arm64 prints the texts and writes no file.
        if (System.getProperty("os.arch").matches("aarch64|arm64")) {
            System.out.println("Screen " + name + ":");
            printTexts(root);
            return;
        }
        // The bitmap takes the decor view's laid-out size; with the w360dp-h640dp-xhdpi qualifiers
        // at xhdpi's 2x density that is 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        // The stream is closed even if compress throws; PNG is lossless, so the quality of 100 has
        // no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + ": " + file.getAbsolutePath());
    }

    /**
     * Depth first, in child order; buttons and edit texts are TextViews too, so their labels and
     * typed contents are printed as well.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
