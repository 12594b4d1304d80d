/*
 * Runs the app's startup work as a step-by-step state machine behind a splash screen, then opens
 * the dashboard or the main screen. onCreate reads the notification extras and calls nextStep,
 * which first picks the following step (setCurrStep) and then runs it (runCurrStep). Steps that
 * finish at once call nextStep themselves. Background steps (the two asset copies and the schema
 * update) call it from onPostExecute on the UI thread. The order is: optional copy of the main
 * database, static catalog copy or update, database update, locale catalog sync, promo flag,
 * navigation. A failing step is logged and the chain still moves on.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.db.SyncLocaleStaticManager;
import com.RalriNor.AndroidMobileClient.extra.StaticUpdateManager;
import com.RalriNor.AndroidMobileClient.models.common.DNUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StartSplashScreenActivity extends EmptyBaseActivity {
    /**
     * Step codes are only identifiers. setCurrStep fixes the order, not their numeric values, so
     * UPDATE_STATIC (20) runs before UPDATE_DATABASE (10).
     */
    private final int START_CHECK = 0;
    private final int COPY_DATABASE_TO_DEVICE = 1;
    private final int UPDATE_DATABASE = 10;
    private final int UPDATE_STATIC = 20;
    private final int CHECK_LOCALE_STATIC = 21;
    private final int CHECK_IS_PROMO = 25;
    private final int GO_TO_MAIN_OR_DASHBOARD_SCREEN = 30;

    /**
     * Tasks are kept in fields but never cancelled here; each one advances the machine when it
     * finishes.
     */
    private DatabaseUpdateAsync databaseUpdateAsync;
    private int currentStep;

    private TextView mStatusTextView;

    private DataBaseLoadTask dataBaseCopyLoadTask;
    private StaticDataBaseLoadTask staticDataBaseLoadTask;

    /**
     * Notification extras, read once in onCreate and passed on unchanged to the dashboard; each is
     * 0 when absent.
     */
    private int pushID;
    private int pushType;
    private int remindersNotificationsMode;
    private int localNotificationID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        setContentView(R.layout.activity_start_splash_screen);

        mStatusTextView = (TextView) findViewById(R.id.status_text_view);

        checkIsFromRemindersStartApp();

        // Starting at START_CHECK means the first nextStep goes straight to its transition, copy
        // or static update, without running START_CHECK itself.
        currentStep = 0;
        nextStep();

    }

    private void checkIsFromRemindersStartApp() {
        Intent intent = getIntent();
        // A plain launch has none of these extras, so all four fields stay 0.
        pushID = intent.getIntExtra("internal_id", 0);
        pushType = intent.getIntExtra("push_type", 0);

        remindersNotificationsMode = getIntent().getIntExtra("reminder_notification_mode", 0);
        localNotificationID = getIntent().getIntExtra("local_notification_id", 0);
    }

    private void nextStep() {
        // Transition must come before execution; every step's code runs for the value just set.
        setCurrStep();
        runCurrStep();
    }

    // Advances the startup state machine to the step that follows the current one.
    private void setCurrStep() {
        if (currentStep == START_CHECK) {
            // The bundled database is copied again if the file is missing or if no earlier copy
            // finished and set the flag. Either condition alone is enough.
            if (!Utils.checkDatabaseOnDevice(this) || !Preferences.getInstance(this).getBooleanValueByKey("is_database_copying_on_device")) {
                //копировать базу
                currentStep = COPY_DATABASE_TO_DEVICE;
            } else {
                currentStep = UPDATE_STATIC;
            }
            return;
        }

        if (currentStep == COPY_DATABASE_TO_DEVICE) {
            currentStep = UPDATE_STATIC;
            return;
        }

        if (currentStep == UPDATE_STATIC) {
            currentStep = UPDATE_DATABASE;
            return;
        }

        if (currentStep == UPDATE_DATABASE) {
            currentStep = CHECK_LOCALE_STATIC;
            return;
        }

        if (currentStep == CHECK_LOCALE_STATIC) {
            currentStep = CHECK_IS_PROMO;
            return;
        }

        // GO_TO_MAIN_OR_DASHBOARD_SCREEN matches no branch, so it is terminal: a further nextStep
        // would run navigation again.
        if (currentStep == CHECK_IS_PROMO) {
            currentStep = GO_TO_MAIN_OR_DASHBOARD_SCREEN;
            return;
        }
    }

    private void runCurrStep() {
        switch (currentStep) {
            case START_CHECK:
                nextStep();
                break;
            case COPY_DATABASE_TO_DEVICE:
                mStatusTextView.setText(R.string.copying_database_to_device);
                dataBaseCopyLoadTask = new DataBaseLoadTask();
                dataBaseCopyLoadTask.execute();
                break;
            case UPDATE_DATABASE:
                mStatusTextView.setText(R.string.updating_database);
                databaseUpdateAsync = new DatabaseUpdateAsync();
                databaseUpdateAsync.execute();
                break;
            case UPDATE_STATIC:
                tryUpdateStatic();
                break;
            case CHECK_LOCALE_STATIC:
                // Any exception from starting the locale sync still advances, so startup cannot
                // stall on this step.
                try {
                    checkLocaleStatic();
                } catch (Exception e) {
                    e.printStackTrace();
                    nextStep();
                }
                break;
            case CHECK_IS_PROMO:
                tryCheckIsPromo();
                break;
            case GO_TO_MAIN_OR_DASHBOARD_SCREEN:
                // isLoginGoToDashboard starts the dashboard and finishes this activity itself when
                // a user is logged in. MainActivity is opened only when it returns false.
                if (!isLoginGoToDashboard()) {
                    Intent dashboardIntent = new Intent(this, MainActivity.class);
                    startActivity(dashboardIntent);
                    finish();
                }
                break;
        }
    }

    private void startUpdateStaticDB() {
        staticDataBaseLoadTask = new StaticDataBaseLoadTask();
        staticDataBaseLoadTask.execute();
    }

    private void tryUpdateStatic() {
        // Same test as for the main database: a missing file or an unset flag forces a full copy
        // from assets without checking any version.
        if (!Utils.checkStaticDatabaseOnDevice(this) || !Preferences.getInstance(this).getBooleanValueByKey("is_static_database_copying_on_device")) {

            startUpdateStaticDB();
        } else {

            String update_static_verson_str = DatabaseManager.getInstance(Constants.DNApplicationContext).getProperty("update_static_version");

            // If the stored property is absent or not numeric, parseInt throws and the version
            // stays 0. For example, null gives 0, and StaticUpdateManager then decides from 0.
            int update_static_verson = 0;
            try {
                update_static_verson = Integer.parseInt(update_static_verson_str);
            } catch (Exception e) {

            }
            boolean isNeedUpdate = StaticUpdateManager.isNeedUpdateStatic(update_static_verson);

            if (isNeedUpdate) {
                mStatusTextView.setText(R.string.updating_catalog);
                startUpdateStaticDB();
            } else {
                // The catalog is current, so no task runs and the machine advances right away.
                nextStep();
            }

        }

    }

    private class StaticDataBaseLoadTask<Void> extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("SplashScreen", "\n\nStart of copying static database to device...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String outputFileName;
            // Resolves to the app's private data directory plus "databases/", where the file is
            // written under the name static_db.
            String databasesPath = getApplicationInfo().dataDir + File.separator + "databases" + File.separator;

            File dir = new File(databasesPath);
            if (!dir.exists())
                dir.mkdirs();
            outputFileName = databasesPath + "static_db";

            File f = new File(outputFileName);
            try {

                // An existing file is deleted and recreated so the copy always starts from an
                // empty file rather than overwriting part of an old one.
                if (!f.exists()) {
                    (new File(outputFileName)).createNewFile();
                } else {
                    (new File(outputFileName)).delete();
                    (new File(outputFileName)).createNewFile();
                }

                try (InputStream e = getAssets().open("static_db");
                     FileOutputStream fos = new FileOutputStream(new File(outputFileName))) {
                    int dataSize;
                    byte[] buffer = new byte[2048];

                    // Copies in 2048-byte chunks until read returns -1 at end of stream.
                    while ((dataSize = e.read(buffer)) > 0) {
                        fos.write(buffer, 0, dataSize);
                    }

                    // Set only after the whole asset has been written, so an interrupted copy
                    // leaves the flag unset and the next launch copies again.
                    Preferences.getInstance(StartSplashScreenActivity.this).set("is_static_database_copying_on_device", true);
                }

                // Records 4 as the stored static version. tryUpdateStatic compares this value on
                // later launches.
                DatabaseManager.getInstance(Constants.DNApplicationContext).setProperty("update_static_version", String.valueOf(4));
                return Boolean.TRUE;


            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException. The null result makes onPostExecute skip the
            // upload callback.
            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.d("SplashScreen", "\n\nFinish of copying static database to device...");

            // The application is notified only on a successful copy (TRUE), but the machine
            // advances either way.
            if (Boolean.TRUE.equals(o))
                ((RalriNorApp)getApplication()).onStaticDBUploaded();
            nextStep();
        }
    }


    private class DataBaseLoadTask<Void> extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("SplashScreen", "\n\nStart of copying database to device...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String outputFileName;
            String databasesPath = getApplicationInfo().dataDir + File.separator + "databases" + File.separator;

            File dir = new File(databasesPath);
            if (!dir.exists())
                dir.mkdirs();
            // The main database is copied under the name ralrinor_v2, the same name as its asset.
            outputFileName = databasesPath + "ralrinor_v2";

            File f = new File(outputFileName);
            try {

                if (!f.exists()) {
                    (new File(outputFileName)).createNewFile();
                } else {
                    (new File(outputFileName)).delete();
                    (new File(outputFileName)).createNewFile();
                }

                try (InputStream e = getAssets().open("ralrinor_v2");
                     FileOutputStream fos = new FileOutputStream(new File(outputFileName))) {
                    int dataSize;
                    byte[] buffer = new byte[2048];

                    while ((dataSize = e.read(buffer)) > 0) {
                        fos.write(buffer, 0, dataSize);
                    }

                    // The flag is written only when the copy loop completes. START_CHECK reads it
                    // to decide whether to copy again.
                    Preferences.getInstance(StartSplashScreenActivity.this).set("is_database_copying_on_device", true);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null on success and on failure alike; onPostExecute does not look at the
            // result.
            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            Log.d("SplashScreen", "\n\nFinish of copying database to device...");
            ((RalriNorApp)getApplication()).onDBUploaded();
            nextStep();
        }
    }

    private boolean isLoginGoToDashboard() {
        DNUser dnUser = DatabaseManager.getInstance(this).getCurrentUser();
        // Counts as logged in only if the login result is set, the user id is nonzero and the hash
        // key is not empty.
        if (dnUser.isLoginResult() && dnUser.getUserId() != 0 && dnUser.getUserHashKey().length() > 0) {
            Intent dashboardIntent = new Intent(this, DashboardActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the whole back stack, so Back from the dashboard
            // cannot return to the splash screen.
            dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dashboardIntent.putExtra("internal_id", pushID);
            dashboardIntent.putExtra("push_type", pushType);

            dashboardIntent.putExtra("local_notification_id", localNotificationID);
            dashboardIntent.putExtra("reminder_notification_mode", remindersNotificationsMode);
            dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(dashboardIntent);
            finish();
            // Together with FLAG_ACTIVITY_NO_ANIMATION, a zero transition makes the switch from
            // the splash screen instant.
            overridePendingTransition(0, 0);
            return true;
        } else {
            return false;
        }
    }

    private void checkLocaleStatic() {
        // With no stored value the default "ru_RU" is used. On a device whose current locale is
        // ru_RU, the first launch then needs no sync.
        String localeName = Preferences.getInstance(this).getString("static_locale_name", "ru_RU");
        String currLocaleName = Utils.getCurrentLocaleName();

        if (!localeName.equals(currLocaleName)) {
            // The auth hash is applied before the sync starts, presumably so its network requests
            // are authenticated.
            NetworkManager.getInstance().applyAuthHash();
            mOnSyncLocaleStaticListener = new SyncLocaleStaticManager.OnSyncLocaleStaticListener() {
                @Override
                public void OnLocaleStaticUpdateSuccess() {
                    // The new locale is stored only on success. After an error the names still
                    // differ, so the next launch tries the sync again.
                    Preferences.getInstance(StartSplashScreenActivity.this).set("static_locale_name", Utils.getCurrentLocaleName());
                    nextStep();
                }

                @Override
                public void OnLocaleStaticUpdateError() {
                    nextStep();
                }

                @Override
                public void OnLocaleStaticUpdateProgressResult(final String result) {
                    try {

                        // Progress can arrive on any thread. runOnUiThread posts the text update
                        // to the UI thread, or runs it at once if already there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStatusTextView.setText(result);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };
            SyncLocaleStaticManager mSyncLocaleStaticManager = new SyncLocaleStaticManager(this);
            mSyncLocaleStaticManager.setOnSyncLocaleStaticListener(mOnSyncLocaleStaticListener);
            mSyncLocaleStaticManager.startSync();
        } else {
            nextStep();
        }
    }

    /**
     * Keeps the current sync listener referenced from the activity for as long as the sync runs.
     */
    private SyncLocaleStaticManager.OnSyncLocaleStaticListener mOnSyncLocaleStaticListener;

    private void tryCheckIsPromo() {
        // Stores true or false on every launch, so the preference always reflects the current user
        // cars.
        if (DatabaseManager.getInstance(this).isExistUserCarWithCurrencyTypeOne()) {
            Preferences.getInstance(this).set("HAS_PROMO_KEY", true);
        } else {
            Preferences.getInstance(this).set("HAS_PROMO_KEY", false);
        }
        nextStep();
    }

    private class DatabaseUpdateAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DatabaseManager db = DatabaseManager.getInstance(Constants.DNApplicationContext);
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The installed version code is passed to doUpdateDB, which decides from it what
                // updating to do.
                int versionNumber = pinfo.versionCode;
                db.doUpdateDB(versionNumber);
            } catch (Exception e) {
                // Any failure, including a missing package info, is only logged. onPostExecute
                // still advances.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            nextStep();
        }
    }

}
