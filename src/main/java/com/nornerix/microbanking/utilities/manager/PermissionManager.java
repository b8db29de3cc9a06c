package com.nornerix.microbanking.utilities.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nornerix.microbanking.utilities.manager.interfaces.PermissionAskListener;

/**
 * Tells which of the four states a runtime permission is in. The system tells granted and
 * "show a rationale"; a permission that is neither is asked for the first time, or, once asked,
 * was refused for good. So the first ask of each permission is remembered here.
 */
public class PermissionManager {

    private final SharedPreferences preferences;

    public PermissionManager(Context context) {
        preferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    /**
     * The context must be the activity that asks.
     */
    public void checkPermission(Context context, String permission, PermissionAskListener listener) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            listener.onPermissionPreviouslyDenied();
        } else if (preferences.getBoolean(permission, true)) {
            preferences.edit().putBoolean(permission, false).apply();
            listener.onNeedPermission();
        } else {
            listener.onPermissionPreviouslyDeniedWithNeverAskAgain();
        }
    }
}
