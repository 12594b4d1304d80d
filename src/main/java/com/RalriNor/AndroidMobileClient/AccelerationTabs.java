/*
 * Builds the two-tab screen for the acceleration feature and opens it on tab 0. The first tab runs
 * the live test and the second shows the saved history, each launched through an intent. The
 * history intent carries FLAG_ACTIVITY_CLEAR_TOP. The static field holds the current instance and
 * is set before super.onCreate.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class AccelerationTabs extends TabActivity {
    
	public static AccelerationTabs at = null;

	@Override
    public void onCreate(Bundle icicle) {
		at = this;
		
        super.onCreate(icicle);

        setContentView(R.layout.accelerationtabs);
        
        TabHost mTabHost = getTabHost();

        Intent intent = new Intent().setClass(this, AccelerationTest.class);
        
        mTabHost.addTab(mTabHost.newTabSpec("tab_acc_test")
        		.setIndicator(getResources().getText(R.string.txtAccTabTst))
        		.setContent(intent));
        
        intent = new Intent().setClass(this, AccHistory.class);
        
        mTabHost.addTab(mTabHost.newTabSpec("tab_acc_history")
        		.setIndicator(getResources().getText(R.string.txtAccTabHst))
        		.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        
        
        mTabHost.setCurrentTab(0);
    }
}
