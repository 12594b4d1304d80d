package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.view.dialog.LoggingDialog;
import com.RalriNor.AndroidMobileClient.view.dialog.SyncSettingsDialog;

/**
 * Settings screen opened from the drawer: when to sync (SyncSettingsDialog, property
 * "is_sync_always", read by BackgroundSyncService) and the proxy for the server requests
 * (LoggingDialog, kept by LoggingUtils).
 */
public class SettingsActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private TextView mSyncStateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings);

        mSyncStateTextView = (TextView) findViewById(R.id.sync_state_text);
        // Same rule as SyncSettingsDialog: any value other than "always" is shown as wifi-only.
        if (mDatabaseManager.getProperty("is_sync_always").equals("always"))
            mSyncStateTextView.setText(R.string.sync_always);
        else
            mSyncStateTextView.setText(R.string.sync_wifi_only);
        findViewById(R.id.sync_settings_layout).setOnClickListener(this);

        TextView proxyTextView = (TextView) findViewById(R.id.proxy_settings_text);
        proxyTextView.setText(R.string.proxy_settings);
        proxyTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_settings_layout:
                new SyncSettingsDialog(this, mSyncStateTextView).show();
                break;
            case R.id.proxy_settings_text:
                new LoggingDialog().show(getSupportFragmentManager(), "LoggingDialog");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
