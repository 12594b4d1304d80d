package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Loads the models of a mark from the server into AddNewCarView.models and SpinnerModel, position
 * 0 being a placeholder. Choosing a model loads its modifications. After MarksLoading selected an
 * edited car's mark, the car's model is selected and its modification is selected once loaded.
 */
class ModelsLoading extends AsyncTask <Void, Void, Void> {

	AddNewCarView act;
	String markId;

	ModelsLoading(AddNewCarView ta, String tmarkid) {
		act = ta;
		markId = tmarkid;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		act.models = Main.sc.getVocabulary("json-models-load", new String[]{"mark_id"}, new String[]{markId});
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		final Spinner spinner = (Spinner)act.findViewById(R.id.SpinnerModel);
		int n = act.models == null ? 0 : act.models.size();
		CharSequence[] cs = new CharSequence[n+1];
		cs[0] = "Выберите модель";
		for (int i = 0; i < n; i++) {
			cs[i+1] = act.models.get(i).name;
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(act, android.R.layout.simple_spinner_item, cs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int index = spinner.getSelectedItemPosition();
				if (index == 0) {
					AddNewCarView.selectedModelid = "";
					AddNewCarView.selectedModelName = "";
					return;
				}
				AddNewCarView.selectedModelid = act.models.get(index-1).id;
				AddNewCarView.selectedModelName = act.models.get(index-1).name;
				new ModificationsLoading(act, AddNewCarView.selectedModelid, AddNewCarView.selectedYear).execute(null, null, null);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		if (AddNewCarView.selectModelAfterLoading) {
			AddNewCarView.selectModelAfterLoading = false;
			for (int i = 0; i < n; i++) {
				if (act.models.get(i).id.equals(AddNewCarView.selectedModelid2)) {
					AddNewCarView.selectModAfterLoading = true;
					AddNewCarView.doNotLoadMods = false;
					spinner.setSelection(i+1);
					break;
				}
			}
		}
	}
}
