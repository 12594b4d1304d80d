/*
 * Shows the event list of the car in MainMenu.selectedCar as one tab of CarTabWidget, optionally
 * filtered by a free-text search, and lets the user open, delete, sort or search events. onCreate
 * loads events from Main.dh with the static sortOrder, drops those whose display strings match no
 * search word, and turns the rest into EventItem rows for FetchImageAdapter. State lives in
 * statics (search, sortOrder, cmv), so each change is applied by finishing and starting
 * CarTabWidget again, which rebuilds this view in onCreate. Because finish relaunches while search
 * is non-empty, callers clear search before calling finish.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

public class CarMainView extends Activity {

    /**
     * Most recently created instance, set in onCreate; used as the context for the dialog, the
     * long-press menu and openEvent.
     */
    public static CarMainView cmv = null;
    /**
     * Row models built in the same order as ev, so one list position indexes both.
     */
    ArrayList<EventItem> al;
    public ArrayList<Event> ev;
    static final int DIALOG_ID = 0;
    /**
     * Passed straight to getEventsFromDb; the menu sets 0 for the date sort item and 1 for the run
     * sort item. Being static, it survives the finish-and-relaunch cycle.
     */
    private static int sortOrder = 0;

    /**
     * Shared by all instances; empty means no filter. It must hold the new text before
     * CarTabWidget is started so the next onCreate filters by it.
     */
    public static String search = "";
    
   
    
    /**
     * Leaving search results goes back to the full list: with an active search, the text is
     * cleared and the tabs are started again unfiltered.
     */
    @Override
    public void finish() {
    	
		super.finish();
		if (search.length()>0)
		{
    		// Cleared before startActivity so the relaunched view does not filter again.
    		CarMainView.search = "";
    		Intent i = new Intent(this, CarTabWidget.class);
    		startActivity(i);
		}
	}
    
    /**
     * Builds the search dialog for DIALOG_ID, prefilled with the current search text; any other id
     * yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    	case DIALOG_ID:
    		final Dialog d = new Dialog(cmv);
    		dialog = d;
    		d.setContentView(R.layout.search);
    		dialog.setTitle(R.string.txtGarageMenuSearchTitle);
    		
    		
    		TextView text = (TextView)dialog.findViewById(R.id.EditText01);
    		text.setText(search);
    		
    		ImageButton ib = (ImageButton)dialog.findViewById(R.id.ImageButton01);
    		final Dialog dialog1 = dialog;
    		// On submit, search is emptied first so finish does not relaunch on its own, then set
    		// to the typed text before the tabs start, so the new instance applies it.
    		ib.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				TextView text = (TextView)dialog1.findViewById(R.id.EditText01);
    				search = "";
    				CarMainView.this.finish();
               	 	search = text.getText().toString();

               	 	Intent i = new Intent(cmv, CarTabWidget.class);
               	 	startActivity(i);
    			}
    		});

    		break;
    	default:
    		dialog = null;
    	}
    	
    	return dialog;
    }
    
    /** Called when the activity is first created. */
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Works in three steps: load and filter ev, toggle the empty-state views, then map each
        // event to an EventItem and attach the list listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carmainview);
        cmv = this;
       	
       	TextView tv = (TextView)findViewById(R.id.TextViewTitle);
    	Car car = MainMenu.selectedCar;
    	
    	String tlt = car.mark+" "+car.model+" "+car.year;
    	if (search.length() == 0)
    		tv.setText(getResources().getString(R.string.txtCarMainViewEvents)+" "+tlt);
    	else
    		tv.setText(getResources().getString(R.string.txtCarMainViewSearchRes)+" "+tlt);
       	
       	
       	
        // The cast assumes getEventsFromDb returns an ArrayList of Event; row order comes from the
        // database according to sortOrder.
        ev = (ArrayList<Event>)Main.dh.getEventsFromDb(String.valueOf(MainMenu.selectedCar.id), sortOrder);
        
        search.trim();
        if (search.length() > 0)
        {
        	// Words are split on single spaces, so runs of spaces give empty words, which the
        	// match loop skips. An event stays if any word occurs, ignoring case, in any of its
        	// strings: with search "shell oil", an event whose strings include "Shell" is kept.
        	String[] words = search.split(" ");
        	// j only advances when the event is kept, since removal shifts the list
        	for(int j =0;j<ev.size();)
        	{
        		Event e = ev.get(j);
        		// Collects, per event type, the same texts the list row shows, as the text the
        		// search words are matched against.
        		ArrayList<String> curEventStrings = new ArrayList<String>();
            	switch(Integer.parseInt(e.action_type_id))
            	{
	                // Repair: only the first part is searched. It uses the part name when the part
	                // is found for this car, else the stored title, else a fixed label, then a
	                // bracketed title if it differs from the part name, otherwise the vendor.
	                case 1:
	                	Stack<RepairEntity> res = (Stack<RepairEntity>)Main.dh.getRepairPartsById(e.id);
	                	if (res!=null && res.size()>0){
	                		PartEntity part = Main.dh.getPartById(res.get(0).partId, String.valueOf(MainMenu.selectedCar.id));
	                		String partStr = "";
	                		if (part != null)
	                		{
		                		curEventStrings.add(part.partName);
		                		partStr = part.partName;
	                		}
	                		else
	                		{
	                			if (res.get(0).repair_detail_title!=null && res.get(0).repair_detail_title.length()>0)
	                				curEventStrings.add(res.get(0).repair_detail_title);
	                			else
	                				curEventStrings.add("Требуется синхронизация");
	                		}
	                		
	                		if (res.get(0).repair_detail_title.length() > 0 && part!=null && !partStr.equals(res.get(0).repair_detail_title))
	                			curEventStrings.add("( " + res.get(0).repair_detail_title  + " ) ");
	                		else if (res.get(0).repair_detail_vendor.length() > 0)
	                			curEventStrings.add("( " + res.get(0).repair_detail_vendor + " ) ");
	                		
	                	}
	                	break;
	                case 2:
	                	curEventStrings.add("заправка");
	                	// FuelTypeIds and FuelTypeVals are parallel arrays: the position of the id
	                	// in the first picks the label in the second.
	                	int index = Utils.getIndex(R.array.FuelTypeIds, e.fuelling_type_id);
	                	curEventStrings.add(getResources().getStringArray(R.array.FuelTypeVals)[index]);
	                	// A station id of "0" means the free-text title stored on the event is
	                	// used instead of an entry from FuelStIds.
	                	if (e.fuelling_azs_id.equals("0"))
	                		curEventStrings.add(e.fuelling_azs_title);
	                	else
	                	{
	                		int index2 = Utils.getIndex(R.array.FuelStIds, e.fuelling_azs_id);
	                		curEventStrings.add(getResources().getStringArray(R.array.FuelStVals)[index2]);
	                	}
	                	break;
	                case 3:
	                	curEventStrings.add("другое");
	                	if (e.event_type_id.equals("0"))
	                		curEventStrings.add(e.event_type_title);
	                	else 
	                	{
	                		int index2 = Utils.getIndex(R.array.OtherIds, e.event_type_id); 
	                		curEventStrings.add(getResources().getStringArray(R.array.OtherVals)[index2]);
	                	}
	                	if (e.event_place.length() > 0)
	                		curEventStrings.add(e.event_place);
	                	break;
	        	}
        		// fl records whether any word matched; break leaves only the inner loop, and later
        		// words cannot reset fl.
        		boolean fl = false;
        		for(int i =0;i<words.length;i++)
        		{
        			if (words[i].length() > 0)
        			{
        				for(int k =0;k<curEventStrings.size();k++)
        				{
        					String s1 = curEventStrings.get(k).toLowerCase();
        					if (s1.contains(words[i].toLowerCase()))
        			    	{
        			    		fl = true;
        			    		break;
        			    	}
        				}
        			}
        		}
        		if (!fl)
        			ev.remove(j);
        		else
        			j++;
        		
        		
        	}
        	
        }
        
        ListView lv = (ListView)findViewById(R.id.listviewEvents);
        
        al = new ArrayList<EventItem>();
        
        // Declared outside the loop, so an event whose type is not 1, 2 or 3 keeps the icon of the
        // previous row.
        int eventIconId = R.drawable.event_list;
        
        // Three states: the list when events remain, linLayNo when none exist and no search is
        // set, linLayNotFound when a search left nothing.
        if (ev!=null && ev.size() != 0)
        {
        	View v = findViewById(R.id.listviewEvents);
        	v.setVisibility(View.VISIBLE);
        	v = findViewById(R.id.linLayNo);
        	v.setVisibility(View.GONE);
        }
        else
        {
        	if (search.length() == 0)
        	{
	        	View v = findViewById(R.id.listviewEvents);
	        	v.setVisibility(View.GONE);
	        	v = findViewById(R.id.linLayNo);
	        	v.setVisibility(View.VISIBLE);
        	}
	        else
	        {
	        	View v = findViewById(R.id.listviewEvents);
	        	v.setVisibility(View.GONE);
	        	v = findViewById(R.id.linLayNotFound);
	        	v.setVisibility(View.VISIBLE);
	        }
        }
        if (ev != null)
        {
        	for(int i=0;i<ev.size();i++)
        	{
        		Event tev = ev.get(i);
        		
        		String erun = "";
        		String ename = "";
        		String eprice = "";
        		// action_date holds epoch milliseconds as a string; Date.getMonth is zero-based
        		// and getYear counts from 1900, hence the adjustments, giving day.month.year with
        		// a trailing space.
        		Date d = new Date(Long.parseLong(tev.action_date));
        		String edate = String.format("%02d.%02d.%04d ", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
        		
        		
        		switch(Integer.parseInt(tev.action_type_id))
        		{
        			// Name follows the same rules as the repair search strings, without a space
        			// before the bracket; "..." marks events with more than one part.
        			case 1:
        				eventIconId = R.drawable.repair_list;
        				Stack<RepairEntity> res = (Stack<RepairEntity>)Main.dh.getRepairPartsById(tev.id);
        				if (res!=null && res.size()>0)
        				{
        					
        					PartEntity part = Main.dh.getPartById(res.get(0).partId, String.valueOf(MainMenu.selectedCar.id));
        					String partStr = "";
                    		if (part != null)
                    		{
	                    		ename += part.partName;
	                    		partStr = part.partName;
                    		}
                    		else
                    		{
                    			if (res.get(0).repair_detail_title!=null && res.get(0).repair_detail_title.length()>0)
                    				ename += res.get(0).repair_detail_title;
                    			else
                    				ename += "Требуется синхронизация";
                    		}
                    		if (res.get(0).repair_detail_title.length() > 0 && part!=null && !partStr.equals(res.get(0).repair_detail_title))
                    			ename += "( " + res.get(0).repair_detail_title + " ) ";
                    		else if (res.get(0).repair_detail_vendor.length() > 0)
                    			ename += "( " + res.get(0).repair_detail_vendor + " ) ";
                    		
        				}
        				if (res.size() > 1)
        					ename += "...";
        				break;
        			case 2:
        				eventIconId = R.drawable.fuel_list;
        				int index = Utils.getIndex(R.array.FuelTypeIds, tev.fuelling_type_id);
        				ename+=getResources().getStringArray(R.array.FuelTypeVals)[index]+" ";
        				if (tev.fuelling_azs_id.equals("0"))
        					ename+="( "+tev.fuelling_azs_title+" )";
        				else
        				{
        					int index2 = Utils.getIndex(R.array.FuelStIds, tev.fuelling_azs_id);
        					ename+= "( " + getResources().getStringArray(R.array.FuelStVals)[index2] + " )";        				
        				}
        				break;
        			case 3:
        				eventIconId = R.drawable.event_list;
        				if (tev.event_type_id.equals("0"))
        					ename +=tev.event_type_title+" ";
        				else 
        				{
        					int index2 = Utils.getIndex(R.array.OtherIds, tev.event_type_id); 
        					ename +=getResources().getStringArray(R.array.OtherVals)[index2]+" ";
        				}
        				if (tev.event_place.length() > 0)
        					ename +="( "+tev.event_place+" )";
        				break;
        			
        		}
        		
        		
        		//Run
        		if (tev.action_run.length() > 0)
        		{
        			// The run value is followed by a space and the R.string.km text, so "12000"
        			// becomes "12000 " plus that unit.
        			erun+=String.format("%s %s", tev.action_run, getResources().getString(R.string.km));
        		}
        		
        		//Price
        		switch(Integer.parseInt(tev.action_type_id))
        		{
        		case 1:
        			if (tev.event_price_total.length() > 0)
        			{
        				eprice += " " + Utils.formatPrice(tev.event_price_total);
        				int index = Utils.getIndex(R.array.CurIds, MainMenu.selectedCar.curr_id);
        				eprice+= " "+getResources().getStringArray(R.array.CurVals)[index];
        			}
        			break;
        		case 2:
        			if (tev.fuelling_liters_price.length() > 0)
        			{
        				eprice += " "+ Utils.formatPrice(tev.fuelling_liters_price);
        				int index = Utils.getIndex(R.array.CurIds, MainMenu.selectedCar.curr_id);
        				eprice+= " "+getResources().getStringArray(R.array.CurVals)[index];
        			}
        			break;
        		case 3:
        			if (tev.event_price_total.length() > 0)
        			{
        				eprice += " "+Utils.formatPrice(tev.event_price_total);
        				int index = Utils.getIndex(R.array.CurIds, MainMenu.selectedCar.curr_id);
        				eprice+= " "+getResources().getStringArray(R.array.CurVals)[index];
        			}
        			break;
        		}

        		// The last flag is true only when server_id is non-null, non-empty and not "0",
        		// and sync is not "1".
        		EventItem ei = new EventItem(eventIconId, edate, erun, ename, eprice, tev.id,
        				tev.server_id!=null && tev.server_id.length() > 0 && !tev.server_id.equals("0") && !tev.sync.equals("1"));
        		
        		
        		
        		al.add(ei);
        	}
        }
        
        //Create adapter and display
        FetchImageAdapter adapter = new FetchImageAdapter(this, android.R.layout.simple_list_item_1, al);
        lv.setAdapter(adapter);
        lv.setOnCreateContextMenuListener(this);
        //Add listener to listview
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Position indexes ev directly because al and the adapter were built from ev in
				// the same order.
				CarMainView.openEvent(cmv, ev.get(arg2).id, false);
				
			}
        });
        
        //Add listener to listview
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		
            // Long press offers one delete action; the position is copied to itemn so the inner
            // listener can read that row's event id from al.
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {

            CharSequence[] items = {getResources().getText(R.string.txtContextMenuDeleteCar)};

            AlertDialog.Builder builder = new AlertDialog.Builder(cmv);

            final int itemn = arg2;

            builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

	            switch(item)
	
		        {
	
		            case 0:
		                Main.dh.setDeletedEventFromDb(CarMainView.this, Integer.parseInt(al.get(itemn).event_id));
		                // Relaunching the tabs reloads the list without the deleted event. Any active
		                // search is cleared first, so finish does not relaunch as well.
		                search = "";
		                CarMainView.this.finish();
		                Intent i = new Intent(CarMainView.cmv, CarTabWidget.class);
		      	        startActivity(i);
		                break;
	
		        }
	
		        }
	
		        });
	
	            AlertDialog alert = builder.create();
	
		        alert.show();
		        return true;

           }

    	});
    	
	
        
    }

    /**
     * Loads the event as a list of column strings and opens the editor for its type at index 1,
     * passing fixed column positions to the editor's static set method before starting it. From
     * reminders, the car id at index 33 first becomes MainMenu.selectedCar, and nothing opens if
     * that car is not found. Each branch parses index 32 as an int.
     */
    public static void openEvent(Activity cmv, String event_id, boolean showFromReminders)
    {
    	ArrayList<String> event = Main.dh.getEventFromDbById(Integer.parseInt(event_id));
    	if (showFromReminders)
    	{
    		Car c = Main.dh.getCarFromDbById(event.get(33));
    		if (c==null)
    			return;
    		MainMenu.selectedCar = c;
    	}
    	switch (Integer.parseInt(event.get(1)))
    	{
    	case 1:
    		AddNewEventRepair.openReminders = showFromReminders;
    		
    		Stack<RepairEntity> re = Main.dh.getRepairPartsById(event.get(32));
    		AddNewEventRepair.set(event.get(2), event.get(3), re, event.get(9), event.get(10),
    				event.get(21), event.get(22), event.get(27), event.get(28), event.get(36), Integer.parseInt(event.get(32)));
    		MainMenu.selectedEventType = 1;
			Intent i = new Intent(cmv, AddNewEventRepair.class);
  		    cmv.startActivity(i);
    		break;
    	case 2:
            AddNewEventFuel.set(event.get(2), event.get(3), event.get(11), event.get(12),
            event.get(13), event.get(14), event.get(15), event.get(21), event.get(22), Integer.parseInt(event.get(32)), event.get(34), event.get(35));
            MainMenu.selectedEventType = 2;
            Intent i1 = new Intent(cmv, AddNewEventFuel.class);
	        cmv.startActivity(i1);
    		
    		break;
    	case 3:
    		AddNewEventOther.openReminders = showFromReminders;
    		AddNewEventOther.set(event.get(2), event.get(3), event.get(16), event.get(18), 
    		event.get(17), event.get(19), event.get(21), event.get(22), event.get(27), event.get(28), Integer.parseInt(event.get(32)));
    		MainMenu.selectedEventType = 3;
			Intent i4 = new Intent(cmv, AddNewEventOther.class);
  		    cmv.startActivity(i4);
    		break;
    	}
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids, not display order, drive onOptionsItemSelected: 3 adds, 1 and 2 sort, 4
    	// searches. Icons are platform drawables looked up by name at run time.
    	MenuItem mnu1 = menu.add(0, 3, 0, getResources().getText(R.string.txtGarageMenuAdd)); 
    	  mnu1.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_add",null, null));
    	  MenuItem mnu2 = menu.add(0, 1, 0, getResources().getText(R.string.txtGarageMenuSortData));
    	  mnu2.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_sort_by_size",null, null));
    	  MenuItem mnu3 = menu.add(0, 2, 0, getResources().getText(R.string.txtGarageMenuSortRun));
    	  mnu3.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_sort_by_size",null, null));
    	  
    	  MenuItem mnu4 = menu.add(0, 4, 0, getResources().getText(R.string.txtGarageMenuSearch));
    	  mnu4.setIcon(getResources().getIdentifier("@android:drawable/ic_menu_search",null, null));
    	  return true;
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        // Both sort items clear the search before relaunching, so a sort always shows the full
        // list. Unknown ids return false so the platform can handle them.
        switch (item.getItemId()) {
        
        case 1:
        	// Finish and relaunch so onCreate reloads with the new order. Any active search is
        	// cleared first, so finish does not relaunch as well.
        	sortOrder = 0;
        	search = "";
        	finish();
        	Intent i = new Intent(this, CarTabWidget.class);
	        startActivity(i);
            
            break;
        case 2:
        	sortOrder = 1;
        	search = "";
        	finish();
        	Intent i2 = new Intent(this, CarTabWidget.class);
	        startActivity(i2);
            
            break;
        case 3:
        	
        	MainMenu.selectEventType(cmv);
        	break;
        case 4:
        	showDialog(DIALOG_ID);
        	break;
        default:
            result = false;
        }

        return result;
    }
}
