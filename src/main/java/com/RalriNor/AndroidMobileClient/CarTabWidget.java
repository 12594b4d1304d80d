/*
 * Hosts the selected car's screens as two tabs, events in CarMainView and statistics in
 * StatViewList, and opens on the events tab. CarMainView restarts this activity to reload its
 * list, so each launch rebuilds both tabs.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class CarTabWidget   extends TabActivity  {
	
    public static CarTabWidget ctw = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the static reference is already set while the tabs
        // are being created.
        ctw = this;
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.cartabwidget);

        TabHost mTabHost = getTabHost();

        
        // Tab for Events
        Intent intent  = new Intent().setClass(this, CarMainView.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_events").setIndicator(getResources().getText(R.string.txtTabEvents), getResources().getDrawable(R.drawable.ic_menu_agenda)).setContent(intent));
    
        // Tab for Statistics
        intent = new Intent().setClass(this, StatViewList.class);
        mTabHost.addTab(mTabHost.newTabSpec("tab_stat").setIndicator(getResources().getText(R.string.txtTabStat), getResources().getDrawable(R.drawable.chart)).setContent(intent));
            
        //Show events view on startup
        mTabHost.setCurrentTab(0);
    }

}
