/*
 * Callback that receives an error message as a string.
 */
package com.RalriNor.AndroidMobileClient.view.listener;

public interface ErrorListener {
    public void onError(String message);
}
