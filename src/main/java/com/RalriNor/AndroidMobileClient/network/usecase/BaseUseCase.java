/*
 * Processes a queue of items one at a time. AddToQueue appends items and starts nextStep, which
 * passes the head item to the subclass's execute. The subclass must call finishStep when that
 * item's work ends. finishStep records a non-null result, drops the head and moves on. Once the
 * queue is empty, finish hands the recorded successes to the callback a single time.
 */
package com.RalriNor.AndroidMobileClient.network.usecase;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseUseCase<T> {
    protected List<T> dataQueue = Collections.synchronizedList(new ArrayList<>());
    protected Context context;
    protected List<T> successSteps = new ArrayList<>();

    private OnSuccessListener<List<T>> callback;

    BaseUseCase(Context context) {
        this.context = context;
    }

    BaseUseCase(Context context, OnSuccessListener<List<T>> callback){
        this.context = context;
        this.callback = callback;
    }

    public void setListener(OnSuccessListener<List<T>> callback){
        this.callback = callback;
    }

    public void AddToQueue(List<T> data) {
        this.dataQueue.addAll(data);
        nextStep();
    }

    public void nextStep(){
        T item = getNextData();
        if (item != null){
            execute(item);
        } else {
            finish();
        }
    }

    /**
     * Get next data to execute
     * @return null if queue is empty
     */
    public T getNextData(){
        // Adding an empty list to an empty queue reaches finish at once, so the callback gets an
        // empty list.
        if (dataQueue.isEmpty()){
            return null;
        }
        // The head stays in the queue while it is executed. finishStep is what removes it.
        return dataQueue.get(0);
    }

    /**
     * Passing null marks the step as failed: the item is not recorded, but the queue still
     * advances.
     */
    protected void finishStep(T data){
        if (data != null){
            successSteps.add(data);
        }
        dataQueue.remove(0);
        nextStep();
    }

    private void finish(){
        // The callback is cleared after it is called, so a later finish does not report the same
        // list again.
        context = null;
        if (callback != null) {
            callback.onSuccess(successSteps);
            callback = null;
        }
    }

    protected abstract void execute(T item);

}
