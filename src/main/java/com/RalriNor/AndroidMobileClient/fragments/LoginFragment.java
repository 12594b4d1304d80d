/*
 * Runs the login screen: an email-and-password form plus Facebook, Google, VK and Apple sign-in,
 * all ending in the same server login call through NetworkManager. Form login checks the fields,
 * sends a DNLoginUser, and on a positive result stores the credentials, user id and hash in
 * DatabaseManager before opening DashboardActivity. Social login connects the chosen ASNE network,
 * fetches its current SocialPerson, and sends that person's id with a provider type code; Apple
 * sign-in bypasses ASNE and builds the SocialPerson itself. The socialNetwork field and the
 * currentAnseSocialNetwork id are shared between the click handlers and the ASNE callbacks, and
 * the host activity must be a LoginActivity for the wait dialog calls.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.LoginActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegisterActivity;
import com.RalriNor.AndroidMobileClient.RestorePassActivity;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNLoginUser;
import com.RalriNor.AndroidMobileClient.models.common.DNUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.googleplus.GooglePlusSocialNetwork;
import com.github.gorbin.asne.vk.VkSocialNetwork;
import com.willowtreeapps.signinwithapplebutton.SignInWithAppleCallback;
import com.willowtreeapps.signinwithapplebutton.SignInWithAppleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener,
        SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener,
        OnRequestSocialPersonCompleteListener, SignInWithAppleCallback {

    private EditText mLoginEText;
    private EditText mPassEText;
    /**
     * True while the password field masks its text; changePassType flips it together with the
     * field's input type.
     */
    private boolean protectedPass = true;
    private View mLoginButton;
    private DatabaseManager mDatabaseManager;

    private static final String SOCIAL_NETWORK_TAG = "SocialIntegrationMain.SOCIAL_NETWORK_TAG";
    /**
     * Static and kept in the fragment manager under SOCIAL_NETWORK_TAG, so a recreated fragment
     * reuses the networks that were already added.
     */
    public static SocialNetworkManager mSocialNetworkManager;
    /**
     * Provider code matching the provider_type_id later sent to the server: "1" Facebook, "2" VK,
     * "4" Google.
     */
    private String currentSocialNetwork;
    /**
     * ASNE network id passed to getSocialNetwork: 4 Facebook, 3 Google, 5 VK; Apple sign-in sets
     * 6.
     */
    private int currentAnseSocialNetwork;
    private SignInWithAppleService appleAuthService;


    /**
     * Network currently being logged in, written by tryRunSocialLogin and onLoginSuccess.
     */
    private SocialNetwork socialNetwork;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is shared with the login activity and supplies every view id looked up below.
        View rootView = inflater.inflate(R.layout.activity_login, container, false);
        mDatabaseManager = DatabaseManager.getInstance(getActivity());

        mLoginEText = (EditText) rootView.findViewById(R.id.login_edit_text);
        mPassEText = (EditText) rootView.findViewById(R.id.pass_edit_text);
        mLoginButton = (View) rootView.findViewById(R.id.button_login);
        mLoginButton.setOnClickListener(this);
        mLoginEText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Validation runs while the field is non-empty or when it loses focus, so moving
                // into a blank field shows no error; whitespace is trimmed only for the email
                // check.
                if ((!mLoginEText.getText().toString().isEmpty() || !hasFocus) && !Utils.isEmailValid(mLoginEText.getText().toString().trim()))
                    mLoginEText.setError(getString(R.string.wrong_username));

            }
        });
        rootView.findViewById(R.id.button_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.button_vk).setOnClickListener(this);
        rootView.findViewById(R.id.go_to_register_screen).setOnClickListener(this);
        rootView.findViewById(R.id.forgot_pass).setOnClickListener(this);
        rootView.findViewById(R.id.change_pass_type).setOnClickListener(this);
        rootView.findViewById(R.id.button_g_plus).setOnClickListener(this);
        rootView.findViewById(R.id.button_apple).setOnClickListener(this);

        // The Apple service is tagged with this class's simple name and reports back to this
        // fragment through the SignInWithAppleCallback methods.
        appleAuthService = new SignInWithAppleService(getParentFragmentManager(), this.getClass()
                .getSimpleName(), Constants.APPLE_SIGNIN_CONFIG(), this);


        List<String> fbPermissions = new ArrayList<String>();
        fbPermissions.addAll(Arrays.asList("public_profile, email"));
        // Looks for a manager left in the fragment manager by an earlier instance before building
        // a new one.
        mSocialNetworkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);

        if (mSocialNetworkManager == null) {
            mSocialNetworkManager = new SocialNetworkManager();

            FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbPermissions);
            mSocialNetworkManager.addSocialNetwork(fbNetwork);

            GooglePlusSocialNetwork gpNet = new GooglePlusSocialNetwork(this);
            mSocialNetworkManager.addSocialNetwork(gpNet);
            VkSocialNetwork vkNetwork = new VkSocialNetwork(this, "YOUR_VK_APP_ID", Constants.sVkScope);
            mSocialNetworkManager.addSocialNetwork(vkNetwork);

            // Adding the manager as a fragment gives it lifecycle callbacks; the initialization
            // listener is set only on a newly created manager.
            getFragmentManager().beginTransaction().add(mSocialNetworkManager, SOCIAL_NETWORK_TAG).commit();
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        }


        // With a reused manager the networks may already be initialized, so the login listener is
        // reattached to each of them here.
        if (!mSocialNetworkManager.getInitializedSocialNetworks().isEmpty()) {
            List<SocialNetwork> socialNetworks = mSocialNetworkManager.getInitializedSocialNetworks();
            for (SocialNetwork socialNetwork : socialNetworks) {
                socialNetwork.setOnLoginCompleteListener(this);
            }
        }


        return rootView;
    }

    /**
     * Switches between a plain text field and a masked password field; the selection is put back
     * at the end of the text each time so the cursor stays after the last character.
     */
    private void changePassType() {
        try {
            if (protectedPass) {
                protectedPass = false;
                mPassEText.setInputType(InputType.TYPE_CLASS_TEXT);
                mPassEText.setSelection(mPassEText.getText().toString().length());
            } else {
                protectedPass = true;
                mPassEText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPassEText.setSelection(mPassEText.getText().toString().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tryLoginWith method sets the server provider code and the ASNE id as a pair before
     * starting the shared flow.
     */
    private void tryLoginWithFacebook() {
        currentSocialNetwork = "1";
        currentAnseSocialNetwork = 4;
        tryRunSocialLogin();
    }

    private void tryLoginWithGoogle() {
        currentSocialNetwork = "4";
        currentAnseSocialNetwork = 3;
        tryRunSocialLogin();
    }

    private void tryLoginWithVK() {
        currentSocialNetwork = "2";
        currentAnseSocialNetwork = 5;
        tryRunSocialLogin();
    }

    @Override
    public void onClick(View v) {
        // Each visible button routes here; social buttons go through tryRunSocialLogin, Apple
        // shows its own web flow.
        switch (v.getId()) {
            case R.id.button_apple:
                appleAuthService.show();
                break;
            case R.id.button_facebook:
                tryLoginWithFacebook();
                break;
            case R.id.button_twitter:
                currentSocialNetwork = "3";
                break;
            case R.id.button_g_plus:
                currentSocialNetwork = "4";
                tryLoginWithGoogle();
                break;
            case R.id.button_vk:
                tryLoginWithVK();
                break;
            case R.id.button_login:
                loginTry();
                break;
            case R.id.change_pass_type:
                changePassType();
                break;
            case R.id.forgot_pass:
                Intent forgotIntent = new Intent(getActivity(), RestorePassActivity.class);
                startActivity(forgotIntent);
                break;
            case R.id.go_to_register_screen:
                try {
                    Intent intentGoToRegisterScreen = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intentGoToRegisterScreen);
                    // Finishing the host activity drops the login screen from the back stack once
                    // registration opens.
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }


    /**
     * Shows the wait dialog, then either asks the network to log in, whose result arrives in
     * onLoginSuccess, or, when already connected, requests the current person straight away, which
     * arrives in onRequestSocialPersonSuccess.
     */
    private void tryRunSocialLogin() {
        startWaitDialog();
        socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);

        if (!socialNetwork.isConnected()) {
            socialNetwork.requestLogin();
            socialNetwork.setOnLoginCompleteListener(this);
        } else {
            socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
            socialNetwork.requestCurrentPerson();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the social network SDKs receive the results of the screens they launched
        // for login.
        mSocialNetworkManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Casts the host activity, so this fragment only works inside LoginActivity; any other host
     * throws ClassCastException.
     */
    private void startWaitDialog() {
        ((LoginActivity) getActivity()).startWaitDialog();
    }

    private void stopWaitDialog() {
        ((LoginActivity) getActivity()).stopWaitDialog();
    }

    private void loginTry() {
        try {
            // Clears any wait dialog left from an earlier attempt before validating.
            stopWaitDialog();
            if (Utils.isOnline(getActivity())) {
                // Checks run in order — empty login, invalid email, empty password — and the first
                // failure marks its field and stops without a request.
                if (mLoginEText.getText().length() == 0) {
                    mLoginEText.setError(getString(R.string.no_login));
                    return;
                }

                if (!Utils.isEmailValid(mLoginEText.getText().toString().trim())) {
                    mLoginEText.setError(getString(R.string.wrong_username));
                    return;
                }

                if (mPassEText.getText().length() == 0) {
                    mPassEText.setError(getString(R.string.no_pass));
                    return;
                }

                startWaitDialog();
                DNLoginUser loginUser = new DNLoginUser(mLoginEText.getText().toString().trim(),
                        mPassEText.getText().toString().trim());
                NetworkManager.getInstance().login(loginUser.toJson(), new NetworkHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject responseJson) {
                        stopWaitDialog();
                        DNUser user = new DNUser(responseJson);
                        // Any social session is closed whatever the outcome, so the two login
                        // paths do not overlap.
                        mSocialNetworkManager.logoutAll();
                        if (user.isLoginResult()) {
                            AnalyticsManager.getInstance().login("DN_Account");
                            loginOk(user);
                        } else {
                            loginFailed();
                        }
                    }

                    @Override
                    public void onError(int responseCode, String responseMessage) {
                        mSocialNetworkManager.logoutAll();
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                                R.style.MyDialogTheme);
                        alertDialog.setTitle(R.string.attention);
                        alertDialog.setMessage(R.string.login_error).setIcon(R.drawable.dn_9_ic_card_info)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        stopWaitDialog();
                                        arg0.cancel();
                                    }
                                });
                        alertDialog.show();
                    }
                });
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.offline),
                        Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called only after the server answered with a negative login result; the wait dialog has
     * already been stopped by the caller.
     */
    private void loginFailed() {
        AnalyticsManager.getInstance().loginFailed("DN_Account");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setMessage(getResources().getString(R.string.wrong_username_pass))
                .setNegativeButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }


    /**
     * Shared by form and social login; the login and password are stored only when their fields
     * hold text, which is how a social login leaves them untouched.
     */
    private void loginOk(DNUser user) {

        if (mLoginEText.getText().length() > 0) {
            mDatabaseManager.setProperty("login", mLoginEText
                    .getText().toString());
        }
        if (mPassEText.getText().length() > 0) {
            mDatabaseManager.setProperty("password", mPassEText
                    .getText().toString());
        }

        mDatabaseManager.setProperty("user_id", String.valueOf(user.getUserId()));
        mDatabaseManager.setProperty("user_hash", user.getUserHashKey());
        // The "loginOk" flag together with user_id and user_hash records the signed-in session in
        // the database.
        mDatabaseManager.setProperty("loginOk", "1");

        // Sets the sync preference to "always" only when its stored value is empty, so a value the
        // user chose earlier is kept.
        if (mDatabaseManager.getProperty("is_sync_always").equals(""))
            mDatabaseManager.setProperty("is_sync_always", "always");

        // Called after user_hash is stored so NetworkManager can pick up the new hash for later
        // requests.
        NetworkManager.getInstance().applyAuthHash();

        Intent intentdDshboard = new Intent(getActivity(),
                DashboardActivity.class);
        startActivity(intentdDshboard);

        getActivity().finish();
    }

    /* Overrides standard "networkConnect-socialPerson" methods */

    @Override
    public void onLoginSuccess(int networkId) {
        // If the network reports it is still not connected another login is requested; otherwise
        // the person is fetched from the network named by currentAnseSocialNetwork.
        socialNetwork = mSocialNetworkManager.getSocialNetwork(networkId);
        if (!socialNetwork.isConnected()) {
            socialNetwork.requestLogin();
        } else {
            socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
            socialNetwork.requestCurrentPerson();
        }
    }

    @Override
    public void onError(int networkId, String requestID, String errorMessage, Object data) {
        // Any ASNE request failure ends the wait and logs that network out so the next attempt
        // starts fresh.
        stopWaitDialog();
        mSocialNetworkManager.getSocialNetwork(networkId).logout();
    }

    @Override
    public void onRequestSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
        // The provider session is closed as soon as the person is known; only its id and profile
        // fields are used after this point.
        mSocialNetworkManager.getSocialNetwork(networkId).logout();
        // Cases follow the ASNE ids set in the tryLoginWith methods; other ids, including Apple's
        // 6, do nothing here.
        switch (networkId) {
            case 4:
                onRequestFBSuccess(socialPerson);
                break;
            case 3:
                onRequestGoogleSuccess(socialPerson);
                break;
            case 5:
                onRequestVKSuccess(socialPerson);
                break;
            default:
                break;
        }
    }

    /**
     * A null person sends nothing; if a JSON put fails the request still goes out with whatever
     * fields were added.
     */
    private void onRequestFBSuccess(SocialPerson socialPerson) {
        if (socialPerson != null) {
            JSONObject newPostObject = new JSONObject();
            try {
                newPostObject.put("provider_type_id", "1");
                newPostObject.put("user_provider_id", socialPerson.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            makeRequestForTrySocialLogin(socialPerson, newPostObject);
        }
    }

    private void onRequestVKSuccess(SocialPerson socialPerson) {
        if (socialPerson != null) {
            JSONObject newPostObject = new JSONObject();
            try {
                newPostObject.put("provider_type_id", "2");
                newPostObject.put("user_provider_id", socialPerson.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            makeRequestForTrySocialLogin(socialPerson, newPostObject);
        }
    }

    private void onRequestGoogleSuccess(SocialPerson socialPerson) {
        if (socialPerson != null) {

            JSONObject newPostObject = new JSONObject();
            try {
                newPostObject.put("provider_type_id", "4");
                newPostObject.put("user_provider_id", socialPerson.id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            makeRequestForTrySocialLogin(socialPerson, newPostObject);
        }
    }


    /**
     * socialPerson is final so the callback can copy its name and avatar URL into the stored user
     * after a positive answer; both a negative answer and a transport error end in
     * loginSocialFailed.
     */
    private void makeRequestForTrySocialLogin(final SocialPerson socialPerson, JSONObject postBody) {
        startWaitDialog();
        NetworkManager.getInstance().login(postBody, new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject responseJson) {
                stopWaitDialog();
                // Every initialized network is logged out before the result is checked, on success
                // or rejection alike.
                for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
                    socialNetwork.logout();
                }
                DNUser user = new DNUser(responseJson);
                if (user.isLoginResult()) {
                    user.setName(socialPerson.name);
                    mDatabaseManager.setProperty("social_avatar", socialPerson.avatarURL);
                    AnalyticsManager.getInstance().login("Social");
                    loginOk(user);
                } else {
                    loginSocialFailed();
                }
            }

            @Override
            public void onError(int responseCode, String responseMessage) {
                loginSocialFailed();
            }
        });
    }

    /**
     * The server knew no user for this provider id, so the dialog's OK button sends the user to
     * RegisterActivity and closes the login screen.
     */
    private void loginSocialFailed() {
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.logout();
        }
        AnalyticsManager.getInstance().loginFailed("Social");
        stopWaitDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setMessage(getResources().getString(R.string.alert_no_such_user_from_social))
                .setNegativeButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intentGoToRegisterScreen = new Intent(getActivity(), RegisterActivity.class);
                                startActivity(intentGoToRegisterScreen);
                                getActivity().finish();
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    @Override
    public void onSignInWithAppleFailure(@NonNull Throwable error) {
        // No wait dialog is open on the Apple path before success, so a toast is the only
        // feedback.
        error.printStackTrace();
        Toast.makeText(requireContext(), getString(R.string.common_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignInWithAppleSuccess(@NonNull String userID, @NonNull String firstName, @NonNull String lastName, @NonNull String email) {
        JSONObject newPostObject = new JSONObject();
        try {
            newPostObject.put("provider_type_id", "6");
            newPostObject.put("user_provider_id", userID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Setting 6 keeps currentAnseSocialNetwork consistent with the provider type code 6 sent
        // above.
        currentAnseSocialNetwork = 6;
        SocialPerson socialPerson = new SocialPerson();
        socialPerson.id = userID;
        // The display name joins both parts with one space, so "Ann" and "Lee" become "Ann Lee";
        // avatarURL is left unset.
        socialPerson.name = firstName + " " + lastName;
        socialPerson.email = email;
        makeRequestForTrySocialLogin(socialPerson, newPostObject);
    }

    /**
     * Cancelling Apple sign-in needs no cleanup because nothing was started before the callback.
     */
    @Override
    public void onSignInWithAppleCancel() {

    }

    /**
     * Listeners are attached in onCreateView and tryRunSocialLogin instead, so initialization
     * needs no extra work here.
     */
    @Override
    public void onSocialNetworkManagerInitialized() {

    }
}
