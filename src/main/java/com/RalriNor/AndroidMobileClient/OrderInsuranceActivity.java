/*
 * Runs a three-step insurance order wizard for one car: customer details, car details, then
 * confirmation, each step shown as a new fragment in one container. onCreate loads the car and
 * current profile from the local database, then fetches driver-experience, driver-age and
 * engine-volume lookup lists from the server before showing the first step; a failed fetch closes
 * the screen. Steps one and two advance only when the callback supplied through
 * setIsCanGoToTheNextStep approves. The shared DNInsurance model, car, user and lookup lists are
 * exposed through public getters, and the final step sends the model as JSON and stores the
 * returned notification.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Context;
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
import com.RalriNor.AndroidMobileClient.fragments.order_insurance.AboutCarInsuranceFragment;
import com.RalriNor.AndroidMobileClient.fragments.order_insurance.AboutCustomerFragment;
import com.RalriNor.AndroidMobileClient.fragments.order_insurance.IsCanGoToTheNextStep;
import com.RalriNor.AndroidMobileClient.fragments.order_parts.AcceptOrderPartsFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.insurance.DNInsurance;
import com.RalriNor.AndroidMobileClient.models.insurance.DNInsuranceTypeModel;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInsuranceActivity extends ToolbarBaseActivity implements View.OnClickListener {

    /**
     * Filled only in the insuranceInit success callback, so each list is null before it arrives or
     * when its key is missing from the response.
     */
    private ArrayList<DNInsuranceTypeModel> driverStageTypes;
    private ArrayList<DNInsuranceTypeModel> driverAgesType;
    private ArrayList<DNInsuranceTypeModel> engineVolTypes;
    /**
     * Keys of the three arrays read from the init response.
     */
    private final String INSURANCE_DRIVER_STAGE_TYPE_KEY = "driver_stage_types";
    private final String INSURANCE_DRIVER_AGE_TYPE__KEY = "driver_age_types";
    private final String INSURANCE_ENGINE_VOL_TYPE_KEY = "engine_volume_types";


    public DNProfileUser getUser_2() {
        return mProfileUser;
    }

    private DNProfileUser mProfileUser;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the wizard at once, with no confirmation and no order sent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Single model shared by all steps and serialized by sendOrder; created fresh in onCreate.
     */
    private DNInsurance DNInsuranceModel;


    /**
     * Validation hook for the current step; while it is null, Next does nothing on steps one and
     * two.
     */
    private IsCanGoToTheNextStep mIsCanDoNextStep;


    /**
     * Holds 1 to 3; nextScreen increments it, previousScreen decrements it, and updateContent
     * rebuilds the UI for the new value.
     */
    private int currentScreen;
    private final int ABOUT_CUSTOMER_SCREEN = 1;
    private final int ABOUT_CAR_SCREEN = 2;
    private final int CONFIRM_ORDER_SCREEN = 3;
    private View mButtonBlock;
    private Fragment mCurrFragment;
    private DNCar mDNCar;
    private TextView mBackButton;
    private TextView mNextStepButton;

    /**
     * True while an order may be sent; sendOrder clears it before the request and restores it on
     * error or when offline, so repeated taps during a pending request send only once.
     */
    private boolean antiDuplicateReqFlag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_order_insurance);
        initToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.new_order_for_insurance));

        mButtonBlock = findViewById(R.id.buttons_block);

        // A missing extra yields 0, and a car id with no stored car aborts creation with an
        // exception.
        int carId = getIntent().getIntExtra("car_id", 0);
        mDNCar = mDatabaseManager.getOnlyCarByCarId(carId);
        if (mDNCar == null)
            throw new RuntimeException("You must get me CarId!");

        mProfileUser = mDatabaseManager.getCurrentProfileUserInfoOnly();

        mBackButton = (TextView) findViewById(R.id.back_btn_order_parts);
        mNextStepButton = (TextView) findViewById(R.id.next_btn_order_parts);

        mBackButton.setOnClickListener(this);
        mNextStepButton.setOnClickListener(this);



        // No fragment is shown yet: updateContent runs only after the lookup lists load, so steps
        // never see unloaded lists from this path.
        currentScreen = ABOUT_CUSTOMER_SCREEN;
        DNInsuranceModel = new DNInsurance();
        DNInsuranceModel.setInsurancePersonType(2);
        startWaitDialog(getString(R.string.initialization));
        NetworkManager.getInstance().insuranceInit(new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                driverStageTypes = initTypesFromJson(response, INSURANCE_DRIVER_STAGE_TYPE_KEY);
                driverAgesType = initTypesFromJson(response, INSURANCE_DRIVER_AGE_TYPE__KEY);
                engineVolTypes = initTypesFromJson(response, INSURANCE_ENGINE_VOL_TYPE_KEY);
                stopWaitDialog();
                updateContent();
            }

            @Override
            public void onError(int statusCode, String errorText) {
                stopWaitDialog();
                // Uses the application context because the activity finishes immediately
                // afterwards.
                showShortToast(Constants.DNApplicationContext, errorText);
                finish();
            }
        });
    }

    public void setIsCanGoToTheNextStep(IsCanGoToTheNextStep isCanDoNextStep) {
        mIsCanDoNextStep = isCanDoNextStep;
    }

    public void deleteIsCanGoToTheNextStep(){
        mIsCanDoNextStep = null;
    }


    /**
     * Returns to step one and builds a new customer fragment rather than reusing an earlier
     * instance.
     */
    public void showStartScreen(){
        currentScreen = ABOUT_CUSTOMER_SCREEN;
        updateContent();
    }

    /**
     * Linear search by id; returns an empty string when nothing matches, and the catch also covers
     * a list that is still null.
     */
    public String getDriverAgeById(int id){
        try {
            for(DNInsuranceTypeModel insuranceModel : driverAgesType){
                if(insuranceModel.getId() == id)
                    return insuranceModel.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getDriverStageById(int id){
        try {
            for(DNInsuranceTypeModel insuranceModel : driverStageTypes)
                if(insuranceModel.getId() == id)
                    return insuranceModel.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the two lookups above, no exception is caught here, so engineVolTypes must already be
     * loaded.
     */
    public String getEngineVolById(int id){
        for(DNInsuranceTypeModel insuranceModel : engineVolTypes)
            if(insuranceModel.getId() == id)
                return insuranceModel.getName();
        return "";
    }



    /**
     * getJSONArray throws when the key is absent or not an array; that is caught and null is
     * returned, while an empty array gives an empty list.
     */
    private ArrayList<DNInsuranceTypeModel> initTypesFromJson(JSONObject response, String JSON_KEY){
        ArrayList<DNInsuranceTypeModel> data = null;
        try {
            JSONArray jsonObject = response.getJSONArray(JSON_KEY);
            if (jsonObject != null) {
                data = new ArrayList<>();
                for (int i = 0; i < jsonObject.length(); i++) {
                    data.add(new DNInsuranceTypeModel((JSONObject) jsonObject.get(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Buttons are updated before the fragment swap so their label and visibility match the step
     * being shown.
     */
    private void updateContent() {
        updateNavigationButtons();
        setCurrScreen();
    }


    private void updateNavigationButtons() {
        // Hiding Back on step one keeps currentScreen from dropping to 0, a value the step switch
        // does not handle.
        if (currentScreen == ABOUT_CUSTOMER_SCREEN)
            mBackButton.setVisibility(View.INVISIBLE);
        else
            mBackButton.setVisibility(View.VISIBLE);


        // On step three the Next button becomes the order button that triggers sendOrder.
        if (currentScreen != CONFIRM_ORDER_SCREEN)
            mNextStepButton.setText(getString(R.string.next_link));
        else
            mNextStepButton.setText(getString(R.string.order_link));
    }

    public DNCar getCar() {
        return mDNCar;
    }

    public void showNavigationButtons() {
        mButtonBlock.setVisibility(View.VISIBLE);
    }

    public void hideNavigationButtons() {
        mButtonBlock.setVisibility(View.GONE);
    }

    /**
     * Closes the keyboard so it does not stay open over the new step, then creates a brand-new
     * fragment for the step.
     */
    private void setCurrScreen() {
        closeKeyBoard();
        switch (currentScreen) {
            case ABOUT_CUSTOMER_SCREEN:
                showNavigationButtons();
                mCurrFragment = new AboutCustomerFragment();
                break;
            case ABOUT_CAR_SCREEN:
                showNavigationButtons();
                mCurrFragment = new AboutCarInsuranceFragment();
                break;
            // The confirmation step reuses the parts-order accept fragment, told through the
            // screen_name argument that it serves insurance; the button block keeps its current
            // visibility here.
            case CONFIRM_ORDER_SCREEN:
                mCurrFragment = new AcceptOrderPartsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "AcceptOrderInsuranceFragment");
                mCurrFragment.setArguments(bundle);
                break;
        }

        // Null only if no step has ever matched, since a previous fragment otherwise remains
        // assigned.
        if (mCurrFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // commitAllowingStateLoss lets the swap run even after state is saved, for example
                // when the init response arrives while the activity is in the background.
                transaction.replace(R.id.fragments_container, mCurrFragment, mCurrFragment.getClass().getSimpleName())
                        .show(mCurrFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Dashboard", "Error in creating fragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores a placeholder entry before the superclass saves state, so outState is never
        // empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Any failure while hiding the keyboard is ignored, because it only affects appearance.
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
     * On step three the order is sent only when the confirmation box is checked and no request is
     * pending; an unchecked box shows an error instead. Example: valid step one moves
     * currentScreen from 1 to 2 and rebuilds.
     */
    private void nextScreen() {
        if (currentScreen == CONFIRM_ORDER_SCREEN) {
            if (((AcceptOrderPartsFragment) mCurrFragment).getmCheckBox().isChecked()) {
                if(antiDuplicateReqFlag)
                    sendOrder();
            } else {
                ((AcceptOrderPartsFragment) mCurrFragment).showError();
                Toast.makeText(this, R.string.alert_error_filled_form, Toast.LENGTH_SHORT).show();
            }

        } else {
            if ((mIsCanDoNextStep != null) && mIsCanDoNextStep.isCanGoToTheNextStep()) {
                currentScreen++;
                updateContent();
            }
        }
    }

    /**
     * No bound check here; it relies on Back being invisible on step one.
     */
    private void previousScreen() {
        currentScreen--;
        updateContent();
    }

    /**
     * Checks connectivity first, so an offline tap restores the flag without any request.
     */
    private void sendOrder() {
        antiDuplicateReqFlag = false;
        if (Utils.isOnline(this)) {
            startWaitDialog(getString(R.string.sending_order));
            NetworkManager.getInstance().insurancyOrder(DNInsuranceModel.toJson(), new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    stopWaitDialog();
                    try {
                        // A response without a notification object is only logged, yet the success
                        // toast and finish still happen; the analytics action ends only when the
                        // notification parses and is stored.
                        DNNotification notification = new DNNotification(response.getJSONObject("notification"));
                        DatabaseManager.getInstance(Constants.DNApplicationContext).addNotification(notification);
                        AnalyticsManager.getInstance().endLongAction("ORDERING_INSURANCE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(Constants.DNApplicationContext, R.string.adding_order_complete, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(int statusCode, String errorText) {
                    // Re-enables sending so the user can retry after a server error.
                    antiDuplicateReqFlag = true;
                    stopWaitDialog();
                    showShortToast(Constants.DNApplicationContext, errorText);
                }
            });
        } else {
            antiDuplicateReqFlag = true;
            Toast.makeText(this, R.string.alert_no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the same list instance, which is null before the init response arrives.
     */
    public ArrayList<DNInsuranceTypeModel> getDriverStageTypes() {
        return driverStageTypes;
    }

    public ArrayList<DNInsuranceTypeModel> getDriverAgesType() {
        return driverAgesType;
    }

    public ArrayList<DNInsuranceTypeModel> getEngineVolTypes() {
        return engineVolTypes;
    }

    public DNInsurance getDNInsuranceModel() {
        return DNInsuranceModel;
    }
}
