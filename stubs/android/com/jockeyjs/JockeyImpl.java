// Stand-in for the Jockey JS bridge library (not served by Maven Central): a JavaScript interface "JockeyBridge" (used by assets/jockey.js) that hands each event to its handler on the main thread.
package com.jockeyjs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JockeyImpl implements Jockey {
    private final Map<String, JockeyAsyncHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JockeyBridge");
    }

    @Override
    public void on(String type, JockeyAsyncHandler handler) {
        handlers.put(type, handler);
    }

    @JavascriptInterface
    public void send(final String type, String payloadJson) throws JSONException {
        JSONObject json = new JSONObject(payloadJson == null ? "{}" : payloadJson);
        final Map<Object, Object> payload = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            payload.put(key, json.get(key));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JockeyAsyncHandler handler = handlers.get(type);
                if (handler != null) {
                    handler.perform(payload);
                }
            }
        });
    }
}
