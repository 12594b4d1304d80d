/*
 * Loads the car list through Main.dh off the main thread. onPostExecute then runs on the UI thread
 * and hands the list to the CarReciever given at construction.
 */
package com.RalriNor.AndroidMobileClient;

import android.os.AsyncTask;

import java.util.ArrayList;

class GetCarsFromDbThread extends AsyncTask<Void, Void, Void> {
	CarReciever carReceiver;
	ArrayList<Car> cars; 

	public GetCarsFromDbThread(CarReciever carReceiver){
		this.carReceiver=carReceiver;
		
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		cars=Main.dh.getCarsFromDb();

		return null;
	}

	
	@Override
	protected void onPostExecute(Void result) {
		carReceiver.CarsRecieved(cars);

	}

}
