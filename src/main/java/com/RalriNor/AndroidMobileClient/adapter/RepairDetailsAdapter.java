/*
 * Spinner adapter that shows the names of repair details from its own list. The superclass is
 * given no items, so the count and both view types are served from details.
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
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairDetail;

import java.util.ArrayList;

public class RepairDetailsAdapter extends ArrayAdapter<DNDetail> {

    private ArrayList<DNRepairDetail> details;
    private LayoutInflater mInflater;

    /**
     * The textViewResourceId is passed to the superclass only. The views come from the layouts
     * inflated below.
     */
    public RepairDetailsAdapter(Context context, int textViewResourceId, ArrayList<DNRepairDetail> details) {
        super(context, textViewResourceId);
        this.details = details;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the spinner shows no entries.
        return details != null ? details.size() : 0;

    }

    /**
     * Use this to read the selected entry, since the ArrayAdapter's own item list stays empty.
     */
    public DNRepairDetail getDetailsByPositionId(int position) {

        return details.get(position);
    }


    /**
     * Recycles convertView. A null entry is shown as a single space rather than failing.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gas_station_spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.gas_station_spinner_item_text);
        if (details.get(position) != null) {
            textView.setText(details.get(position).getName());
        } else {
            textView.setText(" ");
        }

        return convertView;
    }

    /**
     * Replacing the list does not notify the spinner; notifyDataSetChanged is needed for it to
     * refresh.
     */
    public void setDetails(ArrayList<DNRepairDetail> details) {
        this.details = details;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates a new drop-down row on every call and reads the name without a null check.
        View view = mInflater.inflate(R.layout.repair_detail_spinner_drop_down_item, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(details.get(position).getName());
        return view;
    }
}
