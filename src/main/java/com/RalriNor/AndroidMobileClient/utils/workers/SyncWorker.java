package com.RalriNor.AndroidMobileClient.utils.workers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.RalriNor.AndroidMobileClient.BackgroundSyncService;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

/**
 * Starts the background sync service, then recalculates the current car's run from the database.
 */
public class SyncWorker extends Worker {
    private static final String SYNC_TAG = "com.RalriNor.AndroidMobileClient.syn";

    public static void startWorker() {
        startWorker(null);
    }

    /**
     * Null input becomes empty Data. KEEP drops a new request, including its input data, while a
     * sync with this name is still queued or running.
     */
    public static void startWorker(Data data) {
        if (data == null) {
            data = new Data.Builder().build();
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        WorkManager.getInstance().enqueueUniqueWork(
                SYNC_TAG,
                ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(SyncWorker.class)
                        .addTag(SYNC_TAG)
                        .setInputData(data)
                        .setConstraints(constraints)
                        .build()
        );
    }

    public SyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Intent intent = new Intent(getApplicationContext(), BackgroundSyncService.class);
        // startService only requests the start, so the next lines do not wait for the sync to
        // finish.
        getApplicationContext().startService(intent);

        DatabaseManager dbManager = DatabaseManager.getInstance(getApplicationContext());
        // getCurrentCar() must be non-null here, or the worker throws instead of returning
        // success.
        AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(dbManager);

        return Result.success();
    }
}
