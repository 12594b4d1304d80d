/*
 * Placeholder dashboard card that inflates an empty-card layout and is always eligible for
 * display.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.view.LayoutInflater;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class BlankHolderCard implements DashboardCardBasis {

    private View mView;

    public BlankHolderCard(LayoutInflater inflater) {
        // Inflated with no parent, so the view stays unattached until the dashboard adds it.
        mView = inflater.inflate(R.layout.blank_card_layout, null);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        return true;
    }
}
