/*
 * Feeds a spinner from its own list of DNEventType entries instead of ArrayAdapter's internal
 * storage. The super constructor gets no objects, so getCount, getView and getDropDownView all
 * read eventTypes directly. The closed spinner reuses its row view, while each drop-down row is
 * inflated anew. Null entries show a single space so the row keeps its height.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNDetail;
import com.RalriNor.AndroidMobileClient.models.statics.DNEventType;

import java.util.ArrayList;

public class EventTypesAdapter extends ArrayAdapter<DNDetail> {

    /**
     * May be null. getCount then reports 0, so no view is requested.
     */
    private ArrayList<DNEventType> eventTypes;
    private LayoutInflater mInflater;

    public EventTypesAdapter(Context context, int resource, ArrayList<DNEventType> eventTypes) {
        super(context, resource);
        this.eventTypes = eventTypes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (eventTypes != null) {
            return eventTypes.size();
        } else {
            return 0;
        }

    }

    /**
     * Positions match getCount and the views, so a spinner's selected position can be passed
     * straight in.
     */
    public DNEventType getEventTypeByPositionId(int position) {
        return eventTypes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the spinner's previous row when there is one and only rewrites its text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gas_station_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.gas_station_spinner_item_text);
        if (eventTypes.get(position) != null) {

            textView.setText(eventTypes.get(position).getName());
        } else {
            textView.setText(" ");
        }

        return convertView;
    }

    /**
     * Replaces the list without a change notification. A spinner that is already showing picks up
     * the new entries on its next redraw, or after notifyDataSetChanged.
     */
    public void setDetails(ArrayList<DNEventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a fresh drop-down row on every call.
        convertView = mInflater.inflate(R.layout.repair_detail_spinner_drop_down_item, parent, false);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        if (eventTypes.get(position) != null) {
            text.setText(eventTypes.get(position).getName());
        } else {
            text.setText(" ");
        }
        return convertView;
    }
}
