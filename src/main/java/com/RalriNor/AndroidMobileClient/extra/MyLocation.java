/*
 * Gets one position for a LocationResult callback. It prefers a GPS or network-provider fix and
 * falls back to an IP-based lookup. getLocation returns false when location permission is missing.
 * It also returns false when neither provider is enabled, and in that case it starts the IP lookup
 * at once. Otherwise it registers listeners on the enabled providers and schedules
 * GetGeoIpLocation to run after 15 seconds. The first fix cancels that timer, goes to gotLocation,
 * and removes both listeners. If the timer fires first, the listeners are removed and the IP
 * lookup reports through gotGeoLocation, or through gotLocation(null) on failure.
 */
package com.RalriNor.AndroidMobileClient.extra;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.PermissionUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocation {

	private Timer timer1;
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	private Context context;
	private NetworkManager mNetworkManager;

	public MyLocation(Context context, NetworkManager networkManager) {
		this.context = context;
		this.mNetworkManager = networkManager;
	}

	public boolean getLocation(Context context, LocationResult result) {
		if (!PermissionUtils.hasLocationPermission(context)) {
			return false;
		}
		
		// Stored so the listeners, the timer task and the IP lookup all report to the latest
		// caller's callback.
		locationResult = result;
		// Obtained once and reused by later calls and by stopLocationSearching.
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// exceptions will be thrown if provider is not permitted.
		try {
			// If the check throws, the flag keeps its previous value, which is false on the first
			// call.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			// Nothing is registered yet in this call. Removing both listeners here clears any left
			// from an earlier call.
			stopLocationSearching(this);
			getLocationByGeoIp(mNetworkManager);
			return false;
		}
		if (gps_enabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		if (network_enabled)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		
		timer1 = new Timer();
		// Runs once, on the Timer's own thread, 15000 ms after this call unless a fix cancels it
		// first.
		timer1.schedule(new GetGeoIpLocation(this, mNetworkManager), 15000);
		
		return true;
	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The fix is passed on without a null check. The network listener, by contrast, skips
			// null.
			timer1.cancel();
			locationResult.gotLocation(location);
			// Here this is the GPS listener itself, so both providers stop sending updates after
			// the first fix.
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The timer is cancelled before the null check. A null location therefore stops the
			// fallback lookup while leaving both listeners registered.
			timer1.cancel();
			if (location != null) {
				locationResult.gotLocation(location);
				lm.removeUpdates(this);
				lm.removeUpdates(locationListenerGps);
			}
		}

		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Takes the instance explicitly so the timer task can call it for the MyLocation that
	 * scheduled it.
	 */
	private void stopLocationSearching(MyLocation myLocation) {
		myLocation.lm.removeUpdates(myLocation.locationListenerGps);
		myLocation.lm.removeUpdates(myLocation.locationListenerNetwork);
	}
	
	class GetGeoIpLocation extends TimerTask {
		
		private MyLocation myLocation;
		private NetworkManager networkManager;
		
		GetGeoIpLocation(MyLocation myLocation, NetworkManager networkManager) {
			this.myLocation = myLocation;
			this.networkManager = networkManager;
		}

		public void run() {
			// A cancelled Timer cannot be reused. getLocation creates a new one on each call that
			// starts listeners.
			myLocation.timer1.cancel();
			stopLocationSearching(myLocation);
			getLocationByGeoIp(networkManager);
		}
	}
	
	private void getLocationByGeoIp(NetworkManager networkManager) {
		// Each lookup fills its own GeoLocation, so concurrent lookups do not share coordinates.
		final GeoLocation geoLocation = new GeoLocation();
		networkManager.getGeoPositionByIp(new NetworkHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				try {
					double lat = jsonObject.getDouble("latitude");
					double lon = jsonObject.getDouble("longitude");
					
					geoLocation.setLat(lat);
					geoLocation.setLon(lon);
					
					locationResult.gotGeoLocation(geoLocation);

				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON is treated like a network error: the callback gets
					// gotLocation(null). GeoLocationManager then falls back to saved coordinates.
					onError(-1, "");
				}
			}

			@Override
			public void onError(int statusCode, String errorString) {
				locationResult.gotLocation(null);
			}
		});
	}
	
	/**
	 * gotLocation carries a provider fix, or null when the IP lookup fails. gotGeoLocation carries
	 * the coordinates from a successful IP lookup.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
		public abstract void gotGeoLocation(GeoLocation geoLocation);
	}
}
