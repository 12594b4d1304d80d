package com.RalriNor.AndroidMobileClient.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.extra.images.AvatarManager;
import com.RalriNor.AndroidMobileClient.network.iq.IQManager;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.view.CarActionUpdater;

/**
 * The application. It keeps the application context for Constants.DNApplicationContext and hands
 * out the app-wide managers.
 */
public class RalriNorApp extends Application {

    private static Context sApplicationContext;

    private AvatarManager mAvatarManager;

    /**
     * The context must be stored before anything touches Constants, because
     * Constants.DNApplicationContext copies this value once, when Constants is first loaded.
     */
    @Override
    public void onCreate() {
        sApplicationContext = this;
        super.onCreate();
    }

    public static Context applicationContext() {
        return sApplicationContext;
    }

    public DatabaseManager getDatabaseManager() {
        return DatabaseManager.getInstance(this);
    }

    public IQManager getIQManager() {
        return IQManager.getInstance(this);
    }

    public CarActionUpdater getCarActionUpdater() {
        return CarActionUpdater.getInstance();
    }

    public StatisticsManager getStatisticsManager() {
        return StatisticsManager.getInstance();
    }

    public synchronized AvatarManager getAvatarManager() {
        if (mAvatarManager == null) {
            mAvatarManager = new AvatarManager(this);
        }
        return mAvatarManager;
    }

    /**
     * Called by the splash screen once the user database file has been copied. The database is
     * opened only now, so its handle points at the copied file.
     */
    public void onDBUploaded() {
        Log.d("RalriNorApp", "user database on device");
        DatabaseManager.getInstance(this);
    }

    /**
     * Called by the splash screen once the static database file has been copied: opens it.
     */
    public void onStaticDBUploaded() {
        DatabaseManager.getInstance(this).initStaticDB(this);
    }
}
