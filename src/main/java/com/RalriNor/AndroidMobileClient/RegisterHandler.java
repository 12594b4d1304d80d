/*
 * Runs registration UI work on the handler's thread, chosen by Message.what. Code 0 shows the
 * e-mail-in-use alert through registerFailed, and 1 and 2 show and dismiss the shared
 * RegisterActivity.mDialog spinner. Code 40 shows an alert with an Ok button that goes to
 * LoginActivity through LoginRedirectListener. These codes match the constants in
 * RegisterActivity; any other value does nothing.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class RegisterHandler extends Handler {
    final RegisterActivity outer;

    RegisterHandler(RegisterActivity outerActivity) {
        outer = outerActivity;
    }

    @Override
    public void handleMessage(Message statusMsg) {
        // 0: e-mail already used in the service
        if (statusMsg.what == 0) {
            outer.registerFailed(outer.getResources().getString(R.string.email_already_exists));
        }
        // 1: show wait dialog, 2: close wait dialog
        if (statusMsg.what == 1) {
            RegisterActivity.mDialog = new ProgressDialog(outer, ProgressDialog.STYLE_SPINNER);
            RegisterActivity.mDialog.setMessage(outer.getResources().getString(R.string.download));
            // Not cancelable, so the spinner stays until message 2 or another dismiss of mDialog.
            RegisterActivity.mDialog.setCancelable(false);
            RegisterActivity.mDialog.show();
        } else if (statusMsg.what == 2) {
            if (RegisterActivity.mDialog != null) {
                try {
                    RegisterActivity.mDialog.dismiss();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        // 40: Facebook e-mail already registered
        if (statusMsg.what == 40) {
            AlertDialog.Builder builder = new AlertDialog.Builder(outer, R.style.MyDialogTheme);
            builder.setMessage(outer.getResources().getString(R.string.facebook_email_already_exist_in_driver_notes))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new LoginRedirectListener(this));
            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
