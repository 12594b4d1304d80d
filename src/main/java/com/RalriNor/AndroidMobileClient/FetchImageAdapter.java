/*
 * Adapts a list of EventItem into list rows built from R.layout.row. getView inflates a row only
 * when the list has none to recycle, caches the row's child views in a ViewHolder stored as its
 * tag, and then fills them from the item at that position.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class FetchImageAdapter extends ArrayAdapter<EventItem> {
 
    private ArrayList<EventItem> mItems;
 
    private LayoutInflater mInflater;
 
    public FetchImageAdapter(Context context, int textViewResourceId,
 ArrayList<EventItem> objects) {
 
        super(context, textViewResourceId, objects);
        // Keeps the same list that ArrayAdapter was given, so getView reads whatever the adapter
        // currently holds.
        mItems = objects;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
 public View getView(int position, View row, ViewGroup parent) {
  ViewHolder holder = null;
  if(row==null){
   row = mInflater.inflate(R.layout.row, null);
   holder = new ViewHolder();
   holder.name = (TextView)row.findViewById(R.id.row_name);
   holder.price = (TextView)row.findViewById(R.id.row_price);
   holder.run = (TextView)row.findViewById(R.id.row_run);
   holder.date = (TextView)row.findViewById(R.id.row_date);
   holder.ib_logo = (ImageView)row.findViewById(R.id.row_logo);
   // Stops the logo from taking focus or clicks, so taps reach the list row itself.
   holder.ib_logo.setFocusable(false);
   holder.ib_logo.setClickable(false);
   holder.ib_sync = (ImageView)row.findViewById(R.id.row_sync);
   row.setTag(holder);
  }else{
   holder = (ViewHolder)row.getTag();
  }
  EventItem info = mItems.get(position);
  holder.date.setText(info.date);
  holder.run.setText(info.run);
  holder.name.setText(info.name);
  holder.price.setText(info.price);
  holder.ib_logo.setImageResource(info.imageId);
  
  // Both branches set visibility because a recycled row still carries the previous item's state;
  // the marker shows only for items that are not yet synced.
  if(!info.isSync){
	  holder.ib_sync.setVisibility(View.VISIBLE);
  }else{
	  holder.ib_sync.setVisibility(View.GONE);
  }
  
  return(row);
 }

 
 private class ViewHolder{
  TextView name,date,run,price;
  ImageView ib_logo,ib_sync;
 }
 
 
 

}
