package com.RalriNor.AndroidMobileClient;

import android.content.Context;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * Stand-in for work-testing's WorkManagerTestInitHelper (not served): WorkManager with an in-memory
 * database and work run at once on the calling thread. Call init in @Before, since WorkManager's
 * instance outlives a test.
 */
public final class TestWorkManager {

    private TestWorkManager() {
    }

    public static void init(Context context) {
        Configuration configuration = new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG).setExecutor(Runnable::run).build();
        // the constraint trackers (network, battery) are a static too: this test's Application is tracked
        Trackers.setInstance(null);
        // true: an in-memory database that allows queries on the main thread
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new SyncTaskExecutor(), true));
    }

    private static final class SyncTaskExecutor implements TaskExecutor {
        private final Executor direct = Runnable::run;
        private final SerialExecutor serial = new SerialExecutor(direct);

        @Override
        public void postToMainThread(Runnable runnable) {
            runnable.run();
        }

        @Override
        public Executor getMainThreadExecutor() {
            return direct;
        }

        @Override
        public void executeOnBackgroundThread(Runnable runnable) {
            runnable.run();
        }

        @Override
        public SerialExecutor getBackgroundExecutor() {
            return serial;
        }
    }
}
