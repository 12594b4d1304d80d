/*
 * A delete job for several events at once: it carries the event list, uses local id 0, and marks
 * its delete mode as multiple.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

import com.RalriNor.AndroidMobileClient.models.common.DNEvent;

import java.util.ArrayList;

public class IQRequestEventsDelete extends IQRequest {
    ArrayList<DNEvent> mDNEvents;
    protected IQRequestEventsDelete(int entityType, int mode, ArrayList<DNEvent> mDNEvents){
        super(entityType, mode, 0);
        this.mDNEvents = mDNEvents;
        deleteMode = IQ.MODE_DELETE_MULTIPLE;
    }

    public static IQRequest getEventsDeleteRequest(ArrayList<DNEvent> dnEvents) {
        return new IQRequestEventsDelete(ENTITY_TYPE_EVENT, IQ.MODE_DELETE, dnEvents);
    }
}
