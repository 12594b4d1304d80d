package com.RalriNor.AndroidMobileClient.core;

import org.json.JSONObject;

/**
 * Receives the outcome of a NetworkManager request: the "data" object of a successful answer, or
 * an error code with a message that may be null.
 */
public interface NetworkHandler {

    void onSuccess(int statusCode, JSONObject data);

    void onError(int code, String message);
}
