/*
 * Holds the confirmation checkbox of a parts order. The box starts unchecked; showError colors its
 * label with the error color, and any later toggle turns the label white again. getmCheckBox
 * exposes the box so a caller can read its state, and onStart sends a screen name to analytics,
 * using the "screen_name" argument when one is given.
 */
package com.RalriNor.AndroidMobileClient.fragments.order_parts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;

public class AcceptOrderPartsFragment extends Fragment {

    private CheckBox mCheckBox;
    private TextView mCheckBoxTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accept_order_parts, container, false);
        mCheckBox = (CheckBox) view.findViewById(R.id.accept_order_checkbox);
        mCheckBox.setChecked(false);
        mCheckBoxTextView = (TextView) view.findViewById(R.id.apply_text);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on checking and on unchecking alike, so any toggle clears the error color
                // set by showError.
                mCheckBoxTextView.setTextColor(getResources().getColor(R.color.white));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception from reading arguments or sending tracking is shown as a short toast with
        // its message instead of propagating out of onStart.
        try {
            String screenName = AcceptOrderPartsFragment.class.getSimpleName();
            if (getArguments() != null) {
                screenName = getArguments().getString("screen_name", AcceptOrderPartsFragment.class.getSimpleName());
            }
            AnalyticsManager.getInstance().sendScreenTracking(screenName);
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the label view bound in onCreateView, so it must be called only after the view has been
     * created.
     */
    public void showError(){
        mCheckBoxTextView.setTextColor(getResources().getColor(R.color.error_color));
    }

    public CheckBox getmCheckBox(){
        return mCheckBox;
    }
}
