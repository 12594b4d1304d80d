package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.utils.GMapPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The map in its three modes, with the places around the user from the venue search the replacement server answers
 * (OKKO and WOG filling stations, a repair shop and a car wash in the centre of Kyiv, where the user stands).
 */
@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {
    private static int users;
    private Application app;
    private FakeGoogleMap map;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInUserWithCar("map" + ++users + "@example.com");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(50.4501);
        here.setLongitude(30.5234);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locations.setProviderEnabled(provider, true);
            locations.setLastKnownLocation(provider, here);
        }
        map = new FakeGoogleMap();
        // the filter spinner reports its selection on layout, as on a device (not at once)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void mapFromTheDrawerListsPlacesByDistanceAndFindsOneByName() {
        GMapActivity activity = open(new Intent(app, GMapActivity.class).putExtra("SIMPLE_MAP_MODE", true));
        ListView list = activity.findViewById(R.id.markers_list_view);
        // the screen asks for the first places four times: the filter below must not race a late answer of those
        assertTrue(AppTestSupport.waitForRequests(10_000));
        assertEquals(4, list.getCount());
        assertEquals("OKKO", place(list, 0).getName());
        assertTrue(place(list, 1).getDistance() <= place(list, 3).getDistance());

        activity.getSupportActionBar().setSelectedNavigationItem(GMapActivity.TYPE_WASH);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 1 && place(list, 0).getName().equals("Clean Car"), 10_000));

        activity.getSupportActionBar().setSelectedNavigationItem(GMapActivity.TYPE_ALL);
        assertTrue(AppTestSupport.waitForRequests(10_000));
        assertEquals(4, list.getCount());
        activity.onQueryTextSubmit("plus");
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 1 && place(list, 0).getName().equals("Service Plus"), 10_000));

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        row.findViewById(R.id.marker_call_btn).performClick();
        assertEquals("tel:+380440000002", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void placeChosenForARefillGoesBackToTheEditor() throws Exception {
        AppTestSupport.firstSync();
        RefillActivityMaterial editor = Robolectric.buildActivity(RefillActivityMaterial.class, new Intent(app, RefillActivityMaterial.class)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId())).setup().get();
        editor.findViewById(R.id.map_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        GMapActivity activity = open(request.intent);
        ListView list = activity.findViewById(R.id.markers_list_view);
        AppTestSupport.waitFor(() -> list.getCount() == 2, 10_000); // the filling stations
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(50.4547, shadowOf(activity).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("WOG", ((TextView) editor.findViewById(R.id.gas_station_name_auto_complete_text_view)).getText().toString());
    }

    @Test
    public void promotionMapShowsThePlacesOfThePromotion() {
        GMapActivity activity = open(GMapActivity.startForPromo(app, 1, GMapActivity.TYPE_PROMO, 0, 0));
        ListView list = activity.findViewById(R.id.markers_list_view);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() == 1, 10_000));
        TextView city = list.getAdapter().getView(0, null, list).findViewById(R.id.marker_type);
        assertEquals("Kyiv", city.getText().toString());
        assertEquals("Khreshchatyk 1", place(list, 0).getAddress());
    }

    /** Starts the screen with its map ready. */
    private GMapActivity open(Intent intent) {
        ActivityController<GMapActivity> controller = Robolectric.buildActivity(GMapActivity.class, intent);
        controller.get().onMapReady(map.map);
        return controller.setup().get();
    }

    private static GMapPoint place(ListView list, int position) {
        return (GMapPoint) list.getAdapter().getItem(position);
    }
}
