/*
 * Runnable that selects the saved color, body type and transmission on AddNewCarView2's spinners,
 * mapping each stored id to a position with Utils.getIndex over the matching id array, then
 * scrolls AddNewCarView2.scroll to the top. The saved ids are read from AddNewCarView's static
 * fields.
 */
package com.RalriNor.AndroidMobileClient;

import android.widget.Spinner;

class ScrollRun2 implements Runnable {
	AddNewCarView2 addCarView2;
	ScrollRun2(AddNewCarView2 ta) {
		addCarView2=ta;
	}
	
	@Override
	public void run() {
		Spinner spinner = (Spinner)addCarView2.findViewById(R.id.SpinnerColor);
		spinner.setSelection(Utils.getIndex(R.array.ColorIds, AddNewCarView.selectedColorid));
		
		Spinner spinner1 = (Spinner)addCarView2.findViewById(R.id.SpinnerBodyType);
		spinner1.setSelection(Utils.getIndex(R.array.BodyIds, AddNewCarView.selectedBodyTypeid));
		
		Spinner spinner2 = (Spinner)addCarView2.findViewById(R.id.SpinnerTransm);
		spinner2.setSelection(Utils.getIndex(R.array.TransmIds, AddNewCarView.selectedTransmid));
		
		AddNewCarView2.scroll.scrollTo(0, 0);
	}
}
