// Stand-in for the Jockey JS bridge library (not served by Maven Central): events sent by a page's Jockey.send(type, payload) reach the handlers set with on(type, ...).
package com.jockeyjs;

import android.webkit.WebView;

public interface Jockey {
    void configure(WebView webView);

    void on(String type, JockeyAsyncHandler handler);
}
