/*
 * Builds a statistics screen for the car chosen in MainMenu by running several GetStatData queries
 * over all dates and turning each result into a StatItem row for a ListView. The rows end up
 * ordered as: average mileage, fuel consumption, total costs, fuel costs, repair costs, event
 * costs. Tapping a row sets StatView.seltype and opens StatView.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class StatViewList extends Activity {
	ArrayList<StatItem> statItems;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statviewlist);
		TextView tv = (TextView) findViewById(R.id.TextViewTitle);
		// MainMenu.selectedCar must be set before this activity starts; a null car would throw
		// here.
		Car car = MainMenu.selectedCar;
		String tlt = car.mark + " " + car.model + " " + car.year;
		tv.setText(getResources().getString(R.string.txtCarMainViewStat) + " " + tlt);
		ListView lv = (ListView) findViewById(R.id.listviewStat);
		statItems = new ArrayList<StatItem>();
		String[] a = getResources().getStringArray(R.array.StatTypes);
		// CurIds and CurVals are used as parallel arrays: the car's currency id finds the index,
		// and the display label is read at that same index.
		int index = Utils.getIndex(R.array.CurIds, MainMenu.selectedCar.curr_id);
		final String curr = getResources().getStringArray(R.array.CurVals)[index];
				
		StatItem ei;
		GetStatData gsd = new GetStatData(4);
		// Dates run from the epoch to now, so every stored record is included.
		gsd.fromDate = new Date(0).getTime();
		gsd.toDate = new Date().getTime();
    gsd.getStatData(this);
    gsd.computeMaxMinMid();
    double min1 = gsd.min1;
    double max1 = gsd.max1;
    // The shown middle value is the mean of the two averages the query computes.
    double mid1 = (gsd.midgeom1 + gsd.midarifm1)/2.0;
    double approx1 = gsd.approx1;
    double min2 = gsd.min2;
    double max2 = gsd.max2;
    double mid2 = (gsd.midgeom2 + gsd.midarifm2)/2.0;
    double approx2 = gsd.approx2;
    // The fuel-values array is looked up by a resource name built from the car's fuelId; its
    // length decides whether one or two consumption lines are shown.
    int fuelingVals = this.getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/FuelVal" + MainMenu.selectedCar.fuelId, null, null);
		String[] fuelTypes = this.getResources().getStringArray(fuelingVals);    
    // When mid1 is zero, the approximate value is appended in parentheses and the label is
    // flagged; otherwise approx1 is still passed, but String.format ignores the extra argument.
    if (fuelTypes.length == 1) {
      ei = new StatItem(a[4], "мин/сред/макс\n" + (mid1 != 0.0 ? "" : "(приблизительный)"), "", 
                        String.format("%s: %.01f/%.01f/%.01f" + (mid1 != 0.0 ? "" : "(%.01f)") + " л/100км", 
                            fuelTypes[0], (Double)min1, (Double)mid1, (Double)max1, (Double)approx1), R.drawable.fuel_stat);
    }
    else {
      // The label is flagged if either fuel's middle value is zero, while each line adds its own
      // approximate value on its own test.
      ei = new StatItem(a[4], "мин/сред/макс\n" + (mid1 != 0.0 && mid2 != 0.0 ? "" : "(приблизительный)"), "",
                        String.format("%s: %.01f/%.01f/%.01f" + (mid1 != 0.0 ? "" : "(%.01f)") + " л/100км", 
                          fuelTypes[0], (Double)min1, (Double)mid1, (Double)max1, (Double)approx1)
                          + "\n" 
                          + String.format("%s: %.01f/%.01f/%.01f" + (mid2 != 0.0 ? "" : "(%.01f)") + " л/100км", 
                              fuelTypes[1], (Double)min2, (Double)mid2, (Double)max2, (Double)approx2)                        
                        , R.drawable.fuel_stat); // min/mid/max      
    }
    
		statItems.add(ei);
		// total costs
		GetStatData gsdall = new GetStatData(0);
		gsdall.fromDate = new Date(0).getTime();
		gsdall.toDate = new Date().getTime();
    gsdall.getStatData(this);
    gsdall.computeCostPerKm();

		// A costPerKm of -1.0 makes the row omit the per-kilometre line; the same check is used by
		// the later cost rows.
		ei = new StatItem(a[0], "всего потрачено", "", 
		            String.format("%.02f", (Double)gsdall.total) + " " + curr +
		                                 (gsdall.costPerKm == -1.0 ? "" : "\n (" + String.format("%.02f ", (Double)gsdall.costPerKm) + curr + "/км)"), R.drawable.all_stat); 		
                 
		statItems.add(ei);
				
		// Daily mileage is scaled by 365 and by 30; for example, t = 40 shows 14600 km / 1200 km /
		// 40 km.
		int t = gsdall.dayRun;
		ei = new StatItem("Средний пробег", "год/месяц/день", "", (t*365) + " км / " + (t*30) + " км / " + t + " км", R.drawable.run_stat);
		// Inserting at index 0 puts mileage first, pushing consumption to position 1 and total
		// costs to position 2.
		statItems.add(0, ei);
		
	// fuel costs	      
		gsd = new GetStatData(2);
		gsd.fromDate = new Date(0).getTime();
		gsd.toDate = new Date().getTime();
    gsd.getStatData(this);
    // The overall query gsdall is passed in, so per-kilometre figures for this category are
    // computed against the totals query.
    gsd.computeCostPerKm(gsdall);

    ei = new StatItem(a[2], "потрачено", "", 
              String.format("%.02f", (Double)gsd.total) + " " + curr +
                            "\nна " + String.format("%.02f", (Double)gsd.totall) + " л" +
                                        (gsd.costPerKm == -1.0 ? "" : "\n (" + String.format("%.02f ", (Double)gsd.costPerKm) + curr + "/км)"), R.drawable.fuel_list); 		
    statItems.add(ei);

  // repair costs        
    gsd = new GetStatData(1);
    gsd.fromDate = new Date(0).getTime();
    gsd.toDate = new Date().getTime();
    gsd.getStatData(this);
    gsd.computeCostPerKm(gsdall);

    ei = new StatItem(a[1], "потрачено", "", 
              String.format("%.02f", (Double)gsd.total) + " " + curr + 
                                       (gsd.costPerKm == -1.0 ? "" : "\n (" + String.format("%.02f ", (Double)gsd.costPerKm) + curr + "/км)"), R.drawable.repair_list); 
    statItems.add(ei);
    
  // events costs       
    gsd = new GetStatData(3);
    gsd.fromDate = new Date(0).getTime();
    gsd.toDate = new Date().getTime();
    gsd.getStatData(this);
    gsd.computeCostPerKm(gsdall);
    
    ei = new StatItem(a[3], "потрачено", "", 
              String.format("%.02f", (Double)gsd.total) + " " + curr +
                                       (gsd.costPerKm == -1.0 ? "" : "\n (" + String.format("%.02f ", (Double)gsd.costPerKm) + curr + "/км)"), R.drawable.event_list); 
    statItems.add(ei);

		
		FetchStatImageAdapter adapter = new FetchStatImageAdapter(this, android.R.layout.simple_list_item_1, statItems);
		lv.setAdapter(adapter);
		lv.setOnCreateContextMenuListener(this);
    // Kept as a final local so the anonymous listener can use the activity as the Intent's
    // context.
    final Activity list = this;		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The mileage row has no detail view.
				if (position == 0) return;
				int p = position-1;
				if (p == 0) StatView.seltype = 4;// min/mid/max
				else {
					// The swap makes seltype match the constructor argument of the row's query:
					// position 2 → 0, 3 → 2, 4 → 1, 5 → 3, and position 1 → 4.
					StatView.seltype = p-1;
					if (StatView.seltype == 1) StatView.seltype = 2;
					else if (StatView.seltype == 2) StatView.seltype = 1;
				}
				Intent i = new Intent(list, StatView.class);
				startActivity(i);				
			}			
		}); 
	}
}
