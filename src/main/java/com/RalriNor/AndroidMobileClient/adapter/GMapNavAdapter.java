/*
 * Backs the map filter spinner with five fixed labels: all, refill stations, service, wash and
 * partners. The labels are resolved when the adapter is created, so Constants.DNApplicationContext
 * must be set before then. The closed spinner shows the plain label. Each drop-down row gets an
 * icon chosen by position in the same order as the labels, plus a check mark on the row equal to
 * checkedId.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.R;

public class GMapNavAdapter extends BaseAdapter {
	
	/**
	 * Array order defines the positions used by the icon switch in getDropDownView and by
	 * checkedId.
	 */
	private String[] items = {
			Constants.DNApplicationContext.getString(R.string.all),
			Constants.DNApplicationContext.getString(R.string.refill_stations),
			Constants.DNApplicationContext.getString(R.string.title_sto),
			Constants.DNApplicationContext.getString(R.string.eco_title_wash),
			Constants.DNApplicationContext.getString(R.string.partners)};

	/**
	 * -1 leaves every drop-down row unchecked.
	 */
	int checkedId = -1;
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}
	
	public void setCheckedId (int checkedId) {
		this.checkedId = checkedId;
	}

	@Override
	public long getItemId(int position) {
		// Every entry reports id 0, so callers identify entries by position.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.map_spinner_item, null);
		}
		
		TextView label = (TextView) convertView.findViewById(R.id.text1);
		// Three trailing spaces pad the label in the closed spinner.
		label.setText(items[position]+"   ");
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A new drop-down row is inflated on each call, so no check or icon state carries over
		// between rows.
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.gmap_nav_item, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.gmap_nav_img);
		CheckedTextView itemText = (CheckedTextView) convertView.findViewById(R.id.gmap_nav_tv);
		
		itemText.setText(items[position]);

		if(checkedId == position){
			itemText.setChecked(true);
		} else {
			itemText.setChecked(false);
		}
		
		// Positions 0 to 4 match the five labels, and the default case leaves the layout's own
		// image.
		switch (position) {
		case 0:
			img.setImageResource(R.drawable.dn_11_ic_filter_all);
			break;
		case 1:
			img.setImageResource(R.drawable.dn_11_ic_filter_fuel);
			break;
		case 2:
			img.setImageResource(R.drawable.dn_11_ic_filter_repair);
			break;
		case 3:
			img.setImageResource(R.drawable.dn_11_ic_filter_wash);
			break;
		case 4:
			img.setImageResource(R.drawable.dn_11_ic_filter_star);
			break;
		default:
			break;
		}
		
		return convertView;
	}
}
