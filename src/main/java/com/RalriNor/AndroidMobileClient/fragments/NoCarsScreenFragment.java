package com.RalriNor.AndroidMobileClient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.AddCarActivity;
import com.RalriNor.AndroidMobileClient.R;

/**
 * Shown by the dashboard, with the drawer and action bar locked, while the user has no car. Its
 * only action opens AddCarActivity; the "car_added" event then brings the dashboard home.
 */
public class NoCarsScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_cars_screen, container, false);

        view.findViewById(R.id.add_car_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddCarActivity.class));
            }
        });

        return view;
    }
}
