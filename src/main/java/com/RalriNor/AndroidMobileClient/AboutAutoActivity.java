/*
 * Collects the car details of a user who is signing up, then registers the user and the car with
 * the server in one request. onCreate builds a profile from the launching intent's extras and a
 * blank car. List dialogs fed from the local database fill the car's fields, and picking a mark or
 * model clears the choices that depend on it. On registration the form is validated, the car is
 * attached to the profile and sent, and a successful response supplies ids and a hash that are
 * stored as properties along with the credentials and regulations. The dashboard then opens, after
 * an avatar upload when an avatar exists; mDNCar is the shared state that every dialog callback,
 * switch listener and the validator write into.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.model.server.responses.ResponseRegister;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.statics.DNBodyType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarColor;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarMark;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModelDN;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModification;
import com.RalriNor.AndroidMobileClient.models.statics.DNCatalogCar;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.models.statics.DNTransmission;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.dialog.DatePickerDialog;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;
import com.RalriNor.AndroidMobileClient.view.widget.SwitchLayout;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click through the single onClick method, which routes by view id to the dialog,
 * expand, register or finish actions.
 */
public class AboutAutoActivity extends EmptyBaseActivity implements View.OnClickListener{
    /**
     * Request code passed to startActivityForResult when the system image picker is opened in
     * tryGetPhoto.
     */
    private final int INTENT_SELECT_PHOTO = 1;
    /**
     * Each of these lists is reloaded from the database every time its dialog opens, and the
     * dialog's click callback indexes that same list by the chosen position, so a position always
     * maps to the entry whose name was shown.
     */
    private ArrayList<DNCarMark> DNCarMarks;
    private ArrayList<DNCarModelDN> DNCarModels;
    private ArrayList<DNCarModification> DNCarModificationArrayList;
    private ArrayList<DNCarColor> DNCarColors;
    private ArrayList<DNTransmission> DNTransmissions;
    private ArrayList<DNCarFuelType> fuelTypesArray;
    private ArrayList<DNBodyType> DNBodyTypes;
    /**
     * Built in onCreate from intent extras, given the car in tryRegister, then filled with the
     * server's user id and hash once registration succeeds.
     */
    private DNProfileUser profileUser;

    private View mAdditionalLayout;
    private ImageButton mExpandButton;
    private TextView mMarkTextView;
    private TextView mModelsTextView;
    private TextView mModificationsTextView;
    private TextView mCurrencyTextView;
    private TextView mDateOfRealeseTextView;
    private TextView mDateOfPurchaseTextView;
    private TextView mColorTextView;
    private TextView mFuelTextView;
    private TextView mTransmissionTextView;
    private TextView mBodyTypeTextView;
    private TextView mDisplacementTextView;
    private MaterialEditText mMileageEditText;
    private MaterialEditText mDisplacementEditText;
    private MaterialEditText mVinCodeEditText;
    private TextView mMileageTextView;
    /**
     * The car being described: each selection stores its id here, and isProfileFillCorrect both
     * checks it and writes mileage, VIN and catalog id into it.
     */
    private DNCar mDNCar;
    private Integer[] years;
    private SwitchLayout mSwitch;
    private SwitchLayout mFuelSwitch;
    /**
     * Shared by the registration request and the photo upload; each step creates a new dialog and
     * stores it here before showing it.
     */
    private ProgressDialog progressDialog;
    private String isAnonim;

