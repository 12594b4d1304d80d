package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarMark;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.json.JSONObject;

/**
 * Edits or deletes the car whose server id comes in the extra "carId" (CarFragment). The form of
 * AddCarActivity works on the car read from the database. Saving writes it with method 2 (AppCore
 * reads the cars again after a car row is written) and sends it with PUT /car/{id} when online;
 * else the next /sync carries it. Deleting marks the car with method 3 and, online, deletes it
 * with DELETE /car/{id}; offline the next /sync deletes it.
 */
public class CarEditActivity extends AddCarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txtEditCarTitle);

        DNCar car = mDatabaseManager.getOnlyCarByCarId(getIntent().getIntExtra("carId", 0));
        if (car == null) {
            finish();
            return;
        }
        mDNCar = car;
        showCar();
    }

    private void showCar() {
        // Cars that came from the server carry no mark id, so it is taken from the model.
        if (mDNCar.getMarkId() == 0 && mDNCar.getModelId() != 0)
            mDNCar.setMarkId(mDatabaseManager.getCarMarkByModelId(mDNCar.getModelId()).getId());
        DNCarMark mark = mDatabaseManager.getMarkByCarMarkId(mDNCar.getMarkId());
        if (mark != null)
            mMarkTextView.setText(mark.getName());
        if (mDNCar.getModelId() != 0)
            mModelTextView.setText(mDatabaseManager.getCarModelByModelId(mDNCar.getModelId()).getName());
        if (mDNCar.getDateOfRelease() != 0)
            mYearTextView.setText(String.valueOf(mDNCar.getDateOfRelease()));
        if (mDNCar.getCatalogCarId() != 0)
            mModificationTextView.setText(mDatabaseManager.getModificationByCatalogCarId(mDNCar.getCatalogCarId()).getModificationName());
        DNCarFuelType fuelType = mDatabaseManager.getCarFuelTypeById(mDNCar.getFuelTypeId());
        if (fuelType != null)
            mFuelTextView.setText(fuelType.getFuelName());
        DNCurrency currency = mDatabaseManager.getCurrencyById(mDNCar.getCurrencyId());
        if (currency != null)
            mCurrencyTextView.setText(currency.getName());
        mMileageEditText.setText(String.valueOf(mDNCar.getCarRun()));
        mVinCodeEditText.setText(mDNCar.getVINCode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            tryDeleteCar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void saveCar() {
        mDNCar.setMethod(2);
        mDNCar.setUpdatedAt(Utils.getCurrentTimeStamp());
        mDatabaseManager.updateCar(mDNCar);

        if (Utils.isOnline(this)) {
            final DNCar car = mDNCar;
            mNetworkManager.updateCar(car, new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject data) {
                    // The server has the change, so the next /sync need not send it again.
                    car.setMethod(0);
                    mDatabaseManager.updateCar(car);
                }

                @Override
                public void onError(int statusCode, String message) {
                }
            });
        }

        Intent intent = new Intent("car_updated");
        intent.putExtra("car_id", mDNCar.getCarId());
        intent.putExtra("is_archive", mDNCar.isArchived());
        AppIntentEventsManager.sendIntent(intent);

        setResult(RESULT_OK);
        finish();
    }

    private void tryDeleteCar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(R.string.txtContextMenuDeleteCar)
                .setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                deleteCar();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void deleteCar() {
        // Method 3 keeps the deletion for the next /sync until the server has confirmed it.
        mDNCar.setMethod(3);
        mDNCar.setUpdatedAt(Utils.getCurrentTimeStamp());
        mDatabaseManager.updateCar(mDNCar);

        if (!Utils.isOnline(this)) {
            Toast.makeText(this, R.string.car_deleting_off_line_attention, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        startWaitDialog(this);
        mNetworkManager.deleteCar(mDNCar.getCarId(), new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                stopWaitDialog();
                removeDeletedCar();
                finish();
            }

            @Override
            public void onError(int statusCode, String message) {
                stopWaitDialog();
                Toast.makeText(CarEditActivity.this, R.string.car_deleting_off_line_attention, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Removes the car with its reminders, events and regulations from the database, then lets
     * AppCore read the user again (selecting another car, if one is left) and tells the other
     * screens.
     */
    private void removeDeletedCar() {
        int carId = mDNCar.getCarId();
        for (DNCar car : AppCore.getInstance().getUserCars()) {
            if (car.getCarId() == carId) {
                car.delete(this);
                break;
            }
        }
        AppCore.getInstance().reset();
        if (AppCore.getInstance().isUserHasCars())
            AppCore.getInstance().changeCar(AppCore.getInstance().getCurrentCarId());

        Intent intent = new Intent("car_deleted");
        intent.putExtra("car_id", carId);
        AppIntentEventsManager.sendIntent(intent);
    }
}
