/*
 * Uploads cars created offline, one at a time, and stores what the server sends back. Local car
 * ids wait in a queue. Each step loads the car for the first id, sends it, and on reply writes
 * back the server id and timestamp plus any regulations returned. It then drops that id and moves
 * on. A run ends when no car is found for the first id, and the callback then gets the number of
 * successful uploads.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

import android.content.Context;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IQCreateCars {
    private Context context;
    private IqFinishCallback callback;
    /**
     * Local ids waiting for upload; the first one is the car being sent and is removed only after
     * its reply arrives.
     */
    private List<Integer> queueCar = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Successful uploads in the current run; reset whenever ids are added.
     */
    private int successStepCount = 0;

    public IQCreateCars(Context context) {
        this.context = context;
    }

    public IQCreateCars(Context context, IqFinishCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public IQCreateCars addListener(IqFinishCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Adds only cars that have server id equals 0
     */
    public void invalidate(List<DNCar> cars) {
        // For example, cars with server ids 0, 42, 0 and local ids 7, 8, 9 queue 7 and 9.
        List<Integer> invalidCars = new ArrayList<>();
        for (DNCar car : cars) {
            if(car.getCarId() == 0)
            invalidCars.add(car.getLocalId());
        }
        // An empty input list ends at once with a count of zero and never touches the network.
        if(cars.isEmpty()) {
            context = null;
            if (callback != null)
                callback.onFinish(0);
        }
        else {
            addToQueue(invalidCars);
        }
    }

    public void AddToQueue(int localCarId) {
        successStepCount = 0;
        queueCar.add(localCarId);
        nextStep();
    }

    public void addToQueue(List<Integer> localIds) {
        successStepCount = 0;
        queueCar.addAll(localIds);
        nextStep();
    }

    private void nextStep() {
        DNCar car = getNextCar();
        if(car != null) {
            saveCar(car);
        }
        else {
            finish();
        }
    }

    // returns the car for the first local id in the queue
    private DNCar getNextCar() {
        if(queueCar.isEmpty())
            return null;
        int localCarId = queueCar.get(0);
        // Returns null both for an empty queue and for an id with no stored car; nextStep treats
        // either as the end of the run.
        DNCar car = DatabaseManager.getInstance(context).getCarByLocalId(localCarId);
        return car;
    }

    private void saveCar(final DNCar dnCar) {
        NetworkManager.getInstance().createCar(dnCar,
        new NetworkHandler() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                try {
                    dnCar.setCarId(data.getInt("car_id"));
                    dnCar.setUpdatedAt(data.getLong("updated_at"));
                    dnCar.setMethod(0);
                    DatabaseManager.getInstance(context).updateCarByLocalId(dnCar);

                    // Regulations are optional in the reply; each one is stored with the server
                    // car id set a few lines above.
                    JSONArray regulations = data.optJSONArray("regulations");
                    if(regulations != null) {
                        for (int i = 0; i < regulations.length(); i++) {
                            // add car id to regulation
                            DNRegulation regulation = new DNRegulation(regulations.getJSONObject(i), dnCar.getCarId());
                            DatabaseManager.getInstance(context).addRegulation(regulation);
                        }
                    }
                    // A missing car_id or updated_at, or a malformed regulation entry, jumps to
                    // the catch instead and counts the step as failed.
                    finishStep(true);
                } catch (JSONException e) {
                    Log.e("CreateCar", "Erorr create car", e);
                    finishStep(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e("CreateCar", "Erorr create car", new Throwable(message));
                finishStep(false);
            }
        });
    }

    private void finishStep(boolean success) {
        if(success)
            successStepCount++;
        // Removing the first id only after the reply keeps it equal to the car in flight until its
        // answer arrives.
        queueCar.remove(0);
        nextStep();
    }

    private void finish() {
        context = null;
        if(callback != null) {
            callback.onFinish(successStepCount);
            // Cleared so the callback fires once; a later run is reported only if addListener is
            // called again.
            callback = null;
        }
    }


}
