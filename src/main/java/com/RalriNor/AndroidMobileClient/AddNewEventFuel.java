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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Form for adding or editing a fuelling (event type 2). Like the other event forms its fields are
 * static, so set() or clear() must run before this activity starts. A station id of "0" means a
 * station typed by hand; stations used before are offered from the fuel history.
 */
public class AddNewEventFuel extends Activity {

	static String eventDate = "";
	static String eventRun = "0";
	static String eventFuelTypeId = "";
	static String eventAzsId = "";
	static String eventAzsTitle = "";
	static String eventLiters = "";
	static String eventPrice = "";
	static String eventVisible = "1";
	static String eventComment = "";
	static String eventFull = "0";
	static String eventForget = "0";

	static boolean isNew = true;
	static int eventId = 0;

	int mYear1;
	int mMonth1;
	int mDay1;

	private TextView mDateDisplay1;
	Button mPickDate1;

	static final int DATE_DIALOG_ID1 = 0;

	MiddleRet runCalculator;

	boolean miles;

	boolean skipNextRunCorrect = false;

	/**
	 * Loads an existing fuelling for editing; save() then updates row eventId.
	 */
	static void set(String eventDate, String eventRun, String eventFuelTypeId, String eventAzsId, String eventAzsTitle,
			String eventLiters, String eventPrice, String eventVisible, String eventComment, int eventId,
			String eventFull, String eventForget)
	{
		AddNewEventFuel.eventDate = eventDate;
		AddNewEventFuel.eventRun = eventRun;
		AddNewEventFuel.eventFuelTypeId = eventFuelTypeId;
		AddNewEventFuel.eventAzsId = eventAzsId;
		AddNewEventFuel.eventAzsTitle = eventAzsTitle;
		AddNewEventFuel.eventLiters = eventLiters;
		AddNewEventFuel.eventPrice = eventPrice;
		AddNewEventFuel.eventVisible = eventVisible;
		AddNewEventFuel.eventComment = eventComment;
		AddNewEventFuel.eventId = eventId;
		AddNewEventFuel.eventFull = eventFull;
		AddNewEventFuel.eventForget = eventForget;
		AddNewEventFuel.isNew = false;
	}

	static void clear()
	{
		eventDate = "";
		eventRun = "0";
		eventFuelTypeId = "";
		eventAzsId = "";
		eventAzsTitle = "";
		eventLiters = "";
		eventPrice = "";
		eventVisible = "1";
		eventComment = "";
		eventFull = "0";
		eventForget = "0";
		isNew = true;
	}

