package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Base activity that requires Google Play services, checked on create and again on every resume.
 */
public class EmptyBaseActivity extends FragmentActivity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static, so one wait dialog is shared by all activities. A start call while one is showing
     * does nothing.
     */
    private static ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        checkPlayServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.getOwnerActivity() == this) {
            stopWaitDialog2();
        }
        super.onDestroy();
    }

    protected void startWaitDialog2(Context context) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(context, 0);
            if (context instanceof Activity) {
                mDialog.setOwnerActivity((Activity) context);
            }
            mDialog.setMessage(getResources().getString(R.string.loading));
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    /**
     * Exceptions from dismiss are ignored, and the reference is always cleared.
     */
    protected void stopWaitDialog2() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            mDialog = null;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Both failure paths return false. A recoverable error shows the resolution dialog and the
        // activity stays open; otherwise the activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
