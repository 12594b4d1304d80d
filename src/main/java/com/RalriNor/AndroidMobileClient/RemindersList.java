/*
 * Shows the reminders from Utils.getReminders, sorted with CustomComparator. When there are none
 * it shows the linLayNotFound panel instead of the list; otherwise a click on an item opens its
 * event through CarMainView.openEvent. The most recently created instance is published in the
 * static field ah.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class RemindersList extends Activity {
	public static RemindersList ah=null;
	ArrayList<RemItem> ahil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remlistview);
		ah = this;
		((TextView)findViewById(R.id.TextViewTitle)).setText(R.string.txtRemListTitle);
		
		ahil=Utils.getReminders(this);
		Collections.sort(ahil, new CustomComparator ());
		// In the empty case the not-found panel is shown, the list is hidden, and no adapter is
		// set.
		if (ahil==null||ahil.size()<=0) {
			View v = (View) findViewById(R.id.linLayNotFound);
			v.setVisibility(View.VISIBLE);
			findViewById(R.id.listviewAcc).setVisibility(View.GONE);			
			return;
		}
		ListView lv=(ListView)findViewById(R.id.listviewAcc);
		FetchRemListAdapter adapter = new FetchRemListAdapter(this, android.R.layout.simple_list_item_1, ahil);
		lv.setAdapter(adapter);
		lv.setOnCreateContextMenuListener(this);		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				
				int itemn = arg2;
				// The click position indexes ahil directly because the adapter was built from the
				// same sorted list; the int id is passed as a string.
				int event_id = ahil.get(itemn).id;
				CarMainView.openEvent(RemindersList.this, String.valueOf(event_id), true);
			}
	    });
		// Both visibilities are set explicitly so the list and the not-found panel never show
		// together.
		lv.setVisibility(View.VISIBLE);
		View v = (View) findViewById(R.id.linLayNotFound);
		v.setVisibility(View.GONE);
	}
}
