package com.nornerix.microbanking.base;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nornerix.microbanking.persitance.TmkSharedPreferences;

/**
 * Screens that need a signed-in user. One that resumes while the session is marked expired opens
 * the lock screen, unless it is waiting for another app's result.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean gettingResult = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (new TmkSharedPreferences(this).isTokenExpired() && !gettingResult) {
            showLockScreen(getClass().getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gettingResult = false;
    }

    public void setGettingResult(boolean gettingResult) {
        this.gettingResult = gettingResult;
    }

    /**
     * Opens the lock screen over the caller; after sign-in the user is back on the caller.
     */
    public void showLockScreen(String callerSimpleName) {
        startActivity(new Intent(this, LockScreenActivity.class));
    }

    /**
     * The toolbar as this screen's action bar, its up arrow closing the screen.
     */
    protected void setUpToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
