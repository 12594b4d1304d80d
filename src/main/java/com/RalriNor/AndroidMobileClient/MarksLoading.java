package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Loads the car marks from the server into AddNewCarView.marks and SpinnerMark, position 0 being
 * a placeholder. When a car is edited it selects the car's mark and loads its models itself, so
 * the spinner's own first selection event is skipped (ignoreNextMarkSel).
 */
class MarksLoading extends AsyncTask <Void, Void, Void> {

	AddNewCarView act;

	MarksLoading(AddNewCarView ta) {
		act = ta;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		act.marks = Main.sc.getVocabulary("json-marks-load", null, null);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		final Spinner spinner = (Spinner)act.findViewById(R.id.SpinnerMark);
		int n = act.marks == null ? 0 : act.marks.size();
		CharSequence[] cs = new CharSequence[n+1];
		cs[0] = "Выберите марку";
		for (int i = 0; i < n; i++) {
			cs[i+1] = act.marks.get(i).name;
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(act, android.R.layout.simple_spinner_item, cs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (AddNewCarView.ignoreNextMarkSel > 0) {
					AddNewCarView.ignoreNextMarkSel--;
					return;
				}
				act.markSelected(spinner.getSelectedItemPosition());
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (!AddNewCarView.isnew) {
			for (int i = 0; i < n; i++) {
				if (act.marks.get(i).id.equals(AddNewCarView.selectedMarkid2)) {
					spinner.setSelection(i+1);
					AddNewCarView.selectModelAfterLoading = true;
					act.markSelected(i+1);
					break;
				}
			}
		}
	}
}
