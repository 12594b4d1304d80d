/*
 * Times how long the vehicle takes to reach 100 km/h, using speeds worked out from GPS fixes. The
 * button only arms the test. Each fix passes through the inner listener to updateWithNewLocation,
 * which computes speed from the distance and wall-clock time between consecutive fixes. Above 5
 * km/h timing starts and an AccTask is launched to tick the time label. At 100 km/h or more the
 * result is saved through Main.dh with the current date and GPS updates are removed. If
 * getBestProvider finds no provider, a dialog offers the location settings, and the activity
 * closes whichever button is pressed.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

public class AccelerationTest extends Activity {
 
	/**
	 * started means armed by the button, timeGo means timing is running, and finished means a
	 * result was recorded; AccTask reads these from its background thread.
	 */
	boolean started = false;
	boolean timeGo = false;
	boolean finished = false;
	/**
	 * starttime is in epoch milliseconds; time holds elapsed seconds.
	 */
	long starttime = 0;
	double time = 0.0;
	
	double lastLon;
	double lastLat;
	/**
	 * lastTime is in milliseconds; 0.0 means there is no previous fix yet, so the first fix always
	 * yields speed 0.
	 */
	double lastTime;
	
	LocationManager locationManager = null;
	locationListener gpsListener = null;
	static PowerManager.WakeLock wakeLock;
	
	AccelerationTest activity;
	double finishTime;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removing the updates keeps the listener from calling into this destroyed activity.
		if( (locationManager != null) && (gpsListener != null) )
		{
			locationManager.removeUpdates(gpsListener);
		}
	}


	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.accelerationtest);
        
        activity = this;
        
        Button btnBegin = (Button)findViewById(R.id.ButtonGPS);
        btnBegin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				btnBegin.setVisibility(View.GONE);
				// This only arms the test; timing starts later, when a fix reports a speed above
				// 5.
				started = true;
				timeGo = false;
				finished = false;
				
				TextView txtalert;
				txtalert = (TextView)findViewById(R.id.TextAlert);
				txtalert.setText(R.string.txtwillBegin);
			}
		});
        
        lastLon = .0;
        lastLat = .0;
        lastTime = .0;
        
        // ---use the LocationManager class to obtain GPS locations---
        String context = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) getSystemService(context);
        
        
        Criteria criteria = new Criteria();
        criteria.setAccuracy( Criteria.ACCURACY_FINE );
        criteria.setAltitudeRequired( false );
        criteria.setBearingRequired( false );
        criteria.setCostAllowed( true );
        criteria.setPowerRequirement( Criteria.POWER_LOW );
        // Passing true restricts the choice to enabled providers; null here means none is
        // available.
        String providerName = locationManager.getBestProvider( criteria, true );
        
        if( providerName == null )
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage(R.string.txtEnableGps)
        	.setCancelable(false)
        	.setPositiveButton(R.string.txtYes, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			// finish runs before the settings screen opens, so returning from settings
        			// does not land back on this activity.
        			finish();
        			
        			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        	        startActivity(i);
        		}
        	})
        	.setNegativeButton(R.string.txtCancel, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			finish();
        			dialog.cancel();
        		}
        	});
        	AlertDialog alert = builder.create();
        	alert.show();       	
        }
        else
        {
	        // ---get the last known location---
	        Location location = locationManager.getLastKnownLocation( providerName );
	        
	        if(location != null)
	        	updateWithNewLocation(location);
	        
	        // ---request for location updates---
	        locationManager.requestLocationUpdates(
	        		providerName, 1000, 0f, gpsListener = new locationListener());
        }
	}

	
    private void updateWithNewLocation(Location location) {

    	// the provider was disabled, no position to work with
    	if (location == null)
    		return;

    	TextView view = (TextView)findViewById(R.id.myLocation);
    	TextView mySpeed = (TextView) findViewById(R.id.TextSpeed);
    	
    	double speed = .0;
    	if(lastTime != .0)
    	{
			double dist = Utils.geoGetDistance(lastLat, lastLon, location.getLatitude(), location.getLongitude());
			// Distance per millisecond times 1000 gives a rate per second, and 3.6 turns metres
			// per second into km/h when the distance is in metres; for example, 27.8 over 1000 ms
			// gives 27.8 / 1000 × 1000 × 3.6 ≈ 100.
			speed = (dist / (double)(new Date().getTime() - lastTime)) * 1000 * 3.6;
    	}
       
    	lastTime = (double)(new Date().getTime());
    	lastLon = location.getLongitude();
    	lastLat = location.getLatitude();
    	
    	String s = String.format("%.0f", speed);
    	
    	if(finished != true)
    		mySpeed.setText(s);
		
    	// Timing starts only once per run, because timeGo becomes true here and this condition
    	// requires it to be false.
    	if( (finished != true) && (started == true) && (timeGo == false) && (speed > 5) )
    	{
    		timeGo = true;
    		starttime = (long) new Date().getTime();
    		
    		AccTask accTask = new AccTask(activity);      	
        	accTask.execute(null, null, null);
    	}
    	
    	if(timeGo)
    	{
    		time = (double)(new Date().getTime() - starttime)/1000;
    	}
    	else
    	{
    		time = .0;
    	}
    	
    	// On reaching 100 km/h all three flags change together, so neither this block nor the
    	// start block can fire again for this run.
    	if( started && timeGo && (speed >= 100) )
    	{
    		started = false;
    		timeGo = false;
    		finished = true;
    		
    		finishTime = time;
    		
    		String st = String.format("%.1f", time);
    		
    		Date d = new Date();
    		// getMonth is zero-based and getYear counts from 1900, which is why 1 and 1900 are
    		// added; the string is day.month.year with a trailing space.
    		String edate = String.format("%02d.%02d.%04d ", d.getDate(), d.getMonth() + 1, d.getYear() + 1900);
            Main.dh.accEventCreate(edate, st);
            
            if((locationManager != null) && (gpsListener != null))
    		{
    			locationManager.removeUpdates(gpsListener);
    		}
    	}
    	
    	// After the finish, later fixes still refresh speed handling, but the displayed time stays
    	// frozen at the recorded result.
    	if(finished == true) time = finishTime;
    	
    	TextView myTime = (TextView)findViewById(R.id.TextTime);
    	
		String st = String.format("%.1f", time);

    	myTime.setText(st);
    	
    	TextView txtalert = (TextView)findViewById(R.id.TextAlert);
    	// The status line is chosen in priority order: finished shows green success; an unarmed
    	// test with accuracy worse than 50 warns; armed but not yet moving shows the wait message;
    	// otherwise the line is cleared.
    	if(finished)
    	{
    		txtalert.setTextColor(Color.rgb(0x00, 0xff, 0x00));
    		txtalert.setText(R.string.txtGpsOk);
    	} 
    	else if( (started == false) && (location.getAccuracy() > 50) )
    	{
    		txtalert.setText(R.string.txtGpsAccur);
    	} 
    	else if( (started == true) && (timeGo == false) )
    	{
    		txtalert.setText(R.string.txtwillBegin);	
    	} 
    	else 
    	{
    		txtalert.setText("");
    	}

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
           
            String longitude = "Lat:" + lat + 
                "\nLong:" + lon + "\nSpeed:" + location.getSpeed() + "\nAcc:" + location.getAccuracy();
            
            double latitude =  location.getLatitude();
            double longitude1 =  location.getLongitude();
            
        }
    }

    class locationListener implements LocationListener {
	   public void onLocationChanged(Location location) {//только по новому месту следует рассчитывать скорость при этом удобно сразу везде ее рассчитать
           updateWithNewLocation(location);
       }

       public void onProviderDisabled(String provider) {
           // Passing null makes updateWithNewLocation return at once, so the screen keeps its last
           // values.
           updateWithNewLocation(null);
       }

       public void onProviderEnabled(String provider) {
       }

       public void onStatusChanged(String provider, int status, Bundle extras) {
       }
    }
}
