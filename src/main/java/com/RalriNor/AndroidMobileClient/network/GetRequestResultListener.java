/*
 * Callback for a request that ends either in an error message or in a result array.
 */
package com.RalriNor.AndroidMobileClient.network;

public interface GetRequestResultListener {

    void onError(String message);
    void onRequestComplete(Object[] result);

}
