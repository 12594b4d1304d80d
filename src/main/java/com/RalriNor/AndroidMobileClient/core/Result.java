package com.RalriNor.AndroidMobileClient.core;

/**
 * Callback that receives the outcome of an asynchronous operation.
 */
public interface Result<T> {
    void onResult(T result);
}
