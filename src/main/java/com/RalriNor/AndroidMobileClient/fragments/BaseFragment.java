/*
 * Gives fragments an opt-in broadcast hookup. A subclass calls initActionsIntentFilter with action
 * names, which builds the filter through AppIntentEventsManager and a receiver that forwards each
 * intent to onReceivedAction. Registration happens in onStart, and only after that call.
 * Unregistration runs in onDestroy or whenever a subclass calls unregisterActionsIntentReceiver,
 * and errors from either step are printed rather than thrown.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;

public abstract class BaseFragment extends Fragment {

    private IntentFilter mActionsIntentFilter;
    protected BroadcastReceiver mIntentActionsReceiver;
    /**
     * Gates both registration and removal, so a subclass that never calls initActionsIntentFilter
     * never touches the events manager.
     */
    private boolean isActionFilterInitialized = false;

    /**
     * Must run before onStart for the receiver to be registered on that start.
     */
    protected void initActionsIntentFilter(String... actions) {
        isActionFilterInitialized = true;
        mActionsIntentFilter = AppIntentEventsManager.getIntentFilter(actions);
        mIntentActionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceivedAction(intent);
            }
        };
    }

    protected abstract void onReceivedAction(Intent intent);

    @Override
    public void onStart() {
        super.onStart();
        if (isActionFilterInitialized) {
            registerActionsReceiver();
        }
    }

    @Override
    public void onDestroy() {
        unregisterActionsIntentReceiver();
        super.onDestroy();
    }

    protected void unregisterActionsIntentReceiver() {
        if (isActionFilterInitialized) {
            removeActionsReceiver();
        }
    }

    private void registerActionsReceiver() {
        try {
            AppIntentEventsManager.registerActionsIntentBroadcastReceiver(mIntentActionsReceiver, mActionsIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeActionsReceiver() {
        try {
            AppIntentEventsManager.unregisterActionsIntentBroadcastReceiver(mIntentActionsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
