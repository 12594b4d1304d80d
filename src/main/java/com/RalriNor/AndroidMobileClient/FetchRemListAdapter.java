package com.RalriNor.AndroidMobileClient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each reminder as its date followed by its text in a one-line row.
 */
class FetchRemListAdapter extends ArrayAdapter<RemItem> {

	public FetchRemListAdapter(Context context, int textViewResourceId, ArrayList<RemItem> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		TextView tv = (TextView)super.getView(position, row, parent);
		RemItem item = getItem(position);
		tv.setText(item.time + "\n" + item.text);
		return tv;
	}
}
