/*
 * Runs a three-step order wizard for repair parts for one car: a parts list, the car details, then
 * a confirmation that submits the order. onCreate takes the car id from the intent and calls
 * updateInitOrder, which loads the order sections from the server, or from a copy cached in
 * preferences, and only then shows the first screen. The fragments share one DNPartsOrderEntity
 * and the section list through public getters. They register OnOrderEntityUpdate and
 * IsPartsFillCorrect callbacks, which the activity calls after each data load and before it moves
 * forward. The Next button checks the current step; on the car step it writes the entity's car
 * fields back to the local car record, and on the last step it sends the order.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.order_parts.AboutCarFragment;
import com.RalriNor.AndroidMobileClient.fragments.order_parts.AcceptOrderPartsFragment;
import com.RalriNor.AndroidMobileClient.fragments.order_parts.PartsListFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNOrderSectionItem;
import com.RalriNor.AndroidMobileClient.models.common.DNPartsOrderEntity;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRepairPartsActivity extends ToolbarBaseActivity implements View.OnClickListener {

    /**
     * Set by a fragment so it can refresh its fields whenever the activity loads init or car data
     * into orderEntity.
     */
    public interface OnOrderEntityUpdate {
        void onOrderEntityUpdate(DNPartsOrderEntity orderEntity);
    }

    /**
     * Set by a fragment so nextScreen can ask it to check its input; the parts and car-details
     * steps call it before moving on.
     */
    public interface IsPartsFillCorrect {
        boolean isPartsFillCorrect();
    }

    /**
     * Holds at most one listener; each setter call replaces the previous one.
     */
    private OnOrderEntityUpdate onOrderEntityUpdate;
    private IsPartsFillCorrect isPartsFillCorrect;

    /**
     * Step numbers held in currentScreen; nextScreen and previousScreen move through them by
     * adding or subtracting one.
     */
    private final int PARTS_SCREEN = 1;
    private final int ABOUT_CAR_SCREEN = 2;
    private final int ACCEPT_ORDER_SCREEN = 3;
    private final int ADD_NEW_PART_SCREEN = 4;

    // Blocks repeated order submissions while a request is running
    private boolean antiDuplicateReqFlag = true;

    private TextView mBackButton;
    private TextView mNextStepButton;
    private View mButtonBlock;

    private Bundle arguments;
    private Fragment mCurrFragment;

    /**
     * Filled by updateInitData from the "sections" array; it stays null until the first init load.
     */
    private ArrayList<DNOrderSectionItem> sectionItems;
    private ArrayList<DNCar> DNCars;
    private DNCar mDNCar;
    /**
     * Set to PARTS_SCREEN in onCreate, but nothing is displayed until an init callback calls
     * updateContent.
     */
    private int currentScreen;
    /**
     * The single order object that all steps edit; it is created lazily by updateInitOrder or
     * updateCarOrder and serialised with toJSON when the order is sent.
     */
    private DNPartsOrderEntity orderEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to its current orientation, so the wizard state held in fields is not
        // rebuilt on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        setContentView(R.layout.activity_order_repair_parts);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.new_order_for_parts));
        mButtonBlock = findViewById(R.id.buttons_block);

        // Loads the user's cars for the fragments to read through getDNCars.
        DNProfileUser profileUser = mDatabaseManager.getCurrentProfileUserInfoOnly();
        DNCars = mDatabaseManager.getAllCarsByUserIdInfoOnly(profileUser.getUserId());

        Intent intent = getIntent();
        // If the extra is missing, car_id falls back to 0, and that id is passed to the database
        // lookup as is.
        int car_id = intent.getIntExtra("car_id", 0);
        updateInitOrder(car_id);

        mBackButton = (TextView) findViewById(R.id.back_btn_order_parts);
        mNextStepButton = (TextView) findViewById(R.id.next_btn_order_parts);
        mBackButton.setOnClickListener(this);
        mNextStepButton.setOnClickListener(this);

        currentScreen = 1;
    }

    public void setOnOrderEntityUpdate(OnOrderEntityUpdate onOrderEntityUpdate) {
        this.onOrderEntityUpdate = onOrderEntityUpdate;
    }

    public void setIsPartsFillCorrect(IsPartsFillCorrect isPartsFillCorrect) {
        this.isPartsFillCorrect = isPartsFillCorrect;
    }

    /**
     * Switches the order to another car: it sets carId, then fetches that car's catalog
     * modification and fills the technical fields through updateCarData. A wait dialog stays up
     * until the callback runs.
     */
    public void updateCarOrder(int car_id) {
        mDNCar = mDatabaseManager.getOnlyCarByCarId(car_id);

        if (orderEntity == null) {
            orderEntity = new DNPartsOrderEntity();
        }
        orderEntity.setCarId(car_id);

        startWaitDialog(OrderRepairPartsActivity.this);
        // The request is keyed by the catalog car id, not the local car id used by partsOrderInit.
        mNetworkManager.getCarModification(mDNCar.getCatalogCarId(), new NetworkHandler() {
            @Override
            public void onSuccess(int state, JSONObject response) {
                updateCarData(response);
                stopWaitDialog();
                if (onOrderEntityUpdate != null) {
                    try {
                        onOrderEntityUpdate.onOrderEntityUpdate(orderEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                stopWaitDialog();
                Toast.makeText(OrderRepairPartsActivity.this, getString(R.string.alert_server_unknown_error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Loads the order sections for the car, caches the raw response per car, and shows the current
     * screen. On a network error it falls back to the cached copy.
     */
    public void updateInitOrder(final int car_id) {
        mDNCar = mDatabaseManager.getOnlyCarByCarId(car_id);

        if (orderEntity == null) {
            orderEntity = new DNPartsOrderEntity();
        }

        orderEntity.setCarId(car_id);

        startWaitDialog(OrderRepairPartsActivity.this);

        mNetworkManager.partsOrderInit(mDNCar.getCarId(), new NetworkHandler() {
            @Override
            public void onSuccess(int state, JSONObject response) {
                try {
                    updateInitData(response);
                    // Caches the response under a per-car key; for example, car_id 42 gives
                    // "ORDER_PART_INIT42", which the error branch reads back.
                    Preferences.getInstance(getApplicationContext()).set("ORDER_PART_INIT" + String.valueOf(car_id), response.toString());
                    updateContent();
                    stopWaitDialog();
                    if (onOrderEntityUpdate != null) {
                        try {
                            onOrderEntityUpdate.onOrderEntityUpdate(orderEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                stopWaitDialog();
                // Without a cached response, or with one that does not parse, the activity shows
                // an error and closes, because the wizard has no sections to work with.
                String savedInitJSON = Preferences.getInstance(OrderRepairPartsActivity.this).getString("ORDER_PART_INIT" + String.valueOf(mDNCar.getCarId()), "");
                if (savedInitJSON.isEmpty()) {
                    Toast.makeText(OrderRepairPartsActivity.this, getString(R.string.alert_server_unknown_error), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    try {
                        updateInitData(new JSONObject(savedInitJSON));
                        updateContent();
                    } catch (JSONException e) {
                        Toast.makeText(OrderRepairPartsActivity.this, getString(R.string.alert_server_unknown_error), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });
    }

    public ArrayList<DNCar> getDNCars() {
        return DNCars;
    }

    public DNCar getCar() {
        return mDNCar;
    }

    public String getCurrencyName() {
        return mDNCar.getCurrencyName();
    }

    public void showNavigationButtons() {
        mButtonBlock.setVisibility(View.VISIBLE);
    }

    public void hideNavigationButtons() {
        mButtonBlock.setVisibility(View.GONE);
    }

    /**
     * Resets the wizard to the parts list and redraws the buttons and fragment.
     */
    public void showStartScreen() {
        currentScreen = 1;
        updateContent();
    }

    /**
     * Clears and refills the section list in place, so fragments that hold the same list reference
     * see the new items. If "sections" is missing, getJSONArray throws and the list is left empty.
     */
    private void updateInitData(JSONObject response) {
        if (sectionItems == null) {
            sectionItems = new ArrayList<>();
        }
        getSectionItems().clear();
        try {
            JSONArray array = response.getJSONArray("sections");
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        getSectionItems().add(new DNOrderSectionItem(array.optJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is told here and again by the calling network callback, so it can receive
        // two updates for one load.
        if (onOrderEntityUpdate != null) {
            try {
                onOrderEntityUpdate.onOrderEntityUpdate(orderEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies the car's technical fields from the modification response into the order. getInt
     * throws when a key is missing, so fields before the missing key are set, the rest keep their
     * old values, and vinCode is reset to empty only when all five keys are present.
     */
    private void updateCarData(JSONObject response) {
        try {
            orderEntity.setFuelTypeId(response.getInt("fuel_type"));
            orderEntity.setEngineVolume(response.getInt("engine_volume"));
            orderEntity.setTransmissionTypeId(response.getInt("transmission_type"));
            orderEntity.setBodyTypeId(response.getInt("body_type"));
            orderEntity.setAxleTypeId(response.getInt("axle_type"));
            orderEntity.setVinCode("");
        } catch (JSONException e) {
        }

        if (onOrderEntityUpdate != null) {
            try {
                onOrderEntityUpdate.onOrderEntityUpdate(orderEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buttons are updated before the fragment is swapped, so both always match currentScreen.
     */
    private void updateContent() {
        updateNavigationButtons();
        setCurrScreen();
    }

    /**
     * The parts list hides Back, ADD_NEW_PART_SCREEN hides Next, and the confirmation step
     * relabels Next with the order text.
     */
    private void updateNavigationButtons() {
        if (currentScreen == PARTS_SCREEN) {
            mBackButton.setVisibility(View.INVISIBLE);
        } else {
            mBackButton.setVisibility(View.VISIBLE);
        }
        if (currentScreen == ADD_NEW_PART_SCREEN) {
            mNextStepButton.setVisibility(View.INVISIBLE);
        } else {
            mNextStepButton.setVisibility(View.VISIBLE);
        }
        if (currentScreen == ACCEPT_ORDER_SCREEN) {
            mNextStepButton.setText(getString(R.string.order_link));
        } else {
            mNextStepButton.setText(getString(R.string.next_link));
        }
    }

    /**
     * Writes the VIN, transmission, fuel, body and engine-volume values from the order into the
     * stored car record. Axle type is not copied.
     */
    private void updateCar() {
        DNCar car = mDatabaseManager.getOnlyCarByCarId(orderEntity.getCarId());
        car.setVINCode(orderEntity.getVinCode());
        car.setTransmissionId(orderEntity.getTransmissionTypeId());
        car.setFuelTypeId(orderEntity.getFuelTypeId());
        car.setBodyTypeId(orderEntity.getBodyTypeId());
        car.setCarVolumeEngine(orderEntity.getEngineVolume());
        car.setMethod(2);
        // updatedAt is the current timestamp plus the stored "shift" property; for example, 1000
        // plus a shift of 30 gives 1030. If the property is absent or not numeric, the exception
        // is caught and the shift stays 0.
        int shiftTime = 0;
        try {
             shiftTime = Integer.valueOf(DatabaseManager.getInstance(this).getProperty("shift"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        car.setUpdatedAt(Utils.getCurrentTimeStamp() + shiftTime);
        mDatabaseManager.updateCar(car);
    }

    /**
     * Clears antiDuplicateReqFlag before anything else, so further Next taps skip sendOrder until
     * the request fails or the device turns out to be offline.
     */
    private void sendOrder() {
        antiDuplicateReqFlag = false;
        startWaitDialog(this);
        if (Utils.isOnline(getApplicationContext())) {
            // Posts the whole order as JSON for the car. On success it stores the returned
            // notification and closes the activity.
            NetworkManager.getInstance().partsOrderOrdering(orderEntity.getCarId(), orderEntity.toJSON(),
                    new NetworkHandler() {
                        @Override
                        public void onSuccess(int state, JSONObject response) {
                            try {
                                DNNotification notification = new DNNotification(response.getJSONObject("notification"));
                                DatabaseManager.getInstance(Constants.DNApplicationContext).addNotification(notification);
                                AnalyticsManager.getInstance().endLongAction("ORDERING_REPAIR_PARTS");
                            } catch (JSONException e) {
                            }
                            // The toast uses the application context because finish() runs right
                            // after it.
                            Toast.makeText(Constants.DNApplicationContext, R.string.alert_adding_order_complete, Toast.LENGTH_SHORT).show();
                            stopWaitDialog();
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            stopWaitDialog();
                            Toast.makeText(OrderRepairPartsActivity.this, getString(R.string.alert_server_unknown_error), Toast.LENGTH_SHORT).show();
                            // Only the failure paths set the flag back to true. After success the
                            // activity finishes, so the flag stays false.
                            antiDuplicateReqFlag = true;
                        }
                    });
        } else {
            stopWaitDialog();
            Toast.makeText(this, getString(R.string.alert_no_internet_connection), Toast.LENGTH_SHORT).show();
            antiDuplicateReqFlag = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key/value pair into the saved-state bundle before the superclass saves its
        // own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the soft keyboard for the focused view, if there is one, so it does not stay open over
     * the next fragment. Any failure is ignored.
     */
    private void closeKeyBoard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new fragment for the current step and replaces the container's content with it.
     * Values outside 1 to 3 match no case, so mCurrFragment keeps the fragment from before.
     */
    private void setCurrScreen() {
        closeKeyBoard();
        switch (currentScreen) {
            case PARTS_SCREEN:
                getSupportActionBar().show();
                showNavigationButtons();
                mCurrFragment = new PartsListFragment();
                break;

            case ABOUT_CAR_SCREEN:
                getSupportActionBar().show();
                showNavigationButtons();
                mCurrFragment = new AboutCarFragment();
                break;

            case ACCEPT_ORDER_SCREEN:
                getSupportActionBar().show();
                showNavigationButtons();
                mCurrFragment = new AcceptOrderPartsFragment();
                break;
        }

        if (mCurrFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The fragment's simple class name is its tag. commitAllowingStateLoss does not
                // throw when state has already been saved, for example when a network callback
                // arrives after onSaveInstanceState.
                transaction.replace(R.id.fragments_container, mCurrFragment, mCurrFragment.getClass().getSimpleName())
                        .show(mCurrFragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e("Dashboard", "Error in creating fragment");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn_order_parts:
                previousScreen();
                break;
            case R.id.next_btn_order_parts:
                nextScreen();
                break;
        }
    }

    /**
     * Checks the current step, then moves forward one step, or on the confirmation step submits
     * the order instead of moving.
     */
    private void nextScreen() {
        if (currentScreen == PARTS_SCREEN) {
            // The parts step needs at least one item, a positive check from the registered
            // fragment, and a network connection.
            if (orderEntity.getPartsItems().isEmpty()) {
                Toast.makeText(OrderRepairPartsActivity.this, R.string.alert_need_adding_one_detail, Toast.LENGTH_SHORT).show();
                return;
            } else if (!isPartsFillCorrect.isPartsFillCorrect()) {
                Toast.makeText(OrderRepairPartsActivity.this, R.string.incorrect_data, Toast.LENGTH_SHORT).show();
                return;
            } else if (!Utils.isOnline(this)) {
                Toast.makeText(this, R.string.offline, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // On the car step a failed fragment check returns without a toast, so the fragment is
        // responsible for showing its own error.
        if (currentScreen == ABOUT_CAR_SCREEN) {
            if (!isPartsFillCorrect.isPartsFillCorrect()) {
                return;
            }
            if (!Utils.isOnline(this)) {
                Toast.makeText(this, R.string.offline, Toast.LENGTH_LONG).show();
                return;
            }
            // The local car record is updated before the step changes, even though the order has
            // not been sent yet.
            updateCar();
        }
        if (currentScreen == ACCEPT_ORDER_SCREEN) {
            // The confirmation step submits only when its checkbox is ticked; otherwise it shows
            // the fragment's error and a fixed toast message.
            if (((AcceptOrderPartsFragment) mCurrFragment).getmCheckBox().isChecked()) {
                if (antiDuplicateReqFlag) {
                    sendOrder();
                }
            } else {
                ((AcceptOrderPartsFragment) mCurrFragment).showError();
                Toast.makeText(OrderRepairPartsActivity.this, "Ошибка заполнения формы", Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        } else if (orderEntity.getPartsItems().size() > 0) {
            currentScreen++;
            updateContent();
        } else {
            Toast.makeText(OrderRepairPartsActivity.this, R.string.alert_part_order_add_new_detail_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * No lower bound is checked here; Back is hidden on the parts list, which keeps currentScreen
     * at 1 or above.
     */
    private void previousScreen() {
        currentScreen--;
        updateContent();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow closes the wizard instead of stepping back a screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Returns null until the first init response has been applied.
     */
    public ArrayList<DNOrderSectionItem> getSectionItems() {
        return sectionItems;
    }

    /**
     * Shared mutable order; fragments change it directly, and the activity reads the same instance
     * when it sends the order.
     */
    public DNPartsOrderEntity getOrderEntity() {
        return orderEntity;
    }
}
