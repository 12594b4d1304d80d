/*
 * Shows the end-user licence screen full-screen and without a title. A text view holds the
 * txt_eula string rendered as HTML, and a WebView loads the bundled licence.html asset. Links
 * followed inside that page are not loaded in the WebView; they are handed to the system as a view
 * intent with an app chooser. A second method reads the "license" asset as HTML into the same text
 * view.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EULA_Activity extends EmptyBaseActivity implements View.OnClickListener {

    private static final String URL_LICENSE = "file:///android_asset/licence.html";

    public static final String EXTRA_TYPE_KEY = "key";
    public static final String EXTRA_TYPE_EULA = "eula";

    private TextView mInfoText;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eula);

        mInfoText = (TextView) findViewById(R.id.text_info);

        mInfoText.setText(Html.fromHtml(getResources().getString(R.string.txt_eula)));
        // Runs after setContentView, because loadLicence looks up the WebView and its container in
        // this layout.
        loadLicence(URL_LICENSE);
    }

    /**
     * The asset's lines are joined with no separator, which HTML rendering tolerates. On a read
     * failure the trace is printed and whatever was read so far is still shown.
     */
    private void showLicenceFromAssets() {
        findViewById(R.id.textContainer).setVisibility(View.VISIBLE);

        StringBuilder buf = new StringBuilder();
        try (BufferedReader in =
                     new BufferedReader(new InputStreamReader(getAssets().open("license")))) {
            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On API 24 and above the flagged fromHtml overload is used, because the single-argument
        // form is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mInfoText.setText(Html.fromHtml(buf.toString(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            mInfoText.setText(Html.fromHtml(buf.toString()));
        }
    }

    private void loadLicence(String link) {
        final String navLink = link;
        findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);

        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new AppWebClient());

        // The load is posted to the WebView's queue, so it runs after onCreate returns and the
        // view is set up.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(navLink);
            }
        });
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * Both overloads are kept: the WebResourceRequest one is called on API 24 and above, the
     * String one on older releases. Returning true stops the WebView from loading the URL itself.
     */
    private class AppWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(request.getUrl());
            startActivity(Intent.createChooser(appIntent, "Open with"));
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse(url));
            startActivity(Intent.createChooser(appIntent, "Open with"));
            return true;
        }
    }
}
