/*
 * Static helpers for an Android car-expense client. They look up positions in string-array
 * resources, turn a model id into mark and model names, and estimate monthly mileage from stored
 * run events. They also build a statistics dialog that compares a snapshot with fresh figures and
 * manage tagged events in the calendar content provider. Most resource helpers read the static res
 * field, so it must be assigned first; showStatChanges reads the snapshots that
 * prepeareShowStatChanges stores. The calendar methods share cal_id, calUri and visibilitySupport,
 * which getCalendarUriBase fills and later inserts and updates reuse.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	/**
	 * Shared Resources returned by getResources; it is null until assigned from outside this
	 * class, and the lookups below dereference it without a check.
	 */
	public static Resources res = null;
	
	static Resources getResources()
	{
		return res;
	}
	/**
	 * Returns the position of the first element equal to specificValue, or 0 when nothing matches
	 * or the array id is unknown, so a miss looks the same as a match at index 0. For example,
	 * array {"a","b"} gives 1 for "b" and 0 for "z". A null specificValue never matches, because
	 * equals is called on the element.
	 */
	static public int getIndex(int arrayId, String specificValue) {
        try {
		String[] array = getResources().getStringArray(arrayId);
		 for (int i = 0; i < array.length; i++) {
		        if (array[i].equals(specificValue)) {
		            return i;
		        }
		    }
        }
        catch(Resources.NotFoundException e)
        {
        	return 0;
        }
		return 0;
	}
	/**
	 * getIndex with the given Resources, for callers without Utils.res (the widget).
	 */
	static public int getIndex(int arrayId, String specificValue, Resources r) {
		// Unlike the variant above, an unknown array id is not caught here, so
		// Resources.NotFoundException reaches the caller.
		String[] array = r.getStringArray(arrayId);
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(specificValue)) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Same search as getIndex, but returns -1 on a miss or an unknown array, so callers can tell
	 * "not found" apart from position 0.
	 */
	static public int getIndex2(int arrayId, String specificValue) {
        try {
		String[] array = getResources().getStringArray(arrayId);
		 for (int i = 0; i < array.length; i++) {
		        if (array[i].equals(specificValue)) {
		            return i;
		        }
		    }
        }
        catch(Resources.NotFoundException e)
        {
        	return -1;
        }
		return -1;
	}
	
	/**
	 * Scans the numbered arrays MarkIds1 to MarkIds259 for the first one that contains modelId;
	 * numbers with no such array make getIdentifier return 0 and are skipped. The mark name comes
	 * from MarksNames at the position of i in MarksIds. The model name is read from MarkNames<i>
	 * at the same index as in MarkIds<i>, so those two arrays must be parallel. Returns {mark
	 * name, model name, i as text}, or null if no array holds the id.
	 */
	static public String[] getMarkModelByModelId(String modelId)
	{
		for(int i=1; i<=259; i++)
		{
			int arrayId = getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/MarkIds" + String.valueOf(i), null, null);
			if(arrayId==0)
				continue;
			int modelIndex = getIndex2(arrayId, modelId);
			if(modelIndex>=0)
			{
				// If i is missing from MarksIds, getIndex falls back to 0 and the first mark name
				// is used.
				int marki = getIndex(R.array.MarksIds,String.valueOf(i));
				String mark = getResources().getStringArray(R.array.MarksNames)[marki];
				arrayId = getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/MarkNames" + i, null, null);
				String model = getResources().getStringArray(arrayId)[modelIndex];
				String[] ret = new String[3];
				ret[0]=mark;
				ret[1]=model;
				ret[2]=String.valueOf(i);
				return ret;
			}
		}
		return null;
	}
    /**
     * Parses the reminder date strings in the year-month-day hour:minute:second pattern.
     */
    static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Estimates mileage per 30 days for car_id from the events returned by
	 * Main.dh.getEventsRunFromDb, and tracks the highest odometer run with its date. Pairs of
	 * adjacent events count only when the entry at the lower index is on a later date, which fits
	 * a list ordered newest first. Any result left at zero is filled from the stored car row.
	 * Returns MiddleRet(middle run, max run, max date).
	 */
	static MiddleRet getMiddleRun(String car_id)
	{
		Date d = new Date();
		// Milliseconds in one day, used to turn date differences into whole days.
		Long dayTick=86400000l;
		Long monthTick = 30*dayTick;
		int ret=0;
		ArrayList<Event> ev = Main.dh.getEventsRunFromDb(car_id, "0");
		
		//max run
		if(ev!=null && ev.size()!=0)
		{
			int maxRun = 0;
			long maxDate = 0;
			for(int i=0; i<ev.size(); i++)
			{
				int curRun = 0;
				try
				{
				// An unparsable run counts as 0 and so can never become the maximum.
				curRun = Integer.parseInt(ev.get(i).action_run);
				}
				catch(NumberFormatException ex)
				{
				}
				if(curRun>maxRun)
				{
					maxRun = curRun;
					maxDate = Long.parseLong(ev.get(i).action_date);
				}
			}
			// This arithmetic-mean pass runs only when some event had a positive run and a nonzero
			// date.
			if(maxRun!=0 && maxDate!= 0)
			{
				long runSum=0;
				int num=0;
				for(int i=0; i<ev.size()-1; i++)
				{
					int curRun = 0;
					try
					{
						curRun = Integer.parseInt(ev.get(i+1).action_run);
					}
					catch(NumberFormatException ex)
					{
					}
					long curDate = Long.parseLong(ev.get(i+1).action_date);
					int curRun2 = 0;
					try
					{
						curRun2 = Integer.parseInt(ev.get(i).action_run);
					}
					catch(NumberFormatException ex)
					{
					}
					long curDate2 = Long.parseLong(ev.get(i).action_date);
					// A pair counts only when the older run is positive and the lower-index date
					// is strictly later; gaps under one day give 0 from the integer division and
					// are skipped.
					if(curRun>0 && (curDate2-curDate)>0)
					{
						if((curDate2-curDate)/dayTick==0)
							continue;
						num++;
						//find average 
						int tr = curRun2 - curRun;
						Date d1 = new Date(curDate);
						Date d2 = new Date(curDate2);
						// Both dates are moved to local midnight, so dd counts calendar days;
						// rounding absorbs an hour lost or gained across a clock change.
						d1.setHours(0);
						d1.setMinutes(0);
						d1.setSeconds(0);
						d2.setHours(0);
						d2.setMinutes(0);
						d2.setSeconds(0);
						int dd = (int) Math.round((double)(d2.getTime()-d1.getTime())/dayTick);
						// Scales the run difference to 30 days in integer arithmetic; for example,
						// 1500 over 45 days gives 1500*30/45 = 1000.
						long trun = tr*(30)/dd;
						runSum+=trun;
					}
				}
				if(num>0)
					ret = (int) runSum/num;
			}
		}
		//event 2
		int maxRun = 0;
		long maxDate = 0;
		// Reloads the same events for the geometric-mean pass, which needs at least two of them.
		ev = Main.dh.getEventsRunFromDb(car_id, "0");
		if(ev!=null && ev.size()>1)
		{
			double result = 1;
			int eventPairsCount = 0;
			int curRun = 0;
			// The first pass counts usable pairs: the lower-index entry falls on a later day, both
			// runs parse, the runs differ, and the gap rounds to at least one day. This count
			// becomes the root degree used below.
			for(int i=1; i<ev.size(); i++)
			{
			    long curDate = Long.parseLong(ev.get(i-1).action_date);
			    long nextDate = Long.parseLong(ev.get(i).action_date);
			    Date d1 = new Date(nextDate);
			    Date d2 = new Date(curDate);
			    // Both times are set to 01:01:01, so only the day parts of the dates are compared.
			    d1.setHours(1);
			    d1.setMinutes(1);
			    d1.setSeconds(1);
			    d2.setHours(1);
			    d2.setMinutes(1);
			    d2.setSeconds(1);
			    if(d1.getTime()<d2.getTime())
						try
						{
							curRun = Integer.parseInt(ev.get(i-1).action_run);
						
						    int prevRun = Integer.parseInt(ev.get(i).action_run);
						    if(curRun-prevRun==0)
						    	continue;
						    int dd = (int) Math.round((double)(d2.getTime()-d1.getTime())/dayTick);
						    if(dd==0)
						    	continue;
						    eventPairsCount++;
						}
						catch(NumberFormatException ex)
						{
						}
				}
			    
			    // With no usable pair, ret stays 0, which triggers the fallback to the car row
			    // below.
			    if(eventPairsCount<=0)
			    	ret=0;
			    else
			    {
			        
			        // This pass applies the same filters as the counting pass, so exactly
			        // eventPairsCount factors are multiplied into result.
			        for(int i=1; i<ev.size(); i++)
			        {
			            long curDate = Long.parseLong(ev.get(i-1).action_date);
					    long prevDate = Long.parseLong(ev.get(i).action_date);
					    Date d1 = new Date(prevDate);
					    Date d2 = new Date(curDate);
					    d1.setHours(1);
					    d1.setMinutes(1);
					    d1.setSeconds(1);
					    d2.setHours(1);
					    d2.setMinutes(1);
					    d2.setSeconds(1);
					    if(d1.getTime()<d2.getTime())
					    {
							try
							{
								curRun = Integer.parseInt(ev.get(i-1).action_run);
							
							    int prevRun = Integer.parseInt(ev.get(i).action_run);
							    int tr = curRun-prevRun;
							    if(tr==0)
							    	continue;
							    int dd = (int) Math.round((double)(d2.getTime()-d1.getTime())/dayTick);
							    if(dd==0)
							    	continue;
							    long trun = tr*(30)/dd;
							    // Each 30-day rate adds its eventPairsCount-th root, so the
							    // product is the geometric mean. For example, rates 800 and 1250
							    // give sqrt(800)*sqrt(1250) = 1000.
							    double pow = (double)Math.pow(trun, 1.0/eventPairsCount);
							    result*=pow;
							}
							catch(NumberFormatException ex)
							{
								curRun = 0;
							}
							
							// This is reached only by pairs that pass both continue checks; a
							// parse failure sets curRun to 0, so that pair cannot raise maxRun.
							// maxDate takes the normalised time of the later date.
							if(curRun>maxRun)
							{
								maxRun = curRun;
								maxDate = d2.getTime();
							}
					    }
					}
			        // Rounds the geometric mean to a whole run per 30 days.
			        ret = (int) Math.round(result);
			    }
			    
			    
		}
		// Each value still zero is taken from the car row: text at position 10 for the average, 9
		// for the run and 18 for the date in milliseconds. Empty or unparsable fields leave the
		// zero in place. car_id must be numeric, because Integer.parseInt is applied to it.
		if(ret==0 || maxRun==0 || maxDate==0)
		{
			ArrayList<String> car = Main.dh.getCarFromDbById(Integer.parseInt(car_id));
			if(ret == 0)
			{
			    String run = car.get(10);
			    if(run!=null && run.length()>0)
			        try
			        {
			            ret = Integer.parseInt(run);
			        }
			        catch(NumberFormatException e)
			        {
			        
			        }
			}
			if(maxRun == 0)
			{
			String run = car.get(9);
		    if(run!=null && run.length()>0)
		       try
		       {
		           maxRun = Integer.parseInt(run);
		       }
		       catch(NumberFormatException e)
		       {
		        	
		       }
			}
			if(maxDate == 0)
			{
				String dt = car.get(18);
				if(dt!=null && dt.length()>0)
				    try
				    {
				        maxDate = Long.parseLong(dt);
				    }
				    catch(NumberFormatException e)
				    {
				       	
				     }
			}
		}
		return new MiddleRet(ret, maxRun, maxDate);
	}

	/**
	 * Formats a price with two decimals after parseDouble, which also accepts a comma separator:
	 * "12,5" becomes 12.50, using the decimal sign of the default locale. Null gives "", and
	 * unparsable text is returned unchanged.
	 */
	static String formatPrice(String price) {
	    String num = price;
	    if(num==null)
	        return "";
	    try
		{
	        double prc = Utils.parseDouble(num);
	        num = String.format("%.2f", prc);        
		}
		catch(NumberFormatException e)
		{
	    	
		}
	    return num;
	    
	}
	/**
	 * Distance in metres between two points given in degrees, by the spherical law of cosines with
	 * a radius of 6371032 m. Points within 1e-9 degrees on both axes return 0 without any
	 * trigonometry.
	 */
	public static double geoGetDistance(double dependLatitude,
            double dependLogitude, double independLatitude,
            double independLogitude) {

    	double radianDepLatitude;
    	double radianIndLatitude;
    	double radianIndLongitude;
    	double radianDepLongitude;
        double multiDimensionalRadian = 0.0;
        
            // degrees to radians
            double degToRad = 0.017453292519943295;
            radianDepLatitude = dependLatitude * degToRad;
            radianDepLongitude = dependLogitude * degToRad;
            radianIndLatitude = independLatitude * degToRad;
            radianIndLongitude = independLogitude * degToRad;
            if ((Math.abs(dependLatitude-independLatitude)<1e-9) && (Math.abs(dependLogitude-independLogitude)<1e-9))
            	return 0.0;
            multiDimensionalRadian = Math.sin(radianDepLatitude)
                    * Math.sin(radianIndLatitude)
                    + Math.cos(radianDepLatitude)
                    * Math.cos(radianIndLatitude)
                    * Math.cos(radianDepLongitude - radianIndLongitude);

            // Capping at 1.0 stops rounding error from pushing acos past its domain, which would
            // give NaN for nearly equal points.
            multiDimensionalRadian = Math.acos(Math.min(1.0, multiDimensionalRadian));
         
        return (6371032 * multiDimensionalRadian);
    }
    public static double parseDouble(String string) {
		// Replaces commas with dots, so "3,75" parses as 3.75; a null string throws
		// NullPointerException.
		return Double.parseDouble(string.replace(',', '.'));
	}
    /**
     * These snapshot values are stored by prepeareShowStatChanges and shown by showStatChanges as
     * the earlier "was" figures.
     */
    static MiddleRet md1;
    static GetStatData rashod1;
    static GetStatData spend1;
    static GetStatData fuelSpend1;
    static GetStatData repairSpend1;
    static GetStatData otherSpend1;
    /**
     * Records all-time statistics, from epoch 0 to now, so a later showStatChanges can show the
     * difference. Each GetStatData gets its own integer code. spend1 is computed before the others
     * because computeCostPerKm(spend1) uses it. The mileage result t is stored as md1.
     */
    public static void prepeareShowStatChanges(Activity a, MiddleRet t)
    {
		rashod1 = new GetStatData(4);
    	rashod1.fromDate = (new Date(0)).getTime();
		rashod1.toDate = (new Date()).getTime();
		rashod1.getStatData(a);
		rashod1.computeMaxMinMid();
		
		spend1 = new GetStatData(0);
    	spend1.fromDate = (new Date(0)).getTime();
		spend1.toDate = (new Date()).getTime();
		spend1.getStatData(a);
		spend1.computeCostPerKm();

		fuelSpend1 = new GetStatData(2);
		fuelSpend1.fromDate = (new Date(0)).getTime();
		fuelSpend1.toDate = (new Date()).getTime();
		fuelSpend1.getStatData(a);
		fuelSpend1.computeCostPerKm(spend1);
		
		repairSpend1 = new GetStatData(1);
		repairSpend1.fromDate = (new Date(0)).getTime();
		repairSpend1.toDate = (new Date()).getTime();
		repairSpend1.getStatData(a);
		repairSpend1.computeCostPerKm(spend1);
		
		otherSpend1 = new GetStatData(3);
		otherSpend1.fromDate = (new Date(0)).getTime();
		otherSpend1.toDate = (new Date()).getTime();
		otherSpend1.getStatData(a);
		otherSpend1.computeCostPerKm(spend1);
    	md1 = t;
    }
    static double round2(double num)
    {
    	// Rounds half-up to two decimals: 2.346 becomes 234.6, then 235, then 2.35. A value of -1
    	// stays -1, so the missing-value sentinel survives.
    	double tt = num*100;
    	long ll = Math.round(tt);
    	return ((double)ll)/100;
    }
    /**
     * Compares an old value val1 with a new val2 after rounding to cents; -1 on either side hides
     * both arrows and leaves the colour alone. The up view stays only when val2 > val1, and the
     * text turns 0xffff0000. The down view stays only when val2 < val1, and the text turns
     * 0xff8fcd2f. Equal values hide both arrows. up and down are view ids inside layout.
     */
    static void hideNPaint(double val1, double val2, int up, int down, TextView txt, View layout)
    {
    	val1 = round2(val1);
    	val2 = round2(val2);
    	if(val2>=val1 || val1==-1 || val2==-1)
			layout.findViewById(down).setVisibility(View.GONE);
	    if(val2<=val1 || val1==-1 || val2==-1)
			layout.findViewById(up).setVisibility(View.GONE);
	    if(val2>val1 && val1!=-1 && val2!=-1)
	    	txt.setTextColor(0xffff0000);
	    if(val2<val1 && val1!=-1 && val2!=-1)
	    	txt.setTextColor(0xff8fcd2f);
	    
    }
    /**
     * Selects which figure fills the flow rows and which label the cost row gets; fuel1 and fuel2
     * choose the 1 or 2 variants of the fuel fields.
     */
    enum StatType
    {
    	fuel1,
    	fuel2,
    	repair,
    	other
    }
    /**
     * Recomputes the same five statistics as prepeareShowStatChanges, plus the current mileage,
     * then fills the fast_stat layout. Each row shows the new value, and the snapshot value is
     * appended in parentheses to the row's existing "was" text. prepeareShowStatChanges must have
     * run first, because md1 and the *1 fields are read here; MainMenu.selectedCar must also be
     * set. The dialog closes only through Ok, which calls listner.
     */
    public static void showStatChanges(Activity a, StatType statType, DialogInterface.OnClickListener listner)
    {
    	GetStatData rashod2 = new GetStatData(4);
    	rashod2.fromDate = (new Date(0)).getTime();
		rashod2.toDate = (new Date()).getTime();
		rashod2.getStatData(a);
		rashod2.computeMaxMinMid();

		GetStatData spend2 = new GetStatData(0);
		spend2.fromDate = (new Date(0)).getTime();
		spend2.toDate = (new Date()).getTime();
		spend2.getStatData(a);
		spend2.computeCostPerKm();

		GetStatData fuelSpend2 = new GetStatData(2);
		fuelSpend2.fromDate = (new Date(0)).getTime();
		fuelSpend2.toDate = (new Date()).getTime();
		fuelSpend2.getStatData(a);
		fuelSpend2.computeCostPerKm(spend2);
		
		GetStatData repairSpend2 = new GetStatData(1);
		repairSpend2.fromDate = (new Date(0)).getTime();
		repairSpend2.toDate = (new Date()).getTime();
		repairSpend2.getStatData(a);
		repairSpend2.computeCostPerKm(spend2);
		
		GetStatData otherSpend2 = new GetStatData(3);
		otherSpend2.fromDate = (new Date(0)).getTime();
		otherSpend2.toDate = (new Date()).getTime();
		otherSpend2.getStatData(a);
		otherSpend2.computeCostPerKm(spend2);

		MiddleRet md2 = getMiddleRun("" + MainMenu.selectedCar.id);

		Context mContext = a.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fast_stat, (ViewGroup) a.findViewById(R.id.fast_stat_layout_root));
		
		//middle run
		TextView text = (TextView) layout.findViewById(R.id.statMiddleRun);
		text.setText(md2.middleRun + " км/мес");
		text = (TextView) layout.findViewById(R.id.statMiddleWas);
		// The "was" views hold a label from the layout, and the old figure is appended after it.
		text.setText("(" + text.getText() + " " + md1.middleRun + " км/мес)");
		// Mileage arrows use no -1 sentinel and no colour; equal values hide both arrows.
		if(md2.middleRun >= md1.middleRun)
			layout.findViewById(R.id.statMiddleDown).setVisibility(View.GONE);
		if(md2.middleRun <= md1.middleRun)
			layout.findViewById(R.id.statMiddleUp).setVisibility(View.GONE);
		
		//MiddleFlow
		if(statType == StatType.fuel1 || statType == StatType.fuel2)
		{
			TextView t = (TextView) layout.findViewById(R.id.statCurrentFlow);
			t.setText(String.format("%.02f", statType==StatType.fuel1?rashod2.lastFuelMid1:rashod2.lastFuelMid2) + "л / 100км");
			hideNPaint(statType==StatType.fuel1?rashod1.last2FuelMid1:rashod1.last2FuelMid2, 
							statType==StatType.fuel1?rashod2.lastFuelMid1:rashod2.lastFuelMid2, R.id.statCurrentFlowUp, R.id.statCurrentFlowDown, t, layout);
			t = (TextView) layout.findViewById(R.id.statCurrentFlowWas);
			t.setText("(" + t.getText() + " " + String.format("%.02f", statType==StatType.fuel1?rashod1.last2FuelMid1:rashod1.last2FuelMid2) + "л / 100км)");
			
			t = (TextView) layout.findViewById(R.id.statMiddleFlow);
			t.setText(String.format("%.02f", statType==StatType.fuel1?rashod2.midgeom1:rashod2.midgeom2) + "л / 100км");
			hideNPaint(statType==StatType.fuel1?rashod1.midgeom1:rashod1.midgeom2, statType==StatType.fuel1?rashod2.midgeom1:rashod2.midgeom2, R.id.statMiddleFlowUp, R.id.statMiddleFlowDown, t, layout);
			t = (TextView) layout.findViewById(R.id.statMiddleFlowWas);
			t.setText("(" + t.getText() + " " + String.format("%.02f", statType==StatType.fuel1?rashod1.midgeom1:rashod1.midgeom2) + "л / 100км)");
		}
		else
		{
			// Non-fuel types hide every flow arrow and show a dash as the old value; the current
			// flow texts keep their layout text.
			layout.findViewById(R.id.statCurrentFlowUp).setVisibility(View.GONE);
			layout.findViewById(R.id.statCurrentFlowDown).setVisibility(View.GONE);
			layout.findViewById(R.id.statMiddleFlowUp).setVisibility(View.GONE);
			layout.findViewById(R.id.statMiddleFlowDown).setVisibility(View.GONE);
			TextView t = (TextView) layout.findViewById(R.id.statCurrentFlowWas);
			t.setText("(" + t.getText() + " - )");
			t = (TextView) layout.findViewById(R.id.statMiddleFlowWas);
			t.setText("(" + t.getText() + " - )");
		}

		TextView t;
		// -1 means "no value", and the switch below replaces it with the chosen category's
		// figures.
		double curSpend = -1;
		double wasSpend = -1;
		// The currency text comes from CurVals at the position of the car's currency id in CurIds;
		// an unknown id falls back to position 0.
		int cid = getIndex(R.array.CurIds, MainMenu.selectedCar .curr_id);
		String curr = getResources().getStringArray(R.array.CurVals)[cid];
		switch(statType)
		{
			case repair:
			{
				((TextView) layout.findViewById(R.id.statTotalCostFuelsTxt)).setText(R.string.txtStatTotalCostRepair);
				
				curSpend = repairSpend2.costPerKm;
				// All categories share the fuel cost row and its arrows; only its label changes
				// per type.
				hideNPaint(repairSpend1.costPerKm, repairSpend2.costPerKm, R.id.statTotalCostFuelUp, R.id.statTotalCostFuelDown, (TextView) layout.findViewById(R.id.statTotalCostFuels), layout);
				wasSpend = repairSpend1.costPerKm;
				
				break;
			}
			case other:
			{
				((TextView) layout.findViewById(R.id.statTotalCostFuelsTxt)).setText(R.string.txtStatTotalCostOther);
				
				curSpend = otherSpend2.costPerKm;
				hideNPaint(otherSpend1.costPerKm, otherSpend2.costPerKm, R.id.statTotalCostFuelUp, R.id.statTotalCostFuelDown, (TextView) layout.findViewById(R.id.statTotalCostFuels), layout);
				wasSpend = otherSpend1.costPerKm;
				
				break;
			}
			case fuel1:
			case fuel2:
			{
				((TextView) layout.findViewById(R.id.statTotalCostFuelsTxt)).setText(R.string.txtStatTotalCostFuel);
				
				curSpend = fuelSpend2.costPerKm;
				hideNPaint(fuelSpend1.costPerKm, fuelSpend2.costPerKm, R.id.statTotalCostFuelUp, R.id.statTotalCostFuelDown, (TextView) layout.findViewById(R.id.statTotalCostFuels), layout);
				wasSpend = fuelSpend1.costPerKm;
				
				break;
			}
		}
		
		//fuel spend
		t = (TextView) layout.findViewById(R.id.statTotalCostFuels);
		// A cost per km of exactly -1 is shown as a dash.
		if(curSpend!=-1)
			t.setText(String.format("%.02f", curSpend) + " " + curr);
		else
			t.setText("-");
		t = (TextView) layout.findViewById(R.id.statTotalCostFuelsWas);
		if(wasSpend!=-1)
			t.setText("(" + t.getText() + " " + String.format("%.02f", wasSpend) + " " + curr + ")");
		else
			t.setText("(" + t.getText() + " - )");

		//total spend
		t = (TextView) layout.findViewById(R.id.statTotalCost);
		if(spend2.costPerKm!=-1)
			t.setText(String.format("%.02f", spend2.costPerKm) + " " + curr);
		else
			t.setText("-");
		hideNPaint(spend1.costPerKm, spend2.costPerKm, R.id.statTotalCostUp, R.id.statTotalCostDown, t, layout);
		t = (TextView) layout.findViewById(R.id.statTotalCostWas);
		if(spend1.costPerKm!=-1)
			t.setText("(" + t.getText() + " " + String.format("%.02f", spend1.costPerKm) + " " + curr + ")");
		else
			t.setText("(" + t.getText() + " - )");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setView(layout);

		// Not cancelable, so back or outside touches do not dismiss it; only Ok does.
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", listner);
		AlertDialog alert11 = builder.create();
		alert11.show();
    }

	/**
	 * Row _id of the first calendar found on the com.android.calendar provider; it is assigned
	 * only on that path and sent as calendar_id in inserts and updates.
	 */
	static String cal_id;
	/**
	 * Caches the chosen provider base after the first lookup.
	 */
	static String calUri = null;
	/**
	 * True once the events table is seen to expose a visibility column; the event writers add that
	 * column only then.
	 */
	static boolean visibilitySupport = false;
	
	private static String getCalendarUriBase(Activity act) {

		String calendarUriBase = null;
		try
		{
		if(calUri!=null)
			calendarUriBase = calUri;
		else
		{
		Uri calendars = Uri.parse("content://calendar/calendars");

		Cursor managedCursor = null;
		try {
		    // If the query with selection "selected=1" throws, it is retried with an empty
		    // selection.
		    managedCursor = act.managedQuery(calendars, null, "selected=1", null, null );
		        } catch (Exception e) {
		            managedCursor = act.managedQuery(calendars, null, "", null, null );
		}
		if (managedCursor != null) {
		    calendarUriBase = "content://calendar/";
		    } else {
		calendars = Uri.parse("content://com.android.calendar/calendars");
		
		try {
		    managedCursor = act.managedQuery(calendars, null, null, null, null );
		        } catch (Exception e) {
		    managedCursor = act.managedQuery(calendars, null, "selected=1", null, null );
		}
		if (managedCursor != null) {
			// Only this branch records cal_id, from the first returned row.
			if(managedCursor!=null && managedCursor.moveToFirst())
				cal_id = managedCursor.getString(managedCursor.getColumnIndex("_id"));
		    calendarUriBase = "content://com.android.calendar/";
		    }
		}
		calUri = calendarUriBase;
		// The selection _id=0 is used only to get the column names; no rows are read.
		Cursor events = act.managedQuery(Uri.parse(calUri+"events"), null, "_id=0", null, null );
		
		if(events!=null)
		{
			int n = events.getColumnCount();
			for(int i=0; i<n; i++)
			{
				if(events.getColumnName(i).equals("visibility"))
				{
					visibilitySupport = true;
					break;
				}
			}
			events.close();
			events = null;
		}
		}
		return calendarUriBase;
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Parses scal with formatter and applies a time shift, then inserts a one-day all-day event
	 * with hasAlarm set. It then adds a reminder row (method 1, 0 minutes) and an
	 * extendedproperties row named ralrinor_id whose value is dn_event_id. That tag is what
	 * updateReminder, getReminders and the delete helpers search for. An unparsable date returns
	 * silently; other failures are logged.
	 */
	static void createReminder(Activity act, String title, String descr, String dn_event_id, String scal)
	{
		try
		{
		Date d = null;
		try {
			d = formatter.parse(scal);
		} catch (ParseException e) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		// The shift is the raw zone offset, without daylight saving, plus two hours: in a zone at
		// +3 h, midnight becomes 05:00 local time.
		int timeShift = Calendar.getInstance().get(Calendar.ZONE_OFFSET)+(2*60*60*1000);
		cal.add(Calendar.MILLISECOND, timeShift);

		//добавляем событие
		Uri EVENTS_URI = Uri.parse(getCalendarUriBase(act) + "events");
		ContentResolver cr = act.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("calendar_id", cal_id);
		values.put("title", title);
		values.put("allDay", 1);
		values.put("eventTimezone", TimeZone.getDefault().getID());
		values.put("dtstart", cal.getTimeInMillis());
		// dtend is dtstart plus one calendar day.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		values.put("dtend", cal.getTimeInMillis());
		values.put("description", descr);
		if(visibilitySupport)
			values.put("visibility", 0);
		values.put("hasAlarm", 1);

		values.put("hasAlarm", 1);
		// The new event's id is the last path segment of the returned URI; the reminder and
		// property rows below are linked through it.
		Uri event = cr.insert(EVENTS_URI, values);
		//добавляем напоминание
		Uri REMINDERS_URI = Uri.parse(getCalendarUriBase(act) + "reminders");
		values = new ContentValues();
		values.put("event_id", Long.parseLong(event.getLastPathSegment()));
		values.put("method", 1);
		values.put("minutes", 0 );
		cr.insert(REMINDERS_URI, values);
		//сохранение айди события в друидрайвере
		Uri ExtendedProperties_URI = Uri.parse(getCalendarUriBase(act) + "extendedproperties");
		values = new ContentValues();
		values.put("event_id", Long.parseLong(event.getLastPathSegment()));
		values.put("name", "ralrinor_id");
		values.put("value", dn_event_id);
		cr.insert(ExtendedProperties_URI, values);
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the event tagged with dn_event_id through extendedproperties. If one is found, it
	 * overwrites that event with the same fields createReminder would insert; the reminder and tag
	 * rows are left as they are. With no match, it falls back to createReminder. Only the first
	 * matching tag is used.
	 */
	static void updateReminder(Activity act, String title, String descr, String dn_event_id, String scal) {
		try
		{
		Date d = null;
		try {
			d = formatter.parse(scal);
		} catch (ParseException e) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int timeShift = Calendar.getInstance().get(Calendar.ZONE_OFFSET)+(2*60*60*1000);
		cal.add(Calendar.MILLISECOND, timeShift);
		
		//Обновление напоминания
		ContentResolver cr = act.getContentResolver();
		Uri ExtendedProperties_URI = Uri.parse(getCalendarUriBase(act) + "extendedproperties");
		Cursor ExtendedProperties = act.managedQuery(ExtendedProperties_URI, new String[] {"event_id"},
				"name='ralrinor_id' AND value=?", new String[] {String.valueOf(dn_event_id)}, null);
		if(ExtendedProperties!=null && ExtendedProperties.getCount()>0)
		{
			ExtendedProperties.moveToFirst();
			String event_id = ExtendedProperties.getString(0);

			ContentValues values = new ContentValues();
			values.put("calendar_id", cal_id);
			values.put("title", title);
			values.put("allDay", 1);
			values.put("eventTimezone", TimeZone.getDefault().getID());
			values.put("dtstart", cal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			values.put("dtend", cal.getTimeInMillis());
			values.put("description", descr);
			if(visibilitySupport)
				values.put("visibility", 0);
			values.put("hasAlarm", 1);
			// Despite its name, this URI addresses the event row itself.
			Uri REMINDERS_URI = Uri.parse(getCalendarUriBase(act) + "events/" + event_id);
			cr.update(REMINDERS_URI, values, null, null);
		}
		else
		{
			createReminder(act, title, descr, dn_event_id, scal);
		}
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists every tagged event. For each ralrinor_id property, it reads the event by id and adds a
	 * RemItem built from the tag value, "title - description", and dtstart as a default-locale
	 * date. Missing events and non-numeric dtstart values are skipped. Any other exception ends
	 * the scan, and the items gathered so far are returned.
	 */
	static ArrayList<RemItem> getReminders(Activity act)
	{
		ArrayList<RemItem> ri = new ArrayList<RemItem>();
		try
		{
		Uri ExtendedProperties_URI = Uri.parse(getCalendarUriBase(act) + "extendedproperties");
		// getCalendarUriBase is called again here, but after the first lookup it only returns
		// calUri.
		Uri EVENTS_URI = Uri.parse(getCalendarUriBase(act) + "events");
		Cursor Reminders = act.managedQuery(ExtendedProperties_URI, new String[] {"event_id", "value"},
				"name='ralrinor_id'", null, null);
		if(Reminders!=null && Reminders.getCount()>0)
		{
			Reminders.moveToFirst();
			do
			{
			Cursor events = act.managedQuery(EVENTS_URI, new String[] {"_id", "title", "description", "dtstart"},
					"_id=" + Reminders.getString(0), null, null);
			if(events!=null && events.getCount()>0)
			{
				events.moveToFirst();
				try
				{
					long l = Long.parseLong(events.getString(3));
					DateFormat df = DateFormat.getDateInstance();
					String date = df.format(new Date(l));
			        ri.add(new RemItem(Reminders.getInt(1), events.getString(1) + " - " + events.getString(2), date));
			    }
			    catch(NumberFormatException ex)
			    {
			    }
			}
		    // Each per-row events cursor is closed before the next property row is read.
		    if(events!=null)
		    {
		    	events.close();
		    	events = null;
		    }
			}while(Reminders.moveToNext());
		}
		if(Reminders!=null)
		{
			Reminders.close();
			Reminders = null;
		}
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
		}
		return ri;
	}

	/**
	 * event_id is the calendar provider's own event id, not the dn id; only the event row is
	 * deleted here.
	 */
	static public void deleteReminder(Activity act, String event_id) {
		try
		{
		ContentResolver cr = act.getContentResolver();
		Uri EVENTS_URI = Uri.parse(getCalendarUriBase(act) + "events/" + event_id);
		cr.delete(EVENTS_URI, null, null);
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Deletes every event whose ralrinor_id tag equals the given dn id, passing the linked
	 * calendar event id to deleteReminder.
	 */
	static public void deleteReminderByDnEventId(Activity act, String event_id) {
		try
		{
		Uri ExtendedProperties_URI = Uri.parse(getCalendarUriBase(act) + "extendedproperties");
		Cursor ExtendedProperties = act.managedQuery(ExtendedProperties_URI, new String[] {"event_id"},
				"name='ralrinor_id' and value=?", new String[] {String.valueOf(event_id)}, null);
		if(ExtendedProperties!=null && ExtendedProperties.getCount()>0)
		{
			ExtendedProperties.moveToFirst();
			do
			{
			deleteReminder(act, ExtendedProperties.getString(0));
		    }while(ExtendedProperties.moveToNext());
		}
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Deletes every event that carries any ralrinor_id tag, one deleteReminder call per property
	 * row.
	 */
	static public void deleteAllReminders(Activity act) {
		try
		{
		Uri ExtendedProperties_URI = Uri.parse(getCalendarUriBase(act) + "extendedproperties");
		Cursor ExtendedProperties = act.managedQuery(ExtendedProperties_URI, new String[] {"event_id"},
				"name='ralrinor_id'", null, null);
		if(ExtendedProperties!=null && ExtendedProperties.getCount()>0)
		{
			ExtendedProperties.moveToFirst();
			do
			{
			deleteReminder(act, ExtendedProperties.getString(0));
		    }while(ExtendedProperties.moveToNext());
		}
		}
		catch(Exception e)
		{
			Log.e("Reminder", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * For each node id in NodeIds, fetches parts from Main.sc.getParts using the server car id and
	 * stores them with Main.dh.addParts under the local car_id; that is one server call per node.
	 */
	public static void updateCarParts(Activity a, String serverId, String car_id)
	{
		String[] nodes = a.getResources().getStringArray(R.array.NodeIds);
		for(String i : nodes)
		{
			ArrayList<PartEntity> arr = Main.sc.getParts(serverId, i);
			Main.dh.addParts(car_id, i, arr);
		}
	}
	
	/**
	 * Builds default parts per node from the parallel arrays PartIds<node>, PartNames<node> and
	 * PartCoefs<node>. The names and coefficients must be at least as long as the ids, or indexing
	 * throws. Ids are resolved through the static res, but the arrays are read through a's
	 * resources, so res must already be set.
	 */
	public static void setDefaultCarParts(Context a, String car_id)
	{
		String[] nodes = a.getResources().getStringArray(R.array.NodeIds);
		for(String i : nodes)
		{
			String id = "com.RalriNor.AndroidMobileClient:array/PartIds" + i;
			int resid = getResources().getIdentifier(id, null, null);
			String[] partIds = a.getResources().getStringArray(resid);
			String name = "com.RalriNor.AndroidMobileClient:array/PartNames" + i;
			resid = getResources().getIdentifier(name, null, null);
			String[] partNames = a.getResources().getStringArray(resid);
			name = "com.RalriNor.AndroidMobileClient:array/PartCoefs" + i;
			resid = getResources().getIdentifier(name, null, null);
			String[] partCoefs = a.getResources().getStringArray(resid);
		
			ArrayList<PartEntity> arr = new ArrayList<PartEntity>();
			for(int j=0; j<partIds.length; j++)
			{
				PartEntity pe = new PartEntity(partIds[j], partNames[j], partCoefs[j]);
				arr.add(pe);
			}
			Main.dh.addParts(car_id, i, arr);
		}
	}

	/**
	 * Restores the saved login for a screen started without Main (the widget's): opens the
	 * database if needed and fills Main.sc as VerifyLoginTask does. True when the login holds.
	 */
	public static boolean setAuth(Activity a)
	{
		DataHelper dh = DataHelper.getInstance(a);
		try {
			// A missing or non-numeric user_id becomes 0, which makes the result false.
			Main.sc.user_id = Integer.parseInt(dh.getProperty("user_id"));
		} catch(NumberFormatException e) {
			Main.sc.user_id = 0;
		}
		Main.sc.hash_key = dh.getProperty("hash_key");
		// Succeeds only when loginOk is exactly "1", the user id is nonzero and the hash key is
		// non-empty.
		return dh.getProperty("loginOk").equals("1") && Main.sc.user_id != 0 && Main.sc.hash_key.length() > 0;
	}
}
