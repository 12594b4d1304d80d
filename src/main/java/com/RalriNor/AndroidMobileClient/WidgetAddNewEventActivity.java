/*
 * Backs the widget's add-event button. It sets Main.AddEventWidgetPressed and, when Utils.setAuth
 * fails, clears the flag and opens Main instead. Otherwise it loads the cars on a
 * GetCarsFromDbThread, which reports back through CarsRecieved and hands the list to
 * MainMenu.addNewEvent.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class WidgetAddNewEventActivity extends Activity implements CarReciever {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Main.AddEventWidgetPressed = true;
		
		Utils.res = getResources();
		
		if (!Utils.setAuth(this)) {
			//не авторизованы
			Main.AddEventWidgetPressed = false;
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

	public void CarsRecieved(ArrayList<com.RalriNor.AndroidMobileClient.Car> cars, Activity a) {
		// With no cars the flag is cleared and the activity finishes, but addNewEvent is still
		// called with that list.
		if (cars == null || cars.size() == 0) {
			Main.AddEventWidgetPressed = false;
			finish();
		}
		
		MainMenu.addNewEvent(cars, a);
	}
}
