/*
 * Downloads localized static reference data and writes it into the local database on a background
 * task, reporting each stage to one listener. A caller must call setOnSyncLocaleStaticListener
 * before startSync. startSync reports a progress message and then asks NetworkManager for the
 * data. A successful response is passed to LocaleStaticUpdaterAsync. That task parses the response
 * into DNSyncLocalStaticData and runs seven DatabaseManager update steps in a fixed order. Its
 * boolean result chooses the listener's success or error callback. A network error goes straight
 * to the error callback.
 */
package com.RalriNor.AndroidMobileClient.db;

import android.content.Context;
import android.os.AsyncTask;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.DNSyncLocalStaticData;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import org.json.JSONObject;

public class SyncLocaleStaticManager {

    private Context mContext;
    /**
     * Written by the background task from the server response and read only by the update steps.
     */
    private DNSyncLocalStaticData mDNSyncLocalStaticData;

    private OnSyncLocaleStaticListener mOnSyncLocaleStaticListener;

    private LocaleStaticUpdaterAsync updaterAsync;

    public SyncLocaleStaticManager(Context context) {
        mContext = context;
    }

    /**
     * Start data synchronization
     */
    public void startSync() {
        // Fails fast, before any request is sent, because every later stage reports through this
        // listener without a null check.
        if (mOnSyncLocaleStaticListener == null) {
            throw new RuntimeException("mOnSyncLocaleStaticListener cannot be null!");
        }

        getDataFromServer();
    }

    private void getDataFromServer() {
        // The first progress message goes out before the network call, so the listener sees
        // activity while the request is pending.
        mOnSyncLocaleStaticListener.OnLocaleStaticUpdateProgressResult(
                mContext.getString(R.string.request_to_service));
        NetworkManager.getInstance().syncLocaleStatic(new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                mOnSyncLocaleStaticListener.OnLocaleStaticUpdateProgressResult(
                        mContext.getString(R.string.getting_data_from_server));
                // Each successful response starts a new task. The field keeps only the most recent
                // one.
                updaterAsync = new LocaleStaticUpdaterAsync();
                updaterAsync.execute(jsonObject);
            }

            @Override
            public void onError(int statusCode, String errorString) {
                // The status code and error text are dropped. The listener learns only that the
                // sync failed.
                mOnSyncLocaleStaticListener.OnLocaleStaticUpdateError();
            }
        });
    }

    public void setOnSyncLocaleStaticListener(OnSyncLocaleStaticListener onSyncLocaleStaticListener) {
        mOnSyncLocaleStaticListener = onSyncLocaleStaticListener;
    }

    public interface OnSyncLocaleStaticListener {
        void OnLocaleStaticUpdateSuccess();
        void OnLocaleStaticUpdateError();
        void OnLocaleStaticUpdateProgressResult(String message);
    }

    /**
     * An inner class, so it reads the outer context and listener and stores the parsed data in the
     * outer field.
     */
    public class LocaleStaticUpdaterAsync extends AsyncTask<JSONObject, String, Boolean> {

        private DatabaseManager databaseManager;

        public LocaleStaticUpdaterAsync() {
            // The DatabaseManager is fetched on the calling thread when the task is built, before
            // it executes.
            databaseManager = DatabaseManager.getInstance(mContext);
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            boolean result = false;

            try {
                // If the response cannot be parsed, the outer catch runs, no step runs, and the
                // result stays false.
                mDNSyncLocalStaticData = new DNSyncLocalStaticData(params[0]);
                // Starts true, and any failing step clears it. For example, if the colors step
                // throws, the other five steps still run and the task reports an error.
                boolean endResult = true;

                try {
                    logProgressMsg(mContext.getString(R.string.sync_bodies));
                    databaseManager.updateLocaleForBodyTypes(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                try {
                    logProgressMsg(mContext.getString(R.string.sync_colors));
                    databaseManager.updateLocaleForColors(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                try {
                    logProgressMsg(mContext.getString(R.string.sync_event_types));
                    databaseManager.updateLocaleForEventTypes(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                try {
                    logProgressMsg(mContext.getString(R.string.sync_fueling_gas_stations));
                    databaseManager.updateLocaleForFuelingGasStations(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                try {
                    // Repair nodes and repair details share one progress message, so the listener
                    // sees it twice in a row.
                    logProgressMsg(mContext.getString(R.string.sync_nodes_and_details));
                    databaseManager.updateLocaleForRepairNodes(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                try {
                    logProgressMsg(mContext.getString(R.string.sync_nodes_and_details));
                    databaseManager.updateLocaleForRepairDetails(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                try {
                    logProgressMsg(mContext.getString(R.string.sync_transmissions));
                    databaseManager.updateLocaleForTransmissions(mDNSyncLocalStaticData);
                } catch (Exception e) {
                    e.printStackTrace();
                    endResult = false;
                }

                // Reached only after all seven steps have been tried. The task reports success
                // only when none of them threw.
                result = endResult;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Unboxing is safe because doInBackground always returns a non-null Boolean.
            if (aBoolean) {
                mOnSyncLocaleStaticListener.OnLocaleStaticUpdateSuccess();
            } else {
                mOnSyncLocaleStaticListener.OnLocaleStaticUpdateError();
            }
        }

        /**
         * Calls onProgressUpdate directly instead of publishProgress. The listener therefore gets
         * these messages on the background thread running doInBackground.
         */
        public void logProgressMsg(String msg) {
            onProgressUpdate(msg);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is forwarded. Each call here passes exactly one message.
            mOnSyncLocaleStaticListener.OnLocaleStaticUpdateProgressResult(values[0]);
        }
    }

}
