package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.core.dashboard_cards.SponsorCard;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.extra.GeoLocationManager;
import com.RalriNor.AndroidMobileClient.extra.SponsorManager;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.workers.SyncWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sponsors the replacement server holds for Kyiv (one general sponsor, Service Plus) reach the home card. */
@RunWith(RobolectricTestRunner.class)
public class SponsorsTest extends DashboardTestBase {

    @Test
    public void sponsorIsFetchedStoredAndShownOnItsCard() throws Exception {
        // a later sync, here the background one, fetches the sponsors once it is done
        SyncWorker.startWorker();
        Intent[] sync = new Intent[1];
        assertTrue(runUntil(() -> (sync[0] = shadowOf(app).getNextStartedService()) != null, 1000));
        Robolectric.buildService(BackgroundSyncService.class, sync[0]).create().startCommand(0, 1);
        assertTrue(runUntil(() -> SponsorManager.getSponsorBitmapCardImage(0) != null, 10_000));
        assertEquals("Service Plus", DatabaseManager.getInstance(dashboard).getSponsorByType(0).getName());

        SponsorCard card = new SponsorCard(dashboard, dashboard.getLayoutInflater());
        assertTrue(card.isCanBeShowed());
        assertEquals("Service Plus", ((TextView) card.getView().findViewById(R.id.dashboard_card_sponsor_title)).getText().toString());
        card.getView().findViewById(R.id.dashboard_card_sponsor_link).performClick();
        Intent landing = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://service-plus.example", landing.getDataString());
    }

    @Test
    public void deviceFixGivesThePositionAndSyncsTheSponsors() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GeoLocationManager geo = GeoLocationManager.getInstance(app, NetworkManager.getInstance());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.8397);
        fix.setLongitude(24.0297);
        shadowOf(locations).simulateLocation(fix);
        assertTrue(runUntil(() -> geo.getLatitude() != 0, 1000));
        assertEquals(49.8397, geo.getLatitude(), 1e-9);
        assertEquals(24.0297, geo.getLongitude(), 1e-9);
        assertTrue(runUntil(() -> db().getSponsorByType(0) != null, 10_000));
        assertEquals("Service Plus", db().getSponsorByType(0).getName());
    }
}