    /**
     * Copies the sign-up data passed by the previous screen into a new profile. The experience
     * extra goes through Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException and the activity fails to start; city id and who_makes_service default
     * to 0 when absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isAnonim = DatabaseManager.getInstance(Constants.DNApplicationContext).getProperty("IS_ANONIM");
        setContentView(R.layout.activity_about_auto);
        profileUser = new DNProfileUser();
        profileUser.setUserName(getIntent().getStringExtra("name"));
        profileUser.setEmail(getIntent().getStringExtra("email"));
        profileUser.setNumberPhone(getIntent().getStringExtra("phone"));
        profileUser.setPassword(getIntent().getStringExtra("password"));
        profileUser.setUserSocialId(getIntent().getStringExtra("user_social_id"));
        profileUser.setProviderTypeId(getIntent().getStringExtra("provider"));
        profileUser.setExperience(Integer.parseInt(getIntent().getStringExtra("experience")));
        profileUser.setAvatar(getIntent().getStringExtra("photo_path"));
        profileUser.setCityId(getIntent().getIntExtra("city_id", 0));
        profileUser.setCityName(getIntent().getStringExtra("city_name"));
        profileUser.setWhoMakesService(getIntent().getIntExtra("who_makes_service", 0));
        mDNCar=new DNCar();
        // Odometer type 1 is the kilometre setting, which matches the mileage switch being set
        // positive in initContent; the switch listener writes 2 for miles.
        mDNCar.setOdometerType(1);

        initContent();
    }

    /**
     * Binds the form's views and their listeners; it needs setContentView to have run first,
     * because every findViewById here reads the inflated layout.
     */
    private void initContent() {
       mMarkTextView = findViewById(R.id.select_mark_block);
       mMarkTextView.setOnClickListener(this);

       mModelsTextView = findViewById(R.id.select_model_block);
       mModelsTextView.setOnClickListener(this);

       mModificationsTextView = findViewById(R.id.select_modification_block);
       mModificationsTextView.setOnClickListener(this);

       mCurrencyTextView = findViewById(R.id.select_currency_block);
       mCurrencyTextView.setOnClickListener(this);

       // Holds the current year minus 1950 entries, counting down from the current year: with the
       // current year Y, years[0] is Y and the last entry is 1951.
       years = new Integer[Calendar.getInstance().get(Calendar.YEAR) - 1950];
        for (int i = years.length - 1; i >= 0; i--) {
            years[i] = Calendar.getInstance().get(Calendar.YEAR) - i;
        }
       mDateOfRealeseTextView = findViewById(R.id.year_block2);
       mDateOfRealeseTextView.setOnClickListener(this);

       mDateOfPurchaseTextView = findViewById(R.id.purchase_date_block);
       mDateOfPurchaseTextView.setOnClickListener(this);

       mColorTextView = findViewById(R.id.color_block);
       mColorTextView.setOnClickListener(this);

       mFuelTextView = findViewById(R.id.fuel_type_block);
       mFuelTextView.setOnClickListener(this);

       mTransmissionTextView = findViewById(R.id.transmission_block);
       mTransmissionTextView.setOnClickListener(this);

       mBodyTypeTextView = findViewById(R.id.body_type_block);
       mBodyTypeTextView.setOnClickListener(this);

       // This field and mDisplacementEditText both look up displacement_block, so they point at
       // the same view and setting text on either changes the same field.
       mDisplacementTextView = findViewById(R.id.displacement_block);

       mMileageEditText = findViewById(R.id.mileage_block);

       mDisplacementEditText = findViewById(R.id.displacement_block);

       mVinCodeEditText = findViewById(R.id.vin_code_block);

        mMileageTextView = findViewById(R.id.mileage_text_view);

        // Kilometres are the positive side and miles the negative; it starts on kilometres to
        // match the odometer type set in onCreate.
        mSwitch = findViewById(R.id.mileage_type_switch);
        mSwitch.setPositiveText(getResources().getString(R.string.type_km));
        mSwitch.setNegativeText(getResources().getString(R.string.type_miles));
        mSwitch.setSwitchPositive(true);

        // The two unit switches are kept in step: choosing kilometres forces the fuel switch to
        // litres, and choosing US gallons on the fuel switch forces this one to miles. mFuelSwitch
        // is assigned further down, which is fine because it is only dereferenced when this
        // listener fires.
        mSwitch.setOnSwitchChengeListener(new SwitchLayout.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(View switchLayout, boolean state) {
                if (state) {
                    mDNCar.setOdometerType(1);
                    mFuelSwitch.setSwitchPositive(true);
                } else{
                    mDNCar.setOdometerType(2);
                }
            }
        });

