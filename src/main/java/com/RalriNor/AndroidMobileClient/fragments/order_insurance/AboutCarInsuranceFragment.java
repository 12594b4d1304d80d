/*
 * Fills in the car part of an insurance order. The user picks one of their saved cars, a
 * registration year and an engine volume category. Each pick is written into the DNInsurance model
 * owned by OrderInsuranceActivity, and the matching field shows the new value. Picking a year also
 * changes the current car's release year and saves it to the database. While resumed, the fragment
 * registers itself with the activity as the next-step check and removes itself on stop. Its check
 * always lets the user move on.
 */
package com.RalriNor.AndroidMobileClient.fragments.order_insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.OrderInsuranceActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.insurance.DNInsurance;
import com.RalriNor.AndroidMobileClient.models.insurance.DNInsuranceTypeModel;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class AboutCarInsuranceFragment extends Fragment implements IsCanGoToTheNextStep, View.OnClickListener {

    private MaterialEditText mCarEditText, mYearOfRegisterEditText, mEngineDisplacementEditText;
    private OrderInsuranceActivity parentActivity;
    /**
     * The user's saved cars, loaded once in onCreateView. selectCar lists them in this order, so a
     * dialog position indexes straight into this list.
     */
    private ArrayList<DNCar> DNCars;
    /**
     * The car the activity preselected or the user last picked. It stays null if neither happened.
     */
    private DNCar currDNCar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_about_car2, container, false);

        mCarEditText = (MaterialEditText)view.findViewById(R.id.curr_car);
        mYearOfRegisterEditText = (MaterialEditText)view.findViewById(R.id.year_of_register);
        mEngineDisplacementEditText = (MaterialEditText)view.findViewById(R.id.engine_displacement);

        parentActivity = (OrderInsuranceActivity)getActivity();
        DatabaseManager db = DatabaseManager.getInstance(getActivity());
        // Cars are loaded for the id of the activity's current user.
        DNCars = db.getAllCarsByUserIdInfoOnly(((OrderInsuranceActivity)getActivity()).getUser_2().getUserId());

        currDNCar = ((OrderInsuranceActivity)getActivity()).getCar();
        // Model fields are derived from the car first, so the engine label read back from the
        // model matches that car.
        if (currDNCar != null) {
            updateModelWithCar(currDNCar);
            // Turns the engine volume type id stored in the model into its display label.
            mEngineDisplacementEditText.setText(parentActivity.getEngineVolById(parentActivity.getDNInsuranceModel().getEngineVolumetype()));
            mCarEditText.setText(currDNCar.getCarName() + " "+currDNCar.getDateOfRelease());
            mYearOfRegisterEditText.setText(String.valueOf(currDNCar.getDateOfRelease()));
        }

        mCarEditText.setOnClickListener(this);
        mYearOfRegisterEditText.setOnClickListener(this);
        mEngineDisplacementEditText.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().sendScreenTracking(AboutCarInsuranceFragment.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // parentActivity was cached in onCreateView. The check keeps registration limited to
        // OrderInsuranceActivity hosts.
        if (getActivity() instanceof OrderInsuranceActivity) {
            parentActivity.setIsCanGoToTheNextStep(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() instanceof OrderInsuranceActivity) {
            ((OrderInsuranceActivity)getActivity()).deleteIsCanGoToTheNextStep();
        }
    }

    @Override
    public boolean isCanGoToTheNextStep() {
        // This step has no required input, so the order can always move past it.
        return true;
    }

    private void selectCar() {
        final ArrayList values = new ArrayList();
        // Builds one "name year" label per car, index for index with DNCars.
        for (int i=0; i < DNCars.size(); i++) {
            values.add(DNCars.get(i).getCarName() + " "+DNCars.get(i).getDateOfRelease());
        }
        new ListDialog(getActivity(), values, R.string.select_mark, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                currDNCar = DNCars.get(position);
                updateModelWithCar(currDNCar);
                mEngineDisplacementEditText.setText(parentActivity.getEngineVolById(parentActivity.getDNInsuranceModel().getEngineVolumetype()));
                mYearOfRegisterEditText.setText(String.valueOf(currDNCar.getDateOfRelease()));
                mCarEditText.setText(currDNCar.getCarName() + " "+currDNCar.getDateOfRelease());
            }
        }).show();
    }

    /**
     * Copies mark, model and registration date from the car and maps engine volume to a category.
     * Up to 1600 gives 1, 1601–2000 gives 2, 2001–3000 gives 3 and above 3000 gives 4, so 1800
     * becomes 2. The ranges do not overlap, so exactly one category is set.
     */
    private void updateModelWithCar(DNCar currDNCar) {
        DNInsurance insurance = parentActivity.getDNInsuranceModel();
        insurance.setCarMarkId(currDNCar.getMarkId());
        insurance.setCarModelId(currDNCar.getModelId());
        if (currDNCar.getCarVolumeEngine() <= 1600) {
            insurance.setEngineVolumetype(1);
        }
        if (currDNCar.getCarVolumeEngine() > 1600 && currDNCar.getCarVolumeEngine() <= 2000) {
            insurance.setEngineVolumetype(2);
        }
        if (currDNCar.getCarVolumeEngine() > 2000 && currDNCar.getCarVolumeEngine() <= 3000) {
            insurance.setEngineVolumetype(3);
        }
        if (currDNCar.getCarVolumeEngine() > 3000) {
            insurance.setEngineVolumetype(4);
        }
        insurance.setCarRegistrationDate(String.valueOf(currDNCar.getDateOfRelease()));
    }

    private void showYearsDialogForDateOfRegister() {
        final ArrayList years = new ArrayList();
        final int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from the current year down to 1951, so position 0 is the newest year.
        for (int i=maxYear; i >= 1951; i--) {
            years.add(i+"");
        }
        new ListDialog(getActivity(), years, R.string.year, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                // The registration date is written to the model even when no car is selected.
                mYearOfRegisterEditText.setText((String)years.get(position));
                parentActivity.getDNInsuranceModel().setCarRegistrationDate((String)years.get(position));
                // With no current car, only the model and the field change.
                if (currDNCar == null) {
                    return;
                }
                // The chosen year becomes the car's release year and is saved to the database, so
                // it also changes the label shown in the car field.
                currDNCar.setDateOfRelease(Integer.parseInt((String)years.get(position)));
                DatabaseManager.getInstance(getActivity()).updateCar(currDNCar);
                mCarEditText.setText(currDNCar.getCarName() + " "+currDNCar.getDateOfRelease());
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // One click handler serves all three fields and dispatches on the view id.
        switch (v.getId()) {
            case R.id.curr_car:
                selectCar();
                break;
            case R.id.year_of_register:
                showYearsDialogForDateOfRegister();
                break;
            case R.id.engine_displacement:
                engineVolTypes();
                break;
        }
    }

    private void engineVolTypes() {
        final ArrayList<DNInsuranceTypeModel> volumes = parentActivity.getEngineVolTypes();
        ArrayList<String> values = new ArrayList<>();
        for (DNInsuranceTypeModel s : volumes) {
            values.add(s.getName());
        }
        new ListDialog(getActivity(), values, R.string.no_engine_volume, new ListDialog.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                // Stores the chosen type's id rather than the dialog position.
                parentActivity.getDNInsuranceModel().setEngineVolumetype(volumes.get(position).getId());
                mEngineDisplacementEditText.setText(volumes.get(position).getName());
            }
        }).show();
    }
}
