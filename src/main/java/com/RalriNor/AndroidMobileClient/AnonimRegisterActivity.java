package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.fragments.RegisterFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNLoginUser;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the anonymous user into a registered one: name, e-mail (user_login) and password
 * (user_password) go to /update-user-login-info, and the same account keeps its cars and events.
 * Opened from the dashboard's prompt and from ProfileActivity.
 */
public class AnonimRegisterActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private EditText mLoginEText;
    private EditText mEmailEText;
    private EditText mPassEText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonim_register);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLoginEText = (EditText) findViewById(R.id.username_edit_text);
        mEmailEText = (EditText) findViewById(R.id.email_edit_text);
        mPassEText = (EditText) findViewById(R.id.pass_edit_text);
        findViewById(R.id.register_button).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_button) {
            registerTry();
        }
    }

    private void registerTry() {
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, getResources().getString(R.string.offline), Toast.LENGTH_LONG).show();
            return;
        }
        if (RegisterFragment.hasFormErrors(this, mLoginEText, mEmailEText, mPassEText)) {
            return;
        }

        final String name = mLoginEText.getText().toString().trim();
        final String email = mEmailEText.getText().toString().trim();
        final String password = mPassEText.getText().toString();
        // The same login keys as /login and /registration2, plus the new name.
        JSONObject params = new DNLoginUser(email, password).toJson();
        try {
            params.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startWaitDialog(this);
        NetworkManager.getInstance().updateUserFromAnonim(params, new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                stopWaitDialog();
                updateOk(name, email, password);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                stopWaitDialog();
                Toast.makeText(AnonimRegisterActivity.this, R.string.alert_registration_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateOk(String name, String email, String password) {
        mDatabaseManager.setProperty("IS_ANONIM", "no");
        mDatabaseManager.setProperty("user_name", name);
        mDatabaseManager.setProperty("login", email);
        mDatabaseManager.setProperty("password", password);

        DNProfileUser profileUser = mDatabaseManager.getCurrentProfileUserInfoOnly();
        if (profileUser != null) {
            profileUser.setUserName(name);
            profileUser.setEmail(email);
            mDatabaseManager.updateUserInfo(profileUser);
            AppCore.getInstance().getUser().updateProfileUser(profileUser.toJsonForSync(), this);
        }

        Toast.makeText(this, R.string.alert_finish_successful_updating_profile, Toast.LENGTH_SHORT).show();
        finish();
    }
}
