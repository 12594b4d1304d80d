package com.RalriNor.AndroidMobileClient;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.RalriNor.AndroidMobileClient.conn.ServerConnector;

import java.util.ArrayList;

/**
 * Runs once after a new user logs in: behind MainTabWidget's progress dialog it fetches the user's
 * cars from the server and hands them to DataHelper.carsCreatingFirstLogin, then reloads the
 * garage list.
 */
class FirstLoginThread extends AsyncTask<Void, Void, Void> {
	MainTabWidget mtw;
	ServerConnector sc;

	public FirstLoginThread(MainTabWidget mtw, ServerConnector sc) {
		this.mtw = mtw;
		this.sc = sc;
	}

	@Override
	protected void onPreExecute() {
		mtw.progressDialog = ProgressDialog.show(mtw, null, null, true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		ArrayList<Car> cars = sc.getCars();
		if (cars != null)
			Main.dh.carsCreatingFirstLogin(cars);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			mtw.progressDialog.dismiss();
		} catch (Exception e) {}
		new GetCarsFromDbThread(mtw).execute(null, null, null);
	}
}
