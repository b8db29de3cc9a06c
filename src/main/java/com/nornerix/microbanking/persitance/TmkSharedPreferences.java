/*
 * Wraps one private SharedPreferences file, "tmk_preferences", with a typed getter and setter per
 * key, so callers never handle the key strings. Every setter writes with apply(), which changes
 * the in-memory values at once and saves to disk in the background, so a getter called right after
 * a setter already sees the new value. Each getter carries its own default for a key that was
 * never written: false for the token and fingerprint flags, true for the first accounts call, and
 * null for the strings.
 */
package com.nornerix.microbanking.persitance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: session state, the encrypted MPIN and the banking services.
 */
public class TmkSharedPreferences {

    private static final String TOKEN_EXPIRED = "token_expired";
    private static final String ACCOUNTS_FIRST_CALL = "accounts_first_call";
    private static final String BANKING_SERVICES = "banking_services";
    private static final String MPIN = "mpin";
    private static final String MPIN_FOR_BIOMETRIC = "mpin_for_biometric";
    private static final String FINGERPRINT_PAYMENT_ENABLED = "fingerprint_payment_enabled";

    private final SharedPreferences preferences;

    public TmkSharedPreferences(Context context) {
        preferences = context.getSharedPreferences("tmk_preferences", Context.MODE_PRIVATE);
    }

    public void setTokenExpired(boolean expired) {
        preferences.edit().putBoolean(TOKEN_EXPIRED, expired).apply();
    }

    public boolean isTokenExpired() {
        return preferences.getBoolean(TOKEN_EXPIRED, false);
    }

    public boolean isAccountsFirstCall() {
        // This returns the default true until the key is written, and no method of this class
        // writes it.
        return preferences.getBoolean(ACCOUNTS_FIRST_CALL, true);
    }

    public void setBankingServices(String servicesJson) {
        preferences.edit().putString(BANKING_SERVICES, servicesJson).apply();
    }

    public String getBankingServices() {
        return preferences.getString(BANKING_SERVICES, null);
    }

    public void setMpin(String encryptedMpin) {
        preferences.edit().putString(MPIN, encryptedMpin).apply();
    }

    /**
     * Returns the text exactly as setMpin stored it, still encrypted, or null before the first
     * setMpin.
     */
    public String getMpin() {
        return preferences.getString(MPIN, null);
    }

    public void setMpinForEnableBiometric(String encryptedMpin) {
        preferences.edit().putString(MPIN_FOR_BIOMETRIC, encryptedMpin).apply();
    }

    /**
     * FingerprintDialog passes this value to AESHelper.decrypt after a finger is recognised.
     */
    public String getMpinForEnableBiometric() {
        return preferences.getString(MPIN_FOR_BIOMETRIC, null);
    }

    public boolean getFingerPrintPaymentEnableClicked() {
        return preferences.getBoolean(FINGERPRINT_PAYMENT_ENABLED, false);
    }
}
