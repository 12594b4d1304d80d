/*
 * Adapts StatItem objects into rows from R.layout.statrow using the same recycling scheme as the
 * event adapter. It inflates a row only when none is recycled, keeps the looked-up views in a
 * ViewHolder tag, and then fills text and image from the item at that position.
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

class FetchStatImageAdapter extends ArrayAdapter<StatItem> {
    private ArrayList<StatItem> mItems;
    private LayoutInflater mInflater;
 
    public FetchStatImageAdapter(Context context, int textViewResourceId,
 ArrayList<StatItem> objects) {
 
        super(context, textViewResourceId, objects);
        mItems = objects;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
 public View getView(int position, View row, ViewGroup parent) {
  ViewHolder holder = null;
  if(row==null){
   row = mInflater.inflate(R.layout.statrow, null);
   holder = new ViewHolder();
   holder.price = (TextView)row.findViewById(R.id.row2str2);
   holder.run = (TextView)row.findViewById(R.id.row2str1);
   holder.date = (TextView)row.findViewById(R.id.row1str1);
   holder.ib_logo = (ImageView)row.findViewById(R.id.row_logo);
   // Stops the logo from taking focus or clicks, so the row receives the taps.
   holder.ib_logo.setFocusable(false);
   holder.ib_logo.setClickable(false);

   row.setTag(holder);
  }else{
   holder = (ViewHolder)row.getTag();
  }
  // Item fields reach the views through the holder: r1s1 goes to row1str1, r1s2 to row2str1 and
  // r2s2 to row2str2.
  StatItem info = mItems.get(position);
  holder.date.setText(info.r1s1);
  holder.run.setText(info.r1s2);
  holder.price.setText(info.r2s2);
  holder.ib_logo.setImageResource(info.img);
  return(row);
 }
 
 private class ViewHolder{
  TextView run,date,price;
  ImageView ib_logo;
 }
    
}
