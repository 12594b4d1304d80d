/*
 * Main menu after login. Each button opens another screen or starts a task, and the static fields
 * hand the chosen car, event type and car list to those screens. Adding an event loads the cars
 * with GetCarsFromDbThread, which calls CarsRecieved. addNewEvent then asks for a car when there
 * are several, and selectEventType asks for the event type and opens the matching form after
 * clearing it. The static SyncTask lets a recreated menu reattach its progress dialog while a sync
 * still runs.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class MainMenu extends Activity implements CarReciever{
	static SyncTask st;
	
	/**
	 * Set by the garage button, true for a short press and false for a long one. The garage reads
	 * it to decide whether a single car opens at once.
	 */
	static boolean fastSelect;
	public static Car selectedCar=null;
	public static int selectedEventType=-1;
	/**
	 * Static so the event screens and the garage can read the chosen car and event type directly
	 * from this class.
	 */
	public static ArrayList<Car> newEventcars=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
        
        //BUTTONS
        final MainMenu menu=this;
        ImageButton btnNewEvent = (ImageButton)findViewById(R.id.btnAddEvent);        
        btnNewEvent.setOnClickListener(new ImageButton.OnClickListener() 
        {            
        	public void onClick(View v) {  
        		// The task queries the cars off the UI thread and calls CarsRecieved on this menu
        		// with the result.
        		new GetCarsFromDbThread(menu).execute(null,null,null);
        	} 
        });
        
        
        ImageButton btnGarage = (ImageButton)findViewById(R.id.btnGarage);        
        btnGarage.setOnClickListener(new ImageButton.OnClickListener() 
        {            
        	public void onClick(View v) {      
        		fastSelect=true;
        		
        		Intent i=new Intent(menu,MainTabWidget.class);
        		startActivity(i);
        	} 
        });
        btnGarage.setOnLongClickListener(new ImageButton.OnLongClickListener() 
        {            
        	public boolean onLongClick(View v) {      
        		fastSelect=false;
        		
        		Intent i=new Intent(menu,MainTabWidget.class);
        		startActivity(i);
        		return true;
        	} 
        });
        

        ImageButton btnRazgon = (ImageButton)findViewById(R.id.btnRazgon);        
        btnRazgon.setOnClickListener(new ImageButton.OnClickListener() 
        {            
        	public void onClick(View v) {       
        		
        		Intent i=new Intent(menu,RemindersList.class);
        		startActivity(i);
        	} 
        });

        
        ImageButton btnHelp = (ImageButton)findViewById(R.id.btnHelp);        
        btnHelp.setOnClickListener(new ImageButton.OnClickListener() 
        {            
        	public void onClick(View v) {  
        		
        		LayoutInflater inflater=(LayoutInflater)MainMenu.this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        		View layout=inflater.inflate(R.layout.infodialog,(ViewGroup)findViewById(R.id.layout_root));
        		
        		TextView view = ((TextView)layout.findViewById(R.id.text));
        		 
        		// The help text resource is HTML, so it is wrapped in a body and rendered in a
        		// WebView.
        		String html = "<body><div align='left'>"+getResources().getString(R.string.txtHlp)+"</div></body>";
        		WebView wv = (WebView)layout.findViewById(R.id.webview1);
        		wv.loadDataWithBaseURL("",html, "text/html", "UTF-8","");

        		AlertDialog.Builder builder=new AlertDialog.Builder(menu);
        		builder.setView(layout);
        		AlertDialog alertDialog=builder.create();
        		alertDialog.show();
        		
 		
        	} 
        });

        
        ImageButton btnSync = (ImageButton)findViewById(R.id.btnSync);        
        btnSync.setOnClickListener(new ImageButton.OnClickListener() 
        {            
        	public void onClick(View v) {      
        		st=new SyncTask(menu);
                st.execute(null,null,null);
        	} 
        });

        
        ImageButton btnSett = (ImageButton)findViewById(R.id.btnUser);        
        btnSett.setOnClickListener(new ImageButton.OnClickListener() 
        {            
        	public void onClick(View v) { 
            	 
        		AlertDialog.Builder builder = new AlertDialog.Builder(menu);
            	builder.setMessage(R.string.txtChangeUserAlert)
            	       .setCancelable(false)
            	       .setPositiveButton(R.string.txtYes, new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	        	   	
            	        	   	// Reminders are removed before the user data is switched. Then
            	        	   	// loginOk is cleared, this menu finishes and Main starts again.
            	        	   	Utils.deleteAllReminders(menu);
            	        	   
               	        	    Main.dh.changeUser();
               	        	    Main.dh.setProperty("loginOk", "0");
               	        	    
               	        	 finish();
                 		 
                     		Intent i=new Intent(menu,Main.class);
                     		startActivity(i);
            	           }
            	       })
            	       .setNegativeButton(R.string.txtCancel, new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int id) {
            	                dialog.cancel();
            	           }
            	       });
            	AlertDialog alert = builder.create();
            	alert.show();
        	} 
        });

        // A sync started from an earlier instance keeps running across recreation; createPD gives
        // this instance a progress dialog for it.
        if(st!=null && st.getStatus()== SyncTask.Status.RUNNING)
        	st.createPD();
    }
    
    
    
    /**
     * Static so the widget path through addNewEvent can call it with any Activity. The choice is
     * kept in selectedEventType, and the matching form is cleared before it opens.
     */
    public static void selectEventType(final Activity tmm)
	{
    	final Context  mm=tmm;
		final CharSequence[] items={	tmm.getResources().getText(R.string.txtNewEventFueling), 
										tmm.getResources().getText(R.string.txtNewEventRepair), 
										tmm.getResources().getText(R.string.txtNewEventOther)};
  		
  		AlertDialog.Builder builder = new AlertDialog.Builder(mm);
  		builder.setTitle(R.string.txtNewEventChooseEvent);
  		builder.setItems(items, new DialogInterface.OnClickListener() {
  		    public void onClick(DialogInterface dialog, int item) {
  		    	
  		    	// list order is fueling, repair, other; event types are 1 = repair, 2 = fueling, 3 = other
  		    	selectedEventType=item+1;
  		    	if(selectedEventType==1)
  		    		selectedEventType=2;
  		    	else
  		    	if(selectedEventType==2)
  		    		selectedEventType=1;
  		    	
  		    	switch(selectedEventType)
  				{
  					case 1:
						//repair
  						AddNewEventRepair.clear();
  						Intent i=new Intent(mm,AddNewEventRepair.class);
  			    		mm.startActivity(i);
  						break;
					case 2:
						//fueling
  						AddNewEventFuel.clear();
  						i=new Intent(mm,AddNewEventFuel.class);
  			    		mm.startActivity(i);
  						break;
					case 3:
						//other
 
  						AddNewEventOther.clear();
  						i=new Intent(mm,AddNewEventOther.class);
  			    		mm.startActivity(i);
  						break;
					default:
						break;
  				}
  		    }
  		});
  		AlertDialog alert = builder.create();
  		alert.show();
	}

 

	

	@Override
	public void CarsRecieved(ArrayList<Car> cars) {
		addNewEvent(cars, this);
	}

	/**
	 * Starts adding an event: with no car the garage opens, with one car the event type is asked,
	 * otherwise the car is asked first. Also used by the widget's add button.
	 */
	public static void addNewEvent(ArrayList<Car> cars, final Activity a) {
		// Kept static because the car chooser callback below reads the list after this call has
		// returned.
		MainMenu.newEventcars=cars;
		// With no cars the garage opens so that one can be added.
		if(newEventcars==null || newEventcars.size()==0)
		{
			Intent i=new Intent(a,MainTabWidget.class);
    		a.startActivity(i);
		}
		else
		if(newEventcars.size()==1)
		{
			selectedCar=newEventcars.get(0);
			MainMenu.selectEventType(a);
		}
		else
		{
			ArrayList<String> s = new ArrayList();
			// setItems needs a CharSequence array, so one is created by reflection and filled with
			// the mark, model and year of each car, in list order.
			Object t=Array.newInstance(CharSequence.class,newEventcars.size());

			for(int i=0;i<newEventcars.size();i++)
				Array.set(t, i,(newEventcars.get(i).mark+ " "+ newEventcars.get(i).model+" "+newEventcars.get(i).year));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(a);
	  		final CharSequence[] items=(CharSequence[]) t;
	  		builder.setTitle(R.string.txtNewEventChooseCar);
	  		builder.setItems(items, new DialogInterface.OnClickListener() {
	  		    public void onClick(DialogInterface dialog, int item) {
	  		    	
	  		    	// The tapped index follows the list order, so it picks the same car from
	  		    	// newEventcars.
	  		    	MainMenu.selectedCar=newEventcars.get(item);
	  		    	MainMenu.selectEventType(a);
	  		    }
	  		});
	  		AlertDialog alert = builder.create();
	  		alert.show();
		}
	}
	

	/**
	 * The car the legacy screens work on; the widget reads and sets it with its own Context.
	 */
	public static Car getSelectedCar(Context c) {
		return selectedCar;
	}

	public static void setSelectedCar(Car car, Context c) {
		selectedCar=car;
	}
}
