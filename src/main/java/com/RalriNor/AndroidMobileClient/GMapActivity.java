/*
 * Shows nearby places as markers on a Google map, with a matching list below it, and lets the user
 * select a place or long-press a point, then return that position to the caller. onCreate reads
 * the filter type and the event or promo extras and builds the views, and onResume requests the
 * map and the location. The first usable location fix, and in normal mode each large enough camera
 * move, sends a place request. Each response is parsed into GMapPoint objects, and onParseFinished
 * swaps the old markers and list rows for the new ones while keeping the current selection. Two
 * pieces of state drive the selection: mCheckedMarker, a loaded point, and mUserMarker, a
 * long-press pin. Every handler that sets one of them clears the other, and the save action
 * returns whichever one is set.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.RalriNor.AndroidMobileClient.adapter.GMapMarkerListAdapter;
import com.RalriNor.AndroidMobileClient.adapter.GMapNavAdapter;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.network.FoursquareRequestModel;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.GMapPoint;
import com.RalriNor.AndroidMobileClient.utils.L;
import com.RalriNor.AndroidMobileClient.utils.MarkerType;
import com.RalriNor.AndroidMobileClient.utils.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener, its own click handler for the zoom, location and row buttons,
 * its own search-query listener and its own map-ready callback, so the inner listener classes
 * below share its fields directly.
 */
public class GMapActivity extends ToolbarBaseActivity implements LocationListener, View.OnClickListener, SearchView.OnQueryTextListener, OnMapReadyCallback {

    // presets of marker types
    public static final int TYPE_ALL = 0;
    /**
     * These values double as positions in the action-bar filter list, because the navigation
     * listener stores the item position straight into mCurrType. TYPE_PROMO has no case in
     * getFoursquarePoints, so a fetch with it carries only a location and a radius.
     */
    public static final int TYPE_GAS = 1;
    public static final int TYPE_STO = 2;
    public static final int TYPE_WASH = 3;
    public static final int TYPE_PARTNERS = 4;
    public static final int TYPE_PROMO = 5;

    private GMapNavAdapter mGMapNavAdapter;
    /**
     * Built over the mMapPoints list itself, so changing that list and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private GMapMarkerListAdapter mAdapter;
    private ListView mMarkersListView;

    private SearchView mSearchView;
    private MenuItem searchItem;
    /**
     * Set only on search submit, and nothing here clears it. After one search, every TYPE_ALL
     * fetch uses the query instead of the category list, including fetches started by camera
     * moves.
     */
    private String querySearchString;

    private RelativeLayout mListContainer;

    /**
     * Marker at the device position; each location update removes it and adds a new one.
     */
    private Marker mMyLocationMarker;
    /**
     * The loaded point that is currently selected. Reloads keep it: its marker is not removed and
     * it stays as list row 0.
     */
    private GMapPoint mCheckedMarker;
    /**
     * Pin dropped by a long press. Handlers keep it and mCheckedMarker from both being set at
     * once.
     */
    private Marker mUserMarker;

    private ProgressBar mMapProgressBar;

    /**
     * In normal mode, only the first location fix that reaches a ready map centers the camera and
     * starts a load.
     */
    private boolean isFirstRun = true;

    private ArrayList<GMapPoint> mMapPoints = new ArrayList<GMapPoint>();

    /**
     * Holds -1 only until onCreate replaces it with a TYPE_ value.
     */
    private int mCurrType = -1;

    /**
     * initViews sets this to -1, so the first camera change always counts as a zoom change and
     * starts a fetch.
     */
    private float mPrevCameraZoom;

    /**
     * Filled from the lat/lng extras, which default to 0. onLocationChanged treats a (0, 0)
     * location as if no event position had been given.
     */
    private Location mEventLocation;
    private boolean isEvent = false;

    private boolean isPromo = false;
    private int promoID = 0;
    /**
     * Set only after a successful promo response, so a failed request is tried again on a later
     * call to getPromoPlaces.
     */
    private boolean isPromoListLoaded = false;
    /**
     * Zoom level recorded after a zoom-button press. A value of 0 means none was recorded, and
     * goToPoint then falls back to zoom 14.
     */
    private float tempZoom;
    /**
     * Raised by the zoom buttons and cleared by the next camera change, which copies the current
     * zoom into tempZoom.
     */
    private boolean isCanChangeTempZoom = false;
    /**
     * In promo mode, cleared as soon as the camera has been centered on the first device fix.
     */
    private boolean isCurrentLocationShow = true;

    private GoogleMap mMap;
    /**
     * Kept in a field so goToPoint can detach it while it moves the camera and attach it again
     * afterwards.
     */
    private GoogleMap.OnCameraChangeListener mOnCameraChangeListener;

    private SupportMapFragment mFragment;

    /**
     * List row whose description panel is open; it is collapsed when another row is clicked.
     */
    private View mPrevAdapterItem;

    private final double LOCATION_DELTA = 0.0001;

    /**
     * Center used for the last fetch. Camera changes measure their distance from it, and
     * onParseFinished moves the camera back to it.
     */
    private Location mPrevCenterLocation;
    /**
     * One fifth of the distance from the camera center to the far-right corner, in meters. The
     * center must move farther than this before a new fetch starts.
     */
    private int mMinCenterTransition;



