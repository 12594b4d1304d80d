package com.RalriNor.AndroidMobileClient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.fragments.LoginFragment;

/**
 * Hosts LoginFragment, which signs in by e-mail and password or through a social network. The
 * fragment uses the wait dialog of this activity.
 */
public class LoginActivity extends EmptyBaseActivity {

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_login_new);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginFragment())
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopWaitDialog();
        mDialog = null;
    }

    /**
     * The social networks' sign-in results come back here and go on to the network manager
     * fragment that LoginFragment added.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        if (frag != null) {
            try {
                frag.onActivityResult(requestCode, responseCode, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A dialog already showing is kept, so the next stop call closes it.
     */
    public void startWaitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(getResources().getString(R.string.download));
        mDialog.show();
    }

    public void stopWaitDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
