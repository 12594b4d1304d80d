package com.RalriNor.AndroidMobileClient.core;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Holds the signed-in user, read from the local database, and the car the user is working with.
 * Car ids are server ids (car_id); a draft car not yet sent to the server has car id 0.
 */
public class AppCore implements Observer {

    private static AppCore instance;

    private DNProfileUser mUser;

    private DNCar mCurrentCar;

    private boolean isObservingDatabase = false;

    private AppCore() {
    }

    public static synchronized AppCore getInstance() {
        if (instance == null) {
            instance = new AppCore();
        }
        return instance;
    }

    /**
     * The database is opened on first use only, so nothing opens it before the splash screen has
     * copied it to the device.
     */
    private DatabaseManager getDatabaseManager() {
        DatabaseManager databaseManager = DatabaseManager.getInstance(Constants.DNApplicationContext);
        if (!isObservingDatabase) {
            databaseManager.addObserver(this);
            isObservingDatabase = true;
        }
        return databaseManager;
    }

    /**
     * Null while the database holds no user.
     */
    public synchronized DNProfileUser getUser() {
        if (mUser == null) {
            mUser = getDatabaseManager().getCurrentProfileUser();
        }
        return mUser;
    }

    public synchronized int getUserId() {
        DNProfileUser user = getUser();
        return user == null ? 0 : user.getUserId();
    }

    /**
     * Never null; empty without a user.
     */
    public synchronized ArrayList<DNCar> getUserCars() {
        DNProfileUser user = getUser();
        if (user == null || user.getDNCars() == null) {
            return new ArrayList<>();
        }
        return user.getDNCars();
    }

    public synchronized boolean isUserHasCars() {
        return !getUserCars().isEmpty();
    }

    /**
     * The selected car; without a selection, the car stored as last_car_id, else the first car,
     * else null.
     */
    public synchronized DNCar getCurrentCar() {
        if (mCurrentCar == null) {
            int lastCarId = Preferences.getInstance(Constants.DNApplicationContext).getInt("last_car_id", 0);
            mCurrentCar = findCar(0, lastCarId);
            if (mCurrentCar == null && isUserHasCars()) {
                mCurrentCar = getUserCars().get(0);
            }
        }
        return mCurrentCar;
    }

    /**
     * The server id of the current car; 0 without a car or for a draft car.
     */
    public synchronized int getCurrentCarId() {
        DNCar car = getCurrentCar();
        return car == null ? 0 : car.getCarId();
    }

    public synchronized int getCurrentCarIdLocal() {
        DNCar car = getCurrentCar();
        return car == null ? 0 : car.getLocalId();
    }

    public synchronized String getCurrentCarName() {
        DNCar car = getCurrentCar();
        return car == null ? "" : car.getCarName();
    }

    /**
     * True for a draft car, which the server has not given an id yet.
     */
    public synchronized boolean isCarLocal() {
        DNCar car = getCurrentCar();
        return car != null && car.getCarId() == 0;
    }

    /**
     * Selects the car with this server id (an unknown id keeps the current car), loads its
     * statistics if none are held, and broadcasts car_changed.
     */
    public void changeCar(int carId) {
        synchronized (this) {
            DNCar car = findCar(0, carId);
            if (car != null) {
                mCurrentCar = car;
            }
        }
        StatisticsManager.getInstance().changeCar(getCurrentCarId());
        AppIntentEventsManager.sendIntent("car_changed");
    }

    public void updateStatisticsForCurrentCar() {
        StatisticsManager.getInstance().updateStatistics(getCurrentCarId());
    }

    public void onSyncCompleted() {
        reloadUser();
        AppIntentEventsManager.sendIntent("sync_completed");
    }

    public void onSyncFailed() {
        reloadUser();
        AppIntentEventsManager.sendIntent("sync_failed");
    }

    /**
     * Reads the user and the cars again from the database. The current car stays selected when it
     * is still there, matched by its local id, or else by its server id.
     */
    private synchronized void reloadUser() {
        mUser = getDatabaseManager().getCurrentProfileUser();
        reselectCurrentCar();
    }

    private void reselectCurrentCar() {
        if (mCurrentCar != null) {
            mCurrentCar = findCar(mCurrentCar.getLocalId(), mCurrentCar.getCarId());
        }
    }

    /**
     * Looks the car up by local id first, then by server id; 0 as local id matches nothing, 0 as server id
     * matches a draft car when no local id is given (a draft picked in the car switch).
     */
    private DNCar findCar(int localId, int carId) {
        ArrayList<DNCar> cars = getUserCars();
        if (localId != 0) {
            for (DNCar car : cars) {
                if (car.getLocalId() == localId) {
                    return car;
                }
            }
        }
        if (carId != 0 || localId == 0) {
            for (DNCar car : cars) {
                if (car.getCarId() == carId) {
                    return car;
                }
            }
        }
        return null;
    }

    /**
     * DatabaseManager reports "update car" after a car row is written; the cars are read again so
     * the current car shows the stored values.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!"update car".equals(data)) {
            return;
        }
        DNProfileUser user;
        synchronized (this) {
            user = mUser;
        }
        if (user == null) {
            return;
        }
        // Read without holding this lock: the notifying thread may be inside a database call.
        ArrayList<DNCar> cars = ((DatabaseManager) observable).getAllCarsByUserId(user.getUserId());
        synchronized (this) {
            if (mUser == user) {
                user.setDNCars(cars);
                reselectCurrentCar();
            }
        }
    }

    /**
     * Forgets the user and the selected car, for example after the local user data was wiped.
     */
    public synchronized void reset() {
        mUser = null;
        mCurrentCar = null;
    }
}
