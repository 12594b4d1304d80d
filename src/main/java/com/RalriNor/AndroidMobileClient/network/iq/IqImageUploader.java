/*
 * Uploads queued images one by one and records each server reply in the database. Adding to an
 * idle queue starts a run. Each step sends the first image, stores the returned url and image id,
 * removes that image and continues. When the queue is empty, the callback gets the success count
 * once.
 */
package com.RalriNor.AndroidMobileClient.network.iq;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IqImageUploader {
    private Context context;
    private IqFinishCallback callback;
    /**
     * Images waiting to upload; the first one is in flight, so a non-empty list means a run is
     * active.
     */
    private List<DNImage> dataQueue = Collections.synchronizedList(new ArrayList<DNImage>());
    private int successStepCount = 0;

    public IqImageUploader(Context context) {
        this.context = context;
    }

    public IqImageUploader(Context context, IqFinishCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public IqImageUploader setCallback(IqFinishCallback callback) {
        this.callback = callback;
        return this;
    }

    public void addToQueue(List<DNImage> images) {
        // The success count is reset only when a new run starts on an idle queue.
        boolean idle = dataQueue.isEmpty();
        if (idle)
            successStepCount = 0;
        dataQueue.addAll(images);
        // Adding while busy only appends; the running chain picks the new images up when it
        // reaches them.
        if (idle)
            nextStep();
    }

    private void nextStep() {
        DNImage image = getNext();
        if(image != null) {
            uploadImage(image);
        }
        else {
            finish();
        }
    }

    private DNImage getNext() {
        if(dataQueue.isEmpty())
            return null;
        return dataQueue.get(0);
    }

    private void uploadImage(final DNImage image) {
        NetworkManager.getInstance().addPhoto(image, image.getImage(),
        new NetworkHandler() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                try {
                    // A missing key is only printed; the image is still inserted and counted as a
                    // success, with whatever fields were set.
                    image.setUrl(data.getString("url"));
                    image.setImageIdServer(data.getInt("image_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Uses the application-wide context from Constants rather than the context field,
                // which finish sets to null.
                DatabaseManager.getInstance(Constants.DNApplicationContext).insertImage(image);
                finishStep(true);
            }

            @Override
            public void onError(int code, String message) {
                // A failed upload is not retried and nothing is written for it.
                finishStep(false);
            }
        });
    }

    private void finishStep(Boolean result) {
        if (result)
            successStepCount++;
        if (!dataQueue.isEmpty())
            dataQueue.remove(0);
        nextStep();
    }

    private void finish() {
        context = null;
        if(callback != null) {
            callback.onFinish(successStepCount);
            // Cleared after one notification, so a later run reports only if setCallback is called
            // again.
            callback = null;
        }
    }

}
