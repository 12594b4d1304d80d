/*
 * Backs the action bar car spinner with a list of cars given through setDNCars. That list is
 * reordered in place so that archived cars move to the end and the car matching currentCardId
 * moves to the front, and then the spinner is notified. Rows read DNCars directly rather than
 * ArrayAdapter storage, so getCount is zero until a list is set. Archived cars get their own
 * dropdown layout, and only the current car's dropdown row keeps the text's compound drawables.
 * The id is read only while sorting and drawing, so setCurrentCardId should come before setDNCars,
 * or sortCars should be called again after it.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.ui.DNSpinnerCarItem;

import java.util.ArrayList;

public class ActionBarAdapter extends ArrayAdapter<DNSpinnerCarItem>implements SpinnerAdapter{

    /**
     * Id of the car to put first and highlight; compared with getCarId, and it is 0 until set.
     */
    private int currentCardId;
    /**
     * Held by reference, so sorting reorders the caller's list too.
     */
    private ArrayList<DNCar> DNCars;

    public ActionBarAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public void setCurrentCardId(int id){
        currentCardId = id;
    }

    public void setDNCars(ArrayList<DNCar> arrayList) {
        DNCars = arrayList;
        sortCars();
    }

    public ArrayList<DNCar> getDNCars(){
        return DNCars;
    }

    /**
     * The archive pass runs first and the current car is moved afterwards, so the current car ends
     * up first even when it is archived; with no list, nothing happens.
     */
    public void sortCars(){
        if (DNCars!=null){
            sortCarsByActiveArchive();
            upCurrentCarInTopList();
            notifyDataSetChanged();
        }
    }

    private void sortCarsByActiveArchive() {
        try{
            // n counts down the original size so each car is checked once even though archived
            // ones are appended; i is decremented after a move so the car that slid into i is
            // checked next. Example: [A archived, B] becomes [B, A] after A is appended and
            // removed, then B is checked at i=0 with n=1.
            for(int i = 0, n = DNCars.size(); n > 0; i++, n--){
                if(DNCars.get(i).isArchived()){
                    DNCars.add(DNCars.get(i));
                    DNCars.remove(i);
                    i--;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void upCurrentCarInTopList(){
        try{
            // Each match is removed and reinserted at index 0, for example [A, B, C] with C
            // current becomes [C, A, B].
            for(int i = 0;i < DNCars.size(); i++){
                if(DNCars.get(i).getCarId() == currentCardId){
                    DNCar tempDNCar = DNCars.get(i);
                    DNCars.remove(i);
                    DNCars.add(0,tempDNCar);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Zero while no list is set lets the spinner exist before cars arrive.
        if(DNCars!=null){
            return DNCars.size();
        } else{
            return 0;
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View convertView2;
        // A new view is inflated on each call, ignoring convertView; the text is the car name and
        // release date joined by a space.
        convertView2 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_actionbar_spinner_item, null);
        ((TextView)convertView2.findViewById(R.id.text1)).setText((DNCars.get(position).getCarName()) +
                " " + (DNCars.get(position).getDateOfRelease()));
        return convertView2;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View convertView2;
        // Archived cars use the separate archive dropdown layout.
        if(DNCars.get(position).isArchived()){
            convertView2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_actionbar_drop_down_archive_spinner_item, null);
        } else {
            convertView2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_actionbar_drop_down_spinner_item, null);
        }

        ((TextView)convertView2.findViewById(R.id.text1)).setText((DNCars.get(position).getCarName())
                + " " + (DNCars.get(position).getDateOfRelease()));
        // Compound drawables on text1 are cleared for every car except the current one, so only
        // its row keeps them.
        if(DNCars.get(position).getCarId() != currentCardId){
            ((TextView)convertView2.findViewById(R.id.text1))
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return convertView2;
    }
}
