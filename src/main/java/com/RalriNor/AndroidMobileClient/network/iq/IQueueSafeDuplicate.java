/*
 * Queue that can prune extra requests for the same local record before it takes its next request.
 * Pruning runs only when more than one request is queued and a current request is set, and it
 * compares the rest of the queue against that request.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

import com.RalriNor.AndroidMobileClient.core.RalriNorApp;

/*
 * IQueueSafeDuplicate is main queue for main requests to server - like create, update, delete
 * */

public class IQueueSafeDuplicate extends IQueueGeneric {

    public IQueueSafeDuplicate(RalriNorApp ralriNorApp) {
        super(ralriNorApp);
    }

    @Override
    protected IQRequest getNextRequest(){
        if ((queue.size()>1) && (currentRequest!=null)){
            validateQueue(currentRequest);
        }
        IQRequest tempRequest = super.getNextRequest();
        return tempRequest;
    }

    private void validateQueue(IQRequest lastIQRequest){
        if (!queue.isEmpty()){
            int counter = 0;
            for (IQRequest iqRequest :queue) {
                // requests of different modes where one of them is a create are skipped
                if ((lastIQRequest.getMode() != iqRequest.getMode()) && ((lastIQRequest.getMode()==IQ.MODE_CREATE) || (iqRequest.getMode()== IQ.MODE_CREATE))){
                    counter++;
                    continue;
                }
                // An entry with the template's own sequence number is the template itself and is
                // passed over.
                if (iqRequest.getNumberInQueue()!=lastIQRequest.getNumberInQueue()){
                    if (iqRequest.getLocalID()==lastIQRequest.getLocalID()){
                        // This entry is removed only when two or more other requests share the id.
                        // For example, a template update for id 5 with two later updates for id 5
                        // drops the first of them, rescans, finds one left and stops.
                        if (getCountsOfDuplicateRequests(lastIQRequest)>=2){
                            queue.remove(counter);
                            // Rescanning from the start after a removal avoids going on with a
                            // for-each loop over a list that has just changed.
                            validateQueue(lastIQRequest);
                            return;
                        }
                        else{
                            return;
                        }

                    }
                }
                counter++;
            }
        }
    }

    private int getCountsOfDuplicateRequests(IQRequest templateIQRequest){
        int result = 0;
        for (IQRequest iqRequest :queue) {
            if (iqRequest.getNumberInQueue()!=templateIQRequest.getNumberInQueue()){
                if (iqRequest.getLocalID()==templateIQRequest.getLocalID()){
                    result+=1;
                }
            }
        }
        return result;
    }

}
