package com.nornerix.microbanking.utilities.manager.interfaces;

/**
 * The four states of a runtime permission; PermissionManager.checkPermission calls exactly one.
 */
public interface PermissionAskListener {

    /** Never asked yet: ask the system. */
    void onNeedPermission();

    /** Refused before: explain why before asking again. */
    void onPermissionPreviouslyDenied();

    /** Refused with "don't ask again": only the app's settings can grant it now. */
    void onPermissionPreviouslyDeniedWithNeverAskAgain();

    void onPermissionGranted();
}
