/*
 * Holds one process-wide set of sync queues and routes each request to the queue for its entity
 * type. The constructor builds the event and reminder queues, each of them a duplicate-pruning
 * queue. Lookups report whether a local id is running or waiting, and event statistics are read
 * from the event queue.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.models.common.DNQuickStatistic;

/*
*
* Singleton queue manager
*
* routes requests to the queue of their entity type
*
* */

public class IQManager implements IQ {

    private IQueueGeneric eventsIQueue;
    private IQueueGeneric regulationsIQueue;
    private IQueueGeneric remindersIQueue;
    private IQueueGeneric notificationsIQueue;

    /**
     * Created by the first getInstance call; later calls return it and ignore their argument.
     */
    private static IQManager instance;

    private RalriNorApp ralriNorApp;

    private IQManager(RalriNorApp ralriNorApp){
        this.ralriNorApp = ralriNorApp;
        // Each queue runs its own requests one after another, so events and reminders advance
        // independently of each other.
        eventsIQueue = new IQueueSafeDuplicate(this.ralriNorApp);
        remindersIQueue = new IQueueSafeDuplicate(this.ralriNorApp);
    }

    public void stopIQ(){
        Log.e("IQManager","stopIQ");
        // Clearing drops the waiting requests; a request already sent still gets its reply, and
        // the queue's removal step handles the empty list.
        eventsIQueue.stopQueue();
        remindersIQueue.stopQueue();
    }

    private void finish(){
        ralriNorApp = null;
        eventsIQueue.finish();
        remindersIQueue.finish();
    }

    public static IQManager getInstance(RalriNorApp ralriNorApp) {
        if (instance == null) {
            instance = new IQManager(ralriNorApp);
        }
        return instance;
    }

    public boolean isExistEventByLocalId(int localID) {
        // The current request is also the first entry of the queue while it runs, so both this
        // check and the loop below can match it.
        if (eventsIQueue.currentRequest!=null){
            if (eventsIQueue.currentRequest.getLocalID() == localID){
                return true;
            }
        }
        if (!eventsIQueue.queue.isEmpty()) {
            for (IQRequest iqRequest : eventsIQueue.queue) {
                if (localID == iqRequest.getLocalID()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isExistReminderByLocalId(int localID) {
        if (remindersIQueue.currentRequest!=null){
            if (remindersIQueue.currentRequest.getLocalID() == localID){
                return true;
            }
        }
        if (!remindersIQueue.queue.isEmpty()) {
            for (IQRequest iqRequest : remindersIQueue.queue) {
                if (localID == iqRequest.getLocalID()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addRequest(IQRequest iqRequest){
        // Requests with an unknown entity type fall to the default branch and are dropped
        // silently.
        switch (iqRequest.getEntityType()){
            case ENTITY_TYPE_EVENT:
                eventsIQueue.addRequest(iqRequest);
                break;
            case ENTITY_TYPE_REMINDER:
                remindersIQueue.addRequest(iqRequest);
                break;
            case ENTITY_TYPE_NOTIFICATION:
                notificationsIQueue.addRequest(iqRequest);
                break;
            case ENTITY_TYPE_REGULATION:
                regulationsIQueue.addRequest(iqRequest);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the statistic parsed from the latest successful event reply for this local id, or
     * null if none was stored.
     */
    public DNQuickStatistic getQuickStatisticByEventId(int localEventId){
        return eventsIQueue.getQuickStatisticByEventId(localEventId);
    }


}
