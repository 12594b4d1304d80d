/*
 * Runnable that restores the saved year, fuel, purchase date, currency, odometer choice and run
 * into AddNewCarView's widgets for an existing car (AddNewCarView.isnew false). It then scrolls
 * AddNewCarView.scroll to the top in every case. The values come from AddNewCarView's static
 * selected fields.
 */
package com.RalriNor.AndroidMobileClient;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

class ScrollRun implements Runnable {
	AddNewCarView addCarView;
	ScrollRun(AddNewCarView ta) {
		addCarView=ta;
	}
	
	@Override
	public void run() {
		if (!AddNewCarView.isnew) {
			Spinner spinner = (Spinner)addCarView.findViewById(R.id.SpinnerYear);
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			// The position is the current year minus the saved year: current year Y and saved year
			// Y-5 give position 5.
			spinner.setSelection(mYear-Integer.parseInt(AddNewCarView.selectedYear2));
			
			Spinner spinner1 = (Spinner)addCarView.findViewById(R.id.SpinnerFuel);
			spinner1.setSelection(Utils.getIndex(R.array.FuelIds, AddNewCarView.selectedFuelid2));
			
			// selectedDate holds epoch milliseconds as a string; it is split into year, 0-based
			// Calendar month and day before updateDisplay1 refreshes the shown date.
			Date d = new Date(Long.valueOf(AddNewCarView.selectedDate));
			
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d);
			addCarView.mYear1 = c1.get(Calendar.YEAR);
			addCarView.mMonth1 = c1.get(Calendar.MONTH);
			addCarView.mDay1 = c1.get(Calendar.DAY_OF_MONTH);
			addCarView.updateDisplay1();
			
			Spinner spinner2 = (Spinner)addCarView.findViewById(R.id.SpinnerCur);
			spinner2.setSelection(Utils.getIndex(R.array.CurIds, AddNewCarView.selectedCurid2));
			
			Spinner spinner3 = (Spinner)addCarView.findViewById(R.id.SpinnerOdo);
			// selectedOdo2 counts from 1 while spinner positions count from 0, so "1" selects
			// position 0.
			spinner3.setSelection(Integer.valueOf(AddNewCarView.selectedOdo2)-1);
			
			// Set after the spinners are restored; ModificationsLoading tasks created while it is
			// set skip the dialog and the server request.
			AddNewCarView.doNotLoadMods=true;
			
			EditText txtview = (EditText)addCarView.findViewById(R.id.EditTextRun);
			txtview.setText(AddNewCarView.selectedRun);
		}
		AddNewCarView.scroll.scrollTo(0, 0);
	}
}
