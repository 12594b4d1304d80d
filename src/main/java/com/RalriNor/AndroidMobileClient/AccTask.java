/*
 * Runs a timer loop in the background that refreshes the elapsed-time label of an AccelerationTest
 * while a run is being timed. The loop sleeps 100 ms per pass and publishes progress only while
 * timeGo is true and finished is false. onProgressUpdate then runs on the UI thread, recomputes
 * time from starttime and shows it with one decimal. The loop stops once timing stops, the run
 * finishes or the activity is destroyed.
 */
package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;
import android.widget.TextView;

import java.util.Date;

class AccTask extends AsyncTask<Void, Integer, Void> {
	static boolean preExecuted = false;
	AccelerationTest test;
	
	AccTask(AccelerationTest activity) {
		test  = activity;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(test.finished)
		{
			return;
		}
		TextView myTime = (TextView)test.findViewById(R.id.TextTime);
		
		if(test.started)
		{
			test.time = (double)(new Date().getTime() - test.starttime)/1000;
		}
		else
		{
			test.time = 0.0;
		}
		
		String st = String.format("%.1f", test.time);
		myTime.setText(st);
		
	}

	@Override
	protected void onPostExecute(Void result) {

	}

	@Override
	protected void onPreExecute() {
		preExecuted = true;
	}


	@Override
	protected Void doInBackground(Void... params) {
		while( (test != null) && (test.timeGo == true) && (test.finished == false) && !test.isDestroyed())
		{		
			try{
				Thread.sleep(100);
			} catch(InterruptedException e){}
			
			// The flags are checked again after the sleep, because the GPS callback may have
			// finished the run in the meantime.
			if((test != null) && (test.timeGo == true) && (test.finished == false))
			{
				publishProgress();
			}
		}
		return null;
	}
	
	
}
