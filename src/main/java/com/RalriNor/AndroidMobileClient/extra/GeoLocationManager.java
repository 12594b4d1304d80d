/*
 * Keeps one process-wide instance that finds the device position once and uses it to start a
 * sponsor sync. getInstance builds the instance under a lock, stores the NetworkManager and asks
 * MyLocation for a position, passing the callback built in the constructor. That callback records
 * the coordinates in Preferences and calls SponsorManager.syncInBackground. The
 * isStartSyncSponsors flag lets only the first usable position start the sync. startSyncSponsors
 * is a separate static path: it looks up the position by IP and syncs without touching the
 * instance.
 */
package com.RalriNor.AndroidMobileClient.extra;

import android.content.Context;
import android.location.Location;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationManager {
	
	private static GeoLocationManager geoLocationManager;
	private static Object objectBlock = new Object();
	private MyLocation myLocation;
	private GeoLocation geoLocation;
	/**
	 * Set by whichever callback starts the sync first. No shown code resets it, so later positions
	 * on this instance start no further sync.
	 */
	private boolean isStartSyncSponsors = false;
	private NetworkManager mNetworkManager;
	/**
	 * These fields stay 0 unless gotLocation receives a real device fix. The IP-based
	 * gotGeoLocation path updates Preferences but not these fields.
	 */
	private double latitude = 0;
	private double longitude = 0;

	private GeoLocationManager(Context context) {
		locationResult = new MyLocation.LocationResult() {

			@Override
			public void gotLocation(Location location) {
				// A fresh object is made on every call, even when no sync follows.
				geoLocation = new GeoLocation();
				if (location != null && !isStartSyncSponsors) {
					isStartSyncSponsors = true;
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					geoLocation.setLat(latitude);
					geoLocation.setLon(longitude);
					
					Preferences.getInstance(context).set("latitude", String.valueOf(latitude));
					Preferences.getInstance(context).set("longitude", String.valueOf(longitude));
					SponsorManager.syncInBackground(context, geoLocation);
				} else {
					// Without a new fix (or after a sync has already started), the coordinates
					// last saved in Preferences are used. "0" stands in when nothing was saved.
					geoLocation.setLat(Double.parseDouble(Preferences.getInstance(context).getString("latitude", "0")));
					geoLocation.setLon(Double.parseDouble(Preferences.getInstance(context).getString("longitude", "0")));
					// Zero on either axis counts as no position. For example, a saved latitude of
					// 0 with longitude 10 starts no sync.
					if(geoLocation.getLat() != 0 && geoLocation.getLon() != 0 && !isStartSyncSponsors) {
						isStartSyncSponsors = true;
						SponsorManager.syncInBackground(context, geoLocation);
					}
				}
			}

			@Override
			public void gotGeoLocation(GeoLocation geoLocation) {
				if (geoLocation != null && !isStartSyncSponsors) {
					isStartSyncSponsors = true;
					GeoLocationManager.this.geoLocation = geoLocation;
					Preferences.getInstance(context).set("latitude", String.valueOf(geoLocation.getLat()));
					Preferences.getInstance(context).set("longitude", String.valueOf(geoLocation.getLon()));
					SponsorManager.syncInBackground(context, geoLocation);
				}
			}
		};
	}
	
	public static GeoLocationManager getInstance(Context context, NetworkManager networkManager) {
		// The lock makes concurrent first calls create one instance. On later calls the context
		// and networkManager arguments are ignored.
		synchronized (objectBlock) {
			if (geoLocationManager == null) {
				geoLocationManager = new GeoLocationManager(context);
				geoLocationManager.mNetworkManager = networkManager;
				geoLocationManager.myLocation = new MyLocation(context, networkManager);
				// locationResult was assigned in the constructor, so the callback handed over here
				// is non-null.
				geoLocationManager.myLocation.getLocation(context, geoLocationManager.locationResult);
			}
		}
		return geoLocationManager;
	}
	
	private MyLocation.LocationResult locationResult;

	/**
	 * Each call issues its own IP lookup and may start another sync, because the shared flag is
	 * not checked here.
	 */
	public static void startSyncSponsors(final Context context, NetworkManager networkManager) {
		final GeoLocation geoLocation = new GeoLocation();
		networkManager.getGeoPositionByIp(new NetworkHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				try {
					double lat = jsonObject.getDouble("latitude");
					double lon = jsonObject.getDouble("longitude");
					
					geoLocation.setLat(lat);
					geoLocation.setLon(lon);
					
					SponsorManager.syncInBackground(context, geoLocation);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Missing or non-numeric keys end in onError, which does nothing, so no sync
					// runs.
					onError(-1, "");
				}
			}

			@Override
			public void onError(int statusCode, String errorString) {
			}
		});
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
}