    /**
     * Builds an event-mode intent. onCreate reads the mode and coordinate extras only when
     * markerType is not -1, so a type of -1 drops the event flag and the location.
     */
    public static Intent startForEvent(Context ctx, int markerType, double lat, double lng){
        Intent intent = new Intent(ctx,GMapActivity.class);
        intent.putExtra("type", markerType);
        intent.putExtra("mode_event", true);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        return intent;
    }

    /**
     * Builds a promo-mode intent. getPromoPlaces sends a request only when promoID is above 0, and
     * promo mode leaves out the action-bar filter list, so markerType stays fixed.
     */
    public static Intent startForPromo(Context ctx, int promoID, int markerType, double lat, double lng){
        Intent intent = new Intent(ctx,GMapActivity.class);
        intent.putExtra("type", markerType);
        intent.putExtra("mode_promo", true);
        intent.putExtra("promo_id", promoID);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        return intent;
    }


    /**
     * Gets the filter position both when fillActionBar selects the first item and when the user
     * picks a filter.
     */
    private final class OnActionBarNavigationListener implements ActionBar.OnNavigationListener {

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            L.smartLog();

            showCorrespondentMarkers(itemPosition);

            return true;
        }

        /**
         * Stores the type before checking the map. When this runs from onCreate, the map is not
         * ready yet, and the stored type is still used by the first location fix.
         * invalidateOptionsMenu makes onPrepareOptionsMenu decide search visibility again for the
         * new type.
         */
        private void showCorrespondentMarkers(int itemPosition) {
            L.smartLog();
            invalidateOptionsMenu();

            mCurrType = itemPosition;
            if (mMap == null) {
                return;
            }
            // The radius is the distance from the camera center to the far-right corner of the
            // visible area in meters; a corner 3000 m away gives a 3000 m search.
            Location centerLocation = new Location("");
            centerLocation.setLatitude(mMap.getCameraPosition().target.latitude);
            centerLocation.setLongitude(mMap.getCameraPosition().target.longitude);
            Location farRigthCorner = new Location("");
            farRigthCorner.setLongitude(mMap.getProjection().getVisibleRegion().farRight.longitude);
            farRigthCorner.setLatitude(mMap.getProjection().getVisibleRegion().farRight.latitude);
            int distance = (int) centerLocation.distanceTo(farRigthCorner);
            getFoursquarePoints(itemPosition, centerLocation, distance);

            // Shows the existing markers until the response replaces them in onParseFinished.
            for (GMapPoint point : mMapPoints) {
                point.getMarker().setVisible(true);
            }
            try {
                mSearchView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (searchItem != null){
                searchItem.setVisible(false);
            }
            if (mSearchView!=null){
                mSearchView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A missing type extra selects TYPE_ALL and skips every other extra. fillActionBar runs before
     * initViews, which is only possible because the navigation callback it triggers returns before
     * touching views while mMap is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gmap_activity);

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getIntExtra("type", -1) == -1) {
            mCurrType = TYPE_ALL;
        } else {
            mCurrType = getIntent().getIntExtra("type", -1);
            isEvent = getIntent().getBooleanExtra("mode_event", false);
            isPromo = getIntent().getBooleanExtra("mode_promo", false);
            promoID = getIntent().getIntExtra("promo_id", 0);
            mEventLocation = new Location("");
            mEventLocation.setLatitude(getIntent().getDoubleExtra("lat", 0));
            mEventLocation.setLongitude(getIntent().getDoubleExtra("lng", 0));
        }

        fillActionBar(mCurrType);

        initViews();
        initMap();

    }

    /**
     * Binds the list to mMapPoints. Clicking a row goes to OnMarkerListItemClicker.
     */
    private void initViews() {
        mMarkersListView = findViewById(R.id.markers_list_view);
        mMarkersListView.setOnItemClickListener(new OnMarkerListItemClicker());
        mAdapter = new GMapMarkerListAdapter(this, mMapPoints);
        mMarkersListView.setAdapter(mAdapter);

        mMapProgressBar = findViewById(R.id.map_progress_bar);

        mListContainer = findViewById(R.id.gmap_list_container);

        mPrevCameraZoom = -1;

    }

    /**
     * Uses the map fragment that is already in the layout or was restored, and otherwise adds a
     * new one. The map itself is requested later, in onResume.
     */
    private void initMap() {
        FragmentManager fm = getSupportFragmentManager();
        mFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (mFragment == null) {
            mFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mFragment).commit();
        }

