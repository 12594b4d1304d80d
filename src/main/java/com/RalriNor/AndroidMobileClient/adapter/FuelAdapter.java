/*
 * Lists fuel types with one highlighted row and tracks a separate current fuel type.
 * selectedPosition drives the highlight and is static, so every FuelAdapter instance shares it. It
 * is set by lookups by fuel id, by setFuelListByFuelId and by tapping a row.
 * currentFuelTypePosition backs getCurrentFuelType and changes only through
 * setCurrentFuelTypePosition and setFuelListByFuelId, so a tap moves the highlight but not the
 * current type. Each row shows either a category line with a name line, or a single combined line.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.statics.DNFuelType;

import java.util.ArrayList;

public class FuelAdapter extends BaseAdapter {

    /**
     * Static field, so a new adapter starts with the highlight left by the previous instance. A
     * value of -1 highlights no row.
     */
    private static int selectedPosition = -1;
    private ArrayList<DNFuelType> fuelTypes;
    private LayoutInflater inflater;
    private Resources resources;
    private Context mContext;

    private Typeface lightTypeface;
    private Typeface mediumTypeface;

    /**
     * Defaults to 0, so before any setter runs, getCurrentFuelType returns the first entry.
     */
    private int currentFuelTypePosition;

    public FuelAdapter(ArrayList<DNFuelType> fuelTypes, Context context) {
        this.fuelTypes = fuelTypes;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        mContext = context;

        // Both fonts are loaded from assets once per adapter and reused for every row.
        lightTypeface = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Light.ttf");
        mediumTypeface = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Medium.ttf");
    }

    /**
     * Also moves the highlight. An id that is not in the list falls back to position 0, so the
     * first row is highlighted and 0 is returned. For ids [3, 5, 9], id 5 gives 1 and id 7 gives
     * 0.
     */
    public int getPositionInListByFuelTypeId( int fuelTypeId){

        for (int i = 0; i < fuelTypes.size(); i++){
            if (fuelTypes.get(i).getId() == fuelTypeId){
                selectedPosition = i;
                return i;
            }
        }
        selectedPosition = 0;
        return 0;
    }

    @Override
    public int getCount() {
        return fuelTypes.size();
    }

    /**
     * Returns null when no entry has the id, unlike getPositionInListByFuelTypeId, which falls
     * back to 0.
     */
    public DNFuelType getFuelTypeByFuelTypeId(int fuelTypeId) {
        for (DNFuelType ft : fuelTypes) {
            if (ft.getId() == fuelTypeId) {
                return ft;
            }
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return fuelTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DNFuelType getFuelType(int position) {
        return fuelTypes.get(position);
    }

    public void setCurrentFuelTypePosition(int position){
        currentFuelTypePosition = position;
    }

    public DNFuelType getCurrentFuelType(){
        return fuelTypes.get(currentFuelTypePosition);
    }

    /**
     * Scans the whole list. With no match nothing changes and there is no notification. With
     * repeated ids the last match wins, and each match triggers a notify.
     */
    public void setFuelListByFuelId(int fuelTypeId){
        int position = 0;
        for (DNFuelType ft : fuelTypes){
            if (ft.getId() == fuelTypeId) {
                currentFuelTypePosition = position;
                selectedPosition = position;
                notifyDataSetChanged();
            }
            position++;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.fuel_type_list_item, null);

            holder = new Holder();
            holder.mFuelTypeTextView = (TextView) convertView.findViewById(R.id.fuel_type_text);
            holder.mFuelNameTextView = (TextView) convertView.findViewById(R.id.fuel_name_text);
            holder.mCategoryNameTextView = (TextView) convertView.findViewById(R.id.fuel_category_text);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Fonts and colours are set on every bind because a recycled row may have been styled as
        // the other state.
        holder.mFuelTypeTextView.setTypeface(lightTypeface);
        holder.mFuelNameTextView.setTypeface(mediumTypeface);
        holder.mCategoryNameTextView.setTypeface(mediumTypeface);

        if (position == selectedPosition) {
            convertView.setBackgroundColor(resources.getColor(R.color.yellow_little_profile_circle));
            holder.mFuelTypeTextView.setTextColor(resources.getColor(R.color.dashboard_bg));
            holder.mFuelNameTextView.setTextColor(resources.getColor(R.color.dashboard_bg));
            holder.mCategoryNameTextView.setTextColor(resources.getColor(R.color.dashboard_bg));
        } else {
            convertView.setBackgroundResource(R.drawable.fuel_item_bg);
            holder.mFuelTypeTextView.setTextColor(resources.getColor(R.color.white));
            holder.mFuelNameTextView.setTextColor(resources.getColor(R.color.white));
            holder.mCategoryNameTextView.setTextColor(resources.getColor(R.color.white));
        }

        // Puts the position into the view id so the shared click handler can read which row was
        // tapped.
        convertView.setId(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the highlight moves. currentFuelTypePosition stays where it was.
                selectedPosition = v.getId();
                notifyDataSetChanged();
            }
        });

        // Fuel type 9 shows category and name joined in a single line
        if (!isEmptyString(fuelTypes.get(position).getName()) && fuelTypes.get(position).getId() != 9) {
            holder.mFuelTypeTextView.setVisibility(View.VISIBLE);
            holder.mFuelNameTextView.setVisibility(View.VISIBLE);
            holder.mCategoryNameTextView.setVisibility(View.GONE);

            holder.mFuelTypeTextView.setText(fuelTypes.get(position).getCategory());
            holder.mFuelNameTextView.setText(fuelTypes.get(position).getName());
        } else {
            holder.mFuelTypeTextView.setText("");
            holder.mFuelTypeTextView.setVisibility(View.GONE);
            holder.mFuelNameTextView.setVisibility(View.GONE);
            holder.mCategoryNameTextView.setVisibility(View.VISIBLE);

            if (fuelTypes.get(position).getId() == 9) {
                holder.mCategoryNameTextView.setText(fuelTypes.get(position).getCategory() + fuelTypes.get(position).getName());
            } else {
                holder.mCategoryNameTextView.setText(fuelTypes.get(position).getCategory());
            }
        }
        return convertView;
    }

    private boolean isEmptyString(String text) {
        // Also treats the literal text "null" as empty. For a fuel with name "null" and id 3, only
        // the category line is shown.
        return text == null || text.equals("null") || text.equals("");
    }

    private class Holder {
        TextView mFuelTypeTextView;
        TextView mFuelNameTextView;
        TextView mCategoryNameTextView;
    }
}
