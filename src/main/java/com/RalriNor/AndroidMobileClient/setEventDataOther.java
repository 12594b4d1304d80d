package com.RalriNor.AndroidMobileClient;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Calendar;

/**
 * Posted by AddNewEventOther once its layout exists. For an edited event it fills the date, run,
 * event type (eventOtherTypeId2, the type as loaded), free-text type, place, cost, visibility and
 * comment; it always scrolls the form to the top.
 */
class setEventDataOther implements Runnable {
	AddNewEventOther a;

	setEventDataOther(AddNewEventOther a) {
		this.a = a;
	}

	@Override
	public void run() {
		if (!AddNewEventOther.isNew) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(AddNewEventOther.eventDate));
			a.mYear1 = c.get(Calendar.YEAR);
			a.mMonth1 = c.get(Calendar.MONTH);
			a.mDay1 = c.get(Calendar.DAY_OF_MONTH);
			a.updateDisplay1(false);

			((EditText)a.findViewById(R.id.EditTextRun)).setText(a.miles
					? String.valueOf((int)(Integer.valueOf(AddNewEventOther.eventRun)/Constants.MILE_VS_KM)) : AddNewEventOther.eventRun);
			a.UpdateRun();

			((Spinner)a.findViewById(R.id.SpinnerEvent)).setSelection(Utils.getIndex(R.array.OtherIds, AddNewEventOther.eventOtherTypeId2));
			((EditText)a.findViewById(R.id.EditTextNotList)).setText(AddNewEventOther.eventOtherOther);
			((EditText)a.findViewById(R.id.EditTextPlace)).setText(AddNewEventOther.eventOtherPlace);
			((EditText)a.findViewById(R.id.EditTextCost)).setText(AddNewEventOther.eventCost);
			((RadioButton)a.findViewById(AddNewEventOther.eventVisible.equals("1")
					? R.id.RadioButtonVisibilityOn : R.id.RadioButtonVisibilityOff)).setChecked(true);
			((EditText)a.findViewById(R.id.EditTextComment)).setText(AddNewEventOther.eventComment);
		}
		AddNewEventOther.scroll.scrollTo(0, 0);
	}
}
