/*
 * Opens when the widget's text area is tapped. After the same auth check and background car load
 * as the add-event activity, it makes the car at the widget's stored "selCar" index MainMenu's
 * selected car and starts CarTabWidget. With no cars it clears Main.ShowStatWidgetPressed,
 * finishes and hands the list to MainMenu.addNewEvent.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;

public class WidgetShowStat extends Activity implements CarReciever {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Main.ShowStatWidgetPressed = true;
		
		Utils.res = getResources();
		
		if (!Utils.setAuth(this)) {
			//не авторизованы
			Main.ShowStatWidgetPressed = false;
			finish();
			
			Intent i = new Intent(this, Main.class);
			startActivity(i);
			
			return;
		}

		GetCarsFromDbThread task;
		
		task = new GetCarsFromDbThread(this);
		task.execute((Void) null, (Void) null, (Void) null);
	}

	public void CarsRecieved(ArrayList<Car> cars) {
		CarsRecieved(cars, this);
	}

	public void CarsRecieved(ArrayList<Car> cars, Activity a) {
		if (cars == null || cars.size() == 0) {
			Main.ShowStatWidgetPressed = false;
			finish();
			
			MainMenu.addNewEvent(cars, a);

			return;
		}
		
		//определяем машину
		SharedPreferences sp = a.getSharedPreferences(AddEventWidget.PREFS, Context.MODE_PRIVATE);
		// An index outside the list, such as -1 after the widget found no cars, falls back to the
		// first car.
		int selcar = sp.getInt("selCar", 0);
		if (selcar >= cars.size() || selcar < 0)
			selcar = 0;
		
		MainMenu.setSelectedCar(cars.get(selcar), a);
		
		finish();
		
		Intent i = new Intent(a, CarTabWidget.class);
		startActivity(i);
	}
}
