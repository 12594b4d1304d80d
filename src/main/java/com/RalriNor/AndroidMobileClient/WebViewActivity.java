/*
 * Hides the action bar and loads the address passed in the "url" extra into a WebView with
 * JavaScript enabled. A failure while loading is printed and reported to Crashlytics instead of
 * crashing the activity.
 */
package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.tw__web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            webView.loadUrl(url);
        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
