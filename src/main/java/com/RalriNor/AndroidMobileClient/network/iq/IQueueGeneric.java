/*
 * Runs sync requests for events and reminders against the server strictly one at a time. The first
 * entry of the list is the request in flight. It stays there until a single shared network
 * callback handles the reply, removes it and starts the next step, so adding to an empty list is
 * what starts a run. On success the database row gets the server id and timestamp, or is deleted
 * when the request was a delete. Event replies may also carry a statistic, which is kept by local
 * id.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

import android.content.Intent;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNQuickStatistic;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

abstract class IQueueGeneric implements IQ {

    /**
     * Request whose network call is outstanding; cleared at the start of each step once it has
     * been announced.
     */
    protected IQRequest currentRequest;
    /**
     * Pending requests in arrival order; index 0 is the one running, so a non-empty list means a
     * run is active.
     */
    protected ArrayList<IQRequest> queue;

    private RalriNorApp ralriNorApp;
    /**
     * Statistics from event replies, keyed by the request's local id; a later reply for the same
     * id replaces the entry.
     */
    private HashMap<Integer, DNQuickStatistic> mQuickStatisticHashMap;
    private NetworkHandler networkCallback;

    public IQueueGeneric(RalriNorApp ralriNorApp) {
        this.ralriNorApp = ralriNorApp;
        queue = new ArrayList<>();
        mQuickStatisticHashMap = new HashMap<>();

        // on any network result the current request leaves the queue and the next one starts
        networkCallback = new NetworkHandler() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                if (currentRequest!=null){
                    if (currentRequest.getEntityType() == ENTITY_TYPE_EVENT){
                        // A reply without a statistic object only prints the exception and leaves
                        // the map unchanged.
                        tryMakeQuickStatistics(data);
                        finishSyncEvent(data);
                    } else if (currentRequest.getEntityType() == ENTITY_TYPE_REMINDER){
                        finishSyncReminder(data);
                    }
                }
                removeFirstRequestFromQueue();
                nextStep();
            }

            @Override
            public void onError(int code, String message) {
                // A failed call is dropped without retry and the database row is left as it was.
                removeFirstRequestFromQueue();
                nextStep();
            }
        };
    }

    public DNQuickStatistic getQuickStatisticByEventId(int distinctEventId){
        return mQuickStatisticHashMap.get(distinctEventId);
    }

    private void tryMakeQuickStatistics(JSONObject response){
        try {
            DNQuickStatistic statistic = new DNQuickStatistic(response.getJSONObject("statistic"));
            mQuickStatisticHashMap.put(currentRequest.getLocalID(), statistic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears every waiting request, including the first one even if its call is still out.
     */
    protected void stopQueue(){
        queue.clear();
        finish();
    }

    protected void finish(){
        // for override
    }

    protected void startRun(){
        nextStep();
    }

    private void nextStep(){
        Log.e("IQueueGeneric ", "next step");
        if (currentRequest!=null){
            // The broadcast fires for every request that became current, whether it succeeded,
            // failed, or had no stored record.
            updateForObservers(currentRequest.getEntityType(), currentRequest.getLocalID());
            currentRequest = null;
        }
        if (!queue.isEmpty()){
            currentRequest = getNextRequest();
            if (currentRequest!=null){
                makeAndRunRequest();
            }
            else{
                // Runs the step again if the subclass returns no request while the list is
                // non-empty.
                nextStep();
            }
        }
        else{
            // An empty list ends the run through the finish hook, which does nothing in this
            // class.
            finish();
        }
    }

    private void removeFirstRequestFromQueue(){
        if (!queue.isEmpty()){
            queue.remove(0);
        }
    }

    private void makeAndRunRequest(){
        switch (currentRequest.getEntityType()){
            case ENTITY_TYPE_EVENT:
                syncEvent();
                break;
            case ENTITY_TYPE_REMINDER:
                syncReminder();
                break;
            default:
                break;
        }
    }

    private void syncEvent(){
        // The record is read from the database at send time, so edits made while the request
        // waited are included.
        DNEvent eventForSync = ralriNorApp.getDatabaseManager().getEventByLocalId(currentRequest.getLocalID());
        if (eventForSync!=null){
            if (currentRequest.getMode() == IQ.MODE_CREATE){
                NetworkManager.getInstance().createEvent(eventForSync, networkCallback);
            }
            else if (currentRequest.getMode() == IQ.MODE_UPDATE){
                NetworkManager.getInstance().updateEvent(eventForSync, networkCallback);
            }
            else if (currentRequest.getMode() == IQ.MODE_DELETE){
                NetworkManager.getInstance().deleteEvent(eventForSync, networkCallback);
            }
        }
        else{
            // A record that no longer exists is skipped: its request is removed and the next one
            // runs at once, with no network call.
            removeFirstRequestFromQueue();
            nextStep();
        }
    }

    private void finishSyncEvent(JSONObject data){
        DNEvent eventForFinish = ralriNorApp.getDatabaseManager().getEventByLocalId(currentRequest.getLocalID());
        // For create and update, the server's action_id and updated_at are copied in and method is
        // set to 0; a JSON error leaves the row untouched.
        if (eventForFinish != null && (currentRequest.getMode() == IQ.MODE_CREATE || currentRequest.getMode() == IQ.MODE_UPDATE)){
            try{
                eventForFinish.setActionId(data.getInt("action_id"));
                eventForFinish.setUpdatedAt(data.getLong("updated_at"));
                eventForFinish.setMethod(0);
                ralriNorApp.getDatabaseManager().updateEvent(eventForFinish);
            } catch (JSONException e) {
            }
        }
        else if (currentRequest.getMode() == IQ.MODE_DELETE){
            ralriNorApp.getDatabaseManager().deleteEvent(eventForFinish);
        }
    }

    private void syncReminder(){
        DNReminder reminderForSync = ralriNorApp.getDatabaseManager().getReminderByLocalId(currentRequest.getLocalID());
        if (reminderForSync !=null){
            if (currentRequest.getMode() == IQ.MODE_CREATE){
                NetworkManager.getInstance().createReminder(reminderForSync, networkCallback);
            }
            else if (currentRequest.getMode() == IQ.MODE_UPDATE){
                NetworkManager.getInstance().updateReminder(reminderForSync, networkCallback);
            }
            else if (currentRequest.getMode() == IQ.MODE_DELETE){
                NetworkManager.getInstance().deleteReminder(reminderForSync, networkCallback);
            }
        }
        else{
            removeFirstRequestFromQueue();
            nextStep();
        }
    }

    private void finishSyncReminder(JSONObject data){
        // Returns early if the reminder row is gone, so nothing is written for a reminder deleted
        // while its call was out.
        DNReminder reminderForFinish = ralriNorApp.getDatabaseManager().getReminderByLocalId(currentRequest.getLocalID());
        if (reminderForFinish == null)
            return;
        if (currentRequest.getMode() == IQ.MODE_CREATE || currentRequest.getMode() == IQ.MODE_UPDATE){
            try {
                reminderForFinish.setReminderId(data.getInt("reminder_id"));
                reminderForFinish.setUpdatedAt(data.getLong("updated_at"));
                reminderForFinish.setMethod(0);

                ralriNorApp.getDatabaseManager().updateReminder(reminderForFinish);
            } catch (JSONException e) {
            }
        }
        else if (currentRequest.getMode() == IQ.MODE_DELETE){
            ralriNorApp.getDatabaseManager().deleteReminder(reminderForFinish);
        }
    }

    /**
     * Peeks without removing; removal happens only after the reply or when the record is missing.
     */
    protected IQRequest getNextRequest(){
        if (!queue.isEmpty()){
            return queue.get(0);
        }
        else{
            return null;
        }
    }

    public void addRequest(IQRequest iqRequest){
        // Checked before adding: only the request that makes an empty list non-empty starts the
        // run, and later ones wait behind it.
        boolean start = queue.isEmpty();
        if (iqRequest!=null){
            queue.add(iqRequest);
            if (start){
                startRun();
            }
        }
    }


    protected void updateForObservers(int entityType, int localID){
        Log.e("IQueueGeneric ", "update for observers");

        // The action is finish_iq_request with extras local_id and entity_id, where entity_id
        // carries the entity type code, for example 100 for an event.
        Intent intent = new Intent("finish_iq_request");
        intent.putExtra("local_id", localID);
        intent.putExtra("entity_id", entityType);
        AppIntentEventsManager.sendIntent(intent);
    }
}
