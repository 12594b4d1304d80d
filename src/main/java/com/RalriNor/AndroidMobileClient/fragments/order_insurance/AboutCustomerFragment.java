/*
 * Fills in the customer part of an insurance order. The user picks a city through
 * CityListActivity, a person type with two radio buttons, policy kinds with two checkboxes stored
 * as a bitmask, driver stage and age from list dialogs, and a phone number. All values live in the
 * DNInsurance model held by OrderInsuranceActivity. onResume copies them back into the widgets,
 * and the change listeners write edits straight into the model. The fragment registers itself as
 * the next-step check on resume and removes itself on stop. Its check marks every invalid field
 * and saves the phone number only when all checks pass.
 */
package com.RalriNor.AndroidMobileClient.fragments.order_insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.OrderInsuranceActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.CityListActivity;
import com.RalriNor.AndroidMobileClient.models.common.DNCity;
import com.RalriNor.AndroidMobileClient.models.insurance.DNInsurance;
import com.RalriNor.AndroidMobileClient.models.insurance.DNInsuranceTypeModel;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;

import java.util.ArrayList;

public class AboutCustomerFragment extends Fragment implements  CompoundButton.OnCheckedChangeListener, View.OnClickListener, IsCanGoToTheNextStep {

    private MaterialEditText mStageView, mAgeView, mPhoneEditText;
    private RadioButton mPhysFaceRadioButton;
    private RadioButton mLegalFaceRadioButton;
    private CheckBox mOSAGOCheckBox, mKASKOCheckBox;
    /**
     * Bit flags combined in the policy type: 1 is KASKO, 2 is OSAGO, 3 is both, and 0 is none,
     * which fails validation.
     */
    final int POLICY_KASKO_TYPE = 0x01;
    final int POLICY_OSAGO_TYPE = 0x02;
    /**
     * Holds the driver stage and age fields and is hidden when the person type is 1.
     */
    private LinearLayout mPersonIndiBlock;
    private TextView placeTextView;
    
