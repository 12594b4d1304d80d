/*
 * Supplies a fragment whose view is just the fragment_clean layout, inflated without attaching to
 * the container; it has no state or behaviour beyond that.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.R;

public class EmptyFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean,container,false);
    }
}
