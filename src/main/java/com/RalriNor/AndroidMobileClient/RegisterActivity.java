/*
 * Runs user registration. onCreate shows RegisterFragment, and then one of three paths runs: the
 * form, a social network, or anonymous mode. Each path stores the user's details as
 * DatabaseManager properties, starts AboutYourselfActivity (or DashboardActivity after a social
 * login) and finishes this activity. The form path checks the three text fields and shows a
 * spinner. It then asks NetworkManager to check the e-mail, and on error posts message 0 to
 * RegisterHandler, which shows the failure alert. The spinner is the static mDialog, which this
 * class, onPause and RegisterHandler all create or dismiss. Google sign-in state lives in
 * mIntentInProgress, mSignInClicked and mConnectionResult across the GoogleApiClient callbacks.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.RegisterFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNEmailModel;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends EmptyBaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Request code passed to startResolutionForResult when a Google sign-in failure is being
     * resolved.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQUEST_CODE_EMAIL = 1;
    /**
     * Static so RegisterHandler can create and dismiss the same spinner as
     * RegisterActivity.mDialog; onPause sets it back to null.
     */
    static ProgressDialog mDialog;

    // Twitter

    private TwitterLoginButton twitterRegisterButton;


    private String currentSocialNetwork = "";
    /**
     * Message codes for the handler; RegisterHandler tests the literal values 0, 1, 2 and 40, so
     * these must stay equal to what it checks.
     */
    private final int REGISTER_FAILED_EMAIL_ALREADY_USED_IN_SERVICE = 0;
    private final int SHOW_WAIT_DIALOG = 1;
    private final int CLOSE_WAIT_DIALOG = 2;
    private final int SHOW_FACEBOOK_ALERT_DIALOG = 40;
    private EditText mEmailEText;
    private EditText mLoginEText;
    private EditText mPassEText;
    /**
     * RegisterHandler calls Handler's no-argument constructor, so it is bound to the looper of the
     * thread that builds the activity. Network callbacks can then post UI work through it.
     */
    private Handler handler = new RegisterHandler(this);
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean mIntentInProgress;
    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
     */
    private boolean mSignInClicked;

    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True while the password field masks its text; changePassType flips this together with the
     * field's input type.
     */
    private boolean protectedPass = true;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current orientation, so rotating the device does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_login_new);
        // Resets the anonymous flag on every creation; tryRegisterAnonim sets it back to yes when
        // the intent asks for anonymous mode.
        DatabaseManager.getInstance(Constants.DNApplicationContext).setProperty("IS_ANONIM", "no");
        // Only on first creation: after recreation the fragment manager restores the existing
        // RegisterFragment, and adding another would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new RegisterFragment())
                    .commit();
        }
        // Callers ask for anonymous mode with the boolean extra IS_ANONIM; if the extra is absent
        // it defaults to false and the form stays on screen.
        if (getIntent().getBooleanExtra("IS_ANONIM", false)) {
            tryRegisterAnonim();
        }
    }

    private void logMSG(String msg) {
        Log.e("REG", msg);
    }

    /**
     * Registers without an account. It stores placeholder identity properties with provider 5 and
     * forwards to AboutYourselfActivity with empty credentials and the device ID as the social id.
     * It then finishes, so back does not return here.
     */
    private void tryRegisterAnonim() {
        DatabaseManager.getInstance(Constants.DNApplicationContext).setProperty("IS_ANONIM", "yes");
        DatabaseManager.getInstance(this).setProperty("social_user_name", "Anonim");
        DatabaseManager.getInstance(this).setProperty("social_user_id", "");
        DatabaseManager.getInstance(this).setProperty("user_name", "Anonim");
        DatabaseManager.getInstance(this).setProperty("login", "");
        DatabaseManager.getInstance(this).setProperty("provider", "5");
        logMSG("11");
        Intent detailIntent = new Intent(this, AboutYourselfActivity.class);
        detailIntent.putExtra("name", "Anonim");
        detailIntent.putExtra("email", "");
        detailIntent.putExtra("password", "");
        detailIntent.putExtra("phone", "");
        detailIntent.putExtra("provider", "5");
        detailIntent.putExtra("user_social_id", Utils.getDeviceID(this));
        detailIntent.putExtra("IS_ANONIM", true);
        logMSG("12");
        startActivity(detailIntent);
        logMSG("12");
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // dismiss can throw once the window is gone, and that error is ignored. The reference is
        // then cleared, so a later stopWaitDialog or handler message 2 finds null and does
        // nothing.
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
        mDialog = null;
    }


    /**
     * Toggles password visibility. After each input type change the selection is put at the end of
     * the current text, so the cursor sits after the last character.
     */
    private void changePassType() {
        if (protectedPass) {
            protectedPass = false;
            mPassEText.setInputType(InputType.TYPE_CLASS_TEXT);
            mPassEText.setSelection(mPassEText.getText().toString().length());
        } else {
            protectedPass = true;
            // TYPE_CLASS_TEXT alone shows plain text; adding TYPE_TEXT_VARIATION_PASSWORD masks it
            // again.
            mPassEText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPassEText.setSelection(mPassEText.getText().toString().length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Results go only to a fragment added under this exact tag; with no such fragment the
        // result ends after the super call, and exceptions thrown by the fragment are swallowed.
        Fragment frag = getSupportFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
        if (frag != null) {
            try {
                frag.onActivityResult(requestCode, responseCode, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks all three fields before any network call. Each blank field is cleared, so
     * whitespace-only input counts as empty, and gets its own error. Every field is checked even
     * after one fails, so all errors show together.
     */
    private void registerTry() {
        // When offline, only a toast is shown; no field is checked and no request is sent.
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, getResources().getString(R.string.offline), Toast.LENGTH_LONG).show();
            return;
        }
        boolean error = false;
        if (mLoginEText.getText().toString().trim().length() == 0) {
            error = true;
            mLoginEText.setText("");
            ((MaterialEditText) mLoginEText).setError(getString(R.string.no_login));
        }

        if (mEmailEText.getText().toString().trim().length() == 0) {
            error = true;
            mEmailEText.setText("");
            ((MaterialEditText) mEmailEText).setError(getString(R.string.no_email));
        } else {
            // A non-blank e-mail must also pass Utils.isEmailValid, which receives the untrimmed
            // text.
            if (!Utils.isEmailValid(mEmailEText.getText().toString())) {
                MaterialEditText mEditText = (MaterialEditText) mEmailEText;
                mEditText.setError(getString(R.string.wrong_username));
                error = true;
            }
        }

        if (mPassEText.getText().toString().trim().length() == 0) {
            mPassEText.setText("");
            ((MaterialEditText)mPassEText).setError(getString(R.string.no_pass));
            error = true;
        }

        if (error) {
            return;
        }

        // Spinner is shown before the request; on success registerOk finishes the activity, and
        // the resulting onPause dismisses the spinner.
        startWaitDialog();

        DNEmailModel model = new DNEmailModel(mEmailEText.getText().toString());
        // On success the flow goes on to registerOk. Any error is reported through the handler as
        // the e-mail being already used, whatever errCode is.
        NetworkManager.getInstance().checkEmail(
                model.toJson(),
                new NetworkHandler() {
                    @Override
                    public void onSuccess(int responseCode, JSONObject jsonResponse) {
                        registerOk();
                    }

                    @Override
                    public void onError(int errCode, String jsonResponse) {
                        // Posting to the handler runs registerFailed on the handler's looper
                        // thread, whichever thread delivers this callback.
                        handler.sendEmptyMessage(REGISTER_FAILED_EMAIL_ALREADY_USED_IN_SERVICE);
                        stopWaitDialog();
                    }
                }
        );
    }

    /**
     * Saves login and password as properties, then passes the form values to AboutYourselfActivity
     * with empty provider and social id strings.
     */
    private void registerOk() {
        DatabaseManager.getInstance(this).setProperty("login", mLoginEText.getText().toString());
        DatabaseManager.getInstance(this).setProperty("password", mPassEText.getText().toString());
        Intent detailIntent = new Intent(this, AboutYourselfActivity.class);
        detailIntent.putExtra("name", mLoginEText.getText().toString());
        detailIntent.putExtra("email", mEmailEText.getText().toString());
        detailIntent.putExtra("password", mPassEText.getText().toString());
        detailIntent.putExtra("provider", "");
        detailIntent.putExtra("user_social_id", "");
        startActivity(detailIntent);
        finish();
    }

    /**
     * Stores the social profile as properties and forwards it to AboutYourselfActivity. The stored
     * provider property is the fixed value 3, while the intent carries the providerId argument as
     * given.
     */
    private void registerSocialOk(String userId, String providerId, String userName, String login) {

        DatabaseManager.getInstance(this).setProperty("social_user_name", userName);
        DatabaseManager.getInstance(this).setProperty("social_user_id", userId);
        DatabaseManager.getInstance(this).setProperty("user_name", userName);
        DatabaseManager.getInstance(this).setProperty("login", login);
        DatabaseManager.getInstance(this).setProperty("provider", "3");

        Intent detailIntent = new Intent(RegisterActivity.this, AboutYourselfActivity.class);
        detailIntent.putExtra("name", userName);
        detailIntent.putExtra("email", login);
        detailIntent.putExtra("password", "");
        detailIntent.putExtra("phone", "");
        detailIntent.putExtra("provider", providerId);
        detailIntent.putExtra("user_social_id", userId);
        RegisterActivity.this.startActivity(detailIntent);
        RegisterActivity.this.finish();
    }

    /**
     * Used for an account that already exists. It stores the ids and e-mail, saves the hash key
     * under both hash_key and user_hash, and sets loginOk to 1. It then opens DashboardActivity
     * directly, skipping the profile step.
     */
    private void loginWithSocialOk(long userId, String socialUserId, String networkType, String userName, String socialEmail, String hashKey) {

        DatabaseManager.getInstance(this).setProperty("social_user_name", userName);
        DatabaseManager.getInstance(this).setProperty("login", socialEmail);
        DatabaseManager.getInstance(this).setProperty("social_user_id", socialUserId);
        DatabaseManager.getInstance(this).setProperty("login", socialEmail);
        DatabaseManager.getInstance(this).setProperty("user_id", String.valueOf(userId));
        DatabaseManager.getInstance(this).setProperty("hash_key", hashKey);
        DatabaseManager.getInstance(this).setProperty("user_hash", hashKey);
        DatabaseManager.getInstance(this).setProperty("loginOk", "1");

        Intent logIntent = new Intent(this, DashboardActivity.class);
        RegisterActivity.this.startActivity(logIntent);
        RegisterActivity.this.finish();
    }

    /**
     * Shows errText in a themed alert whose single button only cancels it; RegisterHandler calls
     * this for message 0.
     */
    final void registerFailed(String errText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this, R.style.MyDialogTheme);
        builder.setMessage(errText)
                .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Each call builds a new spinner into the shared mDialog. Callers off the UI thread go through
     * startWaitDialogInUIThread.
     */
    public void startWaitDialog() {
        mDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(getResources().getString(R.string.download));
        mDialog.show();
    }

    /**
     * Dismisses without clearing mDialog; a dismiss failure is recorded with Crashlytics instead
     * of being thrown.
     */
    public void stopWaitDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors. mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
        mSignInClicked = false;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // After a suspension the client reconnects, and the outcome comes back through onConnected
        // or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A result without a resolution gives the user nothing to act on, so Play services' own
        // error dialog is shown with request code 0.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }

        // While a resolution intent runs, later failures are neither stored nor resolved, so a
        // second resolution is not started.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    /**
     * Does nothing while the client is still connecting; otherwise it records the click and
     * resolves the last stored failure.
     */
    private void signInWithGplus() {
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        // mIntentInProgress is set before the intent starts, so onConnectionFailed will not start
        // another resolution meanwhile. In this method it is cleared only when sending fails.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Writes the bitmap to avatar/avatar.jpg under the app's data directory as a JPEG at quality
     * 100. The avatar property is set to that path only after compress returns without throwing. A
     * null bitmap is only logged.
     */
    private void saveBitmapAsFile(Bitmap bmp) {
        String path = null;
        if (bmp != null) {
            path = getApplicationInfo().dataDir + File.separator + "avatar" + File.separator;
            // The mkdirs result is not checked; if the directory still does not exist,
            // createNewFile throws IOException and the outer catch logs it.
            new File(path).mkdirs();
            File avatarFile = new File(path + "avatar.jpg");
            try {
                // createNewFile returns false for an existing file; the stream below overwrites
                // its contents in both cases.
                avatarFile.createNewFile();
                Log.d("FILE_PATH", path + "avatar.jpg");
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(avatarFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    DatabaseManager.getInstance(RegisterActivity.this).setProperty("avatar", path + "avatar.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally whether or not compress failed; a close
                    // error is only logged.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("saveBitmapAsFile()", "bmp == null");
        }
    }

    /**
     * Sets up the Twitter button. On success it builds a login request with provider type 3 and
     * the Twitter user id, and sends it only when the device is online.
     */
    private void setTwitterRegisterButton() {
        twitterRegisterButton = (TwitterLoginButton) findViewById(R.id.register_twitter_button);
        twitterRegisterButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                JSONObject params = new JSONObject();
                try {
                    params.put("provider_type_id", "3");
                    params.put("user_provider_id", result.data.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // startWaitDialogInUIThread posts to the UI thread, so the spinner is created
                // there whichever thread delivers this callback.
                if (Utils.isOnline(RegisterActivity.this)) {
                    startWaitDialogInUIThread();
                    NetworkManager.getInstance().login(params, new NetworkHandler() {
                        @Override
                        public void onSuccess(int responseCode, JSONObject jsonResponse) {
                        }

                        @Override
                        public void onError(int errCode, String jsonResponse) {
                        }
                    });
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.alert_no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
            }
        });
    }

    private void startWaitDialogInUIThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startWaitDialog();
            }
        });
    }

    /**
     * Registers through VK by fetching the profile for userId. A DNProfileUser is built from the
     * first element of the response array: first and last name joined by a space (A and B give "A
     * B"), the numeric id as a string and photo_200 as the avatar. A login request with provider
     * type 2 is then sent.
     */
    private void startRegistrationWithVK(String userId) {
        startWaitDialog();
        NetworkManager.getInstance().requestToVKById(userId, new NetworkHandler() {
            @Override
            public void onSuccess(int responseCode, JSONObject jsonResponse) {
                final DNProfileUser userProfile = new DNProfileUser();
                try {
                    JSONObject userInfo = jsonResponse.getJSONArray("response").getJSONObject(0);
                    userProfile.setName(userInfo.getString("first_name") + " " + userInfo.getString("last_name"));
                    userProfile.setUserName(userProfile.getName());
                    userProfile.setUserSocialId(String.valueOf(userInfo.getInt("id")));
                    userProfile.setAvatar(userInfo.getString("photo_200"));
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A malformed response is recorded and sent to this callback's own onError
                    // with code -1, so the user sees the same toast as a failed request. The
                    // return keeps the login request from being sent.
                    onError(-1, e.toString());
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("provider_type_id", "2");
                    params.put("user_provider_id", userProfile.getUserSocialId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetworkManager.getInstance().login(params, new NetworkHandler() {
                    @Override
                    public void onSuccess(int responseCode, JSONObject jsonResponse) {
                    }

                    @Override
                    public void onError(int errCode, String jsonResponse) {
                    }
                });
            }

            @Override
            public void onError(int errCode, String jsonData) {
                // runOnUiThread puts the toast on the UI thread, whether this runs from
                // NetworkManager or from the parse failure above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisterActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
