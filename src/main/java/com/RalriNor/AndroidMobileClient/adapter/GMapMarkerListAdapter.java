package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.GMapPoint;
import com.RalriNor.AndroidMobileClient.utils.MarkerType;

import java.util.ArrayList;

/**
 * Lists map points with name, a type line, optional contact fields and distance. One row at a
 * time, the one at checkedItemId, shows the checked icon and its description block. Rows use a
 * tagged ViewHolder. Each optional field is shown only when its value is non-null and non-empty,
 * so recycled rows never keep stale text visible. checkedMarkerType starts as ALL and is only
 * stored and returned by its accessors.
 */
public class GMapMarkerListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflator;
	private ArrayList<GMapPoint> mGMapPoints;
	/**
	 * A list position rather than an id. -1 means no row is expanded.
	 */
	private int checkedItemId = -1;
	private MarkerType checkedMarkerType;
	
	
	public GMapMarkerListAdapter(Context context, ArrayList<GMapPoint> mapPoints) {
		mContext = context;
		mGMapPoints = mapPoints;
		checkedMarkerType = MarkerType.ALL;
		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mGMapPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return mGMapPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the XML root's layout parameters are ignored.
			convertView = inflator.inflate(R.layout.markers_list_item, null);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.marker_type_img);
			holder.name = (TextView) convertView.findViewById(R.id.marker_name);
			holder.type = (TextView) convertView.findViewById(R.id.marker_type);
			holder.address = (TextView) convertView.findViewById(R.id.marker_address);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_txt);
			holder.email = (TextView) convertView.findViewById(R.id.email_txt);
			holder.website = (TextView) convertView.findViewById(R.id.site_txt);
			holder.distance = (TextView) convertView.findViewById(R.id.marker_distance);
			holder.descrLayout = (LinearLayout) convertView.findViewById(R.id.marker_descr_layout);
			holder.phoneBtn = (FrameLayout) convertView.findViewById(R.id.marker_call_btn);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GMapPoint point = (GMapPoint) getItem(position);
		holder.name.setText(point.getName());
		// The type line prefers the city name and falls back to the point's type text when the
		// city is null or empty.
		if (point.getCityName() != null && !point.getCityName().isEmpty()) {
			holder.type.setText(point.getCityName());
		} else {
			holder.type.setText(point.getStringType());
		}
		
		if (point.getAddress() != null && !point.getAddress().isEmpty()) {
			holder.address.setText(point.getAddress());
			holder.address.setVisibility(View.VISIBLE);
		} else {
			holder.address.setVisibility(View.GONE);
		}
		
		// The call button shows and hides together with the phone text, so it never appears
		// without a number.
		if (point.getPhone() != null && !point.getPhone().isEmpty()) {
			holder.phone.setText(point.getPhone());
			holder.phone.setVisibility(View.VISIBLE);
			holder.phoneBtn.setVisibility(View.VISIBLE);
		} else {
			holder.phone.setVisibility(View.GONE);
			holder.phoneBtn.setVisibility(View.GONE);
		}
		
		if (point.getEmail() != null && !point.getEmail().isEmpty()) {
			holder.email.setText(point.getEmail());
			holder.email.setVisibility(View.VISIBLE);
		} else {
			holder.email.setVisibility(View.GONE);
		}
		
		if (point.getSiteURL() != null && !point.getSiteURL().isEmpty()) {
			holder.website.setText(point.getSiteURL());
			holder.website.setVisibility(View.VISIBLE);
		} else {
			holder.website.setVisibility(View.GONE);
		}
		
		// Uses the default locale, so 3.456 becomes "3.46", or "3,46" in locales with a decimal
		// comma.
		String result = String.format("%.2f", point.getDistance());
		holder.distance.setText(result);
		
		// Every row sets both the icon and the description visibility, because a recycled view may
		// have been the expanded row.
		if (position == checkedItemId) {
			holder.icon.setImageResource((point.getMarkerType().getCheckedListIcon()));
			holder.descrLayout.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageResource((point.getMarkerType().getUncheckedListIcon()));
			holder.descrLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public int getCheckedItemId() {
		return checkedItemId;
	}

	/**
	 * Does not refresh the list. The new row expands only after the next notifyDataSetChanged or
	 * redraw.
	 */
	public void setCheckedItemId(int checkedItemId) {
		this.checkedItemId = checkedItemId;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView type;
		TextView address;
		TextView phone;
		TextView email;
		TextView website;
		TextView distance;
		LinearLayout descrLayout;
		FrameLayout phoneBtn;
	}

	public MarkerType getCheckedMarkerType() {
		return checkedMarkerType;
	}

	public void setCheckedMarkerType(MarkerType checkedMarkerType) {
		this.checkedMarkerType = checkedMarkerType;
	}
}
