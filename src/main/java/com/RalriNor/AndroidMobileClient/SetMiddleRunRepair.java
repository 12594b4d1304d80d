/*
 * Fetches run statistics for the selected car off the UI thread and uses them to fill the
 * repair-event form. doInBackground writes the Utils.getMiddleRun result to the activity's
 * runCalculator field. onPostExecute then sets the middle-run text and the run field, binds two
 * date buttons to dialogs 0 and 1, and for a new event puts today's date in both fields before
 * calling UpdateRun. Last, it closes the progress dialog shown in onPreExecute.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

class SetMiddleRunRepair extends AsyncTask<Void, Void, Void>
{
	AddNewEventRepair activity;
	public ProgressDialog pg = null;
	
	public SetMiddleRunRepair(AddNewEventRepair activity)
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
		// When middleRun is zero the no-run text is shown and the run field gets maxRun, even for
		// an existing event.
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
			if (AddNewEventRepair.isNew)
			{
				EditText editText = (EditText)activity.findViewById(R.id.EditTextRun);
				Date tdate = new Date();
				double toGo;
				// Only the displayed figure is divided in miles mode; eventRun stores the raw run,
				// so with toGo 1.0 a run of 15000 gives "15000" in both places, and any fraction
				// is cut by the int cast.
				if (activity.miles) toGo = Constants.MILE_VS_KM;
				else toGo = 1.0;
				int run = activity.runCalculator.calcRunForFutureDate(tdate.getTime());
				String sRun = String.valueOf((int) (run/toGo));
				editText.setText(sRun);
				AddNewEventRepair.eventRun = String.valueOf(run);
			}
		}
		
		txtview.setVisibility(TextView.VISIBLE);
		
		// Bound after the background result is in place, so tapping the buttons earlier opens no
		// dialog.
		activity.mPickDate1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 activity.showDialog(0);
	        }
	    });
		
		activity.mPickDate2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 activity.showDialog(1);
	        }
	    });
		
		// Today's date goes into both date fields only for a new event, and UpdateRun runs after
		// both are set.
		if (AddNewEventRepair.isNew)
		{	
			// get the current date
	        final Calendar c1 = Calendar.getInstance();
	        activity.mYear1 = c1.get(Calendar.YEAR);
	        activity.mMonth1 = c1.get(Calendar.MONTH);
	        activity.mDay1 = c1.get(Calendar.DAY_OF_MONTH);
			// display the current date
	    	activity.updateDisplay1(AddNewEventRepair.isNew);
	    	
	    	// get the current date
	        final Calendar c2 = Calendar.getInstance();
	        activity.mYear2 = c2.get(Calendar.YEAR);
	        activity.mMonth2 = c2.get(Calendar.MONTH);
	        activity.mDay2 = c2.get(Calendar.DAY_OF_MONTH);
			// display the current date
			activity.updateDisplay2();
			
	        activity.UpdateRun();
		}		
		// Exceptions from dismiss are ignored so closing the dialog cannot break the task's end.
		try
        {
        	pg.dismiss();	        	
	    }
	    catch (Exception e){};
	}

}
