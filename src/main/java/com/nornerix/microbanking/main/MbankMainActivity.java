/*
 * Shows the main layout and, when the activity is first created, puts a MbankMainFragment into its
 * container.
 */
package com.nornerix.microbanking.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.nornerix.microbanking.R;
import com.nornerix.microbanking.main.ui.main.MbankMainFragment;

public class MbankMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbank_main_activity);
        // A saved state means the fragment manager has already restored the fragment, so it is not
        // replaced here by a fresh instance; commitNow applies the change before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MbankMainFragment.newInstance())
                    .commitNow();
        }
    }
}
