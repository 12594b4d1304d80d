/*
 * Collects a car's main details on an Android screen and saves them through Main.dh, either as a
 * new car or as changes to an existing one. All form values live in public static fields, so set()
 * or clear() is called before the screen opens, and AddNewCarView2 reads and writes the same
 * fields for the extra details it edits. Spinner listeners and the date dialog update those fields
 * as the user picks, and markSelected and modSelected turn list positions into ids. The save
 * button runs verifyData, then creates or updates the car, and on success rebuilds MainTabWidget.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddNewCarView extends Activity{

	/**
	 * Id of the car being edited; only passed to carUpdate, so it matters only when isnew is
	 * false.
	 */
	public static int carId=0;
	
	/**
	 * These static fields hold the form state and outlive any one activity instance, so values
	 * from an earlier edit stay until clear() or set() overwrites them.
	 */
	public static String selectedMarkid="";
	public static String selectedMarkName="";
	public static String selectedModelid="";
	public static String selectedModelName="";
	public static String selectedModid="";
	public static String selectedModTypeId="";
	public static String selectedModName="";
	public static String selectedYear="";
	/**
	 * Written only by set(), with the same value as selectedYear; the year spinner changes
	 * selectedYear but never this copy, so it keeps the value the car was loaded with.
	 */
	public static String selectedYear2="";
	public static String selectedFuelid="";
	public static String selectedFuelid2="";
	public static String selectedDate="";
	public static String selectedCurid="";
	public static String selectedCurid2="";
	public static String selectedColorid="";
	public static String selectedBodyTypeid="";
	public static String selectedTransmid="";
	public static String selectedVolume="";
	public static String selectedVIN="";
	public static String selectedRun="";
	public static String selectedRunMonthly="";
	public static String selectedAdditional="";
	
	/**
	 * Chooses the screen title and whether save calls carCreate or carUpdate; clear() sets it true
	 * and set() sets it false.
	 */
	public static boolean isnew=true;

	/**
	 * Like the other copies ending in 2, these are filled only by set() and are not changed by
	 * later mark or model selections in this class.
	 */
	public static String selectedMarkid2="";
	public static String selectedModelid2="";
	
	public static String selectedOdo="";
	public static String selectedOdo2="";
	
	/**
	 * set() raises ignoreNextMarkSel to 1 and doNotLoadMods to true, while clear() resets them to
	 * 0 and false.
	 */
	public static int ignoreNextMarkSel=0;
	public static boolean doNotLoadMods=false;
	
	public static boolean selectModelAfterLoading=false; 
	public static boolean selectModAfterLoading=false; 
	
	private TextView mDateDisplay1;
    private Button mPickDate1;

	public static ScrollView scroll;
	
    /**
     * Stores the picked day and refreshes the label; whether the date lies in the future is
     * checked only at save time, in verifyData.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear1 = year;
                mMonth1 = monthOfYear;
                mDay1 = dayOfMonth;
                updateDisplay1();
            }
        };

        /**
         * The chosen date, with the month zero-based as in Calendar; onCreate starts it at today.
         */
        int mYear1;
        int mMonth1;
        int mDay1;

        /**
         * Today's date at local midnight, built in onCreate and used by verifyData as the fallback
         * for a future date.
         */
        private Date oldDate;
        
        /**
         * Filled in onCreate with one string per year, and read by the year spinner listener to
         * turn a position into a year.
         */
        ArrayList<String> years=new ArrayList<String>();

        /**
         * These stay null until filled. markSelected and modSelected index them with the position
         * minus one, because spinner position 0 is the "no choice" entry.
         */
        ArrayList<idName> marks=null;
        ArrayList<idName> models=null;
        ArrayList<ModificationEntity> mods=null;

        
        /**
         * The month is shown plus one because Calendar months start at 0, so day 5 with month
         * index 0 is shown as 5-1 followed by the year.
         */
        void updateDisplay1() {
            mDateDisplay1.setText(
                new StringBuilder()
                        .append(mDay1).append("-")
                        .append(mMonth1 + 1).append("-")
                        .append(mYear1).append(" "));
        }
        
        
        static final int DATE_DIALOG_ID1 = 0;

        /**
         * Only DATE_DIALOG_ID1 builds a dialog, and any other id returns null. The picker opens on
         * the current mYear1, mMonth1 and mDay1.
         */
        @Override
        protected Dialog onCreateDialog(int id) {
            Dialog dialog=null;
            switch (id) {
            
            case DATE_DIALOG_ID1:
                dialog=new DatePickerDialog(this,
                            mDateSetListener1,
                            mYear1, mMonth1, mDay1);
                break;
                
            }
            return dialog;
        }

        
        /**
         * Resets the fields for a new car. It leaves carId, the mark, model and modification
         * names, the modification ids, the odometer and the copies ending in 2 untouched, so those
         * keep any values from an earlier set().
         */
        static void clear()
        {
        	selectedMarkid="";
        	selectedModelid="";
        	
        	selectedYear="";
        	selectedFuelid="";
        	selectedDate="";
        	selectedCurid="";
        	selectedColorid="";
        	selectedBodyTypeid="";
        	selectedTransmid="";
        	selectedVolume="";
        	selectedVIN="";
        	selectedRun="";
        	selectedRunMonthly="";
        	selectedAdditional="";
        	
        	isnew=true;
        	
        	ignoreNextMarkSel=0;
        	doNotLoadMods=false;
        }
        
        /**
         * Loads an existing car for editing. It fills every form field and the copies ending in 2,
         * and sets isnew to false so that save goes through carUpdate with _carId.
         */
        static void set(int _carId,
        		String _selectedMarkid,
            	String _selectedModelid,
            	
            	String _selectedYear,
            	String _selectedFuelid,
            	String _selectedDate,
            	String _selectedCurid,
            	String _selectedColorid,
            	String _selectedBodyTypeid,
            	String _selectedTransmid,
            	String _selectedVolume,
            	String _selectedVIN,
            	String _selectedRun,
            	String _selectedRunMonthly,
            	String _selectedAdditional,
            	String _selectedOdo,
            	String _selectedMarkName,
            	String _selectedModelName,
            	String _selectedModid,
            	String _selectedModName,
            	String _selectedModTypeId)
        {
        	carId=_carId;
        	
        	selectedMarkid=_selectedMarkid;
        	selectedModelid=_selectedModelid;
        	
        	selectedMarkid2=_selectedMarkid;
        	selectedModelid2=_selectedModelid;
        	
        	selectedYear=_selectedYear;
        	selectedYear2=_selectedYear;
        	selectedFuelid=_selectedFuelid;
        	selectedFuelid2=_selectedFuelid;
        	selectedDate=_selectedDate;
        	selectedCurid=_selectedCurid;
        	selectedCurid2=_selectedCurid;
        	selectedColorid=_selectedColorid;
        	selectedBodyTypeid=_selectedBodyTypeid;
        	selectedTransmid=_selectedTransmid;
        	selectedVolume=_selectedVolume;
        	selectedVIN=_selectedVIN;
        	selectedRun=_selectedRun;
        	selectedRunMonthly=_selectedRunMonthly;
        	selectedAdditional=_selectedAdditional;
        	
        	ignoreNextMarkSel=1;
        	
        	selectedOdo=_selectedOdo;
        	selectedOdo2=_selectedOdo;
        	
        	selectedMarkName=_selectedMarkName;
        	selectedModelName=_selectedModelName; 
        	selectedModid=_selectedModid;
        	selectedModName=_selectedModName;
        	selectedModTypeId=_selectedModTypeId;
        	
        	isnew=false;
        	
        	doNotLoadMods=true;
        }

        
        @Override
    	public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	
        	setContentView(R.layout.addnewcar);
        	
        	// A null, empty or "0" monthly run is replaced by 1000, so the field never starts at
        	// zero.
        	if(selectedRunMonthly==null || selectedRunMonthly.length()==0 || selectedRunMonthly.equals("0") )
        		selectedRunMonthly="1000";
        	
			TextView tv=(TextView)findViewById(R.id.TextView01);
			
        	if(isnew)
                tv.setText(getResources().getString(R.string.txtAddNewCarTitle));
            else
                tv.setText(getResources().getString(R.string.txtEditCarTitle));
        	
            mDateDisplay1 = (TextView) findViewById(R.id.dateDisplay1);
            mPickDate1 = (Button) findViewById(R.id.pickDate1);

            mPickDate1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID1);
                }
            });

            final Calendar c = Calendar.getInstance();
            
            mYear1 = c.get(Calendar.YEAR);
            mMonth1 = c.get(Calendar.MONTH);
            mDay1 = c.get(Calendar.DAY_OF_MONTH);
            
            updateDisplay1();
            
            // Uses the deprecated Date constructor, which takes the year minus 1900 and gives
            // local midnight of the picked day.
            oldDate=new Date(mYear1-1900,mMonth1,mDay1);
        	
        	
        	// Opens AddNewCarView2, which writes the extra fields back into the statics here only
        	// when its own save button is pressed.
        	Button btnMore=(Button)findViewById(R.id.btnAddCarMore);
        	final AddNewCarView view1=this;
        	btnMore.setOnClickListener(new OnClickListener() {
                public void onClick(View v) 
                {  
                	Intent i=new Intent(view1, AddNewCarView2.class);
               		startActivity(i);
	        	}
			});
        	
        	Button btnOpen=(Button)findViewById(R.id.btnAddCarSave);
        	btnOpen.setOnClickListener(new OnClickListener() {
                public void onClick(View v) 
                {  
                	// Nothing is written unless verifyData passes; verifyData also sets
                	// selectedDate and selectedRun, which are used below.
                	if(verifyData())
                	{
	        			boolean ret=false;
	            		if(isnew)
	            		{
	            			// carCreate returns the new row id, and -1 is treated as failure. The
	            			// current time in milliseconds is passed twice here and once to
	            			// carUpdate.
	            			long created = Main.dh.carCreate("0", 
		        					String.valueOf(Main.sc.user_id),
		        					AddNewCarView.selectedModelid, 
									AddNewCarView.selectedYear, 
									"",
									AddNewCarView.selectedVIN, 
									AddNewCarView.selectedBodyTypeid, 
									AddNewCarView.selectedTransmid, 
									AddNewCarView.selectedFuelid, 
									AddNewCarView.selectedVolume, 
									AddNewCarView.selectedRun,
									AddNewCarView.selectedRunMonthly, 
									AddNewCarView.selectedAdditional, 
									"",
									"", 
									AddNewCarView.selectedDate, 
									"", 
									AddNewCarView.selectedCurid, 
									AddNewCarView.selectedColorid, 
									String.valueOf(new Date().getTime()),
									String.valueOf(new Date().getTime()),
									
									AddNewCarView.selectedOdo,
									AddNewCarView.selectedMarkName,
									AddNewCarView.selectedModelName, 
									AddNewCarView.selectedMarkid,
									AddNewCarView.selectedModid,
									AddNewCarView.selectedModName,
									AddNewCarView.selectedModTypeId);
		        			
	            			if(created!=-1)
	            			{
	            				ret=true;
	            			
	            				// Default parts are attached to the new car, using its id as a
	            				// string, and only after a successful create.
	            				Utils.setDefaultCarParts(AddNewCarView.this,String.valueOf(created));
	            			}
	            		}
	            		else
	            		{
	            			boolean updated = Main.dh.carUpdate(AddNewCarView.carId,
		        					String.valueOf(Main.sc.user_id),
		        					AddNewCarView.selectedModelid, 
									AddNewCarView.selectedYear, 
									"",
									AddNewCarView.selectedVIN, 
									AddNewCarView.selectedBodyTypeid, 
									AddNewCarView.selectedTransmid, 
									AddNewCarView.selectedFuelid, 
									AddNewCarView.selectedVolume, 
									AddNewCarView.selectedRun,
									AddNewCarView.selectedRunMonthly, 
									AddNewCarView.selectedAdditional, 
									"",
									"", 
									AddNewCarView.selectedDate, 
									"", 
									AddNewCarView.selectedCurid, 
									AddNewCarView.selectedColorid, 
									String.valueOf(new Date().getTime()),
									
									AddNewCarView.selectedOdo,
									AddNewCarView.selectedMarkName,
									AddNewCarView.selectedModelName, 
									AddNewCarView.selectedMarkid,
									AddNewCarView.selectedModid,
									AddNewCarView.selectedModName,
									AddNewCarView.selectedModTypeId);
		        			
	            			if(updated)
	            			{
	            				ret=true;
	            			}
	            		}
	            		
	        			// On success, this screen and the current MainTabWidget.mtw both finish
	        			// and a new MainTabWidget starts, so the tabs show the saved data.
	        			if(ret)
	        			{
	        				AddEventWidget.update(AddNewCarView.this);
		        			AddNewCarView.this.finish();
		        			
		        			MainTabWidget.mtw.finish();
		        			
		        			Intent i=new Intent(view1, MainTabWidget.class);
		                	startActivity(i);
	        			}
	        			else
	        			{
	        				Toast.makeText(getBaseContext(), 
	    	    	    		   "Error during car create/update", 
	    	    	    		   Toast.LENGTH_SHORT).show(); 
	        			}
                	}
                }
				
			});
        	
        	Button btn=(Button)findViewById(R.id.btnAddCarNoSave);
        	btn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) 
                {  
                	// Cancel only finishes the screen; the static fields keep whatever was picked.
                	AddNewCarView.this.finish();
	        	}
			});

        	// Years run from the current year down to 1950 inclusive, newest first, so position 0
        	// is the current year and a current year Y gives Y-1949 entries.
        	for(int i=Calendar.getInstance().get(Calendar.YEAR);i>=1950;i--)
            {
            	years.add(String.valueOf(i));
            }
        	
        	final Spinner spinner = (Spinner) findViewById(R.id.SpinnerYear);
        	ArrayAdapter<String> adapterYear  = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        	adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spinner.setAdapter(adapterYear);
        	spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                	int index = spinner.getSelectedItemPosition();
                	
                	selectedYear=years.get(index);
                	
                	// A year change reloads the modifications only when a model is already chosen;
                	// they are loaded for that model and the new year.
                	if(selectedModelid!=null && selectedModelid.length()>0)
                	{
                		new ModificationsLoading(view1,selectedModelid,selectedYear).execute(null,null,null);
                	}
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
       		 });
        	
        	
        	ArrayAdapter<CharSequence> adapter;
        	
        	final Spinner spinner1 = (Spinner) findViewById(R.id.SpinnerFuel);
            adapter = ArrayAdapter.createFromResource(
                    this, R.array.FuelVals, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner1.setAdapter(adapter);
            spinner1.setOnItemSelectedListener(new OnItemSelectedListener(){
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                	int index = spinner1.getSelectedItemPosition();
                	
                	// The position indexes FuelIds, so FuelIds must list ids in the same order as
                	// FuelVals; a shorter array would throw.
                	selectedFuelid=getResources().getStringArray(R.array.FuelIds)[index];
                }
                @Override
                public void onNothingSelected(AdapterView arg0) {
                }
       		 });
            
            
            final Spinner spinner2 = (Spinner) findViewById(R.id.SpinnerCur);
            adapter = ArrayAdapter.createFromResource(
                    this, R.array.CurVals, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(adapter);
            spinner2.setOnItemSelectedListener(new OnItemSelectedListener(){

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                	int index = spinner2.getSelectedItemPosition();
                	
                	// Same mapping by position, from CurVals into CurIds.
                	selectedCurid=getResources().getStringArray(R.array.CurIds)[index];
                }
                @Override
                public void onNothingSelected(AdapterView arg0) {
                }
       		 });
            
            
            final Spinner spinner3 = (Spinner) findViewById(R.id.SpinnerOdo);
            // No adapter is set here, so the entries come from the layout.
            spinner3.setOnItemSelectedListener(new OnItemSelectedListener(){
                @SuppressWarnings("unchecked")
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                	int index = spinner3.getSelectedItemPosition();
                	
                	// The odometer value is the position plus one, so the first entry gives "1".
                	selectedOdo=String.valueOf(index+1);
                }
                @Override
                public void onNothingSelected(AdapterView arg0) {
                }
       		 });

            scroll=(ScrollView)findViewById(R.id.scroll01);
    		// ScrollRun runs on the scroll view 100 ms after onCreate.
    		scroll.postDelayed(new ScrollRun(this), 100L);
    		
            // Marks are loaded last, after every listener has been attached.
            new MarksLoading(this).execute(null,null,null);        
        }
        
        
        /**
         * Position 0 means no manufacturer: it clears the id and gives the model spinner an empty
         * adapter, but selectedMarkName keeps its old value. Any other position maps to
         * marks.get(index-1), so position 3 reads marks.get(2), and ModelsLoading then fetches
         * that mark's models.
         */
        public void markSelected(int index)
        {
        	Spinner spinner = (Spinner) findViewById(R.id.SpinnerModel);
        	if(index==0)
        	{
        		selectedMarkid="";
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[0]);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
        	}
        	else
        	{
        		String markid=marks.get(index-1).id;
        		
        		selectedMarkid=markid;
        		selectedMarkName=marks.get(index-1).name;
                
                new ModelsLoading(this,markid).execute(null,null,null);
        	}
        }

        /**
         * Position 0 clears the modification id, name and type id. A null list or a position past
         * its end returns without changing anything. The name is the modification plus its type in
         * parentheses, so "1.6" and "Sedan" give "1.6 (Sedan)".
         */
        public void modSelected(int index)
        {
        	Spinner spinner = (Spinner) findViewById(R.id.SpinnerMod);
        	if(index==0)
        	{
        		selectedModid="";
        		selectedModName="";
        		selectedModTypeId="";
        	}
        	else
        	{
        		if(mods==null)
        			return;
        		if(index-1>=mods.size())
        			return;
        		
        		String modid=mods.get(index-1).id;
        		
        		selectedModid=modid;
        		selectedModTypeId=mods.get(index-1).model_type_id;
        		selectedModName=mods.get(index-1).modification+" ("+mods.get(index-1).model_type+")";
        	}
        }
        
        
        
        /**
         * The checks run in order, and each failure overwrites error, so only the last failing
         * message is shown: with no manufacturer and an empty run, the run message appears.
         * Returns true only when every check passes.
         */
        private boolean verifyData()
        {
        	String error=null;
        	
			if(selectedMarkid.length()==0)
			{
				error=(String)getResources().getText(R.string.txtAddNewCarErrorSelectManufacturer);
			}
			else
			{
				// The date is checked and stored only when a manufacturer is chosen; otherwise
				// selectedDate keeps its earlier value.
				Date d=new Date(mYear1-1900,mMonth1,mDay1);
				Date now=new Date();
				// a date in the future falls back to the date the screen was opened
				if(d.after(now))
				{
					d=oldDate;
					
					Calendar c=Calendar.getInstance();
					c.setTime(d);
					
					// The picked fields are reset too, so a later save uses the fallback date
					// again.
					mYear1 = c.get(Calendar.YEAR);
		            mMonth1 = c.get(Calendar.MONTH);
		            mDay1 = c.get(Calendar.DAY_OF_MONTH);
				}
				
				// Stored as milliseconds since the epoch, in text form.
				selectedDate=String.valueOf(d.getTime());
			}
        	
        	final Spinner spinner = (Spinner) findViewById(R.id.SpinnerMod);
        	// A modification is required only when the spinner has entries beyond the first;
        	// position 0, or -1 when nothing is selected, counts as missing.
        	if(spinner.getCount()>1)
        	{
        		if(spinner.getSelectedItemPosition()==0 || spinner.getSelectedItemPosition()==-1)
        		{
        			error=(String)getResources().getText(R.string.txtAddNewCarErrorSelectMod);
        		}
        	}
        	
        	EditText txtview=(EditText)findViewById(R.id.EditTextRun); 
			// The run is read straight from the text box here, unlike the other text fields, which
			// AddNewCarView2 fills.
			selectedRun=txtview.getText().toString();
			if(selectedRun==null || selectedRun.length()==0)
			{
				error=(String)getResources().getText(R.string.txtAddNewCarErrorInputRun);
			}

			
			if(error!=null)
			{
				Toast.makeText(this.getBaseContext(), 
   	    	    		   error, 
   	    	    		   Toast.LENGTH_SHORT).show();
				return false;
			}
			else
				return true;
        }
}
