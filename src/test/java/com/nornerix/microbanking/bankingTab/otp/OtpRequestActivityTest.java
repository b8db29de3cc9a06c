/*
 * Checks that the service at position 5 on the home starts the OTP request screen, and that this
 * screen's toolbar shows its title and carries a navigation button that finishes it.
 */
package com.nornerix.microbanking.bankingTab.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.nornerix.microbanking.BankTest;
import com.nornerix.microbanking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpRequestActivityTest extends BankTest {

    @Test
    public void homeOpensTheOtpScreenAndItsUpArrowClosesIt() throws Exception {
        Intent opened = tapServiceOnTheHome(5);
        assertEquals(OtpRequestActivity.class.getName(), opened.getComponent().getClassName());

        OtpRequestActivity otp = Robolectric.buildActivity(OtpRequestActivity.class, opened).setup().get();
        Toolbar toolbar = otp.findViewById(R.id.toolbar);
        assertEquals(otp.getString(R.string.otp_request), toolbar.getTitle().toString());
        // The up arrow has no id of its own, so every ImageButton child of the toolbar is clicked,
        // and any other ImageButton there would be clicked as well.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(otp.isFinishing());
    }
}
