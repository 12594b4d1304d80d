/*
 * Feeds a spinner with gas station models, showing each station's name in the closed view and
 * turning nameless entries in the dropdown into action rows. The constructor appends two blank
 * models to the list it is given, and keeps that same list rather than a copy. The caller's list
 * therefore grows by two. getDropDownView tells nameless rows apart only by position: any nameless
 * entry before the last gets the add-station label and icon, and the last entry gets the from-list
 * label and icon.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.statics.DNGasStationModel;

import java.util.ArrayList;

public class AZSSpinnerAdapter  extends ArrayAdapter<DNGasStationModel> {

    /**
     * The caller's own list object, so changes made by either side are seen by both; after
     * construction it ends with the two blank entries added below.
     */
    private ArrayList<DNGasStationModel> mDNGasStationModels;

    private LayoutInflater mInflater;

    public AZSSpinnerAdapter(Context context, int resource, ArrayList<DNGasStationModel> stationModels) {
        // No list is handed to ArrayAdapter, so getCount, getItem and the views all read
        // mDNGasStationModels instead of the superclass storage.
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        mDNGasStationModels = stationModels;
        // These two trailing entries are the ones getDropDownView turns into the add and from-list
        // rows when their name is null.
        this.mDNGasStationModels.add(new DNGasStationModel());
        this.mDNGasStationModels.add(new DNGasStationModel());
    }

    @Override
    public int getCount() {
        return mDNGasStationModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DNGasStationModel getItem(int position) {
        return mDNGasStationModels.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused here, since only its label text changes per position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gas_station_spinner_item, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.gas_station_spinner_item_text);
        // A null element shows a single space instead of failing on getName.
        if (mDNGasStationModels.get(position) != null) {
            label.setText(mDNGasStationModels.get(position).getName());
        } else {
            label.setText(" ");
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated every time because the icon set for action rows below would
        // otherwise stay on a recycled station row.
        convertView = mInflater.inflate(R.layout.gas_station_spinner_drop_down_item, parent, false);
        TextView label = (TextView) convertView.findViewById(R.id.gas_station_spinner_drop_down_item_text);
        // Unlike getView there is no null check here, so every position must hold a model.
        label.setText(mDNGasStationModels.get(position).getName());
        if (mDNGasStationModels.get(position).getName() == null) {
            // Example: with three stations the list has five entries; position 3 has a null name
            // and 3 + 1 < 5, so it becomes the add row, while position 4 fails 5 < 5 and becomes
            // the from-list row.
            if (position + 1 < mDNGasStationModels.size()) {
                label.setText(R.string.add_station);
                ((ImageView)convertView.findViewById(R.id.gas_station_spinner_drop_down_item_image_view)).setImageResource(R.drawable.ic_add_mat);
            } else {
                label.setText(R.string.from_list);
                ((ImageView)convertView.findViewById(R.id.gas_station_spinner_drop_down_item_image_view)).setImageResource(R.drawable.list_icon);
            }
        }
        return convertView;
    }
}
