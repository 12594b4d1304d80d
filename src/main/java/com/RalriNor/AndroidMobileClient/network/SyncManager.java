/*
 * Extends loopj's SyncHttpClient, which runs each request on the calling thread. sd posts to an
 * empty URL, and both handler callbacks are empty, so the response is dropped.
 */
package com.RalriNor.AndroidMobileClient.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class SyncManager extends SyncHttpClient {

    public  void sd() {
         this.post("", new AsyncHttpResponseHandler() {
             @Override
             public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

             }

             @Override
             public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

             }
         });
    }
}
