/*
 * Runs a home-screen widget that shows one car's name, its average fuel consumption per fuel type
 * and its total costs. setCarData computes these figures and caches them as strings in the
 * "widgetPrefs" preferences, and onUpdate only copies the cached strings into RemoteViews.
 * update(Context) stores the index of the app's selected car as "selCar", then sends one
 * UPDATE_CAR_ACTION broadcast per widget. onReceive answers each one by recomputing the figures
 * and broadcasting ACTION_APPWIDGET_UPDATE for that widget id, which super.onReceive turns into an
 * onUpdate call.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class AddEventWidget extends AppWidgetProvider {
	/**
	 * onReceive accepts this action but does no work of its own for it.
	 */
	public static final String SHOW_STAT_ACTION = "com.RalriNor.AndroidMobileClien.SWITCH_CAR_ACTION";
	/**
	 * Sent by update() once per placed widget; onReceive recomputes the cached figures when it
	 * arrives.
	 */
	public static final String UPDATE_CAR_ACTION = "com.RalriNor.AndroidMobileClien.UPDATE_CAR_ACTION";
	/**
	 * WidgetShowStat also reads "selCar" from this preferences file to choose the car it opens.
	 */
	public static final String PREFS = "widgetPrefs";
	public static final String PREFS_CAR = "car";
	public static final String PREFS_FUEL_CONS1 = "cons1";
	public static final String PREFS_FUEL_CONS2 = "cons2";
	public static final String PREFS_MONEY_CONS = "money";
	
	/**
	 * Maps MainMenu's selected car to its index in the database car list, stores that index as
	 * "selCar", then asks every placed widget to refresh.
	 */
	public static void update(Context c) {
		ComponentName widget = new ComponentName(c, AddEventWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(c);

		int[] appWidgetIds = manager.getAppWidgetIds(widget);
		// With no widget placed "selCar" stays -1, so the first widget still computes its figures.
		if (appWidgetIds.length == 0)
			return;
		
		//если указана машина - надо поставить мапу в положение для этой машины
		//проверяем, что машина все еще актуальна
		Car curcar = MainMenu.getSelectedCar(c);
		// A car id of 0 is treated like no selection, so "selCar" keeps its old value.
		if (curcar != null && curcar.id != 0) {
			DataHelper dh = DataHelper.getInstance(c);
			List<Car> cars = dh.getCarsFromDb();
			if (cars != null) {
				// The stored index only stays valid if getCarsFromDb returns the same order here
				// as in setCarData, which reads cars.get(selcar).
				for (int i = 0; i < cars.size(); i++) {
					Car car = cars.get(i);
					if (car != null && car.id == curcar.id) {
						SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putInt("selCar", i);
						ed.commit();
						break;
					}
				}
			}
		}
		
		for (int appWidgetId : appWidgetIds) {
			Intent intent2 = new Intent(c, AddEventWidget.class);
			intent2.setAction(UPDATE_CAR_ACTION);
			intent2.putExtra(
					android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Uses the intent's own URI, which includes the widget id extra, as its data, so
			// intents for different widgets differ in their data.
			intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));
    		c.sendBroadcast(intent2);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			Intent intent = new Intent(context, WidgetAddNewEventActivity.class);

			// Both pending intents use request code 0 and flags 0; they stay distinct because they
			// target different activity classes.
			PendingIntent pending = PendingIntent.getActivity(context, 0,
					intent, 0);

			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			rv.setOnClickPendingIntent(R.id.btnWidgetAddEvent, pending);

			Intent intent2 = new Intent(context, WidgetShowStat.class);
			PendingIntent pending2 = PendingIntent.getActivity(context, 0,
					intent2, 0);
			rv.setOnClickPendingIntent(R.id.llWidgetAddEventText, pending2);
			
			//определим машину
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// -1 means no figures have been cached yet, so the index becomes 0 and setCarData
			// fills the cache; with no cars setCarData writes -1 back, and the next update tries
			// again.
			int selcar = sp.getInt("selCar", -1);
			if (selcar == -1) {
				//пока еще ничего не выбрали
			    SharedPreferences.Editor ed = sp.edit();
			    ed.putInt("selCar", 0);
			    ed.commit();
				
				setCarData(context, false);
			}
		    
		    // An empty car name, as stored when there are no cars, is replaced by the prompt to
		    // add a car.
		    String car = sp.getString(PREFS_CAR, "");
		    if (car.length() == 0)
		    	car = "добавьте машину";
	        rv.setTextViewText(R.id.TextViewCar, car);
	    
			//fuel
		    String cons1 = "расход: " + sp.getString(PREFS_FUEL_CONS1, "-") + " л/100км\n";
			// cons2 holds the fuel type labels in the same "/"-separated order as the values in
			// cons1, shown in parentheses.
			String cons2 = sp.getString(PREFS_FUEL_CONS2, "");
			if (cons2.length() > 0)
				cons1 += "(" + cons2 + ")";
	        rv.setTextViewText(R.id.TextViewFuel, cons1);
	        
	        //money
	        String money = "затраты: " + sp.getString(PREFS_MONEY_CONS, "-");
	        rv.setTextViewText(R.id.TextViewMoney, money);
	        
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
		//принимает интент обновления машины
        if (intent.getAction().equals(UPDATE_CAR_ACTION)) {
            // Falls back to INVALID_APPWIDGET_ID when the extra is missing.
            int appWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            //обновить данные текущей машины
            setCarData(context, false);
            // Re-broadcasts a standard update for this single widget, which comes back through
            // onReceive to super and then to onUpdate.
            Intent intent2 = new Intent(context, AddEventWidget.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] appIds = new int[] {appWidgetId};
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIds);
            context.sendBroadcast(intent2);
        } else if (intent.getAction().equals(SHOW_STAT_ACTION)) {
            //ничего не делаем
        }
        // super.onReceive dispatches the standard widget actions, such as ACTION_APPWIDGET_UPDATE,
        // to onUpdate.
        super.onReceive(context, intent);
    }
	
	//showNext - показать следующую машину
	private void setCarData(Context c, boolean showNext) {
		DataHelper dh = DataHelper.getInstance(c);
		List<Car> cars = dh.getCarsFromDb();
		
		SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor ed = sp.edit();
		
		// With no cars, every cached value is cleared and "selCar" is set to -1, so onUpdate will
		// recompute next time.
		if (cars == null || cars.size() < 1) {
			//добавьте машину
		    ed.putInt("selCar", -1);
		    ed.putString(PREFS_CAR, "");
		    ed.putString(PREFS_FUEL_CONS1, "");
		    ed.putString(PREFS_FUEL_CONS2, "");
		    ed.putString(PREFS_MONEY_CONS, "");
		    ed.commit();
			return;
		}
		
		int selcar = sp.getInt("selCar", 0);
		if (showNext)
			selcar++;
		if (selcar < 0 || selcar >= cars.size())
			selcar = 0;
		
		
		Car cur = cars.get(selcar);
		// The chosen car stays selected in MainMenu while the statistics below are gathered, and
		// old is put back after the figures are saved.
		Car old = MainMenu.getSelectedCar(c);
		MainMenu.setSelectedCar(cur, c);
		
		// FuelTypeIds and FuelTypeValsShort are read in parallel: entry i of one matches entry i
		// of the other.
		String localFuelTypes[] = c.getResources().getStringArray(
				R.array.FuelTypeIds);
		StringBuilder midCons = new StringBuilder();
		StringBuilder types = new StringBuilder();
		
		//fuel data
		HashSet<String> flt = new HashSet<String>();
		String localFuelTypesAll[] = c.getResources().getStringArray(
				R.array.FuelTypeValsShort);
		
        double mid = 0;
        GetStatData gsd;
		
		
		// Runs one GetStatData query per fuel type, over the whole span from epoch 0 until now.
		for (int i = 0; i < localFuelTypes.length; i++) {
			gsd = new GetStatData(4);
			
			flt.clear();
			flt.add(localFuelTypes[i]);
			
			gsd.fuelTypeId = flt;
			gsd.fromDate = new Date(0).getTime();
			gsd.toDate = (new Date()).getTime();
			gsd.getStatData(c);
			gsd.computeMaxMinMid();
 	        
            // The average of midgeom1 and midarifm1: 8.0 and 9.0 give 8.5. Types that average 0
            // are skipped, so values and labels stay aligned, for example "8.5/10.2" with two
            // labels.
            mid = (gsd.midgeom1 + gsd.midarifm1) / 2;
 	        
 	        if (mid != 0) {
				if (midCons.length() > 0) {
					midCons.append("/");
					types.append("/");
				}
 	        	
 	        	// String.format uses the default locale, so the decimal separator may be a comma.
 	        	midCons.append(String.format("%.01f", mid));
 	        	types.append(localFuelTypesAll[i]);
 	        }
		}
		
		
		//затраты
		GetStatData stat = new GetStatData(0);
		stat.fromDate = new Date(0).getTime();
		stat.toDate = (new Date()).getTime();
		stat.getStatData(c);
		stat.computeCostPerKm();
		String tot = String.format("%.02f", stat.total);
		
		// The car's curr_id is looked up in CurIds, and the position found picks the matching
		// label in CurVals.
		int pos = Utils.getIndex(R.array.CurIds, cur.curr_id, c.getResources());
		String localCurrTypes[] = c.getResources().getStringArray(R.array.CurVals);
		String curr = localCurrTypes[pos];
		
		//сохраняем
	    ed.putInt("selCar", selcar);
	    ed.putString(PREFS_CAR, cur.mark + " " + cur.model + " " + cur.year);
  	    ed.putString(PREFS_FUEL_CONS1, midCons.toString());
	    ed.putString(PREFS_FUEL_CONS2, types.toString());
	    ed.putString(PREFS_MONEY_CONS, tot.length() > 0 ? (tot + " " + curr) : "");
	    ed.commit();

		//возвращаем машину, которая была раньше выбрана
		MainMenu.setSelectedCar(old, c);
	}
}
