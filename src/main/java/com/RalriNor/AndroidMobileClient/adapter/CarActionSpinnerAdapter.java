/*
 * Shows a fixed string array in a spinner through ArrayAdapter's own row handling; getView simply
 * passes through to the superclass.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CarActionSpinnerAdapter extends ArrayAdapter<String>{

    public CarActionSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
