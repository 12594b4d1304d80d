/*
 * Dashboard card for fuel statistics that always reports itself as showable and returns its mView
 * field as the view to display.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.view.LayoutInflater;
import android.view.View;

public class StatisticFuelCard implements DashboardCardBasis {
    private View mView;

    public StatisticFuelCard(LayoutInflater layoutInflater) {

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