    private CityListActivity cityListActivity;
    private OrderInsuranceActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_customer, container, false);
        cityListActivity = new CityListActivity();
        placeTextView = (TextView) view.findViewById(R.id.location_text_view);

        placeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launcher = CityListActivity.getLauncher(getContext());
                // The chosen city comes back in onActivityResult under REQUEST_CODE_CITY.
                startActivityForResult(launcher, REQUEST_CODE_CITY);
            }

        });

        mPhysFaceRadioButton = (RadioButton)view.findViewById(R.id.radio_btn_one);
        mLegalFaceRadioButton = (RadioButton)view.findViewById(R.id.radio_btn_two);

        // Both radio buttons and both checkboxes share onCheckedChanged, which dispatches on the
        // view id.
        mPhysFaceRadioButton.setOnCheckedChangeListener(this);
        mLegalFaceRadioButton.setOnCheckedChangeListener(this);

        mOSAGOCheckBox = (CheckBox)view.findViewById(R.id.osago_type);
        mKASKOCheckBox = (CheckBox)view.findViewById(R.id.kasko_type);
        mOSAGOCheckBox.setOnCheckedChangeListener(this);
        mKASKOCheckBox.setOnCheckedChangeListener(this);

        mPersonIndiBlock = (LinearLayout)view.findViewById(R.id.person_indi_block);
        mStageView = (MaterialEditText) view.findViewById(R.id.stage_block);
        mAgeView = (MaterialEditText) view.findViewById(R.id.age_block);
        mStageView.setOnClickListener(this);
        mAgeView.setOnClickListener(this);
        mPhoneEditText = (MaterialEditText) view.findViewById(R.id.phone_edit_text);
        // Cached for the listeners and dialogs, which all read and write the activity's insurance
        // model.
        parentActivity = (OrderInsuranceActivity)getActivity();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().sendScreenTracking(AboutCustomerFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole refresh runs in one try block; on an exception it is printed and the remaining
        // fields are left as they are.
        try {
            ((OrderInsuranceActivity) getActivity()).setIsCanGoToTheNextStep(this);
            DNInsurance dnInsurance = parentActivity.getDNInsuranceModel();
            placeTextView.setText(dnInsurance.getCityName());
            // Type 2 checks the first radio button and type 1 the second; 0 leaves both unchecked.
            // setChecked fires onCheckedChanged, which writes the same type back to the model.
            if (dnInsurance.getInsurancePersonType() == 2) {
                mPhysFaceRadioButton.setChecked(true);
            } else if (dnInsurance.getInsurancePersonType() == 1) {
                mLegalFaceRadioButton.setChecked(true);
            }

            // Boxes are only ever checked here. Checking fires setPolicyType with true, and OR-ing
            // in a bit that is already set leaves the model unchanged.
            if ((dnInsurance.getInsurancePolicyType() & POLICY_OSAGO_TYPE) == POLICY_OSAGO_TYPE) {
                mOSAGOCheckBox.setChecked(true);
            }
            if ((dnInsurance.getInsurancePolicyType() & POLICY_KASKO_TYPE) == POLICY_KASKO_TYPE) {
                mKASKOCheckBox.setChecked(true);
            }
            mStageView.setText(parentActivity.getDriverStageById(dnInsurance.getDriverStageType()));
            mAgeView.setText(parentActivity.getDriverAgeById(dnInsurance.getDriverAgeType()));

            // Fills the phone from the model only when the field is empty, so text the user typed
            // survives a resume.
            if (mPhoneEditText.getText().length() == 0) {
                mPhoneEditText.setText(dnInsurance.getPhoneNumber());
            }
            
            // Needed even after the radio update, because setChecked fires the listener only when
            // the state actually changes.
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((OrderInsuranceActivity) getActivity()).deleteIsCanGoToTheNextStep();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.kasko_type:
                setPolicyType(isChecked,POLICY_KASKO_TYPE);
                break;
            case R.id.osago_type:
                setPolicyType(isChecked,POLICY_OSAGO_TYPE);
                break;
            // Only the button being checked acts; the one being unchecked gets false and is
            // ignored.
            case R.id.radio_btn_one:
                if (isChecked) {
                    parentActivity.getDNInsuranceModel().setInsurancePersonType(2);
                    updateView();
                }
                break;
            case R.id.radio_btn_two:
                if (isChecked) {
                    parentActivity.getDNInsuranceModel().setInsurancePersonType(1);
                    updateView();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stage_block:
                driverStageTypes();
                break;
            case R.id.age_block:
                driverAgeTypes();
                break;
        }
    }

    @Override
    public boolean isCanGoToTheNextStep() {
        DNInsurance dnInsurance = parentActivity.getDNInsuranceModel();
        // Every rule is checked without stopping early, so each invalid field gets its error mark
        // at once.
        boolean res = true;
        if (dnInsurance.getInsurancePolicyType() == 0) res = false;

        if (mPhoneEditText.getText().length() == 0) {
            res = false;
            mPhoneEditText.setError("");
        }

        if (dnInsurance.getCityName() == null || dnInsurance.getCityName().length() == 0) {
            res = false;
            placeTextView.setError("");
        }

        // Driver age and stage are required only for person type 2, the case where their block is
        // visible.
        if (dnInsurance.getInsurancePersonType() == 2)  {
            if (dnInsurance.getDriverAgeType() == 0) {
                res = false;
                mAgeView.setError("");
            }
            if (dnInsurance.getDriverStageType() == 0) {
                res = false;
                mStageView.setError("");
            }
        }
        // Fails when no person type has been chosen yet.
        if (dnInsurance.getInsurancePersonType() == 0) res = false;
        if (!res) {
            Toast.makeText(parentActivity, R.string.check_is_correct_input_data, Toast.LENGTH_SHORT).show();
        } else {
            // The typed phone is copied into the model only when every check passed.
            dnInsurance.setPhoneNumber(mPhoneEditText.getText().toString());
        }
        return res;
    }

    private void updateView() {
        DNInsurance insurance = parentActivity.getDNInsuranceModel();
        // Type 1 hides the driver block; type 0 or 2 shows it.
        if (insurance.getInsurancePersonType() == 1) {
            mPersonIndiBlock.setVisibility(View.GONE);
        } else {
            mPersonIndiBlock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or a cancelled city pick, are ignored.
        if (requestCode != REQUEST_CODE_CITY || resultCode != Activity.RESULT_OK) {
            return;
        }
        DNCity city = CityListActivity.getResult(data);
        if (city != null) {
            parentActivity.getDNInsuranceModel().setCityName(city.getName());
            placeTextView.setText(city.getName());
        }
    }

    /**
     * Checking a box ORs its bit in and unchecking XORs it out. For example, with 3 (both) and
     * KASKO unchecked, 3 ^ 1 = 2, which leaves OSAGO only.
     */
    private void setPolicyType(boolean isChecked, int TYPE) {
        DNInsurance insurance = parentActivity.getDNInsuranceModel();
        int policyType = insurance.getInsurancePolicyType();
        if (isChecked) {
            policyType |= (TYPE);
        } else {
            policyType ^= (TYPE);
        }
        parentActivity.getDNInsuranceModel().setInsurancePolicyType(policyType);
    }

    private void driverStageTypes() {
        final ArrayList<DNInsuranceTypeModel> stages = parentActivity.getDriverStageTypes();
        ArrayList<String> values = new ArrayList<>();
        for (DNInsuranceTypeModel s : stages) {
            values.add(s.getName());
        }
        new ListDialog(getActivity(), values, R.string.no_driver_stage, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                DNInsurance insurance = parentActivity.getDNInsuranceModel();
                // Stores the chosen stage's id, not its position, and shows its name.
                insurance.setDriverStageType(stages.get(position).getId());
                mStageView.setText(stages.get(position).getName());
            }
        }).show();
    }
    /**
     * Matched in onActivityResult to recognise the city picker's result.
     */
    private static final int REQUEST_CODE_CITY = 1212;
    private void driverAgeTypes() {
        final ArrayList<DNInsuranceTypeModel> ages = parentActivity.getDriverAgesType();
        ArrayList<String> values = new ArrayList<>();
        for(DNInsuranceTypeModel a : ages) {
            values.add(a.getName());
        }
        new ListDialog(getActivity(), values, R.string.no_driver_age, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                DNInsurance insurance = parentActivity.getDNInsuranceModel();
                // Stores the chosen age type's id, not its position, and shows its name.
                insurance.setDriverAgeType(ages.get(position).getId());
                mAgeView.setText(ages.get(position).getName());
            }
        }).show();
    }
}
