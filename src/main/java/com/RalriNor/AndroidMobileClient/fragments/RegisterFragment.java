/*
 * Runs sign-up for both e-mail and social accounts. An e-mail sign-up is checked on the form, its
 * address is checked on the server, and the credentials are then stored and handed to
 * AboutYourselfActivity. A social sign-up picks a network in onClick, logs in through the shared
 * SocialNetworkManager, fetches the person and sends the provider id to the login endpoint. A
 * known account is stored and opens DashboardActivity; otherwise the person's details go to
 * AboutYourselfActivity. Apple sign-in skips the manager and enters the same login request. The
 * host must be a RegisterActivity for the wait dialog.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.AboutYourselfActivity;
import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.EULA_Activity;
import com.RalriNor.AndroidMobileClient.LoginActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegisterActivity;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEmailModel;
import com.RalriNor.AndroidMobileClient.models.common.DNUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;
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

public class RegisterFragment extends Fragment implements View.OnClickListener, SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener, OnRequestSocialPersonCompleteListener, SignInWithAppleCallback {

	private EditText mLoginEText;
	private EditText mEmailEText;
	private EditText mPassEText;


	/**
	 * The field is static, and the manager is also found by tag in the fragment manager, so a
	 * recreated fragment reuses the same instance and its networks.
	 */
	public static SocialNetworkManager mSocialNetworkManager;
	private SocialNetwork socialNetwork;

	private DatabaseManager mDatabaseManager;

	/**
	 * True while the password field hides its text; changePassType flips it.
	 */
	private boolean protectedPass = true;

	/**
	 * Manager id passed to getSocialNetwork: 4, 5 or 3 from the buttons, 6 for Apple.
	 * currentSocialNetwork holds the provider string sent on as "provider".
	 */
	private int currentAnseSocialNetwork;
	private String currentSocialNetwork;
	private SignInWithAppleService appleAuthService;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_register, container, false);
		mLoginEText = (EditText) view.findViewById(R.id.username_edit_text);
		mEmailEText = (EditText) view.findViewById(R.id.email_edit_text);
		mPassEText = (EditText) view.findViewById(R.id.pass_edit_text);


		view.findViewById(R.id.agree_license_text).setOnClickListener(this);
		view.findViewById(R.id.register_button).setOnClickListener(this);
		view.findViewById(R.id.change_pass_type).setOnClickListener(this);
		view.findViewById(R.id.go_to_login_screen).setOnClickListener(this);
		view.findViewById(R.id.button_facebook).setOnClickListener(this);
		view.findViewById(R.id.button_vk).setOnClickListener(this);
		view.findViewById(R.id.button_g_plus).setOnClickListener(this);
		view.findViewById(R.id.change_pass_type).setOnClickListener(this);
		view.findViewById(R.id.button_apple).setOnClickListener(this);

		mDatabaseManager = DatabaseManager.getInstance(getActivity());

		// Results of this service come back through the SignInWithAppleCallback methods at the end
		// of the class.
		appleAuthService = new SignInWithAppleService(this.getParentFragmentManager(), this.getClass().getSimpleName(), Constants.APPLE_SIGNIN_CONFIG(), this);

		ArrayList<String> fbScope = new ArrayList<>();
		fbScope.addAll(Arrays.asList("public_profile, email"));

		// The manager is a headless fragment found by tag. Only when none exists are the three
		// networks created and the fragment added, and every session is logged out so sign-in
		// starts fresh.
		mSocialNetworkManager = (SocialNetworkManager) getFragmentManager().findFragmentByTag("SocialIntegrationMain.SOCIAL_NETWORK_TAG");
		if (mSocialNetworkManager == null) {
			mSocialNetworkManager = new SocialNetworkManager();

			FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);
			mSocialNetworkManager.addSocialNetwork(fbNetwork);
			GooglePlusSocialNetwork mGoogleNetwork = new GooglePlusSocialNetwork(this);
			mSocialNetworkManager.addSocialNetwork(mGoogleNetwork);
			VkSocialNetwork vkNetwork = new VkSocialNetwork(this, "YOUR_VK_APP_ID", Constants.sVkScope);
			mSocialNetworkManager.addSocialNetwork(vkNetwork);


			getFragmentManager().beginTransaction().add(mSocialNetworkManager, "SocialIntegrationMain.SOCIAL_NETWORK_TAG").commit();
			mSocialNetworkManager.setOnInitializationCompleteListener(this);
			mSocialNetworkManager.logoutAll();
		}
		// A reused manager may already have networks ready. They get this fragment as login
		// listener here, because the initialization listener is set only when the manager is
		// created above.
		if (!mSocialNetworkManager.getInitializedSocialNetworks().isEmpty()) {
			List<SocialNetwork> socialNetworks = mSocialNetworkManager.getInitializedSocialNetworks();
			for (SocialNetwork socialNetwork : socialNetworks) {
				socialNetwork.setOnLoginCompleteListener(this);
			}
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the manager, so the field must already be set by
		// onCreateView.
		mSocialNetworkManager.onActivityResult(requestCode, resultCode, data);
	}

	private void startWaitDialog(){
		((RegisterActivity)getActivity()).startWaitDialog();
	}

	private void stopWaitDialog(){
		((RegisterActivity)getActivity()).stopWaitDialog();
	}

	private void changePassType() {

		// Both branches switch the input type and then put the cursor back at the end of the text.
		if (protectedPass) {
			protectedPass = false;
			mPassEText.setInputType(InputType.TYPE_CLASS_TEXT);
			mPassEText.setSelection(mPassEText.getText().toString().length());
		} else {
			protectedPass = true;
			mPassEText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPassEText.setSelection(mPassEText.getText().toString().length());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_button:
				registerTry();
				break;
			case R.id.agree_license_text:
				startActivity(new Intent(getActivity(), EULA_Activity.class).putExtra("key", "eula"));
				break;
			case R.id.go_to_login_screen:
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
				break;
			case R.id.button_facebook:
				// Each social button sets both ids for its network: the manager id for
				// getSocialNetwork and the provider string that registerSocialOk later sends.
				currentSocialNetwork = "1";
				currentAnseSocialNetwork = 4;
				tryRunSocialLogin();

				break;
			case R.id.button_vk:
				currentSocialNetwork = "2";
				currentAnseSocialNetwork = 5;
				tryRunSocialLogin();
				break;
			case R.id.button_g_plus:
				currentSocialNetwork = "4";
				currentAnseSocialNetwork = 3;
				tryRunSocialLogin();
				break;

			// This case records a provider string and starts no login.
			case R.id.button_twitter:
				currentSocialNetwork = "3";
				break;

			case R.id.button_apple:
				appleAuthService.show();
				break;

			case R.id.change_pass_type:
				changePassType();
				break;
		}

	}

	/**
	 * Marks each empty field, and an e-mail that is not one, of a registration form (also
	 * AnonimRegisterActivity's); true when there was one.
	 */
	public static boolean hasFormErrors(Context context, EditText loginEText, EditText emailEText, EditText passEText) {
		boolean hasError = false;
		// Every field is checked, so all errors show at once. Input of only blanks is cleared so
		// the field shows empty beside its error. The fields must be MaterialEditText or the casts
		// fail.
		if (loginEText.getText().toString().trim().length() == 0) {
			loginEText.setText("");
			((MaterialEditText) loginEText).setError(context.getString(R.string.no_login));
			hasError = true;
		}
		// The format check runs only on a non-blank address, so the field gets at most one error.
		if (emailEText.getText().toString().trim().length() == 0) {
			emailEText.setText("");
			((MaterialEditText) emailEText).setError(context.getString(R.string.no_email));
			hasError = true;
		} else if (!Utils.isEmailValid(emailEText.getText().toString().trim())) {
			((MaterialEditText) emailEText).setError(context.getString(R.string.wrong_username));
			hasError = true;
		}
		if (passEText.getText().toString().trim().length() == 0) {
			passEText.setText("");
			((MaterialEditText) passEText).setError(context.getString(R.string.no_pass));
			hasError = true;
		}
		return hasError;
	}

	private void registerTry() {
		// When offline, only a toast is shown; nothing is checked or sent.
		if (!Utils.isOnline(getActivity())) {
			Toast.makeText(getActivity(), getResources().getString(R.string.offline), Toast.LENGTH_LONG).show();
		} else {
			if (hasFormErrors(getActivity(), mLoginEText, mEmailEText, mPassEText)) {
				return;
			}

			startWaitDialog();
			// Only the address is sent. Success means it is free, and any error, including a
			// network failure, is shown as an address already in use.
			final DNEmailModel model = new DNEmailModel(mEmailEText.getText().toString());
			NetworkManager.getInstance().checkEmail(model.toJson(), new NetworkHandler() {
				@Override
				public void onSuccess(int code, JSONObject response) {
					registerOk();
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					stopWaitDialog();
					registerFailed(getResources().getString(R.string.email_already_exists));
				}
			});
		}
	}

	private void registerFailed(String message) {


		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
		alertBuilder
				.setMessage(message)
				.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	private void registerOk() {
		// save login and pass
		mDatabaseManager.setProperty("login", mLoginEText.getText().toString());
		mDatabaseManager.setProperty("password", mPassEText.getText().toString());

		// The extras use the same keys as registerSocialOk, but provider and user_social_id are
		// empty and the typed password is included.
		Intent aboutYourselfIntent = new Intent(getActivity(), AboutYourselfActivity.class);


		aboutYourselfIntent.putExtra("name", mLoginEText.getText().toString());
		aboutYourselfIntent.putExtra("email", mEmailEText.getText().toString());
		aboutYourselfIntent.putExtra("password", mPassEText.getText().toString());
		aboutYourselfIntent.putExtra("provider", "");
		aboutYourselfIntent.putExtra("user_social_id", "");
		startActivity(aboutYourselfIntent);
		getActivity().finish();
	}

	/**
	 * Unlike registerOk, this stores no password and does not finish the activity. The login key
	 * gets the social e-mail, and the provider is whatever the last button or Apple sign-in set.
	 */
	private void registerSocialOk(SocialPerson socialPerson) {

		Intent aboutYourselfIntent = new Intent(getActivity(), AboutYourselfActivity.class);
		aboutYourselfIntent.putExtra("name", socialPerson.name);
		aboutYourselfIntent.putExtra("email", socialPerson.email);
		aboutYourselfIntent.putExtra("user_social_id", socialPerson.id);
		aboutYourselfIntent.putExtra("provider", currentSocialNetwork);
		aboutYourselfIntent.putExtra("password", "");
		aboutYourselfIntent.putExtra("phone", "");

		mDatabaseManager.setProperty("social_avatar", socialPerson.avatarURL);
		mDatabaseManager.setProperty("user_name", socialPerson.name);
		mDatabaseManager.setProperty("login", socialPerson.email);

		startActivity(aboutYourselfIntent);
	}

	@Override
	public void onSocialNetworkManagerInitialized() {
		for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
			socialNetwork.setOnLoginCompleteListener(this);
		}
	}

	@Override
	public void onLoginSuccess(int networkId) {

		// The network is read again from currentAnseSocialNetwork rather than networkId. If it is
		// still not connected, login is requested again; otherwise the person request starts and
		// ends in onRequestSocialPersonSuccess.
		socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);
		if(!socialNetwork.isConnected()) {
			socialNetwork.requestLogin();
		} else {
			socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);
			socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
			socialNetwork.requestCurrentPerson();
		}
	}

	private void tryRunSocialLogin() {
		// The dialog opened here is closed by onError or by the login request in
		// makeRequestForTrySocialLogin.
		startWaitDialog();

		socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);
		if(!socialNetwork.isConnected()) {
			socialNetwork.requestLogin();
		} else {
			socialNetwork = mSocialNetworkManager.getSocialNetwork(currentAnseSocialNetwork);
			socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
			socialNetwork.requestCurrentPerson();
		}
	}

	@Override
	public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
		// Errors from login or person requests only close the wait dialog; no message is shown.
		stopWaitDialog();
	}

	@Override
	public void onRequestSocialPersonSuccess(int networkId, SocialPerson socialPerson) {
		// Cases match the manager ids set in onClick. Apple's 6 never comes here, because that
		// path calls makeRequestForTrySocialLogin directly.
		switch (networkId){
			case 4:{onRequestFBSuccess(socialPerson);break;}
			case 5:{onRequestVKSuccess(socialPerson);break;}
			case 3:{onRequestGoogleSuccess(socialPerson);break;}
		}

	}

	/**
	 * Builds the login body with provider id "1", the same value onClick stores in
	 * currentSocialNetwork for this button. A null person sends nothing.
	 */
	private void onRequestFBSuccess(SocialPerson socialPerson) {
		if (socialPerson != null) {

			JSONObject jsonProperties = new JSONObject();
			try {
				jsonProperties.put("provider_type_id", "1");
				jsonProperties.put("user_provider_id", socialPerson.id);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			makeRequestForTrySocialLogin(socialPerson, jsonProperties);


		}
	}

	private void onRequestVKSuccess(SocialPerson socialPerson) {
		if (socialPerson != null) {
			JSONObject jsonProperties = new JSONObject();
			try {
				jsonProperties.put("provider_type_id", "2");
				jsonProperties.put("user_provider_id", socialPerson.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			makeRequestForTrySocialLogin(socialPerson, jsonProperties);
		}
	}

	private void onRequestGoogleSuccess(SocialPerson socialPerson) {
		if (socialPerson != null) {
			JSONObject jsonProperties = new JSONObject();
			try {
				jsonProperties.put("provider_type_id", "4");
				jsonProperties.put("user_provider_id", socialPerson.id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			makeRequestForTrySocialLogin(socialPerson, jsonProperties);
		}
	}

	private void makeRequestForTrySocialLogin(final SocialPerson socialPerson, JSONObject jsonProperties) {

		// Closing before opening covers both callers: the social path arrives with the dialog from
		// tryRunSocialLogin open, the Apple path with none.
		stopWaitDialog();
		startWaitDialog();
		NetworkManager.getInstance().login(jsonProperties, new NetworkHandler() {
			@Override
			public void onSuccess(int code, JSONObject response) {
				stopWaitDialog();
				// Sessions are dropped after any answer; isLoginResult then decides between a full
				// login and finishing registration.
				mSocialNetworkManager.logoutAll();
				DNUser currentUser = new DNUser(response);
				// A known provider id counts as an existing account. The typed login and password
				// are stored only if non-empty, and user_id and user_hash are stored before
				// applyAuthHash runs and the dashboard opens.
				if (currentUser.isLoginResult() ) {


					currentUser.setName(socialPerson.name);
					mDatabaseManager.setProperty("social_avatar", socialPerson.avatarURL);

					if (mLoginEText.getText().length() > 0) {
						mDatabaseManager.setProperty("login", mLoginEText.getText().toString());
					}
					if (mPassEText.getText().length() > 0) {
						mDatabaseManager.setProperty("password", mPassEText.getText().toString());
					}
					mDatabaseManager.setProperty("user_id", String.valueOf(currentUser.getUserId()));
					mDatabaseManager.setProperty("user_hash", currentUser.getUserHashKey());
					mDatabaseManager.setProperty("loginOk", "1");
					// equals is called on the result, so getProperty must return an empty string,
					// not null, for an unset key. Only then is the default "always" written.
					if (mDatabaseManager.getProperty("is_sync_always").equals("")) {
						mDatabaseManager.setProperty("is_sync_always", "always");
					}
					NetworkManager.getInstance().applyAuthHash();

					startActivity(new Intent(getActivity(), DashboardActivity.class));
					getActivity().finish();
				} else {
					registerSocialOk(socialPerson);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				stopWaitDialog();
				registerSocialOk(socialPerson);
			}
		});
	}

	@Override
	public void onSignInWithAppleSuccess(String userID, String firstName, String lastName, String email) {
		// Handle Sign in with Apple success
		JSONObject jsonProperties = new JSONObject();
		try {
			jsonProperties.put("provider_type_id", "6");
			jsonProperties.put("user_provider_id", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Apple sign-in sets id 6 and provider "6" itself because it bypasses onClick. The name
		// joins first and last with a space, e.g. "A" and "B" give "A B".
		currentAnseSocialNetwork = 6;
		currentSocialNetwork = "6";
		SocialPerson socialPerson = new SocialPerson();
		socialPerson.id = userID;
		socialPerson.name = firstName + " " + lastName;
		socialPerson.email = email;

		makeRequestForTrySocialLogin(socialPerson, jsonProperties);
	}

	@Override
	public void onSignInWithAppleFailure(Throwable error) {
	}

	@Override
	public void onSignInWithAppleCancel() {
	}
}
