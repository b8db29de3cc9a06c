/*
 * Shows the OTP request screen: on creation it inflates its layout, installs the layout's toolbar
 * as the action bar with the Up arrow shown, and makes a tap on that arrow finish the activity,
 * closing this screen.
 */
package com.nornerix.microbanking.bankingTab.otp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.base.BaseActivity;

public class OtpRequestActivity extends BaseActivity {

    Toolbar toolbar;
    private View.OnClickListener backNavigation=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_request);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(backNavigation);
    }
}
