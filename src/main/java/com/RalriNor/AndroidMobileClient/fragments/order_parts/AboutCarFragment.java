/*
 * Shows and edits the car details of a parts order, filling the form from a shared order entity
 * with the selected car as fallback. On creation it takes the current car and the car list from
 * the hosting OrderRepairPartsActivity, registers itself as that activity's order-update and
 * fill-check callback, and passes it the car id. onOrderEntityUpdate stores the entity and fills
 * the form. Tapping a field opens a ListDialog whose choice writes an id into the entity and the
 * label into the field, while VIN and displacement typing writes straight into the entity.
 * isPartsFillCorrect checks that each required value is present in the entity or the car.
 */
package com.RalriNor.AndroidMobileClient.fragments.order_parts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.OrderRepairPartsActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNPartsOrderEntity;
import com.RalriNor.AndroidMobileClient.models.statics.DNBodyType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNTransmission;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutCarFragment extends Fragment implements View.OnClickListener,
        OrderRepairPartsActivity.OnOrderEntityUpdate, OrderRepairPartsActivity.IsPartsFillCorrect {

    private EditText mCurrCarEditText;
    private EditText mVinEditText;
    private EditText mBodyTypeEditText;
    private EditText mFuelTypeEditText;
    private EditText mTransmissionTypeEditText;
    private EditText mDisplacementTypeEditText;
    private EditText mAxelTypeEditText;
    /**
     * Set only through onOrderEntityUpdate and null until then, yet the text watchers and
     * isPartsFillCorrect dereference it.
     */
    private DNPartsOrderEntity orderEntity;
    private ArrayList<DNCar> DNCars;
    private DNCar mDNCar;
    private ArrayList<DNBodyType> DNBodyTypes;
    private ArrayList<DNCarFuelType> fuelTypesArray;
    private ArrayList<DNTransmission> DNTransmissions;
    private DatabaseManager mDatabaseManager;
    /**
     * Axle labels in front, back, all-wheel order; an axle type id is the list index plus one, so
     * 0 means none chosen.
     */
    private ArrayList<String> axleItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_car, container, false);

        initView(view);
        mDatabaseManager = DatabaseManager.getInstance(getActivity());
        // The host must be an OrderRepairPartsActivity with a non-null car, since the car id is
        // read a few lines below.
        mDNCar = ((OrderRepairPartsActivity) getActivity()).getCar();
        DNCars = ((OrderRepairPartsActivity) getActivity()).getDNCars();
        ((OrderRepairPartsActivity) getActivity()).setOnOrderEntityUpdate(this);
        ((OrderRepairPartsActivity) getActivity()).updateCarOrder(mDNCar.getCarId());
        ((OrderRepairPartsActivity) getActivity()).setIsPartsFillCorrect(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().sendScreenTracking(AboutCarFragment.class.getSimpleName());
    }

    private void initView(View view){
        mCurrCarEditText = (EditText) view.findViewById(R.id.curr_car);
        mVinEditText = (EditText) view.findViewById(R.id.vin_code_edit_text);
        mBodyTypeEditText = (EditText) view.findViewById(R.id.body_type_edit_text);
        mFuelTypeEditText = (EditText) view.findViewById(R.id.fuel_type_edit_text);
        mTransmissionTypeEditText = (EditText) view.findViewById(R.id.transmission_block);
        mDisplacementTypeEditText = (EditText) view.findViewById(R.id.displacement_edit_text);
        mAxelTypeEditText = (EditText) view.findViewById(R.id.axel_block);

        axleItems = new ArrayList<>();

        axleItems.add(getString(R.string.axel_front));
        axleItems.add(getString(R.string.axel_back));
        axleItems.add(getString(R.string.axel_awd));

        mCurrCarEditText.setOnClickListener(this);
        mVinEditText.setOnClickListener(this);
        mBodyTypeEditText.setOnClickListener(this);
        mFuelTypeEditText.setOnClickListener(this);
        mTransmissionTypeEditText.setOnClickListener(this);
        mAxelTypeEditText.setOnClickListener(this);

        // Every edit, including clearing the field, is copied into the order entity; an empty VIN
        // then fails isPartsFillCorrect.
        mVinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                orderEntity.setVinCode(s.toString());
            }
        });

        mDisplacementTypeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text keeps the last parsed volume: deleting "1600" one
                // digit at a time stores 160, 16, 1, then leaves 1 when the field becomes empty.
                try {
                    orderEntity.setEngineVolume(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void selectCar(){
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i< DNCars.size(); i++) {
            items.add(DNCars.get(i).getCarName() + " " + DNCars.get(i).getDateOfRelease());
        }

        // Dialog positions match DNCars indexes because the labels were built in the same order;
        // picking a car only reports its id to the activity and does not refill the form here.
        new ListDialog(getActivity(), items, R.string.select_mark, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar = DNCars.get(position);
                ((OrderRepairPartsActivity) getActivity()).updateCarOrder(mDNCar.getCarId());
            }
        }).show();
    }

    /**
     * Each technical field prefers the order entity's value when positive, then the car's value
     * when positive, else a default placeholder string.
     */
    private void fillForm(){
        mCurrCarEditText.setText(mDNCar.getCarName() + " " + mDNCar.getDateOfRelease());
        String vinCode = orderEntity.getVinCode();
        // The car's VIN is copied into the entity when the order has none, so the fill check sees
        // it even if the user never edits the field.
        if (vinCode == null || vinCode.isEmpty()) {
            vinCode = mDNCar.getVINCode();
            orderEntity.setVinCode(vinCode);
        }
        // setText fires the VIN watcher, which writes the same text back into the entity.
        mVinEditText.setText(vinCode);

        if (orderEntity.getBodyTypeId() > 0){
            DNBodyType bodyType = mDatabaseManager.getServerBodyTypeById(orderEntity.getBodyTypeId());
            mBodyTypeEditText.setText(bodyType.getName());
        } else if (mDNCar.getBodyTypeId() > 0){
            DNBodyType bodyType = mDatabaseManager.getServerBodyTypeById(mDNCar.getBodyTypeId());
            mBodyTypeEditText.setText(bodyType.getName());
        } else {
            mBodyTypeEditText.setText(getString(R.string.default_value_for_tech_field));
        }

        if (orderEntity.getFuelTypeId() > 0){
            DNCarFuelType fuelType = mDatabaseManager.getCarFuelTypeById(orderEntity.getFuelTypeId());
            mFuelTypeEditText.setText(fuelType.getFuelName());
        } else if (mDNCar.getFuelTypeId() > 0){
            DNCarFuelType fuelType = mDatabaseManager.getCarFuelTypeById(mDNCar.getFuelTypeId());
            mFuelTypeEditText.setText(fuelType.getFuelName());
        } else {
            mFuelTypeEditText.setText(getString(R.string.default_value_for_tech_field));
        }

        if (orderEntity.getTransmissionTypeId() > 0){
            DNTransmission transmissionType = mDatabaseManager.getTransmissionById(orderEntity.getTransmissionTypeId());
            mTransmissionTypeEditText.setText(transmissionType.getName());
        } else if (mDNCar.getTransmissionId() > 0){
            DNTransmission transmissionType = mDatabaseManager.getTransmissionById(mDNCar.getTransmissionId());
            mTransmissionTypeEditText.setText(transmissionType.getName());
        } else {
            mTransmissionTypeEditText.setText(getString(R.string.default_value_for_tech_field));
        }

        // An engine volume of 0 in the entity counts as unset; the car's volume is shown even when
        // it is 0, and this setText fires the displacement watcher, copying that value into the
        // entity.
        if (orderEntity.getEngineVolume() > 0){
            mDisplacementTypeEditText.setText(String.valueOf(orderEntity.getEngineVolume()));
        } else {
            mDisplacementTypeEditText.setText(String.valueOf(mDNCar.getCarVolumeEngine()));
        }

        // Axle id 1 to 3 maps to list index 0 to 2; id 0 leaves the field's current text
        // untouched.
        if (orderEntity.getAxleTypeId() > 0){
            mAxelTypeEditText.setText(axleItems.get(orderEntity.getAxleTypeId() - 1));
        }
    }

    private void treatBodyTypes(){
        // The list is reloaded on each tap and kept in a field so the click callback indexes the
        // same list the dialog showed.
        DNBodyTypes = mDatabaseManager.getBodyTypesList();
        ArrayList<String> items = new ArrayList<>();
        for(int i = 0; i< DNBodyTypes.size(); i++){
            items.add(DNBodyTypes.get(i).getName());
        }

        new ListDialog(getActivity(), items, R.string.no_body_type, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                orderEntity.setBodyTypeId(DNBodyTypes.get(position).getId());
                mBodyTypeEditText.setText(DNBodyTypes.get(position).getName());
            }
        }).show();

    }

    private void treatFuelTypes(){
        // Same reload-and-keep pattern as body types; the stored id comes from getFuelId, not
        // getId.
        fuelTypesArray = mDatabaseManager.getCarFuelTypesList();
        ArrayList<String> itemsForDialog = new ArrayList<>();
        for(int i = 0; i< fuelTypesArray.size(); i++){
            itemsForDialog.add(fuelTypesArray.get(i).getFuelName());
        }

        new ListDialog(getActivity(), itemsForDialog, R.string.no_fuel, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                orderEntity.setFuelTypeId(fuelTypesArray.get(position).getFuelId());
                mFuelTypeEditText.setText(fuelTypesArray.get(position).getFuelName());
            }
        }).show();
    }

    private void treatAxle(){
        new ListDialog(getActivity(), axleItems, R.string.choose_axel, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mAxelTypeEditText.setText(axleItems.get(position));
                // Adding one keeps 0 free for "not chosen": choosing the third item, all-wheel,
                // stores 3.
                orderEntity.setAxleTypeId(position + 1);
            }
        }).show();
    }

    private void treatTransmissions(){
        // Reloaded on each tap so the callback position lines up with the shown labels.
        DNTransmissions = mDatabaseManager.getTransmissionTypesList();
        ArrayList<String> items = new ArrayList<>();
        for(int i = 0; i< DNTransmissions.size(); i++){
            items.add(DNTransmissions.get(i).getName());
        }

        new ListDialog(getActivity(), items, R.string.no_transmission, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                orderEntity.setTransmissionTypeId(DNTransmissions.get(position).getId());
                mTransmissionTypeEditText.setText(DNTransmissions.get(position).getName());
            }
        }).show();
    }

    /**
     * Only the car and the three technical fields open dialogs; the VIN field is registered for
     * clicks but falls to default and is edited by typing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.curr_car:
                selectCar();
                break;
            case R.id.body_type_edit_text:
                treatBodyTypes();
                break;
            case R.id.fuel_type_edit_text:
                treatFuelTypes();
                break;
            case R.id.transmission_block:
                treatTransmissions();
                break;
            case R.id.axel_block:
                treatAxle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOrderEntityUpdate(DNPartsOrderEntity orderEntity) {
        this.orderEntity = orderEntity;
        fillForm();
    }

    /**
     * Runs every check without returning early so each missing field gets its own error mark;
     * setError is called with an empty message.
     */
    @Override
    public boolean isPartsFillCorrect() {
        boolean isFillCorrect = true;

            String vin = orderEntity.getVinCode();

              if (vin == null || orderEntity.getVinCode().isEmpty()){
                mVinEditText.setError("");
                isFillCorrect = false;
            }

              // A technical field passes when either the entity or the car has a nonzero id,
              // matching the fallback order used by fillForm.
              if (orderEntity.getTransmissionTypeId() == 0 && mDNCar.getTransmissionId() == 0){
                mTransmissionTypeEditText.setError("");
                isFillCorrect = false;
            }

              if (orderEntity.getFuelTypeId() == 0 && mDNCar.getFuelTypeId() == 0){
                mFuelTypeEditText.setError("");
                isFillCorrect = false;
            }

              if (orderEntity.getBodyTypeId() == 0 && mDNCar.getBodyTypeId() == 0){
                mBodyTypeEditText.setError("");
                isFillCorrect = false;
            }

              // The displacement watcher already copied the car's volume into the entity, so this
              // usually fails only when both values are 0.
              if (orderEntity.getEngineVolume() == 0 && mDNCar.getCarVolumeEngine() == 0){
                mDisplacementTypeEditText.setError("");
                isFillCorrect = false;
            }

            // Axle has no fallback from the car, so the user must pick one in the dialog.
            if (orderEntity.getAxleTypeId() == 0) {
                mAxelTypeEditText.setError("");
                isFillCorrect = false;
            }

        return isFillCorrect;
    }

    /**
     * Checks the vin code against a pattern of 17 word characters
     * without the letters 'i', 'o', 'q'.
     * @return true if the vin code doesn't match the pattern
     */
    private boolean checkVinCode(){
        boolean isVinCodeWrong = false;
        String vinCode = orderEntity.getVinCode();
        // The negated class [^\Wioq] admits letters, digits and underscore except lowercase i, o
        // and q, so uppercase I, O and Q still pass. "ABCDEFGH123456789" matches, while 16 or 18
        // characters fail.
        Pattern pattern = Pattern.compile("^[^\\Wioq]{17}$");
        Matcher matcher = pattern.matcher(vinCode);
        isVinCodeWrong = !matcher.matches();
        return isVinCodeWrong;
    }
}
