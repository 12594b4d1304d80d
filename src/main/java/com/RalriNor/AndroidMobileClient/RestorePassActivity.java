/*
 * Lets a user request a password recovery email. The field is prefilled from an optional "email"
 * extra. The send button validates the entered address and the connectivity, then calls
 * NetworkManager.recoveryPassword while a non-cancelable progress dialog is shown. The handler's
 * callbacks close that dialog and show a result dialog whose OK button finishes the activity; the
 * cancel button finishes it at once.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class RestorePassActivity extends EmptyBaseActivity implements View.OnClickListener {
    private ProgressDialog mDialog;
    private EditText mLoginOrEmailEText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_pass);
        mLoginOrEmailEText = (EditText) findViewById(R.id.login_edit_text);
        String email = getIntent().getStringExtra("email");
        if(email!=null)mLoginOrEmailEText.setText(email);
    }

    /**
     * Builds a new progress dialog for each request. If show throws, the request still goes ahead
     * without the dialog.
     */
    private void startWaitDialog(){
        mDialog = new ProgressDialog(this, 0);
        mDialog.setMessage(getResources().getString(R.string.download));
        mDialog.setCancelable(false); // set cancelable to false
        try {
            mDialog.show();
        } catch (Exception e) {
        }
    }

    private void stopWaitDialog(){
        // mDialog stays null until the first request. A failed dismiss is recorded to Crashlytics
        // instead of breaking the callback.
        if (mDialog != null) {

            try {

                mDialog.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.button_send:
                trySendRequest();
                break;
            case R.id.button_cancel:
                finish();
                break;
        }
    }

    /**
     * Checks run in order: non-empty text, then a valid email, then the network. The first failing
     * check shows its own error and stops. The length check uses untrimmed text, so input of only
     * spaces passes it and is then rejected by the email check.
     */
    private void trySendRequest() {
        if (mLoginOrEmailEText.getText().length() > 0) {
            if (Utils.isEmailValid(mLoginOrEmailEText.getText().toString().trim())) {
                    if (Utils.isOnline(this)) {
                        startWaitDialog();
                        NetworkManager.getInstance().recoveryPassword(mLoginOrEmailEText.getText().toString().trim(), new NetworkHandler() {
                            @Override
                            public void onSuccess(int status, JSONObject response) {
                                stopWaitDialog();
                                // The response can arrive after the user has left. Showing a
                                // dialog on a finishing or destroyed activity would fail, so the
                                // result is dropped in that case.
                                if (RestorePassActivity.this.isFinishing() || RestorePassActivity.this.isDestroyed()) return;
                                showPositiveDialog();
                            }

                            @Override
                            public void onError(int status, String error) {
                                stopWaitDialog();
                                // Any failure while showing the error dialog, such as the activity
                                // being gone, is swallowed.
                                try {
                                    showNegativeDialog(error);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        Toast.makeText(this, getString(R.string.alert_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
            } else {
                mLoginOrEmailEText.setError(getString(R.string.wrong_username));
            }
        } else {
            mLoginOrEmailEText.setError(getString(R.string.write_email));
        }
    }

    /**
     * Both result dialogs are non-cancelable, so OK is the only way out, and it finishes the
     * activity.
     */
    private void showPositiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder
                .setTitle(R.string.alert_change_user_title)
                .setMessage(R.string.alert_send_password_to_email)
                .setIcon(R.drawable.gui_btn_actionbar_mail)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the error string passed to onError as the dialog text.
     */
    private void showNegativeDialog(String message) throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder
                .setTitle(R.string.alert_change_user_title)
                .setMessage(message)
                .setIcon(R.drawable.ic_lock)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


}