        findViewById(R.id.map_zoom_minus).setOnClickListener(this);
        findViewById(R.id.map_zoom_plus).setOnClickListener(this);
        findViewById(R.id.map_my_location).setOnClickListener(this);
    }

    /**
     * In promo mode the list navigation is never installed, so no filter callback runs and the
     * promo type from the intent is kept.
     */
    private void fillActionBar(int selectedPosition) {
        if (!isPromo) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setTitle(getString(R.string.map));

            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            mGMapNavAdapter = new GMapNavAdapter();
            getSupportActionBar().setListNavigationCallbacks(mGMapNavAdapter, new OnActionBarNavigationListener());
            getSupportActionBar().setSelectedNavigationItem(selectedPosition);
        }
    }

    /**
     * Any failure while building the menu is reported to Crashlytics instead of crashing. The
     * settings menu, which holds the save action, is added only in event mode. The search text and
     * hint are turned white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.map_search, menu);

            final MenuItem item = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) item.getActionView();
            mSearchView = (SearchView) MenuItemCompat.getActionView(item);
            mSearchView.setQueryHint(getString(R.string.search_hint));
            View searchplate = mSearchView.findViewById(R.id.search_plate);
            if (searchplate != null) {
                SearchView.SearchAutoComplete searchtext = searchplate.findViewById(R.id.search_src_text);
                if (searchtext != null) {
                    searchtext.setTextColor(getResources().getColor(R.color.white));
                    searchtext.setHintTextColor(getResources().getColor(R.color.white));
                }
            }
            setupSearchView(item);

            if (isEvent) {
                getMenuInflater().inflate(R.menu.settings, menu);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Save comes only with the event menu, so the plain map from the dashboard has none to hide.
        if (getIntent().getBooleanExtra("SIMPLE_MAP_MODE", false) && menu.findItem(R.id.action_save) != null) {
            menu.findItem(R.id.action_save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows search only under TYPE_ALL, the only type for which getFoursquarePoints uses
     * querySearchString.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mCurrType == TYPE_ALL) {
            menu.findItem(R.id.action_search).setVisible(true);
        } else {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        return true;
    }

    /**
     * Save returns "lat", "long" and "name" extras. A long-press pin is preferred and comes back
     * with an empty name; otherwise the selected point and its name are returned. With neither
     * set, a toast asks for a point and the screen stays open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_search:
                return true;
            case R.id.action_save:
                Intent intent = new Intent();
                if (mUserMarker != null) {
                    intent.putExtra("lat", mUserMarker.getPosition().latitude);
                    intent.putExtra("long", mUserMarker.getPosition().longitude);
                    intent.putExtra("name", new String());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (mCheckedMarker != null) {
                        intent.putExtra("lat", mCheckedMarker.getPosition().latitude);
                        intent.putExtra("long", mCheckedMarker.getPosition().longitude);
                        intent.putExtra("name", mCheckedMarker.getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(this, R.string.set_point_on_the_map, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses can override isAlwaysExpanded to keep the field open. Otherwise the item
     * collapses into an action icon.
     */
    private void setupSearchView(MenuItem searchItem) {

        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * An empty query only shows a toast. Otherwise it searches within 50000 m (50 km) of the
     * camera center, which needs mMap to be ready. It then selects TYPE_ALL in the filter list,
     * the only type whose fetches reuse the stored query.
     */
    private void doSearch(String queryString) {
        if (queryString.length() == 0) {
            Toast.makeText(this, R.string.input_text_for_search, Toast.LENGTH_SHORT).show();
        } else {
            Location location = new Location("");
            location.setLatitude(mMap.getCameraPosition().target.latitude);
            location.setLongitude(mMap.getCameraPosition().target.longitude);
            FoursquareRequestModel requestModel = new FoursquareRequestModel();
            requestModel.setLocation(location);
            requestModel.setRadius(50000);
            requestModel.setPlacesIds(queryString);
            getFoursquarePlaces(requestModel);
            getSupportActionBar().setSelectedNavigationItem(TYPE_ALL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The map is requested here until onMapReady sets mMap. Location use starts here once
     * permission is granted; otherwise the permission result callback picks it up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMap == null) {
            mFragment.getMapAsync(this);
        }
        if (PermissionUtils.hasLocationPermission(this)) {
            updateUserLocation();
        } else {
            PermissionUtils.askLocationPermission(this);
        }
    }

    /**
     * Checks the permission again instead of reading grantResults, so any request code leads to a
     * location update once access is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.hasLocationPermission(this)) {
            updateUserLocation();
        }
    }

    /**
     * Sends the last known fix through onLocationChanged right away. The best provider is looked
     * up with enabledOnly false, so a disabled provider can be returned. If mMap is still null,
     * onLocationChanged ignores that fix and later network updates drive the screen. Any exception
     * stops this method quietly.
     */
    private void updateUserLocation() {
        try {

            Location myLocation;

            LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locMgr == null)
                return;

            Criteria criteria = new Criteria();

            String provider = locMgr.getBestProvider(criteria, false);

            if (provider == null)
                return;

            myLocation = locMgr.getLastKnownLocation(provider);

            if (myLocation != null) {
                onLocationChanged(myLocation);
            } else {
                Toast.makeText(this, R.string.current_location_not_found, Toast.LENGTH_SHORT).show();
            }

            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;

            try {
                isGPSEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                isNetworkEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Asks the user to open the location settings only when both GPS and network are off.
            // A failure to show the dialog is reported to Crashlytics.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no location provider is enabled
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                dialog.setMessage(R.string.alert_turn_on_geo);
                dialog.setPositiveButton(R.string.turn_on, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);

                    }
                });

                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // A minimum time of 0 and a minimum distance of 0 request every network update.
            // onPause removes the listener and onResume registers it again.
            locMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the camera, marker-tap and long-press handlers and turns off the built-in zoom
     * controls, since the layout has its own buttons. If setup throws, the screen closes.
     */
    @Override
    public void onMapReady(GoogleMap myMap) {
        mMap = myMap;

        try {
            mOnCameraChangeListener = new OnCameraChangeListener();
            mMap.setOnCameraChangeListener(mOnCameraChangeListener);
            mMap.setOnMarkerClickListener(new OnMarkerClickListener());
            mMap.setOnMapLongClickListener(new OnMapLongClick());
            mMap.getUiSettings().setZoomControlsEnabled(false);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }


    /**
     * Does nothing until the map is ready. In promo mode, the first fix centers without a fixed
     * zoom and loads the promo places once. In other modes, only the first fix moves the camera
     * and starts a 10000 m fetch; later fixes only move the location marker.
     */
    @Override
    public void onLocationChanged(Location location) {
        L.smartLog();
        if (mMap == null) {
            return;
        }

        if (mMyLocationMarker != null) {
            mMyLocationMarker.remove();
        }
        MarkerOptions current = new MarkerOptions();
        current.position(new LatLng(location.getLatitude(), location.getLongitude()));
        current.title("my position");
        current.icon(BitmapDescriptorFactory.fromResource(R.drawable.dn_11_ic_list_location));

        mMyLocationMarker = mMap.addMarker(current);

        // goToPoint(false) in promo mode moves the camera only when mMapPoints has entries, so on
        // this first call the actual framing comes later, from onParseFinished.
        if (isPromo) {
            if (mPrevCenterLocation == null) {
                mPrevCenterLocation = location;
                goToPoint(new LatLng(mPrevCenterLocation.getLatitude(), mPrevCenterLocation.getLongitude()), false);
                getPromoPlaces();
                isCurrentLocationShow = false;
            } else if (location.getLatitude() != mPrevCenterLocation.getLatitude() ||
                    location.getLongitude() != mPrevCenterLocation.getLongitude()) {
                if (isCurrentLocationShow) {
                    mPrevCenterLocation = location;
                    goToPoint(new LatLng(mPrevCenterLocation.getLatitude(), mPrevCenterLocation.getLongitude()), false);
                    isCurrentLocationShow = false;
                }
            }
        } else {
            // Since && binds tighter than ||, this reads as: first run with no event, or first run
            // with an event whose location is (0, 0). Both cases center on the device at zoom 10.
            if (isFirstRun && !isEvent || isFirstRun && isEvent && (mEventLocation.getLatitude() == 0 && mEventLocation.getLongitude() == 0)) {
                isFirstRun = false;
                goToPoint(new LatLng(location.getLatitude(), location.getLongitude()), true);
                mPrevCenterLocation = location;
                getFoursquarePoints(mCurrType, location, 10000);
            } else if (isFirstRun && isEvent) {
                isFirstRun = false;
                goToPoint(new LatLng(mEventLocation.getLatitude(), mEventLocation.getLongitude()), true);
                mPrevCenterLocation = mEventLocation;
                getFoursquarePoints(mCurrType, mEventLocation, 10000);
            }
        }
    }

    /**
     * LocationListener requires these three callbacks; they do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Stops location updates while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null)
            manager.removeUpdates(this);
    }

    /**
     * Hook that subclasses can override; false gives a collapsible search field.
     */
    protected boolean isAlwaysExpanded() {
        return false;
    }

    /**
     * The zoom buttons raise isCanChangeTempZoom so the camera change they cause records the new
     * zoom. The direction and call buttons sit inside list rows and only receive this listener
     * when a row or marker is selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_my_location:
                if (mMyLocationMarker != null && mMyLocationMarker.getPosition() != null) {
                    goToPoint(mMyLocationMarker.getPosition(), true);
                } else {
                    Toast.makeText(this, R.string.current_location_is_unknow, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.map_zoom_minus:
                isCanChangeTempZoom = true;
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.map_zoom_plus:
                isCanChangeTempZoom = true;
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.marker_get_direction_btn:
                if (mCheckedMarker == null) {
                    break;
                }
                // Directions need both ends, so without a known device position only a toast is
                // shown.
                if (mMyLocationMarker != null && mMyLocationMarker.getPosition() != null) {
                    getDirections(mMyLocationMarker, mCheckedMarker.getMarker());
                } else {
                    Toast.makeText(this, R.string.current_location_is_unknow, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.marker_call_btn:
                if (mCheckedMarker == null) {
                    break;
                }
                Toast.makeText(this, mCheckedMarker.getPhone(), Toast.LENGTH_SHORT).show();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCheckedMarker.getPhone())));
                break;
        }

    }

    /**
     * Shows the progress bar; onParseFinished or an error path hides it. Under TYPE_ALL, a stored
     * search query replaces the list of category ids, which is the three MarkerType keys plus
     * three fixed ids. The three single-category types use their own key, and TYPE_PARTNERS sends
     * a fixed place-name query.
     */
    private void getFoursquarePoints(int filterID, Location location, int distance) {
        mMapProgressBar.setVisibility(View.VISIBLE);

        String placesID = new String();

        FoursquareRequestModel requestModel = new FoursquareRequestModel();
        requestModel.setLocation(location);
        requestModel.setRadius(distance);


        switch (filterID) {
            case TYPE_ALL:
                if (querySearchString != null && querySearchString.length() != 0) {
                    requestModel.setPlacesIds(querySearchString);
                } else {
                    String marker = MarkerType.GAS.getKey() + "," + MarkerType.STO.getKey() + "," + MarkerType.CAR_WASH.getKey()
                            + ",4bf58dd8d48988d10a951735,4eb1c1623b7b52c0e1adc2ec,4c38df4de52ce0d596b336e1";
                    requestModel.setCategoryIds(marker);
                }
                break;
            case TYPE_GAS:
                requestModel.setCategoryIds(MarkerType.GAS.getKey());
                break;
            case TYPE_STO:
                requestModel.setCategoryIds(MarkerType.STO.getKey());
                break;
            case TYPE_WASH:
                requestModel.setCategoryIds(MarkerType.CAR_WASH.getKey());
                break;
            case TYPE_PARTNERS:
                requestModel.setPlacesIds("OKKO");
                break;

        }

        getFoursquarePlaces(requestModel);
    }

    /**
     * Expects the venues array under "response". After parsing, the selected point gets its
     * checked icon again; checkMarker also removes a long-press pin. A malformed response only
     * hides the progress bar.
     */
    private void getFoursquarePlaces(FoursquareRequestModel requestModel) {
        NetworkManager.getInstance().getFoursquarePlaces(requestModel.getSearchURL(), new NetworkHandler() {
            @Override
            public void onSuccess(int status, JSONObject response) {
                try {
                    JSONObject jResponse = response.getJSONObject("response");
                    JSONArray venues = jResponse.getJSONArray("venues");
                    parseFoursquarePlacesJSON(venues);
                    if (mCheckedMarker!=null){
                        checkMarker(mCheckedMarker);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    mMapProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("PARSE_FS_RESPONSE", errorMessage);
                mMapProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the request only until a load succeeds, and only when promoID is above 0. The
     * geo_points array goes through the same onParseFinished path as place results.
     */
    private void getPromoPlaces() {
        if (!isPromoListLoaded) {
            mMapProgressBar.setVisibility(View.VISIBLE);
            if (promoID > 0) {
                NetworkManager.getInstance().promoGetGeo(promoID, new NetworkHandler() {
                    @Override
                    public void onSuccess(int status, JSONObject response) {
                        try {
                            JSONArray geo_points = response.getJSONArray("geo_points");
                            if (geo_points != null) {
                                parsePromoPlacesJSON(geo_points);
                            }
                            if (mCheckedMarker!=null){
                                checkMarker(mCheckedMarker);
                            }
                            isPromoListLoaded = true;
                        } catch (JSONException je) {
                            je.printStackTrace();
                            mMapProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e("PARSE_PROMO_RESPONSE", errorMessage);
                        mMapProgressBar.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    /**
     * Empties the list but puts the selected point back as row 0 and marks that row checked, so a
     * reload does not lose the selection.
     */
    private void removePointsFromList() {
        mMapPoints.clear();
        if (mMarkersListView != null) {
            if (mCheckedMarker != null) {
                mMapPoints.add(mCheckedMarker);
                mAdapter.setCheckedItemId(0);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every marker except the selected point's marker, which onParseFinished keeps. This
     * must run before removePointsFromList, which clears the list holding these markers. An
     * IllegalArgumentException while removing ends the loop without an error.
     */
    private void removeMarkersFromMap() {
        try {
            for (GMapPoint point : mMapPoints) {
                if (mCheckedMarker == null) {
                    point.getMarker().remove();
                } else if (!point.equals(mCheckedMarker)) {
                    point.getMarker().remove();
                }
            }
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Opens a maps web URL with the start and end given as "lat,lng" pairs; ACTION_VIEW lets the
     * system choose the app that handles it.
     */
    private void getDirections(Marker fromMarker, Marker toMarker) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?" + "saddr="
                        + fromMarker.getPosition().latitude + ","
                        + fromMarker.getPosition().longitude + "&daddr="
                        + toMarker.getPosition().latitude + ","
                        + toMarker.getPosition().longitude));
        startActivity(intent);
    }

    /**
     * Removes any long-press pin so only one selection exists, then shows the checked icon.
     * Callers assign mCheckedMarker themselves.
     */
    private void checkMarker(GMapPoint pointToSet) {
        if (mUserMarker != null) {
            mUserMarker.remove();
            mUserMarker = null;
        }

        pointToSet.getMarker().setIcon(BitmapDescriptorFactory.fromResource(pointToSet.getMarkerType().getCheckedIcon()));
    }

    private void unCheckMarker(GMapPoint pointToSet) {
        pointToSet.getMarker().setIcon(BitmapDescriptorFactory.fromResource(pointToSet.getMarkerType().getUncheckedIcon()));
    }

    /**
     * Marker taps and the first fix pass true, which always uses zoom 10. With false, promo mode
     * fits a box around the point and the first list point with 70 px padding, as long as both of
     * that point's coordinates are positive. For example, (50.40, 30.50) and (50.45, 30.52) give
     * corners (50.40, 30.50) and (50.45, 30.52). Partners use zoom 10, then a recorded tempZoom,
     * then 14.
     */
    private void goToPoint(LatLng point, boolean setZoom) {
        L.smartLog();
        // The camera listener is detached while the camera update is issued and attached again at
        // the end.
        mMap.setOnCameraChangeListener(null);
        if (setZoom) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10));

        } else {
            if (isPromo) {
                if (mMapPoints.size() > 0) {
                    GMapPoint firstPoint = mMapPoints.get(0);
                    if (firstPoint != null) {
                        if (firstPoint.getPosition().latitude > 0 && firstPoint.getPosition().longitude > 0) {
                            double minLat;
                            double maxLat;
                            if (point.latitude < firstPoint.getPosition().latitude) {
                                minLat = point.latitude;
                                maxLat = firstPoint.getPosition().latitude;
                            } else {
                                minLat = firstPoint.getPosition().latitude;
                                maxLat = point.latitude;
                            }
                            double minLon;
                            double maxLon;
                            if (point.longitude < firstPoint.getPosition().longitude) {
                                minLon = point.longitude;
                                maxLon = firstPoint.getPosition().longitude;
                            } else {
                                minLon = firstPoint.getPosition().longitude;
                                maxLon = point.longitude;
                            }

                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLat, minLon),
                                    new LatLng(maxLat, maxLon)), 70));
                        } else {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
                        }
                    }
                }
            } else if (mCurrType == TYPE_PARTNERS) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10));
            } else if (tempZoom != 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, tempZoom));
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
            }
        }
        mMap.setOnCameraChangeListener(mOnCameraChangeListener);
    }

    /**
     * Replaces any earlier pin and clears the selected point, restoring its plain icon, so save
     * returns the pressed position.
     */
    private final class OnMapLongClick implements GoogleMap.OnMapLongClickListener {

        @Override
        public void onMapLongClick(LatLng latLng) {
            if (mUserMarker != null) {
                mUserMarker.remove();
            }
            Marker userMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dn_11_ic_filter_all)));

            mUserMarker = userMarker;
            if (mCheckedMarker != null) {
                unCheckMarker(mCheckedMarker);
                mCheckedMarker = null;
            }
        }
    }

    /**
     * Finds points by exact coordinate equality with the tapped marker, so taps on the location
     * marker or the long-press pin match nothing unless they share a point's position. Tapping the
     * marker that is already selected keeps its icon and camera but still highlights its row.
     * Returning true marks the tap as handled, so the map's default response to a marker tap is
     * skipped.
     */
    private final class OnMarkerClickListener implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            L.smartLog();
            for (int j = 0; j < mMapPoints.size(); j++) {
                GMapPoint point = mMapPoints.get(j);
                if (point.getMarker().getPosition().latitude == marker.getPosition().latitude &&
                        point.getMarker().getPosition().longitude == marker.getPosition().longitude) {
                    if (mCheckedMarker != null) {
                        if (!marker.equals(mCheckedMarker.getMarker())) {
                            unCheckMarker(mCheckedMarker);
                            mCheckedMarker = point;
                            checkMarker(mCheckedMarker);
                            goToPoint(point.getPosition(), true);
                        }
                    } else {
                        mCheckedMarker = point;
                        checkMarker(mCheckedMarker);
                        goToPoint(point.getPosition(), true);
                        if (mUserMarker != null) {
                            mUserMarker.remove();
                            mUserMarker = null;
                        }
                    }
                    mAdapter.setCheckedItemId(j);
                    mMarkersListView.smoothScrollToPosition(j);
                    // getChildAt works only with positions among the rows on screen. A row
                    // scrolled out of view returns null, and its buttons are then not wired.
                    View row = mMarkersListView.getChildAt(j - mMarkersListView.getFirstVisiblePosition());
                    if (row != null) {
                        row.findViewById(R.id.marker_get_direction_btn).setOnClickListener(GMapActivity.this);
                        row.findViewById(R.id.marker_call_btn).setOnClickListener(GMapActivity.this);
                    }
                }
            }
            return true;
        }

    }

    /**
     * Opens the clicked row's description, closes the one opened before, and selects the matching
     * marker. The camera moves without forcing zoom 10, so it uses the recorded or default zoom.
     */
    private final class OnMarkerListItemClicker implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            L.smartLog();
            mMarkersListView.smoothScrollToPosition(position);
            mAdapter.setCheckedItemId(position);

            GMapPoint curPoint = mMapPoints.get(position);
            if (mPrevAdapterItem != null) {
                mPrevAdapterItem.findViewById(R.id.marker_descr_layout).setVisibility(View.GONE);
            }
            mPrevAdapterItem = view;
            view.findViewById(R.id.marker_descr_layout).setVisibility(View.VISIBLE);
            ImageView typeImg = (ImageView) view.findViewById(R.id.marker_type_img);
            typeImg.setImageResource(curPoint.getMarkerType().getCheckedListIcon());

            // The previous marker is unchecked before the new one is checked. If both are the same
            // point, checkMarker runs last, so the checked icon stays.
            if (mCheckedMarker != null) {
                unCheckMarker(mCheckedMarker);
            }
            checkMarker(curPoint);
            mCheckedMarker = curPoint;
            goToPoint(curPoint.getPosition(), false);

            view.findViewById(R.id.marker_get_direction_btn).setOnClickListener(GMapActivity.this);
            view.findViewById(R.id.marker_call_btn).setOnClickListener(GMapActivity.this);
        }

    }

    /**
     * Promo mode never fetches on camera moves. Otherwise a fetch starts when the zoom changed or
     * the center moved past mMinCenterTransition. Casts bind tighter than / and *: a corner 6000.7
     * m away becomes 6000, giving a 1200 m threshold and a radius of 6000 * 2 / 3 = 4000 m.
     */
    private final class OnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            L.smartLog();
            if (isCanChangeTempZoom) {
                isCanChangeTempZoom = false;
                tempZoom = mMap.getCameraPosition().zoom;
            }
            if (!isPromo) {
                Location centerLocation = new Location("");
                centerLocation.setLatitude(cameraPosition.target.latitude);
                centerLocation.setLongitude(cameraPosition.target.longitude);
                Location farRigthCorner = new Location("");
                farRigthCorner.setLatitude(mMap.getProjection().getVisibleRegion().farRight.latitude);
                farRigthCorner.setLongitude(mMap.getProjection().getVisibleRegion().farRight.longitude);
                mMinCenterTransition = (int) centerLocation.distanceTo(farRigthCorner) / 5;
                // While mPrevCenterLocation is null, only a change in zoom can start a fetch.
                if ((mPrevCenterLocation != null && mPrevCenterLocation.distanceTo(centerLocation) > mMinCenterTransition) ||
                        (mPrevCameraZoom != cameraPosition.zoom)) {
                    mPrevCenterLocation = centerLocation;
                    mPrevCameraZoom = cameraPosition.zoom;
                    int distance = (int) centerLocation.distanceTo(farRigthCorner) * 2 / 3;
                    getFoursquarePoints(mCurrType, centerLocation, distance);
                }
            }
        }
    }

    /**
     * The query is stored before doSearch so later TYPE_ALL fetches reuse it. Returning false
     * leaves the default submit behavior to the SearchView.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        querySearchString = s;
        doSearch(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    /**
     * Looks only at the first category's id. A venue with no categories, or with an id matching
     * none of the three keys, counts as OTHER.
     */
    private MarkerType getVenueType(JSONObject venue) {
        try {
            JSONArray categories = venue.getJSONArray("categories");
            String temp = categories.getJSONObject(0).getString("id");
            if (temp.equals(MarkerType.GAS.getKey())) {
                return MarkerType.GAS;
            } else if (temp.equals(MarkerType.STO.getKey())) {
                return MarkerType.STO;
            } else if (temp.equals(MarkerType.CAR_WASH.getKey())) {
                return MarkerType.CAR_WASH;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
        return MarkerType.OTHER;
    }

    /**
     * Thread.run() runs the Runnable on the calling thread, so parsing, marker creation and list
     * updates all finish before this method returns. Distances are measured from the location
     * marker, or from the camera center when there is none, and stored in kilometers; 2350 m
     * becomes 2.35.
     */
    private void parseFoursquarePlacesJSON(JSONArray venues) {
        Thread parseJSONThread = new Thread(new Runnable() {

            @Override
            public void run() {

                JSONObject venue;
                final ArrayList<GMapPoint> newArray = new ArrayList<GMapPoint>();
                Location currLocation = new Location("");
                if (mMyLocationMarker != null) {
                    currLocation.setLongitude(mMyLocationMarker.getPosition().longitude);
                    currLocation.setLatitude(mMyLocationMarker.getPosition().latitude);
                } else {
                    currLocation.setLongitude(mMap.getCameraPosition().target.longitude);
                    currLocation.setLatitude(mMap.getCameraPosition().target.latitude);
                }

                for (int i = 0; i < venues.length(); i++) {
                    try {
                        venue = venues.getJSONObject(i);
                        Location curLocation = new Location("");
                        curLocation.setLatitude(venue.getJSONObject("location").getDouble("lat"));
                        curLocation.setLongitude(venue.getJSONObject("location").getDouble("lng"));
                        // A venue at the selected point's exact position only updates that point's
                        // distance and is not added again, since removePointsFromList already
                        // keeps the selected point in the list.
                        if (mCheckedMarker != null && mCheckedMarker.getPosition().equals(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()))
                                && mCheckedMarker.getPosition().equals(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()))) {
                            float distanceF = currLocation.distanceTo(curLocation);
                            distanceF = distanceF / 1000;
                            mCheckedMarker.setDistance(distanceF);
                            continue;
                        }
                        float distanceF = currLocation.distanceTo(curLocation);
                        distanceF = distanceF / 1000;

                        GMapPoint curPoint = new GMapPoint();
                        curPoint.setName(venue.getString("name"));

                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
                        curPoint.setPosition(options.getPosition());
                        JSONArray categories = venue.getJSONArray("categories");
                        curPoint.setStringType(categories.getJSONObject(0).getString("name"));
                        MarkerType mType = getVenueType(venue);
                        curPoint.setMarkerType(mType);
                        if (venue.has("contact")) {
                            if (venue.getJSONObject("contact").has("phone")) {
                                curPoint.setPhone(venue.getJSONObject("contact").getString("phone"));
                            }
                        }

                        // A venue without an address gets the localized "unknown address" text.
                        if (venue.getJSONObject("location").has("address")) {
                            curPoint.setAddress(venue.getJSONObject("location").getString("address"));
                        } else {
                            curPoint.setAddress(getString(R.string.adress_unknow));
                        }

                        curPoint.setDistance(distanceF);

                        newArray.add(curPoint);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                onParseFinished(newArray);
            }
        });
        parseJSONThread.run();
    }

    /**
     * Runs inline, just like parseFoursquarePlacesJSON. Every field from lat to address is read
     * with getDouble or getString, so an entry missing any of them is skipped. All promo points
     * use MarkerType.OTHER.
     */
    private void parsePromoPlacesJSON(JSONArray promoArray) {
        L.smartLog();
        Thread parseJSONThread = new Thread(new Runnable() {

            @Override
            public void run() {

                JSONObject promoPlace;
                final ArrayList<GMapPoint> newArray = new ArrayList<GMapPoint>();
                Location currLocation = new Location("");
                if (mMyLocationMarker != null) {
                    currLocation.setLongitude(mMyLocationMarker.getPosition().longitude);
                    currLocation.setLatitude(mMyLocationMarker.getPosition().latitude);
                } else {
                    currLocation.setLongitude(mMap.getCameraPosition().target.longitude);
                    currLocation.setLatitude(mMap.getCameraPosition().target.latitude);
                }

                for (int i = 0; i < promoArray.length(); i++) {
                    try {
                        promoPlace = promoArray.getJSONObject(i);
                        Location curLocation = new Location("");
                        curLocation.setLatitude(promoPlace.getDouble("lat"));
                        curLocation.setLongitude(promoPlace.getDouble("lon"));

                        float distanceF = currLocation.distanceTo(curLocation);
                        distanceF = distanceF / 1000;

                        GMapPoint curPoint = new GMapPoint();
                        curPoint.setName(promoPlace.getString("title"));
                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(curLocation.getLatitude(), curLocation.getLongitude()));
                        curPoint.setPosition(options.getPosition());
                        curPoint.setMarkerType(MarkerType.OTHER);

                        curPoint.setCityName(promoPlace.getString("city_name"));
                        curPoint.setPhone(promoPlace.getString("phone_number"));
                        curPoint.setEmail(promoPlace.getString("email"));
                        curPoint.setSiteURL(promoPlace.getString("site_url"));

                        String address = promoPlace.getString("address");
                        // An empty address string falls back to the localized "unknown address"
                        // text.
                        if (address != null && address.length() > 0) {
                            curPoint.setAddress(address);
                        } else {
                            curPoint.setAddress(getString(R.string.adress_unknow));
                        }

                        curPoint.setDistance(distanceF);

                        newArray.add(curPoint);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }

                onParseFinished(newArray);
            }
        });
        parseJSONThread.run();
    }

    /**
     * The selected point keeps row 0, and the sorted new points are appended after it, each with
     * an unchecked-icon marker. In event mode, the first new point that lies on the event location
     * becomes selected unless a point is selected already. At the end it hides the progress bar,
     * shows the list and frames the camera on the last fetch center.
     */
    private void onParseFinished(final ArrayList<GMapPoint> newArray) {
        L.smartLog();
        removeMarkersFromMap();
        removePointsFromList();

        Collections.sort(newArray, new GMapPoint.PointsComparator());

        for (int i = 0; i < newArray.size(); i++) {
            GMapPoint point = newArray.get(i);
            Marker mMarker = mMap.addMarker(new MarkerOptions().position(point.getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(point.getMarkerType().getUncheckedIcon())));
            point.setMarker(mMarker);
            mMapPoints.add(point);
            if (isEvent) {
                if (mCheckedMarker == null) {
                    // Both values are rounded to four decimals before comparing, so 50.45012 and
                    // 50.45008 both become 50.4501 and count as a match.
                    if (Math.round(mEventLocation.getLatitude() * 10000d) / 10000d == Math.round(mMarker.getPosition().latitude * 10000d) / 10000d) {
                        if (Math.round(mEventLocation.getLongitude() * 10000d) / 10000d == Math.round(mMarker.getPosition().longitude * 10000d) / 10000d) {
                            checkMarker(point);
                            mCheckedMarker = point;
                        }
                    }
                }
            }
        }
        // A point selected during this pass replaces any long-press pin.
        if (mUserMarker != null && mCheckedMarker != null) {
            mUserMarker.remove();
            mUserMarker = null;
        }
        // If no loaded point matches the event location and no user marker is shown, a user
        // marker is placed there instead, so the save action can still return that position.
        if (isEvent) {
            if (mCheckedMarker == null && mUserMarker == null) {
                mUserMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mEventLocation.getLatitude(), mEventLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dn_11_ic_filter_all)));
            }
        }

        if (mAdapter == null) {
            mAdapter = new GMapMarkerListAdapter(GMapActivity.this, mMapPoints);
            mMarkersListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mMapProgressBar.setVisibility(View.GONE);
        if (mListContainer.getVisibility() == View.GONE) {
            mListContainer.setVisibility(View.VISIBLE);
        }
        // In promo mode, this is the call that frames the device position and the first promo
        // point, because the list is filled by now.
        if (mPrevCenterLocation != null) {
            goToPoint(new LatLng(mPrevCenterLocation.getLatitude(), mPrevCenterLocation.getLongitude()), false);
        }
        // Moves the list back to the top, where the selected point sits when there is one.
        mMarkersListView.smoothScrollToPosition(0);
    }

}