	/**
	 * As in AddNewEventOther: eventRun holds kilometres, the link shows the other unit and
	 * switches the field between km and miles.
	 */
	void UpdateRun()
	{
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
		ss.setSpan(new URLSpanBright(""), 0, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView runAltTxt = (TextView)findViewById(R.id.txtUrl);
		runAltTxt.setText(ss);
		runAltTxt.setClickable(true);
		runAltTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				miles = !miles;
				EditText eventRunTxt = (EditText)findViewById(R.id.EditTextRun);
				if (miles)
					eventRunTxt.setText(String.valueOf((int)(1.0 * Double.parseDouble(eventRun) / Constants.MILE_VS_KM)));
				else
					eventRunTxt.setText(eventRun);
				UpdateRun();
			}
		});
	}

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

	private DatePickerDialog.OnDateSetListener mDateSetListener1 =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear;
				mDay1 = dayOfMonth;
				updateDisplay1(true);
			}
		};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == DATE_DIALOG_ID1)
			return new DatePickerDialog(this, mDateSetListener1, mYear1, mMonth1, mDay1);
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addneweventfuel);
		setTitle(getResources().getText(R.string.txtTitleEvent));

		miles = MainMenu.selectedCar.odo.equals("2");
		if (miles)
			findViewById(R.id.layotMiles).setVisibility(View.VISIBLE);

		mDateDisplay1 = (TextView) findViewById(R.id.dateDisplay1);
		mPickDate1 = (Button) findViewById(R.id.pickDate1);

		// An edited fuelling shows its own date and run; SetMiddleRunFuel fills both for a new one.
		if (!isNew)
		{
			skipNextRunCorrect = true;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(eventDate));
			mYear1 = c.get(Calendar.YEAR);
			mMonth1 = c.get(Calendar.MONTH);
			mDay1 = c.get(Calendar.DAY_OF_MONTH);
			updateDisplay1(false);
			((EditText)findViewById(R.id.EditTextRun)).setText(miles
					? String.valueOf((int)(Integer.valueOf(eventRun) / Constants.MILE_VS_KM)) : eventRun);
		}
		UpdateRun();

		new SetMiddleRunFuel(this).execute(null, null, null);

		final Spinner spinnerType = (Spinner) findViewById(R.id.SpinnerFuelType);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.FuelTypeVals,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(adapter);
		spinnerType.setSelection(Utils.getIndex(R.array.FuelTypeIds, eventFuelTypeId));

		// FuelStIds runs parallel to FuelStVals; id "0" is a station typed by hand.
		final Spinner spinnerAzs = (Spinner) findViewById(R.id.SpinnerAzs);
		adapter = ArrayAdapter.createFromResource(this, R.array.FuelStVals, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAzs.setAdapter(adapter);
		spinnerAzs.setSelection(Utils.getIndex(R.array.FuelStIds, eventAzsId));
		spinnerAzs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				String id = getResources().getStringArray(R.array.FuelStIds)[spinnerAzs.getSelectedItemPosition()];
				findViewById(R.id.llAzs).setVisibility(id.equals("0") ? View.VISIBLE : View.GONE);
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		ArrayList<String> azsNames = new ArrayList<String>();
		for (FuelHstItem f : Main.dh.getFuelEventsFromDb())
			if (f.fuelId.equals("0"))
				azsNames.add(f.fuelName);
		AutoCompleteTextView azs = (AutoCompleteTextView)findViewById(R.id.EditTextAzs);
		azs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, azsNames));
		azs.setText(eventAzsTitle);

		((EditText)findViewById(R.id.EditTextLiters)).setText(eventLiters);
		((EditText)findViewById(R.id.EditTextPrice)).setText(eventPrice);
		((CheckBox)findViewById(R.id.CheckBoxFull)).setChecked(eventFull.equals("1"));
		((CheckBox)findViewById(R.id.CheckBoxForget)).setChecked(eventForget.equals("1"));
		((RadioButton)findViewById(eventVisible.equals("1")
				? R.id.RadioButtonVisibilityOn : R.id.RadioButtonVisibilityOff)).setChecked(true);
		((EditText)findViewById(R.id.EditTextComment)).setText(eventComment);

		int index = Utils.getIndex(R.array.CurIds, MainMenu.selectedCar.curr_id);
		((TextView)findViewById(R.id.TextViewCurr1)).setText(getResources().getStringArray(R.array.CurVals)[index]);

		final EditText txtRun = (EditText)findViewById(R.id.EditTextRun);
		txtRun.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (!skipNextRunCorrect)
						correctRun();
					else
						skipNextRunCorrect = false;
				}
				else
				{
					eventRun = txtRun.getText().toString();
					try
					{
						if (miles)
							eventRun = String.valueOf((int)(Double.parseDouble(eventRun)*Constants.MILE_VS_KM));
					}
					catch (Exception ex) {}
					if (eventRun.length() == 0)
						eventRun = "0";
					UpdateRun();
				}
			}
		});

		Button btnCancel = (Button)findViewById(R.id.btnAddEventCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});
		Button btnSave = (Button)findViewById(R.id.btnAddEventSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				save();
			}
		});
	}

	/**
	 * Does nothing while runCalculator is null; otherwise shows the run estimated for the date.
	 */
	private void correctRun()
	{
		if (runCalculator != null)
		{
			EditText eventRunTxt = (EditText)findViewById(R.id.EditTextRun);
			Date d = new Date(mYear1-1900, mMonth1, mDay1);
			int run = runCalculator.calcRunForFutureDate(d.getTime());
			eventRunTxt.setText(String.valueOf((int)(run / (miles ? Constants.MILE_VS_KM : 1.0))));
			eventRun = String.valueOf(run);
			UpdateRun();
		}
	}

	/**
	 * Copies the form into the static fields; the run is required.
	 */
	private boolean verifyData()
	{
		eventDate = String.valueOf(new Date(mYear1-1900, mMonth1, mDay1).getTime());

		eventRun = ((EditText)findViewById(R.id.EditTextRun)).getText().toString();
		try
		{
			if (miles)
				eventRun = String.valueOf((int)(Double.parseDouble(eventRun)*Constants.MILE_VS_KM));
		}
		catch (Exception ex) {}

		int index = ((Spinner)findViewById(R.id.SpinnerFuelType)).getSelectedItemPosition();
		eventFuelTypeId = getResources().getStringArray(R.array.FuelTypeIds)[index];
		index = ((Spinner)findViewById(R.id.SpinnerAzs)).getSelectedItemPosition();
		eventAzsId = getResources().getStringArray(R.array.FuelStIds)[index];
		eventAzsTitle = eventAzsId.equals("0") ? ((EditText)findViewById(R.id.EditTextAzs)).getText().toString()
				: getResources().getStringArray(R.array.FuelStVals)[index];

		eventLiters = ((EditText)findViewById(R.id.EditTextLiters)).getText().toString();
		eventPrice = ((EditText)findViewById(R.id.EditTextPrice)).getText().toString();
		eventFull = ((CheckBox)findViewById(R.id.CheckBoxFull)).isChecked() ? "1" : "0";
		eventForget = ((CheckBox)findViewById(R.id.CheckBoxForget)).isChecked() ? "1" : "0";
		eventVisible = ((RadioButton)findViewById(R.id.RadioButtonVisibilityOn)).isChecked() ? "1" : "0";
		eventComment = ((EditText)findViewById(R.id.EditTextComment)).getText().toString();

		if (eventRun.length() == 0 || eventRun.equals("0"))
		{
			Toast.makeText(getBaseContext(), getResources().getText(R.string.txtNewErrorEnterRun), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Saves only if verifyData() passes, records the station in the fuel history, then shows the
	 * statistics changes and returns to the car's tabs.
	 */
	void save()
	{
		if (verifyData())
		{
			// The total is price per litre times litres.
			String total = "";
			try
			{
				total = String.valueOf(Utils.parseDouble(eventPrice) * Utils.parseDouble(eventLiters));
			}
			catch (NumberFormatException e) {}

			boolean ret;
			if (isNew)
			{
				ret = Main.dh.eventCreate(this, String.valueOf(MainMenu.selectedCar.id), "0", "2", eventDate, eventRun, null, "", "",
						eventFuelTypeId, eventAzsId, eventAzsTitle, eventLiters, eventPrice, "", "", "", total, "", eventVisible, eventComment,
						"0", "", "0", "", "", "",
						String.valueOf(new Date().getTime()), String.valueOf(new Date().getTime()), eventFull, eventForget, "0");
			}
			else
			{
				ret = Main.dh.eventUpdate(this, eventId, "2", eventDate, eventRun, null, "", "",
						eventFuelTypeId, eventAzsId, eventAzsTitle, eventLiters, eventPrice, "", "", "", total, "", eventVisible, eventComment,
						"0", "", "0", "", "", "",
						String.valueOf(new Date().getTime()), eventFull, eventForget, "0", "1");
			}

			if (ret)
			{
				Main.dh.fuelEventCreateIfNotExist(eventAzsTitle, eventAzsId);
				AddEventWidget.update(this);
				// A car on two fuels ("3") shows its second fuel's figures for fuel type "2".
				Utils.StatType st = MainMenu.selectedCar.fuelId.equals("3") && eventFuelTypeId.equals("2")
						? Utils.StatType.fuel2 : Utils.StatType.fuel1;
				Utils.showStatChanges(this, st, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						AddNewEventFuel.this.finish();
						CarMainView.search = "";
						if (CarMainView.cmv != null)
							CarMainView.cmv.finish();
						Intent i = new Intent(AddNewEventFuel.this, CarTabWidget.class);
						startActivity(i);
					}
				});
			}
		}
	}
}
