/*
 * Second registration step: collects the user's city, service preference, driving experience and
 * an optional avatar, then forwards them to AboutAutoActivity together with the account fields
 * received from the previous screen. onCreate copies the incoming extras into one outgoing Intent,
 * and later handlers keep filling that same Intent. The city and the photo come back through
 * onActivityResult. Experience lives in three views kept in step: the seek bar holds twice the
 * years, the label and the edit text show years, and stage holds the value that is finally sent.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.fragments.dialogs.CityListActivity;
import com.RalriNor.AndroidMobileClient.models.common.DNCity;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.ProfileSetPhotoView;
import com.RalriNor.AndroidMobileClient.view.widget.SwitchLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own click and seek-bar listener; clicks are dispatched by view id in onClick.
 */
public class AboutYourselfActivity extends EmptyBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These codes tell the two results in onActivityResult apart; the city code is passed to
     * startActivityForResult below, and the photo code is matched against the pick result.
     */
    private static final int REQUEST_CODE_SET_CITY = 1212;
    private static final int REQUEST_CODE_PICK_PHOTO = 200;
    // The switch starts on its self-service side, set before its listener is attached.
    private boolean isSelfService = true;
    private EditText mEditTextExperience;
    /**
     * True only while the user drags the thumb, so seek-bar changes made from code are not written
     * back into the edit text, which would fire its text watcher again.
     */
    private boolean isTrackingSeekBar = false;
    private TextView mSeekBarValue;
    private SeekBar mSeekBar;
    /**
     * Stays 0 until a city is picked, and is sent as city_id either way.
     */
    private int placeId = 0;
    private TextView placeTextView;
    private SwitchLayout serviceSwitchLayout;
    private Intent intentForAboutAutoActivity;
    private CityListActivity cityListActivity;
    private ProfileSetPhotoView mPhotoView;
    private Uri avatarUri;
    private ProgressBar avatarProgressBar;
    /**
     * Years of experience sent to the next screen; 25 matches the initial progress of 50.
     */
    private int stage = 25;
    private ImageView addPhotoButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_about_yourself);
        // Built once here so the account fields from the previous screen travel on; goToNextScreen
        // adds the rest of the data to this same Intent.
        intentForAboutAutoActivity = new Intent(AboutYourselfActivity.this, AboutAutoActivity.class);
        intentForAboutAutoActivity.putExtra("name", getIntent().getStringExtra("name"));
        intentForAboutAutoActivity.putExtra("email", getIntent().getStringExtra("email"));
        intentForAboutAutoActivity.putExtra("password", getIntent().getStringExtra("password"));
        intentForAboutAutoActivity.putExtra("phone", getIntent().getStringExtra("phone"));
        intentForAboutAutoActivity.putExtra("provider", getIntent().getStringExtra("provider"));
        intentForAboutAutoActivity.putExtra("user_social_id", getIntent().getStringExtra("user_social_id"));
        mPhotoView = (ProfileSetPhotoView) findViewById(R.id.set_photo_view);
        avatarProgressBar = (ProgressBar) findViewById(R.id.progress_bar_social_avatar);
        avatarProgressBar.setVisibility(View.GONE);

        // Shows an avatar already stored through Utils, if there is one.
        if (Utils.getAvatar(this) != null)
            mPhotoView.setProfileBmp(Utils.getAvatar(this));

        placeTextView = (TextView) findViewById(R.id.location_text_view);

        placeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(CityListActivity.getLauncher(AboutYourselfActivity.this), REQUEST_CODE_SET_CITY);

            }
        });

        serviceSwitchLayout = (SwitchLayout) findViewById(R.id.service_switch);
        serviceSwitchLayout.setNegativeText(getString(R.string.sto_switch));
        serviceSwitchLayout.setPositiveText(getString(R.string.self_type));
        serviceSwitchLayout.setSwitchPositive(true);
        serviceSwitchLayout.setOnSwitchChengeListener(new SwitchLayout.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(View buttonView, boolean isChecked) {
                isSelfService = isChecked;
            }
        });

        mSeekBarValue = (TextView) findViewById(R.id.experience_text);
        mSeekBarValue.setText("25");
        mSeekBar = (SeekBar) findViewById(R.id.experience_seek);
        // The listener is attached before setProgress(50), so the callback can set stage to 25 and
        // give the label years plus the year word; isTrackingSeekBar is false here, so the edit
        // text is left alone.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setProgress(50);
        mEditTextExperience = (EditText) findViewById(R.id.experience_edit_text);
        // stage is 25 at this point, so the edit text starts at 25 with the cursor at the end.
        mEditTextExperience.setText(String.valueOf(stage));
        mEditTextExperience.setSelection(mEditTextExperience.length());
        mEditTextExperience.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Acts only when focus leaves a non-empty field; b is true while gaining focus.
                if ((mEditTextExperience.getText().length() == 0) || (b))
                    return;
                else {
                    if (Integer.parseInt(mEditTextExperience.getText().toString()) > 50) {
                        mEditTextExperience.setText("50");
                    }
                    Log.d("DDD", mEditTextExperience.getText().toString());
                    // seek bar progress is twice the number of years
                    mSeekBar.setProgress(Integer.parseInt(mEditTextExperience.getText().toString()) * 2);
                    // This overwrites the label that onProgressChanged has just written, so the
                    // label ends up showing the bare number without the year word.
                    mSeekBarValue.setText(mEditTextExperience.getText().toString());
                }
            }
        });
        mEditTextExperience.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is left as is, so the field can be cleared while typing.
                if (editable.toString().equals("")) {
                    return;
                }
                try {
                    int value = Integer.parseInt(editable.toString());
                    // The 0..50 year range maps to progress value*2; for example 18 gives progress
                    // 36, and onProgressChanged then sets stage to 18.
                    if (value >= 0 && value <= 50) {
                        mSeekBar.setProgress(value * 2);
                    } else if (value > 0) {
                        mEditTextExperience.setText("50");
                        mEditTextExperience.setSelection(mEditTextExperience.length());
                        mSeekBar.setProgress(100);
                    } else {
                        mEditTextExperience.setText("0");
                        mSeekBar.setProgress(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mEditTextExperience.setText("");
                    mSeekBar.setProgress(0);
                }
            }
        });
        addPhotoButton = (ImageView) findViewById(R.id.add_photo_button);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPhotoView.performClick();
            }
        });

        if (getIntent().getBooleanExtra("IS_ANONIM",false)) {
            findViewById(R.id.further_button).performClick();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The photo branch needs both RESULT_OK and a returned Uri; the Uri is kept even if
        // decoding later fails, and goToNextScreen saves the avatar from it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PHOTO && intent != null && intent.getData() != null) {

            avatarUri = intent.getData();
            Bitmap mCurrentPhoto = null;
            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(
                        avatarUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            mCurrentPhoto = BitmapFactory.decodeStream(stream);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mCurrentPhoto != null) {
                mPhotoView.setProfileBmp(mCurrentPhoto);
                // Once a photo is shown, the photo view no longer reacts as clickable.
                mPhotoView.setClickable(false);
            }

        } else if (requestCode == REQUEST_CODE_SET_CITY && resultCode == RESULT_OK) {
            // A null city leaves placeId and the shown name unchanged.
            DNCity city = CityListActivity.getResult(intent);
            if (city != null) {
                placeId = city.getId();
                placeTextView.setText(city.getName());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The photo view starts the picker through Utils.pickPhoto; the further button moves on to
        // the next screen.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.further_button:
                goToNextScreen();
                break;
            case R.id.set_photo_view:
                Utils.pickPhoto(this);
        }
    }

    /**
     * who_makes_service is 1 for self-service (Constants.SELF, as ProfileActivity reads it) and 0
     * for the other switch side. experience is sent as a String.
     */
    private void goToNextScreen() {
        intentForAboutAutoActivity.putExtra("city_id", placeId);
        // The text view's CharSequence is sent, so this holds whatever the view shows even if no
        // city was picked.
        intentForAboutAutoActivity.putExtra("city_name", placeTextView.getText());
        if (isSelfService)
            intentForAboutAutoActivity.putExtra("who_makes_service", 1);
        else
            intentForAboutAutoActivity.putExtra("who_makes_service", 0);
        intentForAboutAutoActivity.putExtra("experience", String.valueOf(stage));
        // With an avatar, navigation waits for the background save; otherwise the next screen
        // opens at once.
        if (avatarUri != null)
            saveAvatarInBackgroundAndMoveToNextScreen();
        else
            startActivity(intentForAboutAutoActivity);
    }

    /**
     * Runs Utils.saveAvatar off the UI thread and starts AboutAutoActivity from that same thread
     * only after the save call returns.
     */
    private void saveAvatarInBackgroundAndMoveToNextScreen() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.saveAvatar(avatarUri, AboutYourselfActivity.this);
                startActivity(intentForAboutAutoActivity);
            }
        });
        th.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division turns progress into years, for example 37 gives 18; Utils supplies the
        // year word for that count.
        mSeekBarValue.setText(Integer.toString(progress / 2) + " " + Utils.getNameOfYearForDriverStageByYears(getApplicationContext(), progress / 2));

        if (isTrackingSeekBar) {
            mEditTextExperience.setText(Integer.toString(progress / 2));
            mEditTextExperience.setSelection(mEditTextExperience.length());
        }
        // stage follows every change, whether it comes from a drag, the edit text or the
        // setProgress in onCreate.
        stage = progress / 2;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingSeekBar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTrackingSeekBar = false;
    }
}
