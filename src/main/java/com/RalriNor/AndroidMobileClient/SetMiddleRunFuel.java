/*
 * Loads run statistics for the selected car on a worker thread and fills the fuel-event form with
 * them. doInBackground stores the Utils.getMiddleRun result in the activity's runCalculator field,
 * and onPostExecute reads that field on the UI thread. It then sets the run text and field,
 * attaches the date listener, prefills today's date for a new event and closes the progress dialog
 * opened in onPreExecute.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

class SetMiddleRunFuel extends AsyncTask<Void, Void, Void>
{
	AddNewEventFuel activity;
	public ProgressDialog pg = null;
	
	public SetMiddleRunFuel(AddNewEventFuel activity)
	{
		this.activity = activity;
	}
	@Override
	protected void onPreExecute() 
	{
		pg = ProgressDialog.show(activity, null, "", true);
	}
	@Override
	protected Void doInBackground(Void... params) 
	{
		activity.runCalculator = Utils.getMiddleRun(String.valueOf(MainMenu.selectedCar.id));
		Utils.prepeareShowStatChanges(activity, activity.runCalculator); 
		return null;
	}
	@Override
	protected void onPostExecute(Void result)
	{
		TextView txtview = (TextView)activity.findViewById(R.id.TextViewMiddleRun);
		// A zero middleRun fills the run field with maxRun, whether the event is new or not.
		if (activity.runCalculator.middleRun == 0)
		{
			txtview.setText(R.string.txtNewEventNoRun);
			EditText editText = (EditText)activity.findViewById(R.id.EditTextRun);
			editText.setText(String.valueOf(activity.runCalculator.maxRun));
		}
		else
		{
			txtview.setText(activity.getResources().getString(R.string.txtNewEventMidRun)+" "+activity.runCalculator.middleRun
					+" "+activity.getResources().getString(R.string.txtNewEventMidEd));			
			//update eventRun
			if (AddNewEventFuel.isNew)
			{
				EditText editText = (EditText)activity.findViewById(R.id.EditTextRun);
				Date tdate = new Date();
				double toGo;
				// In miles mode the run is divided by MILE_VS_KM only for display, while eventRun
				// keeps the undivided value; with toGo 1.0 a run of 15000 shows as 15000, and the
				// int cast drops any fraction.
				if (activity.miles) toGo = Constants.MILE_VS_KM;
				else toGo = 1.0;
				int run = activity.runCalculator.calcRunForFutureDate(tdate.getTime());
				String sRun = String.valueOf((int) (run/toGo));
				editText.setText(sRun);
				AddNewEventFuel.eventRun = String.valueOf(run);
			}
		}
		txtview.setVisibility(TextView.VISIBLE);		
		
		// The listener is attached only after runCalculator is set, so the button opens no dialog
		// while loading.
		activity.mPickDate1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 activity.showDialog(0);
	        }
	    });
		
		if (AddNewEventFuel.isNew)
		{
			 // get the current date
	        final Calendar c = Calendar.getInstance();
	        activity.mYear1 = c.get(Calendar.YEAR);
	        activity.mMonth1 = c.get(Calendar.MONTH);
	        activity.mDay1 = c.get(Calendar.DAY_OF_MONTH);
			// display the current date
	    	activity.updateDisplay1(AddNewEventFuel.isNew);
	    	
	        activity.UpdateRun();
		}		
		// Any exception from dismiss is swallowed so the end of the task cannot fail here.
		try
        {
        	pg.dismiss();	        	
	    }
	    catch (Exception e){};				 
	}

}
