package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarMark;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModelDN;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModification;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.workers.CarCreateworker;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adds a car to the user's garage. The car is stored locally with method 1 (server id 0) and
 * CarCreateworker creates it on the server once a network is available. "car_added" tells the
 * dashboard, which leaves the no-car screen and refreshes its car spinner. CarEditActivity reuses
 * this form to edit a car.
 */
public class AddCarActivity extends ToolbarBaseActivity implements View.OnClickListener {

    protected DNCar mDNCar;

    protected TextView mMarkTextView;
    protected TextView mModelTextView;
    protected TextView mYearTextView;
    protected TextView mModificationTextView;
    protected TextView mFuelTextView;
    protected TextView mCurrencyTextView;
    protected EditText mMileageEditText;
    protected EditText mVinCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_car);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.txtAddNewCarTitle);

        mDNCar = new DNCar();
        mDNCar.setOdometerType(1);

        initFields();
    }

    private void initFields() {
        mMarkTextView = (TextView) findViewById(R.id.select_mark_block);
        mMarkTextView.setOnClickListener(this);
        mModelTextView = (TextView) findViewById(R.id.select_model_block);
        mModelTextView.setOnClickListener(this);
        mYearTextView = (TextView) findViewById(R.id.year_block);
        mYearTextView.setOnClickListener(this);
        mModificationTextView = (TextView) findViewById(R.id.select_modification_block);
        mModificationTextView.setOnClickListener(this);
        mFuelTextView = (TextView) findViewById(R.id.fuel_type_block);
        mFuelTextView.setOnClickListener(this);
        mCurrencyTextView = (TextView) findViewById(R.id.select_currency_block);
        mCurrencyTextView.setOnClickListener(this);
        mMileageEditText = (EditText) findViewById(R.id.mileage_block);
        mVinCodeEditText = (EditText) findViewById(R.id.vin_code_block);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.car_action_menu, menu);
        // Only a car that is already on the server (the edit screen) can be deleted.
        menu.findItem(R.id.action_delete).setVisible(mDNCar.getCarId() != 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                if (isCarFillCorrect())
                    saveCar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_mark_block:
                showMarksDialog();
                break;
            case R.id.select_model_block:
                showModelsDialog();
                break;
            case R.id.year_block:
                showYearsDialog();
                break;
            case R.id.select_modification_block:
                showModificationsDialog();
                break;
            case R.id.fuel_type_block:
                showFuelTypesDialog();
                break;
            case R.id.select_currency_block:
                showCurrenciesDialog();
                break;
        }
    }

    /**
     * Stores the new car, adds it to the user in memory, queues its creation on the server and
     * tells the dashboard.
     */
    protected void saveCar() {
        mDNCar.setUserId(AppCore.getInstance().getUserId());
        mDNCar.setMethod(1);
        mDNCar.setUpdatedAt(Utils.getCurrentTimeStamp());

        int localId = (int) mDatabaseManager.addCar(mDNCar);
        // Read back, so the car carries its local id and the name built from the catalog.
        AppCore.getInstance().getUser().addCar(mDatabaseManager.getCarByLocalId(localId));

        CarCreateworker.start();
        AppIntentEventsManager.sendIntent("car_added");

        setResult(RESULT_OK);
        finish();
    }

    private void showMarksDialog() {
        final ArrayList<DNCarMark> marks = mDatabaseManager.getMarksList();
        ArrayList<String> names = new ArrayList<>();
        for (DNCarMark mark : marks)
            names.add(mark.getName());

        new ListDialog(this, names, R.string.select_mark, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setMarkId(marks.get(position).getId());
                mMarkTextView.setText(marks.get(position).getName());
                mMarkTextView.setError(null);
                mDNCar.setModelId(0);
                mModelTextView.setText("");
                clearModification();
            }
        }).show();
    }

    private void showModelsDialog() {
        final ArrayList<DNCarModelDN> models = mDatabaseManager.getModelListById(mDNCar.getMarkId());
        ArrayList<String> names = new ArrayList<>();
        for (DNCarModelDN model : models)
            names.add(model.getName());

        new ListDialog(this, names, R.string.no_select_model, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setModelId(models.get(position).getId());
                mModelTextView.setText(models.get(position).getName());
                mModelTextView.setError(null);
                clearModification();
            }
        }).show();
    }

    private void showYearsDialog() {
        final ArrayList<String> years = new ArrayList<>();
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 1951; i--)
            years.add(String.valueOf(i));

        new ListDialog(this, years, R.string.year, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setDateOfRelease(Integer.parseInt(years.get(position)));
                mYearTextView.setText(years.get(position));
                mYearTextView.setError(null);
                clearModification();
            }
        }).show();
    }

    private void showModificationsDialog() {
        if (mDNCar.getModelId() == 0) {
            mModelTextView.setError(getString(R.string.required_field));
            return;
        }
        if (mDNCar.getDateOfRelease() == 0) {
            mYearTextView.setError(getString(R.string.required_field));
            return;
        }
        final ArrayList<DNCarModification> modifications = getModifications();
        ArrayList<String> names = new ArrayList<>();
        for (DNCarModification modification : modifications)
            names.add(modification.getModificationName());

        new ListDialog(this, names, R.string.no_select_modification, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                int catalogCarId = modifications.get(position).getCatalogCarId();
                mDNCar.setCatalogCarId(catalogCarId);
                // The list query reads no modification id; the catalog car has it.
                mDNCar.setModificationId(mDatabaseManager.getCatalogCarById(catalogCarId).getModificationId());
                mDNCar.setBodyTypeId(modifications.get(position).getBodyTypeId());
                mModificationTextView.setText(modifications.get(position).getModificationName());
                mModificationTextView.setError(null);
            }
        }).show();
    }

    private void showFuelTypesDialog() {
        final ArrayList<DNCarFuelType> fuelTypes = mDatabaseManager.getCarFuelTypesList();
        ArrayList<String> names = new ArrayList<>();
        for (DNCarFuelType fuelType : fuelTypes)
            names.add(fuelType.getFuelName());

        new ListDialog(this, names, R.string.no_fuel, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setFuelTypeId(fuelTypes.get(position).getFuelId());
                mFuelTextView.setText(fuelTypes.get(position).getFuelName());
                mFuelTextView.setError(null);
            }
        }).show();
    }

    private void showCurrenciesDialog() {
        final ArrayList<DNCurrency> currencies = mDatabaseManager.getCurrencies();
        ArrayList<String> names = new ArrayList<>();
        for (DNCurrency currency : currencies)
            names.add(currency.getName());

        new ListDialog(this, names, R.string.no_currency, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                mDNCar.setCurrencyId(currencies.get(position).getId());
                mCurrencyTextView.setText(currencies.get(position).getName());
                mCurrencyTextView.setError(null);
            }
        }).show();
    }

    private ArrayList<DNCarModification> getModifications() {
        return mDatabaseManager.getModificationsListByIdAndYearOfRelease(
                mDNCar.getModelId(), (int) mDNCar.getDateOfRelease());
    }

    /**
     * A new mark, model or year can make the chosen modification wrong, so it is chosen again.
     */
    private void clearModification() {
        mDNCar.setCatalogCarId(0);
        mDNCar.setModificationId(0);
        mModificationTextView.setText("");
    }

    /**
     * Same rules as the car form of the registration (AboutAutoActivity): mark, model, year,
     * mileage, currency and fuel are required; the modification only when the catalog has some
     * for that model and year; a VIN code, if given, has 17 characters.
     */
    protected boolean isCarFillCorrect() {
        boolean isCorrect = true;

        if (mDNCar.getMarkId() == 0) {
            mMarkTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        if (mDNCar.getModelId() == 0) {
            mModelTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        if (mDNCar.getDateOfRelease() == 0) {
            mYearTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        if (mDNCar.getCatalogCarId() == 0 && mDNCar.getModelId() != 0 && mDNCar.getDateOfRelease() != 0) {
            if (!getModifications().isEmpty()) {
                mModificationTextView.setError(getString(R.string.required_field));
                isCorrect = false;
            }
        }
        try {
            mDNCar.setCarRun(Integer.parseInt(mMileageEditText.getText().toString()));
        } catch (NumberFormatException e) {
            mMileageEditText.setError(getString(R.string.txtAddNewCarErrorInputRun));
            isCorrect = false;
        }
        if (mDNCar.getCurrencyId() <= 0) {
            mCurrencyTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        if (mDNCar.getFuelTypeId() <= 0) {
            mFuelTextView.setError(getString(R.string.required_field));
            isCorrect = false;
        }
        String vinCode = mVinCodeEditText.getText().toString();
        if (vinCode.length() > 0 && vinCode.length() != 17) {
            mVinCodeEditText.setError(getString(R.string.required_field));
            isCorrect = false;
        } else {
            mDNCar.setVINCode(vinCode);
        }
        return isCorrect;
    }
}
