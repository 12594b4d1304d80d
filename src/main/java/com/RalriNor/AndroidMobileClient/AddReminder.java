/*
 * Runs the screen that creates or edits a car reminder, due either at a mileage or at a date. The
 * static fields rem and isNew, set by clear() or set() before the activity starts, choose between
 * create and edit mode. onCreate lists the cars that are not archived in a spinner, and each
 * selection loads that car's mileage data into middleRet. save() checks the form with verifyData,
 * derives a date from a mileage or a mileage from a date through middleRet, writes the reminder
 * through DataHelper and schedules it through Utils. Every finish also opens RemindersList.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class AddReminder extends Activity {

	private TextView mDateDisplay;
	Button mPickDate;

	/**
	 * The id passed to showDialog and answered by onCreateDialog.
	 */
	static final int DATE_DIALOG_ID1 = 0;
	/**
	 * The picked date as year, 0-based month and day, in Calendar's form.
	 */
	int mYear;
	int mMonth;
	int mDay;

	/**
	 * Shared by every instance; the form is filled from it in edit mode, and verifyData and save
	 * write their results back into this same object.
	 */
	static Reminder rem;
	static boolean isNew = true;

	/**
	 * Switches to create mode; onCreate then makes a fresh Reminder.
	 */
	static void clear() {
		rem = null;
		isNew = true;
	}

	/**
	 * Switches to edit mode for r; saving overwrites r's fields in place.
	 */
	static void set(Reminder r) {
		rem = r;
		isNew = false;
	}

	ArrayList<Car> cars;
	Spinner selCar;
	/**
	 * Filled when the spinner reports a selection; save() reads maxRun and maxDate from it.
	 */
	MiddleRet middleRet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnewreminder);

		/* список машин */
		DataHelper dh = DataHelper.getInstance(this);
		cars = dh.getCarsFromDb();
		
		// With no cars the activity closes at once; the finish() override still opens
		// RemindersList.
		if (cars == null || cars.size() == 0) {
			Toast.makeText(getBaseContext(),
					R.string.reminderNoCars,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// remove archived cars
		for (int i = 0; i < cars.size(); i++) {
			Car car = cars.get(i);

			// The i-- keeps the loop on the element that moved into the removed slot: removing
			// archived A from [A, B] gives i = -1, and the next step checks B at 0.
			if (car.archived.equals("1"))
				cars.remove(i--);
		}
		
		LinkedList<String> spinnerArr = new LinkedList<String>();

		if (cars != null) {
			for (int i = 0; i < cars.size(); i++)
				spinnerArr.add(cars.get(i).mark + " " + cars.get(i).model + " "
						+ cars.get(i).year);
		}

		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this,
				        android.R.layout.simple_spinner_item, spinnerArr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selCar = (Spinner) findViewById(R.id.SpinnerCar);
		selCar.setAdapter(adapter);
		
		selCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Looks up the selected car's mileage data by its id as a string; maxRun is shown
				// in kilometres.
				middleRet = Utils.getMiddleRun(String.valueOf(
						cars.get(selCar.getSelectedItemPosition()).id));
				TextView tv = (TextView) findViewById(R.id.reminderCurRun);

				tv.setText(middleRet.maxRun + " км");
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		/* /список машин */

		/* дата напоминания */
		mDateDisplay = (TextView) findViewById(R.id.dateDisplay);
		mPickDate = (Button) findViewById(R.id.pickDate);

		mPickDate.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID1);
			}
		});

		// get tomorrow's date
		final Calendar c = Calendar.getInstance();
		final Date date = new Date();
		c.setTime(date);
		c.add(Calendar.DATE, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// display the date (this method is below)
		updateDisplay();
		
		/* /дата напоминания */
		
		//если это редактирование, то заполним форму
		if (!isNew) {
			for (int i = 0; i < cars.size(); i++) {				
				//пока в виде строки, потом - в виде целого
				if (("" + cars.get(i).id).equals(rem.car_id)) {	
					selCar.setSelection(i);
					break;
				}
			}

			EditText etTitle = (EditText) findViewById(R.id.etTitle);
			etTitle.setText(rem.reminder_title);
			
			EditText etComment = (EditText) findViewById(R.id.EditTextComment);
			etComment.setText(rem.reminder_comment);
			
			// "run" marks a mileage reminder; any other value fills the date branch.
			if (rem.remind_on.equals("run")) {
				//напоминание о пробеге
				RadioButton rb = (RadioButton) findViewById(R.id.RadioButton01);
				rb.setChecked(true);
				
				EditText etRun = (EditText) findViewById(R.id.EditTextMentionRun);
				etRun.setText(rem.remind_run);
			} else {
				//напоминание о дате
				((RadioButton) findViewById(R.id.RadioButton02)).setChecked(true);
				
				if (rem.remind_date.length() > 0) {
					try {
						// If the stored date fails to parse, the ParseException is ignored and
						// tomorrow's date stays.
						Date d = Utils.formatter.parse(rem.remind_date);
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH);
						mDay = cal.get(Calendar.DAY_OF_MONTH);

						updateDisplay();
					} catch (ParseException e) {}
				}
			}
		} else {
			rem = new Reminder();
		}
			
		/* обработчики */
		Button btn = (Button) findViewById(R.id.btnAddEventCancel);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn = (Button) findViewById(R.id.btnAddEventSave);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		// конфликт между радиокнопками
		RadioButton rb = (RadioButton) findViewById(R.id.RadioButton01);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					RadioButton rb = (RadioButton) findViewById(R.id.RadioButton02);
					rb.setChecked(false);
				}
			}
		});
		rb = (RadioButton) findViewById(R.id.RadioButton02);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					RadioButton rb = (RadioButton) findViewById(R.id.RadioButton01);
					rb.setChecked(false);
				}
			}
		});

	}

	// updates the date in the TextView
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID1:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	// updates the date we display in the TextView
	void updateDisplay() {
		// Shows day-month-year with the month made 1-based: mDay 5 and mMonth 0 give "5-1-"
		// followed by the year and a trailing space.
		mDateDisplay.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mDay).append("-").append(mMonth + 1).append("-")
				.append(mYear).append(" "));
	}

	/* сохранение введенных данных */
	private boolean verifyData() {
		String errorString = null;
		
		rem.reminder_title = ((EditText) findViewById(R.id.etTitle)).getText().toString();
		rem.reminder_comment = ((EditText) findViewById(R.id.EditTextComment)).getText().toString();
		
		//проверим выбранную машину
		int pos = selCar.getSelectedItemPosition();
		if (pos == android.widget.AdapterView.INVALID_POSITION)
			errorString = (String) getResources().getText(R.string.reminderSelectCar);
		else
			rem.car_id = "" + cars.get(pos).id;
 		
		//название
		if (rem.reminder_title.length() == 0)
			errorString = (String) getResources().getText(R.string.reminderCreationErrorEnterTitle);
		
		//тип напоминания
		rem.remind_on = "";
		
		RadioButton rb = (RadioButton) findViewById(R.id.RadioButton01);
		if (rb.isChecked()) {
			//о пробеге
			EditText et = (EditText) findViewById(R.id.EditTextMentionRun);
			rem.remind_run = et.getText().toString();
			if (rem.remind_run.length() == 0)
				errorString = (String) getResources().getText(R.string.reminderCreationErrorEnterRun);
			rem.remind_on = "run";
		} else {
			rem.remind_run = "";
		}
		
		rb = (RadioButton) findViewById(R.id.RadioButton02);
		if (rb.isChecked()) {
			//о дате
			Date d = new Date(mYear - 1900, mMonth, mDay);
			Date now = new Date();
			if (!d.after(now))
				errorString = (String) getResources().getText(R.string.txtNewErrorMetionDate);
			else
				rem.remind_date = Utils.formatter.format(d);
			rem.remind_on = "date";
		} else {
			rem.remind_date = "";
		}
		
		// Neither radio button checked leaves remind_on empty.
		if (rem.remind_on.length() == 0)
			errorString = (String) getResources().getText(R.string.reminderCreationErrorSelectType);
		
		//ошибка?
		if (errorString != null) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast toast = Toast.makeText(getBaseContext(), errorString, 0);
			toast.show();
			
			return false;
		}
		
		return true;
	}

	/**
	 * Set while a save runs, so a second tap returns at once; reset when save() ends.
	 */
	volatile boolean saving = false; 
	
	void save() {
		if (saving)
			return;
		saving = true;
		
		if (verifyData()) {
			//добавлем
			
			int pos = selCar.getSelectedItemPosition();
			Car car = cars.get(pos);
			
			String carStr = car.mark + " " + car.model + " " + car.year;
			
			boolean ret = false;
			if (isNew) {
				Date d = null;
				
				if (rem.remind_on.equals("run")) {
					//получим миллисекунды, соответствующие пробегу
					d = middleRet.calcMillisForRun(
							new Date(middleRet.maxDate), middleRet.maxRun,
							Long.parseLong(rem.remind_run) - middleRet.maxRun);
					// When no date can be derived, today is used.
					if (d == null)
						d = new Date();
					
					rem.remind_date = Utils.formatter.format(d);
				} else {
					//получим пробег, соответствующий дате
					try {
						// For a date reminder, estimates the mileage the car will have reached on
						// that date.
						rem.remind_run = String.valueOf(middleRet
								.calcRunForFutureDate(Utils.formatter
										.parse(rem.remind_date).getTime()));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}

				}
				
				// New reminders are stored with reminder_id "0".
				rem.reminder_id = "0";
				long id = DataHelper.getInstance(this).reminderCreate(this, rem);
				// reminderCreate returns -1 on failure; any other value is the new row id used for
				// scheduling.
				if (id != -1)
					ret = true;
				
				if (ret && rem.remind_on.equals("run")) {
					if (d != null)
						try {
							Utils.createReminder(this, carStr,
									rem.reminder_title, String.valueOf(id),
									Utils.formatter.format(d));
						} catch (NumberFormatException nfe) {
						}
				} else if (ret)
					//если менялась дата-напоминание
					Utils.createReminder(this, carStr, rem.reminder_title,
							String.valueOf(id), rem.remind_date);
			} else {
				// In edit mode updated_at is stamped with the current time before the update.
				rem.updated_at = Utils.formatter.format(new Date());
				Date d = null;
				
				if (rem.remind_on.equals("run")) {
					//получим миллисекунды, соответствующие пробегу
					d = middleRet.calcMillisForRun(
							new Date(middleRet.maxDate), middleRet.maxRun,
							Long.parseLong(rem.remind_run) - middleRet.maxRun);
					if (d == null)
						d = new Date();
					
					rem.remind_date = Utils.formatter.format(d);
				}
				
				ret = DataHelper.getInstance(this).reminderUpdate(this, rem);
				
				// Reschedules under rem.id, which edit mode takes from the reminder given to
				// set().
				if (rem.remind_on.equals("run")) {
					if (d != null)
						try {
							Utils.updateReminder(this, carStr,
									rem.reminder_title, rem.id,
									Utils.formatter.format(d));
						} catch (NumberFormatException nfe) {
						}
				} else
					Utils.updateReminder(this, carStr, rem.reminder_title,
							rem.id, rem.remind_date);
			}
			
			// On success the screen closes; otherwise it stays open with an error toast.
			if (ret)
				finish();
			else
				Toast.makeText(getBaseContext(), R.string.reminderSaveError, Toast.LENGTH_SHORT).show();
		}

		saving = false;
	}

	@Override
	public void finish() {
		super.finish();
		Intent i = new Intent(this, RemindersList.class);
		startActivity(i);
	}
}
