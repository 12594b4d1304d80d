/*
 * Wraps a list of DNSpinnerCarItem. The list is given to ArrayAdapter and also copied into a
 * private list, and that copy drives getCount. getView returns a new empty View for each position,
 * while dropdown rows come from ArrayAdapter with the given resource.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.RalriNor.AndroidMobileClient.models.ui.DNSpinnerCarItem;

import java.util.ArrayList;
import java.util.List;

public class CarsSpinnerAdapter extends ArrayAdapter<DNSpinnerCarItem> {

    private Context context;

    private ArrayList<DNSpinnerCarItem> DNSpinnerCarItemArrayList;

    private LayoutInflater mInflater;

    public CarsSpinnerAdapter(@NonNull Context context, int resource, List<DNSpinnerCarItem> spinnerItems) {
        super(context, resource, spinnerItems);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The count comes from this copy, taken at construction, so later changes to spinnerItems
        // or through add() leave getCount unchanged.
        DNSpinnerCarItemArrayList = new ArrayList<>(spinnerItems);
    }

    @Override
    public int getCount() {
        return DNSpinnerCarItemArrayList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new View(context);
    }
}
