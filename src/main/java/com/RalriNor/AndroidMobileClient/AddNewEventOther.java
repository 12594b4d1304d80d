/*
 * Activity screen for adding or editing an event of the "other" kind. It covers a listed or typed
 * type, place, cost, visibility, comment, run and date, plus an optional reminder set by run or by
 * date. The static fields carry the event between screens: callers fill them with set() or reset
 * them with clear() before starting the activity. verifyData copies the views back into those
 * statics before save() writes them through Main.dh. eventRun always holds km, while the run field
 * shows miles when the car's odometer setting is "2". correctRun can overwrite the field with an
 * estimate from runCalculator when the event date changes.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AddNewEventOther extends Activity {
	
	public static ScrollView scroll;

	/**
	 * When true, a successful save reopens RemindersList instead of CarTabWidget; the flag is
	 * cleared when used, and clear() leaves it untouched.
	 */
	static boolean openReminders = false;
	static String eventDate = "";
	/**
	 * Run in km as text, never left empty ("0" instead), because UpdateRun and correctRun parse it
	 * as a number.
	 */
	static String eventRun = "0";
	static String eventOtherTypeId = "";
	static String eventOtherTypeId2 = "";
	static String eventOtherOther = "";
	static String eventOtherPlace = "";
	static String eventCost = "";
	/**
	 * "1" or "0", taken from the visibility radio button in verifyData.
	 */
	static String eventVisible = "1";
	static String eventComment = "";
	/**
	 * An empty value means no reminder of that kind; save() turns emptiness into the "0"/"1" flag
	 * next to each value, and eventMetionDate is in Utils.formatter format.
	 */
	static String eventMetionRun = "";
	static String eventMetionDate = "";

	/**
	 * Chooses eventCreate or eventUpdate in save(); when false, onCreate skips the first run
	 * estimate so the stored run survives. eventId is used only for updates and is not reset by
	 * clear().
	 */
	static boolean isNew = true;
	static int eventId = 0;
	
	/**
	 * Event date as Calendar-style fields with a 0-based month, changed by the first date dialog.
	 */
	int mYear1;
	int mMonth1;
	int mDay1;
	
	private TextView mDateDisplay1;
	Button mPickDate1;
	
	/**
	 * Reminder date, set to today in onCreate unless a stored reminder date parses.
	 */
	int mYear2;
	int mMonth2;
	int mDay2;
	
	TextView mDateDisplay2;
	Button mPickDate2;
	
    static final int DATE_DIALOG_ID1 = 0;
    static final int DATE_DIALOG_ID2 = 1;

	/**
	 * Loads an existing event for editing and marks it not new; the type id is also copied into
	 * eventOtherTypeId2.
	 */
	static void set(String eventDate, String eventRun, String eventOtherTypeId, String eventOtherPlace, String eventOtherOther,
			String eventCost, String eventVisible, String eventComment, String eventMetionRun, String eventMetionDate, int eventId)
	{
		AddNewEventOther.eventDate = eventDate;
		AddNewEventOther.eventRun = eventRun;
		AddNewEventOther.eventOtherTypeId= eventOtherTypeId;
		AddNewEventOther.eventOtherTypeId2= eventOtherTypeId;
		AddNewEventOther.eventOtherOther = eventOtherOther;
		AddNewEventOther.eventOtherPlace = eventOtherPlace;
		AddNewEventOther.eventCost = eventCost;
		AddNewEventOther.eventVisible = eventVisible;
		AddNewEventOther.eventComment = eventComment;
		AddNewEventOther.eventMetionRun = eventMetionRun;
		AddNewEventOther.eventMetionDate = eventMetionDate;
		AddNewEventOther.eventId = eventId;
		AddNewEventOther.isNew = false;
	}
	
	/**
	 * Restores the defaults used for a new event, including "0" run and visible "1".
	 */
	static void clear()
	{
		eventDate = "";
		eventRun = "0";
		eventOtherTypeId = "";
		eventOtherTypeId2 = "";
		eventOtherOther = "";
		eventOtherPlace = "";
		eventCost = "";
		eventVisible = "1";
		eventComment = "";
		eventMetionRun = "";
		eventMetionDate = "";
		isNew = true;
	}
	
	/**
	 * Shows the unit word next to the run field and a clickable line with the run in the other
	 * unit. In miles mode the line shows eventRun itself, which is already km. Otherwise it shows
	 * eventRun divided by MILE_VS_KM, truncated to an int.
	 */
	void UpdateRun()
	{
		// Normalising first keeps parseDouble from getting an empty string.
		if (eventRun.length()==0) eventRun = "0";
		String txt;
		
		if (miles)
		{
			((TextView)findViewById(R.id.txtKm)).setText("миль");
			txt = String.format((String)getResources().getText(R.string.txtOrKm), (int)(1.0 * Double.parseDouble(eventRun)));
		}
		else
		{
			((TextView)findViewById(R.id.txtKm)).setText("км");
			txt = String.format((String)getResources().getText(R.string.txtOrMiles), (int)(Double.parseDouble(eventRun)/Constants.MILE_VS_KM));
		}
		SpannableString ss = new SpannableString(txt);
		// The span covers the whole text so all of it is styled as a link.
		ss.setSpan(new URLSpanBright(""), 0, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    	TextView runAltTxt = (TextView)findViewById(R.id.txtUrl);
    	runAltTxt.setText(ss);
    	runAltTxt.setClickable(true);
    	// toggles the run display between kilometres and miles
    	runAltTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// After flipping the unit, the field is refilled from the km value in eventRun and
				// UpdateRun redraws the line; setOnClickListener replaces this listener rather
				// than adding another.
				miles = !miles;
				EditText eventRunTxt = (EditText)findViewById(R.id.EditTextRun);
				if (miles)
				{
					eventRunTxt.setText(String.valueOf((int)(1.0 * Double.parseDouble(eventRun) / Constants.MILE_VS_KM)));
				}
				else
				{
					eventRunTxt.setText(eventRun);
				}
				UpdateRun();			
			}
		});
	}

	/**
	 * Shows the date as day-month-year with a trailing space, e.g. mDay1=7, mMonth1=2, mYear1=2015
	 * gives "7-3-2015 ". When updateRun is true it also re-estimates the run for that date.
	 */
	void updateDisplay1(boolean updateRun)
	{
		mDateDisplay1.setText
		(
			new StringBuilder()
				// Month is 0 based so add 1
				.append(mDay1).append("-")
				.append(mMonth1+1).append("-")
				.append(mYear1).append(" ")
		);
		if (updateRun)
			correctRun();
	}
	
	void updateDisplay1()
	{
		updateDisplay1(true);
	}
	
	void updateDisplay2()
	{
		mDateDisplay2.setText
		(
			new StringBuilder()
				// Month is 0 based so add 1
				.append(mDay2).append("-")
				.append(mMonth2+1).append("-")
				.append(mYear2).append(" ")
		);
	}
	
	/**
	 * The event-date choice triggers a run re-estimate through updateDisplay1().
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
         * The reminder-date choice only refreshes its label and never touches the run.
         */
        private DatePickerDialog.OnDateSetListener mDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear2 = year;
                    mMonth2 = monthOfYear;
                    mDay2 = dayOfMonth;
                    updateDisplay2();
                }
        };
        
        /**
         * The Activity builds each id's dialog on the first showDialog and reuses it later, so the
         * starting date comes from the fields at that first call. Unknown ids give null.
         */
        @Override
        protected Dialog onCreateDialog(int id)
        {
            Dialog dialog = null;

            switch(id)
            {
            case DATE_DIALOG_ID1:
                dialog = new DatePickerDialog
                (
                    this,
                    mDateSetListener1,
                    mYear1, mMonth1, mDay1
                )
                ;
                break;
                
            case DATE_DIALOG_ID2:
                dialog = new DatePickerDialog
                (
                    this,
                    mDateSetListener2,
                    mYear2, mMonth2, mDay2
                )
                ;
                break;
            }
            
            return dialog;
        }
        
        /**
         * While null, correctRun does nothing and the run field keeps whatever was typed or
         * loaded.
         */
        MiddleRet runCalculator;
        
        /**
         * True when the field shows miles; set from the car's odometer setting and flipped by the
         * link in UpdateRun.
         */
        boolean miles;
        
        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
    	    super.onCreate(savedInstanceState);
	       
    	    setContentView(R.layout.addneweventother);
    	    
    	    setTitle(getResources().getText(R.string.txtTitleEvent));
    	    
    	    miles = MainMenu.selectedCar.odo.equals("2");
    	    
    	    if (miles)
    	    	findViewById(R.id.layotMiles).setVisibility(View.VISIBLE);
    	    
    	    // For an existing event the first focus on the run field must not replace the stored
    	    // run with an estimate.
    	    if (!isNew)
    	    	skipNextRunCorrect = true;
    	    
    	    //// date time picker (Date edit) ////////////////////
    	    
    	    // capture our View elements
            mDateDisplay1 = (TextView) findViewById(R.id.dateDisplay1);
            mPickDate1 = (Button) findViewById(R.id.pickDate1);
            mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
            mPickDate2 = (Button) findViewById(R.id.pickDate2);

            new SetMiddleRunOther(this).execute(null, null, null);
            
            mPickDate1.setOnClickListener(new View.OnClickListener() 
            {

                public void onClick(View v) 
                {
                	showDialog(DATE_DIALOG_ID1);
                }
            });
            
            //// date time picker (Reminder date edit) ////////////////////
        	    
    	    // capture our View elements
            mDateDisplay2 = (TextView) findViewById(R.id.dateDisplay2);
            mPickDate2 = (Button) findViewById(R.id.pickDate2);
            mPickDate2.setOnClickListener(new View.OnClickListener() 
            {

                public void onClick(View v) 
                {
                    showDialog(DATE_DIALOG_ID2);
                }
            });

    	    // get the current date
            final Calendar c = Calendar.getInstance();
            mYear2 = c.get(Calendar.YEAR);
            mMonth2 = c.get(Calendar.MONTH);
            mDay2 = c.get(Calendar.DAY_OF_MONTH);
            
            // display the current date
            updateDisplay2();
            
            UpdateRun();
            
            int index;
    	    
            // A run reminder wins over a date reminder, and both "" and "0" mean none.
            if (eventMetionRun.length()>0 && !eventMetionRun.equals("0"))
            {
            	EditText txtview = (EditText)findViewById(R.id.EditTextMentionRun);
            	txtview.setText(eventMetionRun);
            	RadioButton rb = (RadioButton)findViewById(R.id.RadioButton01);
        	    rb.setChecked(true);
            }
            else if (eventMetionDate.length()>0 && !eventMetionDate.equals("0"))
            {
            	try
            	{
            		// If parsing fails, the reminder date stays at today but the date radio button
            		// is still checked.
            		Date d = Utils.formatter.parse(eventMetionDate);
            		Calendar tc = Calendar.getInstance();
            		tc.setTime(d);
            	    mYear2 = tc.get(Calendar.YEAR);
                    mMonth2 = tc.get(Calendar.MONTH);
                    mDay2 = tc.get(Calendar.DAY_OF_MONTH);
            		updateDisplay2();
            	}
            	catch (ParseException pe){}
            	
            	EditText txtview = (EditText)findViewById(R.id.EditTextMentionRun);
            	txtview.setText(eventMetionRun);
            	
            	RadioButton rb = (RadioButton)findViewById(R.id.RadioButton02);
        	    rb.setChecked(true);
            }
            
            Button btnMore = (Button)findViewById(R.id.btnAddEventCancel);
            btnMore.setOnClickListener(
            	new View.OnClickListener()
            	{
            		public void onClick(View v)
            		{
            			finish();
            		}
            	});
            
            final AddNewEventOther other = this;
            Button btnSave = (Button)findViewById(R.id.btnAddEventSave);
            btnSave.setOnClickListener(
            	new View.OnClickListener()
            	{
            		public void onClick(View v)
            		{
            			other.save();
            		}
            	});
            
            // CurIds and CurVals are parallel arrays: the position of the car's currency id
            // selects the label shown beside the cost.
            index = Utils.getIndex(R.array.CurIds, MainMenu.selectedCar.curr_id);
            
            String [] ys = getResources().getStringArray(R.array.CurVals);
            String curr = ys[index];
            
            TextView txtview = (TextView)findViewById(R.id.TextViewCurr1);
    	    txtview.setText(curr);
            
            ////////////////////////////////
            
            final Spinner spinner = (Spinner) findViewById(R.id.SpinnerEvent);
            
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.OtherVals, 
            		android.R.layout.simple_spinner_item);
            
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
            {
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) 
				{
					// OtherIds is parallel to OtherVals. Id 0 means the user types the type name
					// in llNotList, which verifyData then requires to be non-empty.
					int index = spinner.getSelectedItemPosition();
		    		eventOtherTypeId = getResources().getStringArray(R.array.OtherIds)[index];
		    		if (Integer.valueOf(eventOtherTypeId)==0)
		    			findViewById(R.id.llNotList).setVisibility(View.VISIBLE);
		    		else
		    			findViewById(R.id.llNotList).setVisibility(View.GONE);
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
            
            final EditText txtRun = (EditText)findViewById(R.id.EditTextRun);
            
            // Gaining focus may fill the field with an estimate; losing focus stores the typed
            // value in km.
            txtRun.setOnFocusChangeListener(
            new View.OnFocusChangeListener() 
            {
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if (hasFocus)
					{
						if ( !skipNextRunCorrect )
							correctRun();
						else
							skipNextRunCorrect = false;
					}
					else
					{	
						// Example: in miles mode, a field reading 100 is stored as
						// (int)(100*MILE_VS_KM) km. Text that does not parse is kept as typed, and
						// empty text becomes "0".
						eventRun = txtRun.getText().toString();
						try
						{
							if (miles)
							{
					    		eventRun = String.valueOf((int)(Double.parseDouble(eventRun)*Constants.MILE_VS_KM));
							}
						}
						catch (Exception ex)
						{
							
						}
						if (eventRun.length() == 0) 
							eventRun = "0";
						
						UpdateRun();
					}
				}
			});
            
            ////////////////////////////////////////////////////////////
            
			RadioButton rb = (RadioButton)findViewById(R.id.RadioButton01);
			// Checking either reminder button clears the other, so at most one reminder kind is
			// active.
			rb.setOnCheckedChangeListener(
			      new RadioButton.OnCheckedChangeListener() {
			          @Override
			          public void onCheckedChanged(
			               CompoundButton buttonView, boolean isChecked) 
			          {
			        	  if(isChecked)
			        	  {
			        		  RadioButton rb = (RadioButton)findViewById(R.id.RadioButton02);
			        	      rb.setChecked(false);
			        	  }
			          }
			      });
			
	 		rb = (RadioButton)findViewById(R.id.RadioButton02);
			rb.setOnCheckedChangeListener(
			      new RadioButton.OnCheckedChangeListener() {
			          @Override
			          public void onCheckedChanged(
			               CompoundButton buttonView, boolean isChecked) 
			          {
			        	  if(isChecked)
			        	  {
			        		  RadioButton rb = (RadioButton)findViewById(R.id.RadioButton01);
			        	      rb.setChecked(false);
			        	  }
			          }
			      });
			
			// setEventDataOther(this) is posted to run 100 ms later on the view's thread, after
			// onCreate has returned.
			scroll = (ScrollView)findViewById(R.id.scroll01);
    	  	scroll.postDelayed(new setEventDataOther(this), 100);
        }
        
        /**
         * Consumed by the first focus gain of the run field.
         */
        boolean skipNextRunCorrect = false;
        
        /**
         * Does nothing while runCalculator is null. Otherwise it puts the run estimated for the event date
         * into the field in display units and keeps km in eventRun.
         */
        private void correctRun()
        {
        	if (runCalculator != null)
    		{
    			EditText eventRunTxt = (EditText)findViewById(R.id.EditTextRun);
    			// The deprecated constructor takes year minus 1900 and gives local midnight, e.g.
    			// 7 March 2015 becomes Date(115, 2, 7).
    			Date d = new Date(mYear1-1900, mMonth1, mDay1);
    			double factor = miles ? Constants.MILE_VS_KM : 1.0;
    			int run = runCalculator.calcRunForFutureDate(d.getTime());
    			// The estimate is in km; dividing by the factor and casting truncates it to whole
    			// display units.
    			String s =  String.valueOf((int)(run / factor));
    			eventRunTxt.setText(s);
    			eventRun = String.valueOf(run);
        		UpdateRun();
        	}
        }
        
        /**
         * Copies every view into the static fields and returns false after a toast if any check
         * fails. Because the reminder-date check runs later and overwrites s, only the last error
         * found is shown.
         */
        private boolean verifyData()
    	{
            Date d = new Date(mYear1-1900, mMonth1, mDay1);
            
            // The event date is stored as epoch milliseconds in text.
            eventDate = String.valueOf(d.getTime());
    	     
    	    EditText txtview = (EditText)findViewById(R.id.EditTextRun);
    	    eventRun = txtview.getText().toString();
    	    try
    	    {
    	    	// A non-numeric entry is not converted and stays as typed.
    	    	if (miles)
    	    	{
    	    		// the run is stored in kilometres
    	    		eventRun = String.valueOf((int)(Double.parseDouble(eventRun)*Constants.MILE_VS_KM));
    	    	}
    	    }
    	    catch (Exception ex)
    	    {
    	    	
    	    }
    	    if (eventRun.length()==0) eventRun = "0";
    	    
    	    String s = null;
    	    
            txtview = (EditText)findViewById(R.id.EditTextNotList);
            eventOtherOther = txtview.getText().toString();
            // Type id "0" with an empty custom name is an error.
            if (eventOtherTypeId.equals("0") && eventOtherOther.length()==0)
        	    		s = (String)getResources().getText(R.string.txtNewOtherErrorNoType);
            
            txtview = (EditText)findViewById(R.id.EditTextPlace);
            eventOtherPlace = txtview.getText().toString();
            
            txtview = (EditText)findViewById(R.id.EditTextCost);
            eventCost = txtview.getText().toString();
            
    		RadioButton rb = (RadioButton)findViewById(R.id.RadioButtonVisibilityOn);
    		if(rb.isChecked())
    			eventVisible = "1";
    		else
    			eventVisible = "0";
    		
    		txtview = (EditText)findViewById(R.id.EditTextComment);
            eventComment = txtview.getText().toString();
            
            rb = (RadioButton)findViewById(R.id.RadioButton01);
    		if(rb.isChecked())
    		{
    			EditText edit = (EditText)findViewById(R.id.EditTextMentionRun);
    			eventMetionRun = edit.getText().toString();
    		}
    		else
    		{
    			eventMetionRun = "";
    		}
    		
    		rb = (RadioButton)findViewById(R.id.RadioButton02);
    		if(rb.isChecked())
    		{
    			// The reminder date must be strictly after now. Choosing today gives today's
    			// midnight, which is already past, so it is rejected.
    			Date mentionDate = new Date(mYear2-1900, mMonth2, mDay2);
    			Date now = new Date();
    			
    			if (!mentionDate.after(now))
    				s = (String)getResources().getText(R.string.txtNewErrorMetionDate);
    			else
    				eventMetionDate = Utils.formatter.format(mentionDate);
    		}
    		else
    		{
    			eventMetionDate = "";
    		}
    		
    	    if (s != null)
    		{
    			Toast.makeText(getBaseContext(), s, Toast.LENGTH_SHORT).show();
    			return false;
    		}
    		else
    			return true;
    	}
    	
        /**
         * Saves only if verifyData passes. New events go through eventCreate and edited ones
         * through eventUpdate with eventId. Each reminder flag is "1" when its value is non-empty.
         */
        void save()
        {
    		if (verifyData())
    		{
    			boolean ret;
    			
    			if (isNew)
    			{
    	    		ret = Main.dh.eventCreate(this, String.valueOf(MainMenu.selectedCar.id), "0", String.valueOf(MainMenu.selectedEventType), eventDate, eventRun, null, "", "", "", "", "", "", "",
    	    				eventOtherTypeId, eventOtherOther, eventOtherPlace, eventCost, "", eventVisible, eventComment, eventMetionRun.length()==0 ? "0" : "1", eventMetionRun, 
    	    				eventMetionDate.length()==0 ? "0" : "1", eventMetionDate, eventMetionRun, eventMetionDate, 
    	    				String.valueOf(new Date().getTime()), String.valueOf(new Date().getTime()), "0", "0", "0");
    			}
    	    	else
    	    	{
    	    		ret = Main.dh.eventUpdate(this, eventId, String.valueOf(MainMenu.selectedEventType), eventDate, eventRun, null, "", "", "", "", "", "", "", 
    	    				eventOtherTypeId, eventOtherOther, eventOtherPlace, eventCost, "", eventVisible, eventComment, eventMetionRun.length()==0 ? "0" : "1", eventMetionRun, 
    	    				eventMetionDate.length()==0 ? "0" : "1", eventMetionDate, eventMetionRun, eventMetionDate, 
    	    				String.valueOf(new Date().getTime()), "0", "0", "0", "1");
    	    	}
    			
    			// On success the widget is refreshed first; navigation waits until the statistics
    			// dialog is confirmed.
    			if(ret)
    			{
    				AddEventWidget.update(this);
    				Utils.showStatChanges(this, Utils.StatType.other, new DialogInterface.OnClickListener() 
    		    	{
    		    		public void onClick(DialogInterface dialog, int id) 
    		    		{
    		    			AddNewEventOther.this.finish();
    		    			// The old RemindersList instance is finished before a new one starts.
    		    			if (AddNewEventOther.openReminders)
    		    			{
    		    				AddNewEventOther.openReminders = false;
    		    				RemindersList.ah.finish();
    		    				Intent i = new Intent(AddNewEventOther.this, RemindersList.class);
    							startActivity(i);
    		    			}
    		    			else
    		    			{
	    						// The search filter is cleared and any existing CarMainView is
	    						// finished before CarTabWidget starts again.
	    						CarMainView.search = "";
	    						if (CarMainView.cmv!=null)
	        						CarMainView.cmv.finish();
	    			        		Intent i = new Intent(AddNewEventOther.this, CarTabWidget.class);
	    							startActivity(i);
    		    			}
    		    		}
    		    	});
    			}
    		}
    	}
    }