        mFuelSwitch = findViewById(R.id.fuel_type_switch);
        mFuelSwitch.setPositiveText(getResources().getString(R.string.liter));
        mFuelSwitch.setNegativeText(getResources().getString(R.string.us_gallon));
        mFuelSwitch.setSwitchPositive(true);

        mFuelSwitch.setOnSwitchChengeListener(new SwitchLayout.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(View switchLayout, boolean state) {
                if (state) {
                    // Fuel unit 1 pairs with the litre label and 2 with the US gallon label.
                    mDNCar.setFuelUnitType(1);
                } else{
                    mDNCar.setFuelUnitType(2);
                    mSwitch.setSwitchPositive(false);
                }
            }
        });

        // The "more" button row from the shared layout is hidden on this screen.
        View auxLayout = findViewById(R.id.more_button_layout);
        auxLayout.setVisibility(View.GONE);

        mAdditionalLayout = findViewById(R.id.additional_layout);

        // The arrow button toggles the optional block of fields; see onExpandButtonClick.
        mExpandButton = findViewById(R.id.button_expand);
        mExpandButton.setOnClickListener(this);
    }


    //Show Dialog of new auto age
    private void showYearsDialog() {
        // Offers years from the current one down to 1951 inclusive, so position 0 is the current
        // year and the chosen string is parsed back into the release year.
        final ArrayList<String> years = new ArrayList<>();
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 1951; i--) {
            String y = i + "";
            years.add(y);
        }
        new ListDialog(this, years, R.string.year, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDateOfRealeseTextView.setText(years.get(position));
                mDNCar.setDateOfRelease(Integer.parseInt(years.get(position)));
            }
        }).show();
    }


    //Try-Set new auto photo
    private void tryGetPhoto() {
        // Opens the system picker for any image type; the result comes back under
        // INTENT_SELECT_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, INTENT_SELECT_PHOTO);
    }

    //Show Dialog of purchase date
//-------------------------------------------------------------------------------------------------
    private void showDateOfPurchaseYearsDialog() {
        (new DatePickerDialog(this, Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR),
                new com.RalriNor.AndroidMobileClient.view.dialog.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it indexes month_names directly but gets
                        // +1 in the timestamp string; monthOfYear 2 and dayOfMonth 5 in year Y
                        // give "Y-3-5 00:00:00", with no zero padding, and only month and year are
                        // shown on screen.
                        mDateOfPurchaseTextView.setText(getResources().getStringArray(R.array.month_names)[monthOfYear]
                                + ", " + String.valueOf(year));
                        String tmpUTime=String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth)+" 00:00:00";
                        mDNCar.setDateOfBuy(Utils.parseUTimeAndGiveTimestamp(tmpUTime));
                    }
                })).show();
    }

    //Try Register user
