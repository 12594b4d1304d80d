/*
 * Shows a form for creating a repair event, or editing one, with a growing list of part rows. The
 * event's values live in static fields. Callers fill them through set() for an edit, or reset them
 * through clear() for a new event, before this activity is created. onCreate builds one row per
 * stored repair and chains each row's node spinner to its part spinner. The per-row data sits in
 * parallel stacks that share one index. Save copies the form back into the statics through
 * verifyData(), then calls Main.dh.eventCreate or eventUpdate depending on isNew.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

public class AddNewEventRepair extends Activity  {
	
	final static String TAG = "AddNewEventRepair";
	/**
	 * When true, a successful save finishes RemindersList.ah and opens RemindersList instead of
	 * CarTabWidget. The flag is cleared when it is used.
	 */
	static boolean openReminders = false;
	/**
	 * One RepairEntity per part row, kept at the same index as partArr, parts, isUnsuppotedPart
	 * and forceSetPart.
	 */
	static Stack<RepairEntity> repairs;
	/**
	 * Stored part id for each row, used once to preselect that row's part. A row's entry is
	 * emptied after the preselection is applied.
	 */
	static Stack<String> eventPartTypeId2;
	static String eventDate = "";
	/**
	 * Run in kilometres as a string, even when the form shows miles.
	 */
	static String eventRun = "0";
	static String eventCostTotal = "";
	static String eventSto = "";
	static String eventStoCost = "";
	static String eventVisible = "1";
	static String eventComment = "";
	/**
	 * An empty string means no mention run. save() sends "0" or "1" as the matching flag based on
	 * the length.
	 */
	static String eventMetionRun = "";
	static String eventMetionDate = "";
	private TextView mDateDisplay1;
	static String dtp = "";
	
	/**
	 * Chooses eventCreate or eventUpdate in save(), and whether onCreate builds rows for existing
	 * repairs.
	 */
	static boolean isNew = true;
	static int eventId = 0;
	
	public static ScrollView scroll;
	
	/**
	 * Stores the caller's repairs stack itself, so row edits change that same stack.
	 * eventPartTypeId2 is rebuilt from each repair's partId so that onCreate can preselect every
	 * row. eventCostTotal is reset because verifyData recomputes it.
	 */
	static void set(
			String eventDate, String eventPartTypeRun,
			Stack<RepairEntity> repairs , String eventSto, String eventStoCost, String eventVisible,
			String eventComment, String eventMetionRun, String eventMetionDate,
			String dtp, int eventId) { 
		AddNewEventRepair.eventDate = eventDate;
		AddNewEventRepair.eventRun = eventPartTypeRun;
		AddNewEventRepair.repairs = repairs;
		AddNewEventRepair.eventPartTypeId2 = new Stack<String>();
		for(RepairEntity re : repairs){
			AddNewEventRepair.eventPartTypeId2.add(re.partId);
		}
		AddNewEventRepair.eventCostTotal = "";
		AddNewEventRepair.eventSto = eventSto;
		AddNewEventRepair.eventStoCost = eventStoCost;
		AddNewEventRepair.eventVisible = eventVisible;
		AddNewEventRepair.eventComment = eventComment;
		AddNewEventRepair.eventMetionRun = eventMetionRun;
		AddNewEventRepair.eventMetionDate = eventMetionDate;
		AddNewEventRepair.dtp = dtp;
		AddNewEventRepair.eventId = eventId;
		isNew = false;
	}
	
	/**
	 * Resets every event field for a new event and sets isNew so save() creates rather than
	 * updates.
	 */
	static void clear() {
		eventId = 0;
		eventDate = "";
		eventRun = "0";
		repairs = new Stack<RepairEntity>();
		eventPartTypeId2 = new Stack<String>();
		eventCostTotal = "";
		eventSto = "";
		eventStoCost = "";
		eventVisible = "1";
		eventComment = "";
		eventMetionRun = "";
		eventMetionDate = "";
		isNew = true;		
	}
	
	/**
	 * Per-row list of parts for the node chosen in that row. It is null until the node spinner
	 * first fires.
	 */
	Stack<ArrayList<PartEntity>> parts = 
		new Stack<ArrayList<PartEntity>>();
	/**
	 * Set when editing, so the first focus on the run field does not replace the stored run with
	 * an estimate.
	 */
	boolean skipNextRunCorrect = false;
	
	Stack<View> partArr = new Stack<View>();
	/**
	 * True for rows whose stored part id was not found by Main.dh.getPartById. Those rows ignore
	 * both spinners and keep the stored id.
	 */
	Stack<Boolean> isUnsuppotedPart = new Stack<Boolean>();
	/**
	 * True while a row waits for its part list to load so it can select its stored part.
	 */
	Stack<Boolean> forceSetPart = new Stack<Boolean>();
	/**
	 * Source of row view ids. It only increases, so an id is never reused after a row is removed.
	 */
	int nextPartId = 0;
	/**
	 * Event date. mYear2/mMonth2/mDay2 hold the mention date. Months are 0-based, as in Calendar.
	 */
	int mYear1;
	int mMonth1;
	int mDay1;
	
	TextView mDateDisplay2; 
	Button mPickDate1, mPickDate2;
	int mYear2;
	int mMonth2;
	int mDay2;

	static final int DATE_DIALOG_ID1 = 0;
	static final int DATE_DIALOG_ID2 = 1;
	
	/**
	 * True when the car's odo is "2". The run field then shows miles while eventRun stays in
	 * kilometres.
	 */
	boolean miles;
	
	/**
	 * Sets the unit label, and shows a link with the run converted to the other unit. For example,
	 * eventRun "1000" without miles formats txtOrMiles with (int)(1000 / MILE_VS_KM). Clicking the
	 * link flips miles and rewrites the field: it shows km when miles was just turned off, or km /
	 * MILE_VS_KM when turned on. eventRun is not changed, and then this method redraws.
	 */
	void UpdateRun() {

		String txt;
		if(eventRun.length() == 0)
			eventRun = "0";
		if(miles) {
			((TextView)findViewById(R.id.txtKm)).setText("миль");
			txt = String.format(((String)getResources().getText(R.string.txtOrKm)), 
					(int)(Double.parseDouble(eventRun)));
		}
		else {
			((TextView)findViewById(R.id.txtKm)).setText("км");
			txt = String.format(((String)getResources().getText(R.string.txtOrMiles)), 
					(int)(Double.parseDouble(eventRun)/Constants.MILE_VS_KM));
		}
		SpannableString ss = new SpannableString(txt);
	    ss.setSpan(new URLSpanBright(""), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    TextView t4 = (TextView)findViewById(R.id.txtUrl);
    	t4.setText(ss);
    	t4.setClickable(true);
    	// setOnClickListener replaces the listener from the previous call, so repeated calls never
    	// stack handlers.
    	t4.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
						miles = !miles;
						EditText editText = (EditText)findViewById(R.id.EditTextRun);
						if(miles) {
							editText.setText(String.valueOf(
								(int)(Double.parseDouble(eventRun)/Constants.MILE_VS_KM)));
						}
						else {
							editText.setText(eventRun);
						}
		    			
						UpdateRun();
				}
			}
		);
	}
	
	/**
	 * exist=true means repairs and eventPartTypeId2 already hold this row's entry. exist=false
	 * pushes empty ones. The other three stacks are always pushed, which keeps all stacks the same
	 * length.
	 */
	void addPart(boolean exist) {
	
		LayoutInflater vi = 
			(LayoutInflater)getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		final View part = 
				vi.inflate(R.layout.onerepairpart, null);
	
		LinearLayout ll = 
			(LinearLayout)findViewById(R.id.PartsLL);
		ll.addView(part);
		
		partArr.push(part);
		if(!exist) {
			repairs.push(new RepairEntity());
			eventPartTypeId2.push("");
		}
		isUnsuppotedPart.push(false);
		forceSetPart.push(false);
		parts.push(null);
		// n becomes the row's view id and is never given to another row. remPart looks the row
		// up by id because positions shift after earlier rows are removed.
		final int n = nextPartId++;
		// The row was pushed just before this call, so size()-1 is its index.
		setupSpinner(partArr.size()-1);

		Button btnRemPart = 
			(Button)part.findViewById(R.id.btnRemovePart2);
		part.setId(n);
		btnRemPart.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					remPart(n);
				}
			}
		);
	
	}
	
	/**
	 * Finds the row's current position by its view id and removes that position from every
	 * parallel stack, keeping them aligned. An unknown id changes nothing.
	 */
	void remPart(int n) {
		
		int curn = -1;
		for(int i = 0; i<partArr.size(); i++){
			if(partArr.get(i).getId() == n){
				curn  = i;
				break;
			}
		}
		
		if(curn != -1){
			View v = partArr.remove(curn);
			LinearLayout ll = 
				(LinearLayout)findViewById(R.id.PartsLL);
			ll.removeView(v);
			
			repairs.remove(curn);
			eventPartTypeId2.remove(curn);
			isUnsuppotedPart.remove(curn);
			forceSetPart.remove(curn);
			parts.remove(curn);
		}
	
	}

	
	
	/**
	 * Fills the node spinner from NodeVals. Choosing a node maps its position into NodeIds, loads
	 * that node's parts for the selected car, and lists their names in the part spinner. Both
	 * listeners look the row up again with indexOf(row), because the idx argument goes stale once
	 * earlier rows are removed.
	 */
	void setupSpinner(final int idx) {
		final View row = partArr.get(idx);
	
		final Spinner spinner =
			(Spinner)partArr.get(idx).findViewById(R.id.SpinnerNode);
		final Spinner spinnerPart =
			(Spinner)partArr.get(idx).findViewById(R.id.SpinnerPart);
		ArrayAdapter<CharSequence> adapter = 
			ArrayAdapter.createFromResource(
			this, R.array.NodeVals,
			android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(
			android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					
					int index = spinner.getSelectedItemPosition();
					final int idx = partArr.indexOf(row);
					// Unsupported rows keep their placeholder adapter, and rows already removed
					// are ignored.
					if(idx != -1 && !isUnsuppotedPart.get(idx)){
						String node = 
							getResources().getStringArray(
							R.array.NodeIds)[index];
						parts.set(idx, Main.dh.getPartsByNodeId(
							node, 
							String.valueOf(
							MainMenu.selectedCar.id)));
						String[] partNames = new String[parts.get(idx).size()];
						for(int i = 0; i < partNames.length; i++){
							partNames[i] = parts.get(idx).get(i).partName;
						}
						ArrayAdapter<String> adapter = 
							new ArrayAdapter<String>(
								AddNewEventRepair.this, 
								android.R.layout.simple_spinner_item,
								partNames);
						adapter.setDropDownViewResource(						
							android.R.layout.simple_spinner_dropdown_item);
						spinnerPart.setAdapter(adapter);
					}
					
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}			
			});
		
		spinnerPart.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
						
					int index = spinnerPart.getSelectedItemPosition();
					final int idx = partArr.indexOf(row);
					// Rows that were removed or marked unsupported ignore part selections.
					if(idx == -1 || isUnsuppotedPart.get(idx)) return;
					
					if(parts != null && parts.get(idx).size() > index) {
									
						// On the first selection after onCreate flagged the row, this finds the
						// stored part's position in the loaded list and selects it. It then clears
						// the flag and the stored id, so the row is forced only once.
						if(forceSetPart.get(idx) && eventPartTypeId2.get(idx) != null && 
							eventPartTypeId2.get(idx).length() > 0 && 
							!eventPartTypeId2.equals("0")) {
							
							final PartEntity pe =
								Main.dh.getPartById(
								eventPartTypeId2.get(idx),
								String.valueOf(MainMenu.selectedCar.id));
							if(pe != null){
								
								for(int i = 0; i < parts.get(idx).size(); i++){
									if(parts.get(idx).get(i).id.equals(
											pe.id)){
										spinnerPart.setSelection(i);
										break;
									}
								}
								
								forceSetPart.set(idx, false);
								eventPartTypeId2.set(idx, "");
								return;
							}					
						}
						else {
							// Normal case: the chosen entry's id becomes the row's partId, which
							// verifyData later checks.
							RepairEntity r = repairs.get(idx);
							r.partId = parts.get(idx).get(index).id;
						}
					}				
				}

				
				public void onNothingSelected(AdapterView<?> arg0) {
				}
				
			});
	}
	
	
	/**
	 * Shows the date as day-month-year, adding 1 to the 0-based month, so mMonth1 = 0 appears as
	 * 1. With updateRun it also re-estimates the run for the new date.
	 */
	void updateDisplay1(boolean updateRun) {
	
		mDateDisplay1.setText(
			new StringBuilder()
				// Month is 0 based so add 1
				.append(mDay1).append("-")
				.append(mMonth1 + 1).append("-")
				.append(mYear1).append(" "));
		if(updateRun)
			correctRun();
	}
	
	void updateDisplay1() {
		updateDisplay1(true);
	}
	
	void updateDisplay2() {
	
		mDateDisplay2.setText(
			new StringBuilder()
	            // Month is 0 based so add 1
				.append(mDay2).append("-")
				.append(mMonth2 + 1).append("-")
				.append(mYear2).append(" "));
	}

	
	/**
	 * Picking the event date goes through updateDisplay1(), so it re-estimates the run. The
	 * mention-date listener below only redraws its label.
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
	 * Each dialog opens on the date currently held in its fields. Any other id gives null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        	case DATE_DIALOG_ID1:
				return new DatePickerDialog(this,
            	mDateSetListener1,
            	mYear1, mMonth1, mDay1);
        	case DATE_DIALOG_ID2:
				return new DatePickerDialog(this,
            	mDateSetListener2,
            	mYear2, mMonth2, mDay2);
        }
        return null;
    }


	MiddleRet runCalculator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addneweventrepair);
		setTitle(getResources().getText(R.string.txtTitleEvent));
		
		// miles is read before any row or run display is built, because UpdateRun and correctRun
		// depend on it.
		miles = 
			(MainMenu.selectedCar.odo.equals("2"));
		if(miles) {
			findViewById(R.id.layotMiles).setVisibility(
				View.VISIBLE);
		}
		
		
		// When editing, one row is built per stored repair, using the entries already in repairs.
		// A new event starts with one empty row.
		if(!isNew) {
			skipNextRunCorrect = true;
			for(RepairEntity re : repairs) {
				addPart(true);
			}
		}
		else 
			addPart(false);
		
		// fill the part views with the stored repairs
		for(int i = 0; i < repairs.size(); i++) {
			RepairEntity re = repairs.get(i);
			if(i >= partArr.size())
				addPart(true);

			final View v = partArr.get(i);
    		// A stored id that is empty or "0" leaves the row's spinners at their defaults.
    		if(eventPartTypeId2.get(i) != null && 
    			eventPartTypeId2.get(i).length() > 0 && 
    			!eventPartTypeId2.get(i).equals("0")) {
    			
    			Spinner spinner =
    				(Spinner)v.findViewById(R.id.SpinnerNode);
    			
    			final PartEntity pe =
    				Main.dh.getPartById(
    					eventPartTypeId2.get(i),
    					String.valueOf(MainMenu.selectedCar.id));
    			if(pe != null){ 
    				// The node position comes from Main.dh.getPartByIdNodeId, which is read right
    				// after getPartById. Selecting the node loads its parts, and forceSetPart then
    				// makes the part listener pick the stored part.
    				int index = 
    					Utils.getIndex2(
    					R.array.NodeIds,
    					Main.dh.getPartByIdNodeId);
    				if(index != -1){
    					forceSetPart.set(i, true);
    					spinner.setSelection(index, true);	    					
    				}
    			}
    			else {
    				// The part is not found locally. The row keeps the stored id, shows one fixed
    				// placeholder entry in the node spinner, and disables the title field, so
    				// verifyData leaves the title and partId as they are.
    				re.partId = eventPartTypeId2.get(i);
    				isUnsuppotedPart.set(i, true);
    				ArrayAdapter<CharSequence> adapter = 
    					new ArrayAdapter<CharSequence>(
    					AddNewEventRepair.this, 
    					android.R.layout.simple_spinner_item, 
    					new CharSequence[]{"Требуется синхронизация"});
    				adapter.setDropDownViewResource(
    					android.R.layout.simple_spinner_dropdown_item);
    				spinner.setAdapter(adapter);
    				spinner.setClickable(false);
    				v.findViewById(R.id.EditTextNotList)
    					.setEnabled(false);
    			}
    		}		
    		
    		EditText txtview = 
    			(EditText)v.findViewById(R.id.EditTextNotList);
    		txtview.setText(re.repair_detail_title);

    		txtview = 
    			(EditText)v.findViewById(R.id.EditTextProducter);
    		txtview.setText(re.repair_detail_vendor);

    		txtview = 
    			(EditText)v.findViewById(R.id.EditTextNumber);
    		txtview.setText(re.repair_detail_model);
    		
    		txtview = 
    			(EditText)v.findViewById(R.id.EditTextCost);
    		// The price is shown through Utils.formatPrice. verifyData reads the text back as
    		// typed.
    		txtview.setText(Utils.formatPrice(re.repair_detail_price));
		}
		
		Button btnAddPart = 
			(Button)findViewById(R.id.btnAddPart);
		btnAddPart.setOnClickListener(
			new View.OnClickListener() {
				
				public void onClick(View v) {
					addPart(false);
				}
			}
		);
		
        mDateDisplay1 = (TextView)findViewById(R.id.dateDisplay1);
        mPickDate1 = (Button)findViewById(R.id.pickDate1);
        
        mDateDisplay2 = (TextView)findViewById(R.id.dateDisplay2);
        mPickDate2 = (Button)findViewById(R.id.pickDate2);
        
		new SetMiddleRunRepair(this).execute(null, null, null);

        // A mention run other than empty or "0" takes precedence and checks RadioButton01.
        // Otherwise a non-empty mention date is parsed into the second date and checks
        // RadioButton02.
        if(eventMetionRun.length() > 0 && !eventMetionRun.equals("0")){
        	
        	final EditText txtview = 
        		(EditText)findViewById(R.id.EditTextMentionRun);
    		txtview.setText(eventMetionRun);
        	RadioButton rb = 
        		(RadioButton)findViewById(R.id.RadioButton01);
        	rb.setChecked(true);

        }
        else {
        
	        if(eventMetionDate.length() > 0 && !eventMetionDate.equals("0")){
	
	        	Date d;
	        	
	    		// If parsing fails, the second date fields and their label stay as they were, but
	    		// the date option is still checked.
	    		try {
	    			d = 
	    				Utils.formatter.parse(eventMetionDate);
	    			Calendar tc = Calendar.getInstance();
	    			tc.setTime(d);
	    			mYear2 = tc.get(Calendar.YEAR);
	    			mMonth2 = tc.get(Calendar.MONTH);
	    			mDay2 = tc.get(Calendar.DAY_OF_MONTH);
	    			updateDisplay2();
	    		} 
	    		catch (ParseException e1) {
				}
	        	
	        	final EditText txtview = 
	        		(EditText)findViewById(R.id.EditTextMentionRun);
	    		txtview.setText(eventMetionRun);
	        	RadioButton rb = 
	        		(RadioButton)findViewById(R.id.RadioButton02);
	        	rb.setChecked(true);
	        	
	        }
        
        }
        
		Button btnCancel =
			(Button)findViewById(R.id.btnAddEventCancel);
		btnCancel.setOnClickListener(
		
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			}
		);
        
		// Keeps a reference to the activity for the save listener below.
		final AddNewEventRepair repair = this;
		Button btnSave =
			(Button)findViewById(R.id.btnAddEventSave);
		btnSave.setOnClickListener(
				
			new View.OnClickListener() {
				public void onClick(View v) {
					repair.save();
				}
			}				
		);
		
    	// The car's curr_id is looked up in CurIds, and the CurVals entry at the same position is
    	// the currency label. It is written to each row that exists at this point and appended to
    	// the work-cost caption.
    	int index = Utils.getIndex(
    		R.array.CurIds,
    		MainMenu.selectedCar.curr_id);
    	final String curr = 
    		getResources().getStringArray(R.array.CurVals)[index];
	    for(View v : partArr){
	    	TextView txtview = 
	    		(TextView)v.findViewById(R.id.TextViewCurr1);
	    	txtview.setText(curr);
	    }

    	
    	TextView txtview = 
    		(TextView)findViewById(R.id.TextViewCostWork);
		txtview.setText(txtview.getText() + curr);
		
		final EditText txtRun = (EditText)findViewById(R.id.EditTextRun);
    	// Gaining focus re-estimates the run, except on the first focus of an edit. Losing focus
    	// reads the field and converts miles to km, so 100 in miles becomes (int)(100 *
    	// MILE_VS_KM). Text that fails to parse is kept as typed, and an empty field becomes "0".
    	txtRun.setOnFocusChangeListener(
			new View.OnFocusChangeListener() {				
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						if(!skipNextRunCorrect)
							correctRun();
						skipNextRunCorrect = false;
					}
					else {
						eventRun = txtRun.getText().toString();
						try {
							if(miles) {
								eventRun = String.valueOf((int)(Double.parseDouble(eventRun)*Constants.MILE_VS_KM));
							}
						}
						catch(Exception e) {}

						if(eventRun.length() == 0)
							eventRun = "0";
						UpdateRun();
					}					
				}
			}
		);
		
		// The two mention options are made exclusive by hand: checking one unchecks the other, so
		// at most one is checked.
		final RadioButton rb = 
    		(RadioButton)findViewById(R.id.RadioButton01);
    	rb.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener() {				
				public void onCheckedChanged(
						CompoundButton buttonView, 
						boolean isChecked) {
					if(isChecked) {
						RadioButton rb = 
				    		(RadioButton)findViewById(R.id.RadioButton02);
				    	rb.setChecked(false);
					}					
				}
			}
		);
    	final RadioButton rb1 = 
    		(RadioButton)findViewById(R.id.RadioButton02);
    	rb1.setOnCheckedChangeListener(
    	
			new CompoundButton.OnCheckedChangeListener() {				
				public void onCheckedChanged(
						CompoundButton buttonView, 
						boolean isChecked) {
					if(isChecked) {
						RadioButton rb = 
				    		(RadioButton)findViewById(R.id.RadioButton01);
				    	rb.setChecked(false);
					}					
				}
			}
		);
    	
    	scroll = (ScrollView)this.findViewById(R.id.scroll01);
    	// setEventData runs on the scroll view 100 ms after onCreate returns.
    	scroll.postDelayed(new setEventData(this), 100);
    	
	}
	
	/**
	 * Does nothing while runCalculator is null. Otherwise it estimates the run for the event date. It shows
	 * the estimate in the field's unit and stores it in kilometres in eventRun.
	 */
	private void correctRun() {
		if(runCalculator != null){
			EditText editText = 
				(EditText)findViewById(R.id.EditTextRun);
			
			// The Date constructor takes years since 1900 and a 0-based month, giving local
			// midnight of the event day. The field shows the estimate divided by MILE_VS_KM and
			// truncated in miles mode, while eventRun keeps the estimate in km.
			Date d = new Date(mYear1-1900, mMonth1, mDay1);
			double d1 = (miles) ? Constants.MILE_VS_KM : 1;
			int run = runCalculator.calcRunForFutureDate(d.getTime());
			String s = String.valueOf((int)(run/d1));
			editText.setText(s);
			eventRun = String.valueOf(run);
			UpdateRun();
		}
	}
	

	/**
	 * Copies the whole form into the static fields and RepairEntity objects, even when a check
	 * fails. Each failing check overwrites error, so the last one wins in this order: run, no
	 * parts, part not chosen, mention date. On failure it shows that message as a toast and
	 * returns false.
	 */
	private boolean verifyData() {
		String error = null;
		
		Date d = new Date(mYear1-1900, mMonth1, mDay1);
		// eventDate is stored as epoch milliseconds of local midnight.
		eventDate = String.valueOf(d.getTime());

		
		EditText txtview = 
			(EditText)findViewById(R.id.EditTextRun);
		eventRun = txtview.getText().toString();
		try {
			if(miles) {
				eventRun = String.valueOf((int)(Double.parseDouble(eventRun)*Constants.MILE_VS_KM));
			}
		}
		catch(Exception e) {}

		// An empty or zero run is rejected.
		if(eventRun.length() == 0 || eventRun.equals("0")) {
			error = (String)getResources().getText(R.string.txtNewErrorEnterRun);
		}
		
    	if(repairs.size() == 0){
    		error = (String)getResources().getText(R.string.txtNewErrorNoParts);
    	}
    		
    	double sum = 0;
    	for(int i = 0; i<repairs.size(); i++){
    		
   			RepairEntity re = repairs.get(i);
   			
    		View v = partArr.get(i);
    		
    		if(!isUnsuppotedPart.get(i)) {
        		txtview = 
        			(EditText)v.findViewById(R.id.EditTextNotList);
        		re.repair_detail_title = txtview.getText().toString();
    		}
    		
    		// A supported row fails when no part was chosen, that is, when partId is "0" or empty.
    		if(!isUnsuppotedPart.get(i) && (re.partId.equals("0") || re.partId.length() == 0)) {
    			error = (String)getResources().getText(R.string.txtNewErrorNotInList);
    		}
	    	
    		txtview = 
    			(EditText)v.findViewById(R.id.EditTextProducter);
    		re.repair_detail_vendor = txtview.getText().toString();
    		
    		txtview = 
    			(EditText)v.findViewById(R.id.EditTextNumber);
    		re.repair_detail_model = txtview.getText().toString();
    		
    		txtview = 
    			(EditText)v.findViewById(R.id.EditTextCost);
    		re.repair_detail_price = txtview.getText().toString();
    		
    		txtview = 
    			(EditText)findViewById(R.id.EditTextStoName);
    		eventSto = txtview.getText().toString();
    		
    		txtview = 
    			(EditText)findViewById(R.id.EditTextStoCost);
    		eventStoCost = txtview.getText().toString();
    		
    		// The total adds every row price and the STO cost. Prices of 100 and 200 with an STO
    		// cost of 50 give sum 300, c2 50 and eventCostTotal "350.0". A value that makes
    		// Utils.parseDouble throw NumberFormatException counts as 0.
    		try {
    			sum += Utils.parseDouble(re.repair_detail_price);
    		}
    		catch(NumberFormatException e) {}
    	}
    	
    	double c2 = 0;
    	try {
    		c2 = Utils.parseDouble(eventStoCost);
    	}
    	catch(NumberFormatException e) {}

    	eventCostTotal = String.valueOf(sum + c2); 
    		
		
		RadioButton rb =
			(RadioButton)findViewById(R.id.RadioButtonVisibilityOn);
		if(rb.isChecked())
			eventVisible = "1";
		else
			eventVisible = "0";
		
		txtview = (EditText)findViewById(R.id.EditTextComment);
		eventComment = txtview.getText().toString();
		
		rb = (RadioButton)findViewById(R.id.RadioButton01);
		if(rb.isChecked()) {
			txtview =
				(EditText)findViewById(R.id.EditTextMentionRun);
			// Only the checked option keeps its value. The other is saved as an empty string,
			// which save() turns into a "0" flag.
			eventMetionRun = txtview.getText().toString();
		}
		else {
			eventMetionRun = "";
		}

		rb = (RadioButton)findViewById(R.id.RadioButton02);
		if(rb.isChecked()) {
			d = new Date(mYear2-1900, mMonth2, mDay2);
			Date now = new Date();

			// The mention date must be strictly after now. Because d is local midnight, today's
			// date fails and only tomorrow or later passes.
			if(!d.after(now))
				error = (String)getResources().getText(R.string.txtNewErrorMetionDate);
			else
				eventMetionDate =
					Utils.formatter.format(d);
		}
		else {
			eventMetionDate = "";
		}

		if(error != null) {
			Toast.makeText(
				getBaseContext(), error, Toast.LENGTH_SHORT).show();
			return false;
		}
		else
			return true;
			
	}

	/**
	 * Does nothing unless verifyData() passes. A new event is created with centerId "0", empty
	 * values for the non-repair cost fields and the current time in milliseconds for the two time
	 * arguments. An existing event is updated by eventId with needAdd "1". The DTP checkbox is
	 * sent as "1" or "0".
	 */
	void save() {

		if(verifyData()) {

			final CheckBox cbdtp = 
				(CheckBox)findViewById(R.id.CheckBoxDTP);
			boolean ret = true;
			
			if(isNew) {
			
				ret = Main.dh.eventCreate(this,
					String.valueOf(MainMenu.selectedCar.id), //carId
					"0",  //centerId
					String.valueOf(MainMenu.selectedEventType), 
						//eventType
					eventDate, //eventDate
					eventRun,  //eventRun
					repairs, //eventRepairs
					eventSto, //eventSto
					eventStoCost, //eventStoCost
					"", //eventPartType
					"", //eventPartTypeCost
					"", //eventMaterial
					"", //eventMaterialCost
					"", //eventOil
					"", //eventOilCost
					"", //eventOilRun
					"", //eventOilAddCost
					eventCostTotal, //eventCostTotal
					"", //eventFactCostTotal
					eventVisible, //eventVisible
					eventComment, //eventComment
					(eventMetionRun.length() == 0) ? "0" : "1", //eventMetionRunSetted
					eventMetionRun, //eventMetionRun
					(eventMetionDate.length() == 0) ? "0" : "1", //eventMetionDateSetted
					eventMetionDate, //eventMetionDate
					eventMetionRun,
					eventMetionDate,
					String.valueOf((new Date()).getTime()),
					String.valueOf((new Date()).getTime()),  //eventDateCreate
					"0", //eventRunCorrected,
					"0", //needRefresh
					(cbdtp.isChecked()) ? "1" : "0" //toDTP
				);
			
			}
			else {
				ret = Main.dh.eventUpdate(this,
						eventId,//eventId
						String.valueOf(MainMenu.selectedEventType), //eventType
						eventDate, //eventDate
						eventRun,  //eventRun
						repairs, //eventRepairs
						eventSto, //eventSto
						eventStoCost, //eventStoCost
						"", //eventPartType
						"", //eventPartTypeCost
						"", //eventMaterial
						"", //eventMaterialCost
						"", //eventOil
						"", //eventOilCost
						"", //eventOilRun
						"", //eventOilAddCost
						eventCostTotal, //eventCostTotal
						"", //eventFactCostTotal
						eventVisible, //eventVisible
						eventComment, //eventComment
						(eventMetionRun.length() == 0) ? "0" : "1", //eventMetionRunSetted
						eventMetionRun, //eventMetionRun
						(eventMetionDate.length() == 0) ? "0" : "1", //eventMetionDateSetted
						eventMetionDate, //eventMetionDate
						eventMetionRun,
						eventMetionDate,
						String.valueOf((new Date()).getTime()),
						"0", //eventRunCorrected,
						"0", //needRefresh
						(cbdtp.isChecked()) ? "1" : "0", //toDTP
						"1" //needAdd
					);
			}
			// On success the widget is refreshed, and the statistics dialog's button closes this
			// screen and opens the next one. On failure the form stays open with no message shown
			// here.
			if(ret) {	
				AddEventWidget.update(this);
				Utils.showStatChanges(this, Utils.StatType.repair, new DialogInterface.OnClickListener() {
					
		    		public void onClick(DialogInterface dialog, int id) {
	    				finish();
	    				// Opens the reminders list again when the save started from reminders.
	    				// Otherwise it clears the car search, finishes the existing CarMainView if
	    				// there is one, and opens CarTabWidget.
	    				if(openReminders){
	    					openReminders = false;
	    					RemindersList.ah.finish();
	    					Intent i = new Intent(
	    						AddNewEventRepair.this, RemindersList.class);
	    					startActivity(i);
	    				}
	    				else {
	    					CarMainView.search = "";
	    					if(CarMainView.cmv != null)
	    						CarMainView.cmv.finish();
	    					Intent i = new Intent(
	    						AddNewEventRepair.this, CarTabWidget.class);
	    					startActivity(i);
	    				}
		    		}
				});
			}
		
		}	
	}	
}
