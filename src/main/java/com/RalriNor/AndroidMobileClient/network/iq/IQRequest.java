/*
 * Describes one queued sync job: which entity type, which local record, and whether to create,
 * update or delete it. Each instance takes a sequence number from a static counter when it is
 * built, so compareTo orders requests by creation. The factories fill in event and reminder jobs.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

public class IQRequest implements IQ, Comparable<IQRequest>{


    /**
     * Shared by all instances and incremented on each construction; the value marks creation order
     * within the process.
     */
    private static int counterOfNumber = 0;
    private int mode;
    private int entityType;
    private int localID;
    /**
     * Singular by default; the multi-event delete subclass overwrites it after calling this
     * constructor.
     */
    protected int deleteMode;

    private int numberInQueue;

    public static IQRequest getEventCreateRequest(int localEventId){
        return new IQRequest(ENTITY_TYPE_EVENT, IQ.MODE_CREATE, localEventId);
    }
    public static IQRequest getEventUpdateRequest(int localEventId){
        return new IQRequest(ENTITY_TYPE_EVENT, IQ.MODE_UPDATE, localEventId);
    }
    public static IQRequest getEventDeleteRequest(int localEventId){
        return new IQRequest(ENTITY_TYPE_EVENT, IQ.MODE_DELETE, localEventId);
    }

    public static IQRequest getReminderCreateRequest(int localReminderId){
        return new IQRequest(ENTITY_TYPE_REMINDER, IQ.MODE_CREATE, localReminderId);
    }
    public static IQRequest getReminderUpdateRequest(int localReminderId){
        return new IQRequest(ENTITY_TYPE_REMINDER, IQ.MODE_UPDATE, localReminderId);
    }
    public static IQRequest getReminderDeleteRequest(int localReminderId){
        return new IQRequest(ENTITY_TYPE_REMINDER, IQ.MODE_DELETE, localReminderId);
    }

    protected IQRequest(int entityType, int mode, int localEventId){
        this.entityType = entityType;
        this.mode = mode;
        this.localID = localEventId;
        deleteMode = IQ.MODE_DELETE_SINGULAR;

        // Post-increment: the first request gets 0, the second 1, and so on.
        this.numberInQueue = counterOfNumber++;

    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public int getNumberInQueue() {
        return numberInQueue;
    }

    public int getDeleteMode() {
        return deleteMode;
    }

    @Override
    public int compareTo(IQRequest iqRequest) {
        if (this.getNumberInQueue() < iqRequest.getNumberInQueue()) return -1;
        if (this.getNumberInQueue() > iqRequest.getNumberInQueue()) return 1;
        return 0;
    }

}
