/*
 * Keeps the statistics of each car in a memory map and in preferences. updateStatistics fetches a
 * car's statistics from the server. It rejects replies without a run summary, stores the raw reply
 * under "car_statistics" plus the car id, records the day run, caches the parsed object and sends
 * start, completed or failed events. getStatistics reads the memory map first, then falls back to
 * the stored text. changeCar fetches only for cars that are not in memory.
 */
package com.RalriNor.AndroidMobileClient.statistic;

import android.content.Context;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.network.requests.StatisticsRequest;
import com.RalriNor.AndroidMobileClient.utils.L;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsManager {

    private static StatisticsManager instance;

    /**
     * Counts the update calls made while online, including calls with car id 0.
     */
    static int countOfRequests;

    private Context mContext;
    /**
     * Keyed by car id. The cached objects have their raw text cleared, because the text already
     * lives in preferences.
     */
    private HashMap<Integer, CarStatistic> mStatisticsCacheMap;

    /**
     * The single instance is created lazily under the class lock, using the context held in
     * Constants.
     */
    public static StatisticsManager getInstance(){
        synchronized (StatisticsManager.class) {
            if (instance == null)
                instance = new StatisticsManager(Constants.DNApplicationContext);
            return instance;
        }
    }

    private StatisticsManager(Context context){
        mContext = context;
        mStatisticsCacheMap = new HashMap<>();
    }

    private void onStartSyncStatistics(){
        AppIntentEventsManager.sendIntent("start_sync_statistics");
    }
    private void onSyncStatisticsCompleted(){
        AppIntentEventsManager.sendIntent("statistics_sync_completed");
    }
    private void onSyncStatisticsFailed(){
        AppIntentEventsManager.sendIntent("statistics_sync_failed");
    }

    public void changeCar(int carId){
        // Only the memory map is checked, so a car whose statistics exist only in preferences is
        // fetched again.
        if (mStatisticsCacheMap.get(carId) == null){
            updateStatistics(carId);
        }
    }

    public void updateStatistics(final int car_id){
        // Offline, nothing is sent, not even a failed event.
        if (Utils.isOnline(mContext)) {
            L.smartLog();
            countOfRequests++;

            if (car_id != 0) {
                StatisticsRequest request =  new StatisticsRequest(car_id);
                Log.e("TRY", "GET STATISTICS - 1");
                request.setToShow(StatisticsRequest.OWNER);

                NetworkManager.getInstance().getCarStatistics(request.toJson(), new NetworkHandler() {
                    @Override
                    public void onSuccess(int requestId, JSONObject response) {
                        // A null response ends the call with no completed or failed event.
                        if (response != null) {
                            long startTime = System.nanoTime();
                            CarStatistic statistic = new CarStatistic(response);
                            if (!hasRunSummary(statistic)) {
                                onSyncStatisticsFailed();
                                return;
                            }

                            Preferences.getInstance(mContext).set("car_statistics" + String.valueOf(car_id), statistic.getRawStatistics());
                            // The text is cleared once saved, so getRawStatistics on a cached
                            // object returns null.
                            statistic.setRawStatistics(null);

                            // A reply without the run section was rejected above, before
                            // anything was stored.
                            DatabaseManager.getInstance(mContext).setProperty("day_run" + String.valueOf(car_id), String.valueOf(statistic.getRunStatistics().getSumms().getDayRun()));

                            mStatisticsCacheMap.put(car_id, statistic);
                            onSyncStatisticsCompleted();

                            long stopTime = System.nanoTime();
                            // Integer division truncates; for example, 2,700,000 ns gives 2 ms.
                            long durationMs = (stopTime - startTime) / 1000000;  //divide by 1000000 to get milliseconds.
                            Log.e("***** STATISTICS *****", " SYNC duration = " + durationMs + " ms");
                        }
                    }

                    @Override
                    public void onError(int requestId, String errors) {
                        onSyncStatisticsFailed();
                    }
                });
                // The start event is sent after getCarStatistics returns, not before the request
                // is made.
                onStartSyncStatistics();
            } else {
                // Car id 0 is treated as no car and reported as a failed sync.
                onSyncStatisticsFailed();
            }
        }
    }

    public CarStatistic getStatistics(int carId){

        // Returns null when neither the memory map nor preferences hold usable statistics for the
        // car.
        if (mStatisticsCacheMap.get(carId) != null){
            return mStatisticsCacheMap.get(carId);
        } else {
            CarStatistic statistic = tryGetStatisticsFromCache(carId);
            if (statistic != null){
                mStatisticsCacheMap.put(carId, statistic);
                return statistic;
            }
        }

        return null;
    }

    /**
     * getRunStatistics throws instead of returning null, so the catch is what turns a missing run
     * section into false.
     */
    private static boolean hasRunSummary(CarStatistic statistic) {
        try {
            return statistic.getRunStatistics() != null && statistic.getRunStatistics().getSumms() != null;
        } catch (NullPointerException e) {
            return false;
        }
    }

    private CarStatistic tryGetStatisticsFromCache(int carId) {
        long startTime = System.nanoTime();
        Preferences pref = Preferences.getInstance(mContext);

        // The value under "statistics" plus the car id is removed unless it contains "ERROR"; it
        // is not read any further here.
        String rawStatistics = pref.getString("statistics" + String.valueOf(carId), null);
        if (rawStatistics == null || !rawStatistics.contains("ERROR")){
            pref.remove("statistics" + String.valueOf(carId));
        }

        rawStatistics = pref.getString("car_statistics" + String.valueOf(carId), null);
        // Stored text that contains "ERROR" anywhere is skipped, and null is returned.
        if (rawStatistics != null && !rawStatistics.contains("ERROR")){
            try {
                CarStatistic statistic = new CarStatistic(new JSONObject(rawStatistics));
                // Stored data without the run section is treated as no data.
                if (hasRunSummary(statistic)) {
                    // The map is filled here, so the caller's own put stores the same object
                    // again.
                    mStatisticsCacheMap.put(carId, statistic);

                    long stopTime = System.nanoTime();
                    long durationMs = (stopTime - startTime) / 1000000;  //divide by 1000000 to get milliseconds.
                    Log.e("***** STATISTICS *****", " READ parse duration = " + durationMs + " ms");
                    return statistic;
                }
            } catch (JSONException ignored) {

            }
        }
        return null;
    }
}