//-------------------------------------------------------------------------------------------------    
    private void tryRegister() {
        // Validates the form, sends one registration request carrying the user and the car, and on
        // success stores the returned ids, hash and credentials before moving on to the dashboard.
        // If validation fails, nothing is sent and the field errors set by the validator are what
        // the user sees.
        final DatabaseManager mDatabaseManager = DatabaseManager.getInstance(Constants.DNApplicationContext);
        try {
            // Hides the soft keyboard of whichever view has focus; any exception here is ignored
            // so that registration still goes ahead.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignore) {
        }
        if (isProfileFillCorrect()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // The car must be attached before getJsonForRegistration is called so that it is
            // included in the request body.
            profileUser.addCar(mDNCar);
            progressDialog = new ProgressDialog(this);
            // Non-cancelable, so the user cannot dismiss the dialog and act on the form while the
            // request is running.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.register_new_user_started));
            // A failure to show the dialog is only recorded in Crashlytics; the request is still
            // sent.
            try {
                progressDialog.show();
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            // Captured in a final local so the success callback can write the same IS_ANONIM value
            // again; a provider id of "5" is what selects "yes".
            final boolean isAnonimFlag = "5".equals(profileUser.getProviderTypeId());
            if ("5".equals(profileUser.getProviderTypeId())) {
                mDatabaseManager.setProperty("IS_ANONIM", "yes");
            } else {
                mDatabaseManager.setProperty("IS_ANONIM", "no");
            }

            NetworkManager.getInstance().registration(profileUser.getJsonForRegistration(), new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject responseObject) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // A null parse result means the response was not usable; the dialog is already
                    // dismissed, so only a toast reports the failure and the user stays on the
                    // form.
                    ResponseRegister responseRegister = ResponseRegister.getResponseRegister(responseObject);
                    if (responseRegister != null) {
                        profileUser.setUserId(responseRegister.getUserID());
                        profileUser.setServerId(responseRegister.getUserID());
                        profileUser.setUserHashKey(responseRegister.getUserHashKey());
                        // The user id is used for both the local and the server id, and the car
                        // gets the server's car id so that the regulations below can be linked to
                        // it.
                        mDNCar.setCarId(responseRegister.getCarID());
                        mDNCar.setMethod(0);
                        mDNCar.setUserId(profileUser.getUserId());
                        com.RalriNor.AndroidMobileClient.utils.Utils.changeUserWithoutDeletingAvatar(AboutAutoActivity.this);

                        // Regulations are parsed and saved inside their own try block, so a
                        // missing or malformed "regulations" array is only printed and does not
                        // stop the login from completing. Each regulation is built with the new
                        // car id.
                        try {
                            ArrayList<DNRegulation> regulations = new ArrayList<>();
                            JSONArray array = responseObject.getJSONArray("regulations");
                            if (array.length() > 0) {
                                for (int j = 0; j < array.length(); j++) {
                                    regulations.add(new DNRegulation(array.getJSONObject(j), mDNCar.getCarId()));
                                }
                            }
                            for (DNRegulation regulation : regulations) {
                                mDatabaseManager.addRegulation(regulation);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Preferences.getInstance(AboutAutoActivity.this).set("is_first_sync", true);

                        // These properties act as the stored session: credentials, the user id and
                        // hash from the response, and loginOk set to "1".
                        mDatabaseManager.setProperty("login", profileUser.getEmail());
                        mDatabaseManager.setProperty("password", profileUser.getPassword());
                        mDatabaseManager.setProperty("user_id", String.valueOf(profileUser.getUserId()));
                        mDatabaseManager.setProperty("user_hash", String.valueOf(profileUser.getUserHashKey()));
                        mDatabaseManager.setProperty("loginOk", "1");
                        mDatabaseManager.setProperty("IS_ANONIM", isAnonimFlag ? "yes" : "no");

                        if (isAnonimFlag) {
                            AnalyticsManager.getInstance().endLongAction("Anonim - Register");
                        }
                        Preferences.getInstance(AboutAutoActivity.this).set("is_database_copying_on_device", true);

                        final Intent intent = new Intent(AboutAutoActivity.this, DashboardActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the sign-up screens from the
                        // back stack, so pressing back on the dashboard cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // is_sync_always gets the default "always" only when it is still empty, so
                        // an existing choice is kept.
                        if (DatabaseManager.getInstance(AboutAutoActivity.this).getProperty(
                                "is_sync_always").equals("")) {

                            DatabaseManager.getInstance(AboutAutoActivity.this).setProperty(
                                    "is_sync_always", "always");
                        }

                        // Without an avatar the dashboard opens at once; otherwise tryUploadPhoto
                        // uploads the avatar first and opens the dashboard whether or not the
                        // upload succeeds.
                        if (com.RalriNor.AndroidMobileClient.utils.Utils.getAvatar(AboutAutoActivity.this) == null) {
                            startActivity(intent);
                            finish();
                        } else
                            tryUploadPhoto(intent);

                    } else {
                        Toast.makeText(AboutAutoActivity.this, R.string.alert_registration_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int statusCode, String message) {
                    // A network failure dismisses the dialog and shows the same toast as an
                    // unusable response, leaving the user on the form so they can retry.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    Toast.makeText(AboutAutoActivity.this, R.string.alert_registration_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Toggles the optional block and swaps the arrow icon between down and up to match its state.
     */
    private void onExpandButtonClick() {
        //if Close Layout ()
        if (mAdditionalLayout.getVisibility() == View.VISIBLE) {
            mAdditionalLayout.setVisibility(View.GONE);
            mExpandButton.setImageResource(R.drawable.mat_arrow_down);
            //if Open Layout
        } else {
            mAdditionalLayout.setVisibility(View.VISIBLE);
            mExpandButton.setImageResource(R.drawable.mat_arrow_up);
            final ScrollView sv = findViewById(R.id.scroll);
            // The scroll is posted 500 ms later so the newly visible block has been laid out by
            // then and fullScroll reaches the real bottom.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    sv.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 500);
        }
    }

    /**
     * Routes each click by view id; any id not listed falls through to default and is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_photo_button:
                tryGetPhoto();
                break;
            case R.id.button_expand:
                onExpandButtonClick();
                break;
            case R.id.select_mark_block:
                treatClickOnMarkBlock();
                break;
            case R.id.select_model_block:
                treatClickOnModelBlock();
                break;
            case R.id.select_modification_block:
                treatClickOnModificationsBlock();
                break;
            case R.id.select_currency_block:
                treatClickOnCurrencyBlock();
                break;
            case R.id.year_block2:
                showYearsDialog();
                break;
            case R.id.purchase_date_block:
                showDateOfPurchaseYearsDialog();
                break;
            case R.id.color_block:
                treatClickOnColorBlock();
                break;
            case R.id.fuel_type_block:
                treatClickOnFuelTypesBlock();
                break;
            case R.id.transmission_block:
                treatClickOnTransmissionsBlock();
                break;
            case R.id.body_type_block:
                treatClickOnBodyTypesBlock();
                break;
            case R.id.further_button:
                tryRegister();
                break;
            case R.id.go_to_about_yourself:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens MainActivity before the default back handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(AboutAutoActivity.this, MainActivity.class));
        super.onBackPressed();
    }

    //Try  Upload new user photo
    // ------------------------------------------------------------------------------------------------    

    private void tryUploadPhoto(final Intent dashboardIntent) {
        // The progress dialog is built inside runOnUiThread so it is created on the UI thread
        // whichever thread the caller runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.getAvatar(AboutAutoActivity.this);
                progressDialog = new ProgressDialog(AboutAutoActivity.this);
                progressDialog.setMessage(getString(R.string.alert_image_uploads));
                try {
                    progressDialog.show();
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        });
        // The avatar chosen before registering goes to the new account; the dashboard opens either way.
        NetworkManager.getInstance().applyAuthHash();
        // Both outcomes do the same thing: dismiss the dialog, open the dashboard and finish, so
        // an upload error is never shown to the user.
        NetworkManager.getInstance().addPhoto(new DNImage(), Utils.getAvatarUri(this), new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                progressDialog.dismiss();
                startActivity(dashboardIntent);
                finish();
            }

            @Override
            public void onError(int statusCode, String message) {
                progressDialog.dismiss();
                startActivity(dashboardIntent);
                finish();
            }
        });
    }

    /**
     * Loads every mark and shows its names. Picking one sets the mark and resets model, catalog
     * car, modification and body type to 0 and blanks their labels, because those choices depend
     * on the mark.
     */
    private void treatClickOnMarkBlock() {
        DNCarMarks = DatabaseManager.getInstance(this).getMarksList();
        ArrayList<String> marksArrayList = new ArrayList<>();
        for (int i = 0; i < DNCarMarks.size(); i++) {
            marksArrayList.add(DNCarMarks.get(i).getName());
        }
        new ListDialog(this, marksArrayList, R.string.select_mark, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setMarkId(DNCarMarks.get(position).getId());
                mMarkTextView.setText(DNCarMarks.get(position).getName());
                mDNCar.setModelId(0);
                mModelsTextView.setText("");
                mDNCar.setCatalogCarId(0);
                mDNCar.setModificationId(0);
                mDNCar.setBodyTypeId(0);
                mModificationsTextView.setText("");
                mBodyTypeTextView.setText("");
            }
        }).show();
    }

    /**
     * Shows only the models of the current mark id. Picking one resets catalog car, modification
     * and body type, which depend on the model.
     */
    private void treatClickOnModelBlock() {
        DNCarModels = DatabaseManager.getInstance(AboutAutoActivity.this).getModelListById(mDNCar.getMarkId());
        ArrayList<String> modelsArrayList = new ArrayList<>();
        for (int i = 0; i < DNCarModels.size(); i++) {
            modelsArrayList.add(DNCarModels.get(i).getName());
        }
        new ListDialog(AboutAutoActivity.this, modelsArrayList, R.string.no_select_model, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setModelId(DNCarModels.get(position).getId());
                mModelsTextView.setText(DNCarModels.get(position).getName());
                mDNCar.setCatalogCarId(0);
                mDNCar.setModificationId(0);
                mDNCar.setBodyTypeId(0);
                mModificationsTextView.setText("");
                mBodyTypeTextView.setText("");
            }
        }).show();
    }

    /**
     * Modifications are listed per model and release year, so both must be chosen first; otherwise
     * the dialog does not open and the missing field is flagged.
     */
    private void treatClickOnModificationsBlock() {
        if (mDNCar.getDateOfRelease() != 0 && mDNCar.getModelId() != 0) {
            DNCarModificationArrayList = DatabaseManager.getInstance(getBaseContext())
                    .getModificationsListByIdAndYearOfRelease(mDNCar.getModelId(), (int) mDNCar.getDateOfRelease());
            final ArrayList<String> modArrayList = new ArrayList<>();

            for (int i = 0; i < DNCarModificationArrayList.size(); i++) {
                modArrayList.add(DNCarModificationArrayList.get(i).getModificationName());
            }

            final DatabaseManager mDatabaseManager = DatabaseManager.getInstance(Constants.DNApplicationContext);
            new ListDialog(AboutAutoActivity.this, modArrayList, R.string.no_select_modification, new ListDialog.OnItemClicked() {
                @Override
                public void onItemClicked(int position) {
                    // The catalog car id of the chosen modification is stored on the car and used
                    // both for the local lookup and for the server request below.
                    final int catCarId = DNCarModificationArrayList.get(position).getCatalogCarId();
                    DNCatalogCar catalogCar = DatabaseManager.getInstance(AboutAutoActivity.this).getCatalogCarById(catCarId);
                    mDNCar.setCatalogCarId(catCarId);
                    // When online, the server's data for this catalog car fills displacement,
                    // transmission, fuel type and body type. It arrives asynchronously, so the
                    // code after this block runs first, and a JSON error leaves those fields as
                    // they were.
                    if (com.RalriNor.AndroidMobileClient.utils.Utils.isOnline(AboutAutoActivity.this)) {
                        NetworkManager.getInstance().getCarModification(catCarId, new NetworkHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject data) {
                                try {
                                    mDisplacementTextView.setText(String.valueOf(data.getInt("engine_volume")));
                                    mDisplacementEditText.setText(String.valueOf(data.getInt("engine_volume")));

                                    DNTransmission transmission = mDatabaseManager.getTransmissionById(data.getInt("transmission_type"));
                                    mTransmissionTextView.setText(transmission.getName());
                                    mDNCar.setTransmissionId(transmission.getId());

                                    mFuelTextView.setText(mDatabaseManager.getCarFuelTypeById(data.getInt("fuel_type")).getFuelName());
                                    mDNCar.setFuelTypeId(data.getInt("fuel_type"));

                                    mBodyTypeTextView.setText(mDatabaseManager.getServerBodyTypeById(data.getInt("body_type")).getName());
                                    mDNCar.setBodyTypeId(data.getInt("body_type"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int statusCode, String errorBody) {

                            }
                        });
                    }
                    // Runs before the server reply arrives, so the body label shows whatever body
                    // type id the car has at this moment, for example 0 right after a model
                    // change; a later reply overwrites it. The reply changes only the displayed
                    // volume, while the stored engine volume comes from the name parse below.
                    mDNCar.setModificationId(catalogCar.getModificationId());
                    DNBodyType body = DatabaseManager.getInstance(AboutAutoActivity.this)
                            .getServerBodyTypeById(mDNCar.getBodyTypeId());
                    mModificationsTextView.setText(modArrayList.get(position));
                    mBodyTypeTextView.setText(body.getName());
                    // A name like "1.6 ..." gives the engine volume "1600"
                    String disp = modArrayList.get(position).substring(0, 3);

                    // Only a dot in the first three characters triggers the parse: "2.0 ..." gives
                    // "2000", "0.0" gives 0 and is skipped, and characters that are not digits
                    // raise NumberFormatException, which is swallowed and leaves the field
                    // unchanged.
                    if (disp.contains(".")) {
                        disp = disp.substring(0, 1) + disp.substring(2);
                        disp += "00";
                        try {
                            int dispInt = Integer.parseInt(disp);
                            if (dispInt != 0) {
                                mDisplacementEditText.setText(disp);
                                mDisplacementTextView.setText(disp);
                                mDNCar.setCarVolumeEngine(dispInt);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }).show();
        } else if (mDNCar.getDateOfRelease() == 0) {
            // The release year is checked first, so when both the year and the model are missing
            // only the year is flagged.
            mDateOfRealeseTextView.setError(getString(R.string.required_field));
        } else if (mDNCar.getModelId() == 0) {
            mModelsTextView.setError(getString(R.string.required_field));
        }
    }

    /**
     * Loads every color; picking one stores its id on the car and shows its name.
     */
    private void treatClickOnColorBlock() {
        DNCarColors = DatabaseManager.getInstance(this).getColorsList();
        ArrayList<String> colorsArrayList = new ArrayList<>();
        for (int i = 0; i < DNCarColors.size(); i++) {
            colorsArrayList.add(DNCarColors.get(i).getName());
        }
        new ListDialog(this, colorsArrayList, R.string.no_color, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setColorId(DNCarColors.get(position).getId());
                mColorTextView.setText(DNCarColors.get(position).getName());
            }
        }).show();
    }

    /**
     * Fuel types are keyed by getFuelId rather than getId; the chosen id is what the validator
     * compares against -1.
     */
    private void treatClickOnFuelTypesBlock() {
        fuelTypesArray = DatabaseManager.getInstance(AboutAutoActivity.this).getCarFuelTypesList();
        ArrayList<String> fuelTypesNames = new ArrayList<>();
        for (int i = 0; i < fuelTypesArray.size(); i++) {
            fuelTypesNames.add(fuelTypesArray.get(i).getFuelName());
        }
        new ListDialog(AboutAutoActivity.this, fuelTypesNames, R.string.no_fuel, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setFuelTypeId(fuelTypesArray.get(position).getFuelId());
                mFuelTextView.setText(fuelTypesArray.get(position).getFuelName());
            }
        }).show();
    }

    /**
     * Loads every transmission type; picking one stores its id and name, and a later server reply
     * for a chosen modification can overwrite both.
     */
    private void treatClickOnTransmissionsBlock() {
        DNTransmissions = DatabaseManager.getInstance(this).getTransmissionTypesList();
        ArrayList<String> transmissionsName = new ArrayList<>();
        for (int i = 0; i < DNTransmissions.size(); i++) {
            transmissionsName.add(DNTransmissions.get(i).getName());
        }
        new ListDialog(this, transmissionsName, R.string.no_transmission, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setTransmissionId(DNTransmissions.get(position).getId());
                mTransmissionTextView.setText(DNTransmissions.get(position).getName());
            }
        }).show();
    }

    /**
     * Lets the user set the body type by hand; picking a mark, model or modification can later
     * reset or replace this choice.
     */
    private void treatClickOnBodyTypesBlock() {
        DNBodyTypes = DatabaseManager.getInstance(AboutAutoActivity.this).getBodyTypesList();
        ArrayList<String> bodyTypeNames = new ArrayList<>();
        for (int i = 0; i < DNBodyTypes.size(); i++) {
            bodyTypeNames.add(DNBodyTypes.get(i).getName());
        }
        new ListDialog(AboutAutoActivity.this, bodyTypeNames, R.string.no_body_type, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setBodyTypeId(DNBodyTypes.get(position).getId());
                mBodyTypeTextView.setText(DNBodyTypes.get(position).getName());
            }
        }).show();
    }

    /**
     * The currency list is a local final captured by the callback, unlike the other lists, which
     * are kept in fields.
     */
    private void treatClickOnCurrencyBlock() {
        final ArrayList<DNCurrency> DNCurrencyArrayList = DatabaseManager.getInstance(this).getCurrencies();
        ArrayList<String> currenciesNames = new ArrayList<>();
        for (int i = 0; i < DNCurrencyArrayList.size(); i++) {
            currenciesNames.add(DNCurrencyArrayList.get(i).getName());
        }
        new ListDialog(this, currenciesNames, R.string.no_currency, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setCurrencyId(DNCurrencyArrayList.get(position).getId());
                mCurrencyTextView.setText(DNCurrencyArrayList.get(position).getName());
            }
        }).show();
    }

    /**
     * Checks every required field without stopping at the first failure, so all missing fields are
     * flagged at once. It also writes mileage, VIN and possibly a zero catalog id into mDNCar,
     * which is why tryRegister calls it before attaching the car.
     */
    private boolean isProfileFillCorrect() {
        boolean isCorrect = true;

        if (mDNCar.getMarkId() == 0) {
            mMarkTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }

        if (mDNCar.getModelId() == 0) {
            mModelsTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }

        if (mDNCar.getDateOfRelease() == 0) {
            mDateOfRealeseTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        // A modification is only required when the chosen model and year have any modifications in
        // the database; with none, the car is accepted with catalog car id 0. With no model
        // chosen, the modification is always flagged.
        if (mDNCar.getModificationId() == 0 && mDNCar.getModelId() != 0) {
            DNCarModificationArrayList = DatabaseManager.getInstance(Constants.DNApplicationContext).getModificationsListByIdAndYearOfRelease(
                    mDNCar.getModelId(), (int) mDNCar.getDateOfRelease());

            if(DNCarModificationArrayList == null || DNCarModificationArrayList.isEmpty()) {
                mDNCar.setCatalogCarId(0);
            } else {
                mModificationsTextView.setError(getString(R.string.required_field));
                isCorrect = false;
            }
        } else if (mDNCar.getModificationId() == 0 && mDNCar.getModelId() == 0) {
            mModificationsTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }

        // The mileage must be non-empty and parse as an int; anything else, such as "12k" or a
        // number beyond int range, shows the required-field error. A valid value is stored as the
        // car's run.
        if (mMileageEditText.getText().toString().length() == 0) {
            mMileageEditText.setError(getString(R.string.required_field));
            isCorrect = false;
        }else{
            try {
                int mileage=Integer.parseInt(mMileageEditText.getText().toString());
                mDNCar.setCarRun(mileage);
            }catch(Exception e){
                mMileageEditText.setError(getString(R.string.required_field));
                isCorrect = false;
            }
        }
        // Currency and fuel type use -1 as their unset value, unlike mark, model and year, which
        // use 0; currency also fails when its label is still empty.
        if (mDNCar.getCurrencyId() == -1 || mCurrencyTextView.getText().length() == 0) {
            mCurrencyTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        // The fuel error is set with an empty message, so only the error marker is shown.
        if (mDNCar.getFuelTypeId() == -1) {
            mFuelTextView.setError("");
            isCorrect = false;
        }
        // The VIN is optional, but when entered it must be exactly 17 characters; a 16-character
        // value is flagged and not stored.
        if(mVinCodeEditText.getText().toString().length()>0){
            if(mVinCodeEditText.getText().toString().length() !=17){
                mVinCodeEditText.setError("");
                isCorrect = false;
            }else{
                mDNCar.setVINCode(mVinCodeEditText.getText().toString());
            }
        }
        // True only when none of the checks above cleared the flag.
        return isCorrect;
    }
}
