package com.yd.pdwrj.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yd.pdwrj.base.MyApplication;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {
    // The phone-call permission set used by the SOS screens
    public static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};
    public static final int REQUEST_CODE = 1001;
    // The callback waiting for the system's answer to its request code
    private static PermissionCallback pendingCallback;
    private static int pendingRequestCode;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Calls onGranted at once when every permission is held. Otherwise it asks the system and
     * keeps the callback until onRequestPermissionsResult brings the answer.
     */
    public static void checkPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            callback.onGranted();
        } else {
            pendingCallback = callback;
            pendingRequestCode = requestCode;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    // The system's answer: onGranted when all are granted, else onDenied. Other codes are ignored.
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        if (callback == null || requestCode != pendingRequestCode) {
            return;
        }
        pendingCallback = null;
        if (allGranted(grantResults)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    public static boolean needsPermissionRequest() {
        return !hasLocationPermission();
    }

    // Both fine and coarse location are granted to the app
    public static boolean hasLocationPermission() {
        return hasPermissions(MyApplication.appContext,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runtime permissions exist from Android 6.0 (API 23). Below that location is granted at
     * install and cannot be asked for at run time, so the user can only allow it in the settings.
     */
    public static boolean needsManualPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // An empty result (request cancelled) counts as not granted
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
