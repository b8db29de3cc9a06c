/*
 * Checks the two fields, then asks the server for a token using the typed credentials and the
 * app's client id. On success it replaces the stored token and saves the MPIN in encrypted form.
 * The progress dialog opened in signIn is dismissed first in both Retrofit callbacks, so every
 * reply closes it. A refusal shows the ErrorResponse message when the error body converts to one,
 * and the generic text otherwise. A network failure always shows the generic text.
 */
package com.nornerix.microbanking.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nornerix.microbanking.MoboScanApplication;
import com.nornerix.microbanking.R;
import com.nornerix.microbanking.model.ErrorResponse;
import com.nornerix.microbanking.model.TokenResponse;
import com.nornerix.microbanking.model.TokenResponseDao;
import com.nornerix.microbanking.network.NetworkService;
import com.nornerix.microbanking.network.NetworkUtil;
import com.nornerix.microbanking.persitance.TmkSharedPreferences;
import com.nornerix.microbanking.utilities.AESHelper;
import com.nornerix.microbanking.utilities.Constant;
import com.nornerix.microbanking.utilities.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sign-in with mobile number and MPIN. On success it stores the token and the encrypted MPIN,
 * clears the expired mark and closes, which returns the user to the screen that opened it.
 */
public class LockScreenActivity extends AppCompatActivity {

    private EditText etMobileNumber;
    private EditText etMpin;
    /**
     * Created on each sign-in attempt and dismissed in whichever Retrofit callback runs.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        etMpin = findViewById(R.id.etMpin);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The mobile number is trimmed, but the MPIN is sent exactly as typed, spaces included.
        final String mobileNumber = etMobileNumber.getText().toString().trim();
        final String mPin = etMpin.getText().toString();
        // The empty checks run before any network call, mobile number first. Each check shows its
        // error on its own field.
        if (TextUtils.isEmpty(mobileNumber)) {
            etMobileNumber.setError(getString(R.string.mobile_number_required));
            return;
        }
        if (TextUtils.isEmpty(mPin)) {
            etMpin.setError(getString(R.string.mpin_required));
            return;
        }
        progressDialog = Utility.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.signing_in));
        final Retrofit retrofit = NetworkUtil.getInstance().getRetrofit();
        // Sends the literal "password" together with the typed number, the MPIN and
        // Constant.CLIENT_ID.
        retrofit.create(NetworkService.class).getToken("password", mobileNumber, mPin, Constant.CLIENT_ID)
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            onSignedIn(response.body(), mPin);
                            return;
                        }
                        // For a non-2xx reply, the error body is converted using the same Retrofit
                        // instance that made the call.
                        Object errorObject = Utility.getErrorObjectFromResponse(response, retrofit);
                        Utility.showInfoDialog(LockScreenActivity.this, getString(R.string.sign_in_failed),
                                errorObject instanceof ErrorResponse ? ((ErrorResponse) errorObject).getMessage()
                                        : getString(R.string.something_went_wrong));
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Utility.showInfoDialog(LockScreenActivity.this, getString(R.string.sign_in_failed),
                                getString(R.string.something_went_wrong));
                    }
                });
    }

    private void onSignedIn(TokenResponse tokenResponse, String mPin) {
        TokenResponseDao tokenResponseDao = ((MoboScanApplication) getApplication()).getDaoSession().getTokenResponseDao();
        // Deleting before inserting keeps a single token row, which is the row other screens read
        // with loadAll().get(0).
        tokenResponseDao.deleteAll();
        tokenResponseDao.insert(tokenResponse);
        TmkSharedPreferences preferences = new TmkSharedPreferences(this);
        // If encryption throws, the stack trace is printed and sign-in still completes. The token
        // is saved and the stored MPIN values stay unchanged.
        try {
            String encryptedMpin = AESHelper.encrypt(mPin);
            preferences.setMpin(encryptedMpin);
            // The same ciphertext is stored under both keys.
            preferences.setMpinForEnableBiometric(encryptedMpin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared last, after the token is saved, so BaseActivity.onResume on the returning screen
        // no longer opens the lock screen.
        preferences.setTokenExpired(false);
        finish();
    }
}
