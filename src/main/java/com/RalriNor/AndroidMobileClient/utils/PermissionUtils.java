/*
 * Checks and requests the location pair (coarse and fine) and the phone-call permission. A check
 * counts any status other than PERMISSION_DENIED as granted and stops at the first denied
 * permission. Requests go through ActivityCompat for an activity or Fragment.requestPermissions
 * for a fragment, so the answer arrives in that component's onRequestPermissionsResult. The code
 * is 1123 unless the caller supplies one.
 */
package com.RalriNor.AndroidMobileClient.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {

    private static final String locationPermissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private static final String cllPermissions[] = {Manifest.permission.CALL_PHONE};

    /**
     * Callers match this code in onRequestPermissionsResult to recognise a location answer.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1123;

    /**
     * Same rule as hasPermissions applied to the location array: true only if both location
     * permissions are not denied.
     */
    public static Boolean hasLocationPermission(Context context) {
        boolean result = true;
        for (String permission : locationPermissions) {
            result = result && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
            if (!result) return false;
        }
        return true;
    }

    public static boolean hasCallPermission(Context context) {
        return hasPermissions(context, cllPermissions);
    }

    /**
     * Private, so outside callers passing an AppCompatActivity resolve to the public Activity
     * overload instead.
     */
    private static void askLocationPermission(AppCompatActivity appCompatActivity) {
        askPermission(appCompatActivity, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
    }

    public static void askLocationPermission(Fragment fragment) {
        askPermission(fragment, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
    }

    public static void askLocationPermission(Activity activity) {
        askPermission(activity, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
    }

    /**
     * Lets a screen that handles several permission answers use its own request code.
     */
    public static void askLocationPermission(Activity activity, int requestCode) {
        askPermission(activity, locationPermissions, requestCode);
    }

    private static boolean hasPermissions(Context context, String[] permissions) {
        boolean result = true;
        for (String permission : permissions) {
            result = result && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
            if (!result) return false;
        }
        return true;
    }

    private static void askPermission(Activity activity, String[] permission, int code) {
        ActivityCompat.requestPermissions(activity, permission, code);
    }

    /**
     * Requesting through the fragment sends the answer to the fragment's own callback rather than
     * only its activity's.
     */
    private static void askPermission(Fragment fragment, String[] permission, int code) {
        fragment.requestPermissions(permission, code);
    }

}
