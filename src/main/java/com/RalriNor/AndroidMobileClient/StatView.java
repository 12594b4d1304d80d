/*
 * Lets the user pick a date range and shows a statistics chart for the selected car. onCreate sets
 * the title from the static seltype, moves the first date picker a year back and binds the button
 * to draw. draw checks the range, fills lists through GetStatData, chooses legend labels and
 * colors by seltype, and hands everything to GraphDraw.setData. It then starts GraphDraw with an
 * Intent that carries no extras. Callers must set seltype before starting this activity.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StatView extends Activity 
{
	public static ScrollView scroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.statview);
       
       Button btnSave = (Button)findViewById(R.id.Button01);
       final StatView view = this;
       btnSave.setOnClickListener(new View.OnClickListener() {
   	        @Override
   	        public void onClick(View v) {
   	        	view.draw();    	        	
   	        }
       });
       
       // seltype indexes the StatTypes array, so it must lie within that array's bounds.
       this.setTitle(getResources().getStringArray(R.array.StatTypes)[seltype]);
       
       DatePicker dp = (DatePicker)findViewById(R.id.DatePicker01);
       final Calendar c = Calendar.getInstance();
       //start one year back
       try
       {
       // Only the year drops by one; if this throws ArrayIndexOutOfBoundsException, the picker
       // keeps its default date.
       dp.updateDate(c.get(Calendar.YEAR)-1, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
       }
       catch(ArrayIndexOutOfBoundsException e)
       {
       		
       }
	}
	
	public void draw()
    {
		String error = null;
		DatePicker dp = (DatePicker)findViewById(R.id.DatePicker01);
	    Date now = new Date();
	    // The deprecated Date constructor counts years from 1900, hence the offset; the start
	    // falls at 00:00:01 of the chosen day.
	    Date dfrom = new Date(dp.getYear()-1900, dp.getMonth(), dp.getDayOfMonth(),
	                          0, 0, 1);      
	    dp = (DatePicker)findViewById(R.id.DatePicker02);        
	    // The end takes the current hour, minute and second with zero milliseconds, so choosing
	    // today gives a time no later than now and passes the future check.
	    Date dto = new Date(dp.getYear()-1900, dp.getMonth(), dp.getDayOfMonth(),
	                        now.getHours(), now.getMinutes(), now.getSeconds()); 
	    // Choosing the same day for both dates is allowed, because 00:00:01 comes before the end's
	    // current time of day.
	    if (dfrom.after(now) || dto.after(now) || (dfrom.after(dto)))
	    {
	        error =  (String)getResources().getText(R.string.txtBtnShowStatDateErr);
	    }
	    if (error != null) Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
	    else
	    {
	        Long fromDate = dfrom.getTime();
	        Long toDate = dto.getTime();
	        
	        ArrayList<Double> data1 = new ArrayList<Double>();
	        ArrayList<Double> data2 = new ArrayList<Double>();
	        ArrayList<Double> data3 = new ArrayList<Double>();
	        ArrayList<Double> ltr1 = new ArrayList<Double>();
	        ArrayList<Double> ltr2 = new ArrayList<Double>();
	        
	        ArrayList<Long> dataD = new ArrayList<Long>();
	                        
	        // GetStatData fills the six lists in place and sets total, max and maxl; on failure
	        // its error text is shown and no chart opens.
	        GetStatData gsd = new GetStatData(fromDate, toDate, data1, data2, data3, ltr1, ltr2, dataD, seltype);
	        if (!gsd.getStatData(this))
	        {
	        	Toast.makeText(getBaseContext(), gsd.error, Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        double total = gsd.total;
	        double max = gsd.max;
	        double maxl = gsd.maxl;
	
	        // The car's curr_id is looked up in CurIds and the same position is read from CurVals,
	        // so the two arrays must stay aligned.
	        int index = Utils.getIndex(R.array.CurIds,MainMenu.selectedCar.curr_id); 
	        String curr = getResources().getStringArray(R.array.CurVals)[index];
	        switch (seltype)
	        {
	            case 0://stat   
	            	GraphDraw.setData(this, data1, data2, data3, dataD, total, curr, dfrom, dto, max, seltype, new String[0], new int[0],
	                		R.string.txtStatTotal);
	                break;
	            case 1://repair
	            	GraphDraw.setData(this, data1, data2, data3, dataD, total, curr, dfrom, dto, max, seltype, new String[]{
	                		getResources().getString(R.string.txtStatPartsl),
	                		getResources().getString(R.string.txtStatWorkl),
	                		getResources().getString(R.string.txtStatTotall)},
	                		new int[]{5835427,1672654,8251176}, R.string.txtStatRepair);
	                break;
	            case 2://fuel
	                // For fuelId "3" the chart uses type 1 with five labels and five matching
	                // colors; other fuels use type 0 with no legend.
	                if (MainMenu.selectedCar.fuelId.equals("3"))
	                {
	                    GraphDraw.setData(this, data1, data2, data3, dataD, total, curr, dfrom, dto, max, 1, new String[]{
	                    		getResources().getString(R.string.txtStatBens),
	                    		getResources().getString(R.string.txtStatBens)+"(\u043b)",
	                    		getResources().getString(R.string.txtStatGas),
	                    		getResources().getString(R.string.txtStatGas)+"(\u043b)",
	                    		getResources().getString(R.string.txtStatTotall)},
	                    		new int[]{5835427, 5863581, 1672654, 1690338, 8251176}
	                    		, R.string.txtStatFuel, ltr1, ltr2, maxl);
	                }
	                else
	                {
	                    GraphDraw.setData(this, data1, data2, data3, dataD, total, curr, dfrom, dto, max, 0, new String[0], new int[0], R.string.txtStatFuel, ltr1, ltr2, maxl);
	                }
	                break;
	            case 3://other
	                GraphDraw.setData(this, data1, data2, data3, dataD, total, curr, dfrom, dto, max, seltype, new String[0], new int[0], R.string.txtStatOther);
	                break;
	            case 4://consumption
	                gsd.computeMaxMinMid();
	                double min1 = gsd.min1;
	                double max1 = gsd.max1;
	                double mid1 = gsd.midgeom1;
	                
	                double min2 = gsd.min2;
	                double max2 = gsd.max2;
	                double mid2 = gsd.midgeom2;
	                
	                // If both maxima are zero there is nothing to plot, so a toast is shown and
	                // the chart is not opened.
	                if ((max1 == 0) && (max2 == 0)) 
	                {
	                	Toast.makeText(getBaseContext(), getResources().getString(R.string.txtStatNoData), Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // A zero second maximum passes null in place of the second litre series.
	                if (max2 == 0) ltr2 = null;
	                //get types of fuels
	                int fuelingVals = getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/FuelVal"+MainMenu.selectedCar.fuelId, null, null);
	                String[] tfuelTypes = getResources().getStringArray(fuelingVals);
	                String[] fuelTypes;
	                // Only the first two fuel names are kept, to match the two colors passed
	                // below.
	                if (tfuelTypes.length > 2) 
	                {
	                	fuelTypes = new String[2];
	                	System.arraycopy( tfuelTypes, 0, fuelTypes, 0, 2 );
	                }
	                else fuelTypes = tfuelTypes;
	                GraphDraw.setData(this, data1, data2, data3, dataD, total, curr, dfrom, dto, max, 4,
	                		fuelTypes, new int[]{5863581, 1690338}, R.string.txtStatFuel, ltr1, ltr2, maxl, min1, max1, mid1, min2, max2, mid2);
	                break;
	        }
	        // Also reached when seltype is outside 0 to 4, in which case setData was not called.
	        Intent i = new Intent(this, GraphDraw.class);
	        startActivity(i);
	    }        
    }
	/**
	 * Static so the launching screen can set it before starting this activity; onCreate and draw
	 * both read it.
	 */
	static int seltype = 0;//0 -stat, 1 -repair, 2 -fuel, 3 -other, 4-consumption
}
