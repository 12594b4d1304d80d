/*
 * Fetches the car modifications for one model and year on a background thread and fills the
 * modification spinner of AddNewCarView with them. The static flag AddNewCarView.doNotLoadMods is
 * checked in the constructor, onPreExecute and doInBackground; while it is set, no dialog is shown
 * and no request is made. doInBackground writes the result straight into act.mods, which
 * onPostExecute reads on the UI thread to build the entries and route selections to
 * act.modSelected. When AddNewCarView.selectModAfterLoading is set, the entry whose id equals
 * AddNewCarView.selectedModid is selected once.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

class ModificationsLoading extends AsyncTask <Void, Void, Void> {
	
	public ProgressDialog m_ProgressDialog;
	AddNewCarView act;
	String modelId;
	String year;
	
	ModificationsLoading(AddNewCarView ta, String tmodid, String tyear) {
		// Cancellation is requested before execute; the flag checks in onPreExecute and
		// doInBackground are what actually skip the dialog and the request.
		if (AddNewCarView.doNotLoadMods) this.cancel(true);
		act = ta;
		modelId=tmodid;
		year=tyear;
	}		
	

	@Override
    protected void onPreExecute() {		
		if (!AddNewCarView.doNotLoadMods) {
			m_ProgressDialog = ProgressDialog.show(act, "Загрузка модификаций автомобилей", "Ждите...", true);
		}
    	super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {

		if (AddNewCarView.doNotLoadMods) return null;
		// Parameter names pair with values by position: model_id gets modelId and car_year gets
		// year.
		act.mods=Main.sc.getModifications("json-modifications-load", new String[]{"model_id", "car_year"}, new String[]{modelId, year});
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {		
		// m_ProgressDialog stays null when onPreExecute showed nothing; the catch absorbs that
		// case.
		try {m_ProgressDialog.dismiss();}catch (Exception e){}
		
		// For a null or empty result on an existing car, the spinner shows only the stored
		// selectedModName, with a listener that does nothing; for a new car the spinner is left
		// unchanged.
		if (act.mods==null||act.mods.size()==0) {
			if (!AddNewCarView.isnew) {
				Spinner spinner = (Spinner)act.findViewById(R.id.SpinnerMod);
	    		CharSequence[] cs = new CharSequence[1];
	    		cs[0] =AddNewCarView.selectedModName;	    		
	    		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(act, android.R.layout.simple_spinner_item,cs);
	    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		spinner.setAdapter(adapter);
	    		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    	public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
			    	}
			    	public void onNothingSelected(AdapterView<?> arg0) {			    		
			    	}
			    });
			}
			return;
		}
		
		Spinner spinner = (Spinner)act.findViewById(R.id.SpinnerMod);
		// The extra slot holds a prompt at index 0, so spinner position p maps to act.mods entry
		// p-1; three modifications give four entries.
		CharSequence[] cs = new CharSequence[act.mods.size()+1];
		cs[0]="Выберите модификацию";
		for(int i=0;i<act.mods.size();i++) {
			cs[i+1] = act.mods.get(i).modification+" ("+act.mods.get(i).model_type+")";
		}
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(act, android.R.layout.simple_spinner_item,cs);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(adapter);
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
		    	// The raw position is passed on, prompt included, so modSelected gets 0 for the
		    	// prompt.
		    	int index = spinner.getSelectedItemPosition();
		    	act.modSelected(index);
	    	}
	    	public void onNothingSelected(AdapterView<?> arg0) {			    		
	    	
	    	}
	    });
    	// The flag is cleared first, so later loads do not reselect; i+1 skips the prompt, and if
    	// no id matches, the prompt stays selected.
    	if (AddNewCarView.selectModAfterLoading) {
    		AddNewCarView.selectModAfterLoading=false;    		
    		for(int i=0;i<act.mods.size();i++) {
    			if(act.mods.get(i).id.equals(AddNewCarView.selectedModid)) {
    				spinner.setSelection(i+1);
    				break;
    			}
    		}
    	}
	}
}
