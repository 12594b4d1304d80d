/*
 * Writes debug-level logcat entries for HTTP traffic under a tag the caller chooses. Each entry is
 * a header line, then a body, then an arrow line: "-->" for requests and "<--" for responses. JSON
 * bodies go through beautyJson for pretty-printing, and plain strings are logged as they are.
 */
package com.RalriNor.AndroidMobileClient.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class OkhttpLogger {
    private String tag;

    public OkhttpLogger(String tag) {
        this.tag = tag;
    }

    public void logRequest(String requestUrl, String httpCall, JSONObject params)
    {
        Log.d(tag, httpCall + " -> " + requestUrl);
        // Request params are optional, and without them only the header and arrow lines appear.
        if (params != null) {
            Log.d(tag, beautyJson(params));
        }

        Log.d(tag, "------------------------------------------------------------>");
    }

    /**
     * object must be non-null, because beautyJson calls toString on it.
     */
    public void logSuccess(int responseCode, String requestUrl, String httpCall, JSONObject object)
    {
        Log.d(tag, "Response " + requestUrl + " " +  responseCode + " " + httpCall);
        Log.d(tag, beautyJson(object));
        Log.d(tag, "<--------------------------------------------------------------");
    }

    /**
     * Overload for a response body that is plain text and not JSON. The text is logged without
     * change.
     */
    public void logFail(int responseCode, String requestUrl, String httpCall, String object)
    {
        Log.d(tag, "Response " + requestUrl + " " +  responseCode + " " + httpCall + " ");
        Log.d(tag, object);
        Log.d(tag, "<--------------------------------------------------------------");
    }

    public  void  logFail(int responseCode, String requestUrl, String httpCall, JSONObject object)
    {
        Log.d(tag, "Response " + requestUrl + " " +  responseCode + " " + httpCall + " ");
        // a failure without a JSON body (no connection, for one) comes with null
        Log.d(tag, object == null ? "no JSON body" : beautyJson(object));
        Log.d(tag, "<--------------------------------------------------------------");
    }

    /**
     * Round-trips through Gson to pretty-print. The HashMap loses key
     * order, and numbers print as doubles, so 5 shows as 5.0.
     */
    private String beautyJson(JSONObject json) {

        Gson gson = new Gson();
        HashMap<String,Object> linkedTreeMap = gson.fromJson(json.toString(), HashMap.class);
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson2 = builder.create();
        return gson2.toJson(linkedTreeMap);

    }
}
