package com.RalriNor.AndroidMobileClient;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each acceleration result as "date - time" in a one-line row. It is backed by the
 * caller's list, so remove() also removes from it.
 */
class FetchAccHstAdapter extends ArrayAdapter<AccHstItem> {

	public FetchAccHstAdapter(Context context, int textViewResourceId, ArrayList<AccHstItem> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		TextView tv = (TextView)super.getView(position, row, parent);
		AccHstItem item = getItem(position);
		tv.setText(item.date + " - " + item.result);
		return tv;
	}
}
