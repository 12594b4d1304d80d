package com.RalriNor.AndroidMobileClient;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Calendar;

/**
 * Posted by AddNewEventRepair once its layout exists. For an edited event it fills the date, run,
 * service, visibility, comment and accident fields from the static event fields; it always
 * scrolls the form to the top.
 */
class setEventData implements Runnable {
	AddNewEventRepair a;

	setEventData(AddNewEventRepair a) {
		this.a = a;
	}

	@Override
	public void run() {
		if (!AddNewEventRepair.isNew) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(AddNewEventRepair.eventDate));
			a.mYear1 = c.get(Calendar.YEAR);
			a.mMonth1 = c.get(Calendar.MONTH);
			a.mDay1 = c.get(Calendar.DAY_OF_MONTH);
			a.updateDisplay1(false);

			((EditText)a.findViewById(R.id.EditTextRun)).setText(a.miles
					? String.valueOf((int)(Integer.valueOf(AddNewEventRepair.eventRun)/Constants.MILE_VS_KM)) : AddNewEventRepair.eventRun);
			a.UpdateRun();

			((EditText)a.findViewById(R.id.EditTextStoName)).setText(AddNewEventRepair.eventSto);
			((EditText)a.findViewById(R.id.EditTextStoCost)).setText(AddNewEventRepair.eventStoCost);
			((RadioButton)a.findViewById(AddNewEventRepair.eventVisible.equals("1")
					? R.id.RadioButtonVisibilityOn : R.id.RadioButtonVisibilityOff)).setChecked(true);
			((EditText)a.findViewById(R.id.EditTextComment)).setText(AddNewEventRepair.eventComment);
			((CheckBox)a.findViewById(R.id.CheckBoxDTP)).setChecked(AddNewEventRepair.dtp.equals("1"));
		}
		AddNewEventRepair.scroll.scrollTo(0, 0);
	}
}
