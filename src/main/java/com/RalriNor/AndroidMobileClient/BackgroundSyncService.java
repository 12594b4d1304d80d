package com.RalriNor.AndroidMobileClient;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.extra.StaticSyncManager;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.json.JSONObject;

/**
 * Syncs a signed-in user with the server (POST /sync) without the first-sync screen. Started by
 * DashboardActivity (after start and after a return from the Home screen) and by SyncWorker. It
 * sends "sync_started", applies the reply to the database the way DashboardActivity does after the
 * first sync, and AppCore then reports "sync_completed" or "sync_failed". With "is_sync_always" set
 * to "wifi_only" (SyncSettingsDialog) it syncs only over Wi-Fi.
 */
public class BackgroundSyncService extends Service {

    /**
     * One sync at a time: a start while one runs adds nothing.
     */
    private boolean isSyncing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isSyncing)
            return START_NOT_STICKY;

        // Without a user the first sync of DashboardActivity has to run instead.
        if (AppCore.getInstance().getUser() == null || !isSyncAllowed()) {
            stopSelf();
            return START_NOT_STICKY;
        }

        isSyncing = true;
        AppIntentEventsManager.sendIntent("sync_started");

        NetworkManager.getInstance().getSyncData(new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response == null) {
                    finishSync(false);
                    return;
                }
                new UpdateDatabaseAfterSync().execute(response);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                new Throwable(errorMessage).printStackTrace();
                finishSync(false);
            }
        });

        return START_NOT_STICKY;
    }

    private boolean isSyncAllowed() {
        if (!Utils.isOnline(this))
            return false;
        if (!"wifi_only".equals(DatabaseManager.getInstance(this).getProperty("is_sync_always")))
            return true;

        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void finishSync(boolean isSuccess) {
        isSyncing = false;

        if (isSuccess)
            AppCore.getInstance().onSyncCompleted();
        else
            AppCore.getInstance().onSyncFailed();

        stopSelf();
    }

    /**
     * Applies the reply off the main thread: the user's changes, the sync date (server time shift
     * included) and the static tables.
     */
    private class UpdateDatabaseAfterSync extends AsyncTask<JSONObject, Void, Boolean> {

        @Override
        protected Boolean doInBackground(JSONObject... jsonList) {
            JSONObject jsonObject = jsonList[0];
            int page = 0;

            try {
                AppCore.getInstance().getUser().updateProfileUser(jsonObject, BackgroundSyncService.this);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                page = Integer.parseInt(DatabaseManager.getInstance(BackgroundSyncService.this).getProperty("shift"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Preferences.getInstance(BackgroundSyncService.this).setSynchronizedDateUseCurrentTime(page);
            }

            StaticSyncManager.getInstance(getApplicationContext()).updateStatic(jsonObject);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            finishSync(isSuccess);
        }
    }
}
