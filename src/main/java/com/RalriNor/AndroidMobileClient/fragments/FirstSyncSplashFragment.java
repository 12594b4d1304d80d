/*
 * Shows the first-sync splash screen by inflating fragment_first_sync_splash without attaching it
 * to the container; the fragment holds no state and handles no input.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.R;

public class FirstSyncSplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first_sync_splash, container, false);
    }
}
