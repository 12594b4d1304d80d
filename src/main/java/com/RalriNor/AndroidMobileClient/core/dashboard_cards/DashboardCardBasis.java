/*
 * Contract every dashboard card implements: its view and whether to show it.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.view.View;

public interface DashboardCardBasis {

    View getView();

    boolean isCanBeShowed();

}
