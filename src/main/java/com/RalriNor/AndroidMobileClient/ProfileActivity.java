/*
 * Lets the user edit the profile stored in the local database: name, email, phone, city, who does
 * the servicing, years of experience and the avatar. onCreate loads the profile and avatar first;
 * a missing profile or an anonymous account ends in a dialog instead of the form. Saving runs
 * isChangedInfo and then updateUserInfo, which writes locally, starts a sync and, when online,
 * sends the profile to the server. A new avatar goes chooser dialog → onActivityResult →
 * compression → upload or background worker. A successful upload sets mAvatarAdded, which makes
 * the next save count as a change. Experience is kept in two linked views: the seek bar's progress
 * is always twice the years in the text field.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.core.Result;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.CityListActivity;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.ImageChooserDialog;
import com.RalriNor.AndroidMobileClient.models.common.DNCity;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.ImageUtils;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.workers.UploadPictureWorker;
import com.RalriNor.AndroidMobileClient.view.widget.ProfileSetPhotoView;
import com.RalriNor.AndroidMobileClient.view.widget.SwitchLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks on the photo view and drag events on the experience seek bar; the other views
 * get inline listeners in initFields.
 */
public class ProfileActivity extends ToolbarBaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Request codes that onActivityResult uses to tell camera and city-picker results apart;
     * gallery results are matched by the literal 200 there.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1212;
    private static final int REQUEST_CODE_SET_CITY = 1213;

    /**
     * Loaded from the database or created empty, so onImageReceived can always call setImage;
     * after an upload it also holds the server URL that updateUserInfo copies into the profile.
     */
    private DNImage avatar;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText placeTextView;
    private RelativeLayout regionBlock;
    private ProfileSetPhotoView mPhotoView;
    /**
     * True while the server update is running; onOptionsItemSelected ignores save taps during that
     * time.
     */
    private boolean isProfileUpdating = false;
    private DNProfileUser profileUser;
    /**
     * City id picked in CityListActivity; isChangedInfo compares it with the stored city id.
     */
    private int placeID;
    private Handler updaterHandler;
    private SwitchLayout serviceSwitchLayout;
    /**
     * Follows the service switch through its change listener; positive means whoMakesService == 1.
     */
    private boolean isSelfService = false;
    private SeekBar mSeekBar;
    private EditText mEditTextExperience;
    /**
     * True only between the start and end of a touch drag, so setProgress calls from the focus
     * listener do not write back into the text field.
     */
    private boolean isTrackingSeekBar = false;
    /**
     * Path returned by takePicture; it is saved in the instance state so the camera result can
     * still be found if the activity is recreated meanwhile.
     */
    private String mPathToPhoto;
    private String imageFilePath;

    /**
     * Set only after a successful avatar upload; makes isChangedInfo return true even when no
     * field changed.
     */
    private boolean mAvatarAdded = false;
    /**
     * Created only on the normal path of onCreate; shown while an image is compressed and
     * uploaded.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mPathToPhoto = savedInstanceState.getString("path_to_photo");
        }
        setContentView(R.layout.activity_profile);

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updaterHandler = new Handler();
        avatar = mDatabaseManager.getImageForAvatar();
        if (avatar == null) {
            avatar = new DNImage();
        }
        profileUser = mDatabaseManager.getCurrentProfileUserInfoOnly();

        // With no stored profile, a dialog asks the user to log in again and closes the activity
        // on OK; the form is never filled.
        if (profileUser == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(R.string.attention).setMessage(R.string.need_re_login).setCancelable(false).setNegativeButton(
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Anonymous accounts are sent to AnonimRegisterActivity instead of the form.
            if (mDatabaseManager.getProperty("IS_ANONIM").equals("yes")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle(R.string.attention).setMessage(R.string.need_update_user_from_anonim)
                        .setCancelable(false).setNegativeButton(
                        R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(ProfileActivity.this, AnonimRegisterActivity.class));
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                initFields();
                // Replaces the plain handler so that the message sent 150 ms later hides any soft
                // keyboard opened by a focused field.
                updaterHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        closeKeyBoard();
                    }
                };
                updaterHandler.sendEmptyMessageDelayed(0, 150);

                // Not cancelable, so it stays up until a compression or upload callback dismisses
                // it.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.alert_image_uploads));
                progressDialog.setCancelable(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path_to_photo", mPathToPhoto);
    }

    /**
     * Hides the keyboard for the focused view; any exception is ignored.
     */
    private void closeKeyBoard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the views and fills them from profileUser, so it needs profileUser to be non-null.
     */
    private void initFields() {
        serviceSwitchLayout = (SwitchLayout) findViewById(R.id.service_switch);
        serviceSwitchLayout.setNegativeText(getString(R.string.sto_switch));
        serviceSwitchLayout.setPositiveText(getString(R.string.self_type));
        serviceSwitchLayout.setSwitchPositive(true);
        serviceSwitchLayout.setOnSwitchChengeListener(new SwitchLayout.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(View view, boolean isPositive) {
                isSelfService = isPositive;
            }
        });
        // The switch starts on the positive side and is then set from the stored value: 1 is
        // positive, anything else negative.
        if (profileUser.getWhoMakesService() == 1) {
            serviceSwitchLayout.setSwitchPositive(true);
        } else {
            serviceSwitchLayout.setSwitchPositive(false);
        }

        mPhotoView = (ProfileSetPhotoView) findViewById(R.id.set_photo_view);
        mPhotoView.setOnClickListener(this);

        Uri profileUri = Utils.getAvatarUri(this);
        mPhotoView.setProfileUri(profileUri);

        nameEditText = (EditText) findViewById(R.id.user_name_value);
        emailEditText = (EditText) findViewById(R.id.email_value);
        phoneEditText = (EditText) findViewById(R.id.pin_value);
        nameEditText.setText(profileUser.getUserName());
        emailEditText.setText(profileUser.getEmail());
        phoneEditText.setText(profileUser.getNumberPhone());

        placeTextView = (EditText) findViewById(R.id.place_text_view);
        placeTextView.setText(profileUser.getCityName());
        placeID = profileUser.getCityId();
        // The field opens the city list; the chosen city comes back through onActivityResult with
        // REQUEST_CODE_SET_CITY.
        placeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(CityListActivity.getLauncher(ProfileActivity.this), REQUEST_CODE_SET_CITY);
            }
        });

        mSeekBar = (SeekBar) findViewById(R.id.experience_seek);
        mSeekBar.setOnSeekBarChangeListener(this);

        mEditTextExperience = (EditText) findViewById(R.id.experience_edit_text);
        mEditTextExperience.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus with a value, it is capped at 50 and the bar is set
                // to twice that, e.g. 70 becomes "50" and progress 100.
                if (mEditTextExperience.getText().length() != 0 && !hasFocus) {
                    if (Integer.parseInt(mEditTextExperience.getText().toString()) > 50) {
                        mEditTextExperience.setText("50");
                    }
                    Log.d("DDD", mEditTextExperience.getText().toString());
                    mSeekBar.setProgress(Integer.parseInt(mEditTextExperience.getText().toString()) * 2);
                }
            }
        });
        mEditTextExperience.setText(String.valueOf(profileUser.getExperience()));
        // Same doubling as the focus listener: 12 years gives progress 24.
        mSeekBar.setProgress(profileUser.getExperience() * 2);
    }

    /**
     * Returns true at the first difference from the stored profile. Experience counts only when
     * the field is non-empty, so with an empty field and nothing else changed the result is false
     * and saving just closes the screen.
     */
    private boolean isChangedInfo() {
        if (mAvatarAdded) {
            return true;
        }
        if (!nameEditText.getText().toString().equals(profileUser.getUserName())) {
            return true;
        }
        if (!emailEditText.getText().toString().equals(profileUser.getEmail())) {
            return true;
        }
        if (!phoneEditText.getText().toString().equals(profileUser.getNumberPhone())) {
            return true;
        }
        if (placeID != profileUser.getCityId()) {
            return true;
        }
        boolean b = profileUser.getWhoMakesService() == 1;
        if (isSelfService != b) {
            return true;
        }
        return mEditTextExperience.getText().length() > 0 &&
                !(Integer.parseInt(mEditTextExperience.getText().toString()) == profileUser.getExperience());
    }

    /**
     * Copies the form into profileUser, stamps it, saves it locally and starts a sync before the
     * online check, so the edit is kept even offline; the server request follows only when online.
     */
    private void updateUserInfo() {
        profileUser.setUserName(nameEditText.getText().toString());
        profileUser.setEmail(emailEditText.getText().toString());
        profileUser.setNumberPhone(phoneEditText.getText().toString());
        try {
            // If the city name cannot be parsed, the old name stays but the new city id is still
            // stored.
            profileUser.setCityName(Utils.getCityNameFromStr(placeTextView.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        profileUser.setCityId(placeID);
        if (isSelfService) {
            profileUser.setWhoMakesService(1);
        } else {
            profileUser.setWhoMakesService(0);
        }

        // An empty experience field keeps the stored experience.
        if (mEditTextExperience.getText().length() > 0) {
            profileUser.setExperience(Integer.parseInt(mEditTextExperience.getText().toString()));
        }
        // The avatar URL and its time are copied only once an upload has produced a non-empty URL.
        if (avatar != null) {
            if (avatar.getUrl() != null && !avatar.getUrl().isEmpty()) {
                profileUser.setAvatarUpdatedAt(Utils.getCurrentTimeStamp());
                profileUser.setAvatar(avatar.getUrl());
            }
        }
        // Offset read from the "shift" property, 0 when it is missing or not a number; e.g. with
        // shift 30 the update time is the current timestamp plus 30.
        int shift = 0;
        try {
            shift = Integer.parseInt(DatabaseManager.getInstance(this).getProperty("shift"));
        } catch (Exception e) {

        }
        Log.e("SHIFT", String.valueOf(shift));
        profileUser.setUpdatedAt(Utils.getCurrentTimeStamp() + shift);
        DatabaseManager.getInstance(this).updateUserInfo(profileUser);
        AppCore.getInstance().getUser().updateProfileUser(profileUser.toJsonForSync(), this);
        // Offline, the user is told the change will be sent later and the activity stays open;
        // isProfileUpdating is not set.
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, R.string.update_profile_off_line_dialog,
                    Toast.LENGTH_LONG).show();
            return;
        }
        isProfileUpdating = true;
        if (mAvatarAdded) {
            profileUser.setAvatarUpdatedAt(Utils.getCurrentTimeStamp());
        }
        // Success closes the activity with RESULT_OK; on error it stays open and the flag is
        // cleared so save can be pressed again.
        NetworkManager.getInstance().updateUserProfile(profileUser, new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject userInfo) {
                isProfileUpdating = false;
                Toast.makeText(ProfileActivity.this,
                        R.string.alert_finish_successful_updating_profile,
                        Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                isProfileUpdating = false;
                Toast.makeText(ProfileActivity.this, R.string.alert_edit_error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick arrives with request code 200 and a content Uri in the data.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null && data.getData() != null) {
            onImageReceived(data.getData());
        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            // The camera writes to the path stored when the picture was requested, so that path is
            // what gets read here.
            onImageReceived(Uri.parse(mPathToPhoto));
        } else if (requestCode == REQUEST_CODE_SET_CITY && resultCode == RESULT_OK) {
            DNCity city = CityListActivity.getResult(data);
            // Leaving the city list without a choice leaves the current city unchanged.
            if (city != null) {
                placeTextView.setText(city.getName());
                placeID = city.getId();
            }
        }
    }

    /**
     * Compresses the picture in the background and shows it as the new avatar. When online, it
     * uploads and the upload callbacks close the dialog. When offline, it hands the image to
     * UploadPictureWorker and closes the dialog here. A failed compression shows an error.
     */
    private void onImageReceived(Uri picture) {
        progressDialog.show();
        ImageUtils.compressImageAsync(getApplicationContext(), picture, new Result<Uri>() {
            @Override
            public void onResult(Uri image) {
                if (image != null) {
                    avatar.setImage(image);
                    mPhotoView.setProfileUri(image);
                    if (avatar.getImage() != null && Utils.isOnline(getApplication())) {
                        tryUploadPhoto(image);
                    } else if (!Utils.isOnline(getApplication())) {
                        UploadPictureWorker.startWorker(image);
                        progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.alert_image_uploads_fail), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_loyalty_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save does nothing while an update is in flight and just closes the screen when nothing
        // changed.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                if (isProfileUpdating) {
                    return true;
                }
                if (isChangedInfo()) {
                    Log.e("IS CHANGED INFO ", "TRUE");
                    updateUserInfo();
                } else {
                    finish();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids open the image source chooser; this activity registers the listener on the
        // photo view.
        switch (v.getId()) {
            case R.id.add_profile_photo:
            case R.id.set_photo_view:
                showSourceDialog();
                break;
        }
    }

    private void showSourceDialog() {
        new ImageChooserDialog().setListener(new ImageChooserDialog.ImageSourceListener() {
            @Override
            public void onSourceSelected(int type) {
                // 1 picks from the gallery, anything else takes a new picture
                if (type == 1) {
                    Utils.pickPhoto(ProfileActivity.this);
                } else {
                    // The returned path is kept so onActivityResult can read the photo once the
                    // camera returns.
                    mPathToPhoto = ImageUtils.takePicture(ProfileActivity.this, REQUEST_CODE_TAKE_PICTURE);
                }
            }
        }).show(getSupportFragmentManager(), "");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes half the progress into the field, e.g. 37 → "18", only while the user drags and
        // only if the field already has text.
        if (mEditTextExperience.getText().length() != 0 && isTrackingSeekBar) {
            mEditTextExperience.setText(Integer.toString(progress / 2));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingSeekBar = true;
        // Focusing the field means that when focus later leaves it, the focus listener syncs the
        // bar with the text again.
        mEditTextExperience.requestFocus();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTrackingSeekBar = false;
    }

    /**
     * Uploads the compressed avatar. On success it records the returned URL, type 1 and the user's
     * id on the image and saves it. It then sets mAvatarAdded, saves the avatar locally and clears
     * the temporary file. If the response has no "url", mAvatarAdded stays false but the local
     * save and cleanup still run.
     */
    private void tryUploadPhoto(final Uri picture) {
        NetworkManager.getInstance().addPhoto(avatar, picture,
                new NetworkHandler() {
                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.alert_image_uploads_success), Toast.LENGTH_SHORT).show();
                        // Marks that no avatar upload is pending, using this property key exactly
                        // as written.
                        mDatabaseManager.setPropertyAsync("is_need _upload_avatar", "no");
                        progressDialog.dismiss();
                        try {
                            avatar.setUrl(jsonObject.getString("url"));
                            avatar.setType(1);
                            avatar.setImageIdServer(AppCore.getInstance().getUserId());
                            DatabaseManager.getInstance(Constants.DNApplicationContext).updateImageAsync(avatar, new ResultEmpty<>());
                            mAvatarAdded = true;
                        } catch (JSONException e) {

                        }
                        Utils.saveAvatarAsync(avatar.getImage(), ProfileActivity.this);
                        ImageUtils.clearImageAsync(picture);
                    }

                    @Override
                    public void onError(int statusCode, String response) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.alert_image_uploads_fail), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
        );
    }
}
