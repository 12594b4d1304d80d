/*
 * Garage screen listing the user's cars. onCreate shows a progress dialog, runs FirstLoginThread
 * once when Main.loginOk flagged a new user, and starts GetCarsFromDbThread, whose result reaches
 * CarsRecieved. That callback dismisses the dialog and shows either the empty texts or the list.
 * Tapping a car stores it in MainMenu.selectedCar and opens CarTabWidget; a long press offers edit
 * or delete. The static mtw is the latest instance, used by the listeners and dialogs.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MainTabWidget extends Activity implements CarReciever{
	
	public ProgressDialog pg;
	public ProgressDialog progressDialog;
	/**
	 * Set only when a non-empty list arrives; list positions index into it.
	 */
	ArrayList<Car> cars=null;
	
	static MainTabWidget mtw;

	static final int MENU_ADD_CAR=1,MENU_SYNC=2;
	static SyncTask st;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mtw=this;

        setTitle(getResources().getText(R.string.txtGarage));
        
        ListView lv=(ListView)findViewById(R.id.listview1);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
		    
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				MainMenu.selectedCar=cars.get(arg2);
				CarMainView.search="";
				Intent i=new Intent(mtw,CarTabWidget.class);
				startActivity(i);
			}
		 });
        
        lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
		    
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				
				CharSequence[] items={getResources().getText(R.string.txtContextMenuEditCar), 
						getResources().getText(R.string.txtContextMenuDeleteCar)};
				AlertDialog.Builder builder = new AlertDialog.Builder(mtw);
				
				final int itemn=arg2;
				builder.setTitle(arg0.getItemAtPosition(arg2).toString());
				builder.setItems(items,  new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	
				    	switch(item)
			  				{
			  					case 0:
			  						
			  						// The row is a list of column values. The fixed indexes below
			  						// are passed in the order AddNewCarView.set takes them, and
			  						// nothing opens when the car is not found.
			  						ArrayList<String> cr=Main.dh.getCarFromDbById(cars.get(itemn).id);
			  						
			  						if(cr!=null)
			  						{
			  							AddNewCarView.set(cars.get(itemn).id,cr.get(26),cr.get(1),cr.get(2),cr.get(7),cr.get(14),cr.get(16),cr.get(17),
			  								cr.get(5),cr.get(6),cr.get(8),
			  								cr.get(4),cr.get(9),cr.get(10),cr.get(11),
			  								cr.get(23),cr.get(24),cr.get(25),cr.get(27),cr.get(28),cr.get(29));
			  							Intent i=new Intent(mtw,AddNewCarView.class);
			  							startActivity(i);
			  						}
			  						break;
		  						case 1:
		  							//delete
		  							Main.dh.setDeletedCarFromDb(cars.get(itemn).id);
		  							new GetCarsFromDbThread(mtw).execute(null,null,null);
		  							break;
			  				}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
				return true;
			}
		 });
       
        // Dismissed in CarsRecieved once the car query returns.
        pg=ProgressDialog.show(this, null, null, true);
        
        if(Main.dh.getProperty("firstLogin").equals("1"))
        {
	        // Cleared before the task starts, so the first-login task runs only once even if this
	        // screen is created again.
	        Main.dh.setProperty("firstLogin", "0");
	        FirstLoginThread flt=new FirstLoginThread(this,Main.sc);
	        flt.execute(null,null,null);
        }
        
        GetCarsFromDbThread gt=new GetCarsFromDbThread(this);
        gt.execute(null,null,null);
        
        if(st!=null && st.getStatus()== SyncTask.Status.RUNNING)
        	st.createPD();
    }
   
	public boolean onCreateOptionsMenu(Menu menu) {
	      MenuItem mnu1 = menu.add(0, MENU_ADD_CAR, 0, getResources().getText(R.string.txtMenuAddCar));
	      // Looks up the system add icon by name at runtime.
	      mnu1.setIcon(this.getResources().getIdentifier("@android:drawable/ic_menu_add", null, null));

	      return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	      boolean retVal=true;
	      switch (item.getItemId()) {
		      case MENU_ADD_CAR:
		          AddNewCarView.clear();
		      	  Intent i=new Intent(this,AddNewCarView.class);
	    		  startActivity(i);
	          break;
		      case MENU_SYNC:
		    	  st=new SyncTask(this);
		    	  st.execute(null,null,null);
	          break;
	      default:
	          // Unknown items return false so the default menu handling applies.
	          retVal = false;
	      }
	      return retVal;
	}
    
    public void displayCarsFromDb(ArrayList<Car> cars)
    {
    	ListView lv=(ListView)findViewById(R.id.listview1);
    	
    	ArrayList<String> al=new ArrayList<String>();
    	for(int i=0;i<cars.size();i++)
    		al.add(cars.get(i).mark+ " "+ cars.get(i).model+" "+cars.get(i).year);
    	
    	ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,al);
    	
    	lv.setAdapter(adapter);
    	
    	lv.setOnCreateContextMenuListener(this);
    	
    	//AUTOSELECT
    	if(MainMenu.fastSelect && cars.size()==1)
    	{
    		MainMenu.selectedCar=cars.get(0);
    		CarMainView.search="";
    		
    		// The first time, a one-off alert explains this and the flag is saved before the alert
    		// shows; the jump waits for its button.
    		if(!Main.dh.getProperty("garageAutoselect").equals("1"))
    		{
    			Main.dh.setProperty("garageAutoselect", "1");
    			//showAutoselectAlert
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(mtw);
    	    	builder.setMessage(R.string.txtGarageAutoselectAlert)
    	    	       .setCancelable(false)
    	    	       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	    	           public void onClick(DialogInterface dialog, int id) {
    	    	        	    Intent i=new Intent(mtw,CarTabWidget.class);
    	    	        	    
   		        	    		startActivity(i);
    	    	        	   finish();
    	    	           }
    	    	       });
    	    	AlertDialog alert = builder.create();
    	    	alert.show();
    		}
    		else
    		{
    			Intent i=new Intent(mtw,CarTabWidget.class);
    			startActivity(i);
    			finish();
    		}
    		
    	}
    }

	@Override
	public void CarsRecieved(ArrayList<Car> cars) {
		
		try
		{
			// Any failure to dismiss is ignored so that the list still updates.
			pg.dismiss();
		}
		catch(Exception e){}
		if(cars==null || cars.size()==0)
		{
			findViewById(R.id.listview1).setVisibility(View.GONE);
			findViewById(R.id.textviewNo1).setVisibility(View.VISIBLE);
			findViewById(R.id.textviewNo2).setVisibility(View.VISIBLE);
			findViewById(R.id.textviewNo3).setVisibility(View.VISIBLE);
		}
		else
		{
			View v=findViewById(R.id.listview1);
			v.setVisibility(View.VISIBLE);
		
			this.cars=cars;
			displayCarsFromDb(cars);
		}
	}
}
