package com.RalriNor.AndroidMobileClient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.adapter.NotificationListAdapter;
import com.RalriNor.AndroidMobileClient.extra.SponsorManager;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;

/** Throwaway: each job of issue 7 from the app's start (deleted before the end). */
@RunWith(RobolectricTestRunner.class)
public class MpFromStartScratch extends DashboardTestBase {
    static void p(String s) { System.out.println("FROMSTART " + s); }

    @Test
    public void jobs() throws Exception {
        int userId = registered.getInt("user_id");
        p("home: " + current().getClass().getSimpleName() + " ads allowed=" + Preferences.getInstance(app).getBoolean("IS_CAN_SHOW_ADS", false));
        // MAP
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location(LocationManager.NETWORK_PROVIDER); here.setLatitude(50.4501); here.setLongitude(30.5234);
            ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            for (String pr : new String[]{"gps", "network", "passive"}) { lm.setProviderEnabled(pr, true); lm.setLastKnownLocation(pr, here); }
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
            drawer.performItemClick(null, 4, 4);
            Intent mapIntent = nextStarted(300);
            FakeGoogleMap fake = new FakeGoogleMap();
            ActivityController<GMapActivity> c = Robolectric.buildActivity(GMapActivity.class, mapIntent);
            c.get().onMapReady(fake.map);
            GMapActivity map = c.setup().get();
            ListView list = map.findViewById(R.id.markers_list_view);
            runUntil(() -> list.getCount() > 0, 5000);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < list.getCount(); i++) names.append(((com.RalriNor.AndroidMobileClient.utils.GMapPoint) list.getAdapter().getItem(i)).getName()).append(", ");
            p("drawer Map -> GMapActivity(" + mapIntent.getExtras().keySet() + ") list: " + names + " markers on map " + fake.markers.size());
            System.clearProperty("robolectric.useRealSpinnerSelection");
        } catch (Throwable t) { p("MAP FAILED " + t); t.printStackTrace(); }
        // NOTIFICATION from the list
        try {
            AppTestSupport.server().sendNotification(userId, "{\"title\":\"Winter tyres\",\"message\":\"Time to change\",\"notification_action_type\":1,\"notification_action_value\":\"https://tyres.example\"}");
            Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 1);
            runUntil(() -> db().getAllNotification() != null && !db().getAllNotification().isEmpty(), 10000);
            ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
            drawer.performItemClick(null, 2, 2);
            runFor(1000);
            RecyclerView rv = findRecycler(dashboard.getWindow().getDecorView());
            p("notifications page: " + current().getClass().getSimpleName() + " list " + (rv == null ? null : rv.getAdapter().getItemCount()));
            View row = rv.getLayoutManager().findViewByPosition(0);
            row.performClick();
            Intent open = nextStarted(NotificationActivity.class, 500);
            NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
            runFor(1000);
            p("row -> NotificationActivity title=" + ((TextView) n.findViewById(R.id.title_text)).getText() + " ok=" + ((TextView) n.findViewById(R.id.button_ok)).getText()
                    + " status now " + db().getAllNotification().get(0).getStatus());
            shadowOf(app).checkActivities(true);
            n.findViewById(R.id.button_ok).performClick();
            p("  Go to -> " + shadowOf(n).getNextStartedActivity());
            shadowOf(app).checkActivities(false);
        } catch (Throwable t) { p("NOTIF FAILED " + t); t.printStackTrace(); }
        try {
            int pid = AppTestSupport.server().sendNotification(userId, "{\"title\":\"Deal\",\"message\":\"5% off\",\"notification_type\":4,\"internal_id\":1}");
            int rid = AppTestSupport.server().sendNotification(userId, "{\"title\":\"Oil\",\"message\":\"Change oil\",\"notification_action_type\":3}");
            Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 3);
            runUntil(() -> db().getNotificationById(rid) != null, 10000);
            Intent i = new Intent(app, NotificationActivity.class).putExtra("notification_id", pid).putExtra("car_id", carId()).putExtra("user_id", userId);
            NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, i).setup().get();
            n.findViewById(R.id.button_ok).performClick();
            p("promo notification '" + ((TextView) n.findViewById(R.id.button_ok)).getText() + "' -> " + shadowOf(n).getNextStartedActivity());
            Intent j = new Intent(app, NotificationActivity.class).putExtra("notification_id", rid).putExtra("car_id", carId()).putExtra("user_id", userId).putExtra("car_name", "Corolla");
            NotificationActivity r = Robolectric.buildActivity(NotificationActivity.class, j).setup().get();
            r.findViewById(R.id.button_complete).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.create_event_repair_dialog).performClick();
            Intent e = shadowOf(r).getNextStartedActivity();
            p("reminder notification Complete -> dialog -> " + e + " " + e.getStringExtra("ACTIVITY_TYPE") + " finishing " + r.isFinishing());
        } catch (Throwable t) { p("NOTIF2 FAILED " + t); t.printStackTrace(); }
        // PROMOTIONS via home economy tab
        try {
            ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
            drawer.performItemClick(null, 1, 1);
            runFor(500);
            ViewPager home = dashboard.findViewById(R.id.home_viewpager);
            home.setCurrentItem(1);
            runUntil(() -> DNPromotionManager.getInstance().getSections().size() > 0, 5000);
            runFor(1500);
            ViewPager eco = dashboard.findViewById(R.id.categories_economy_pager);
            p("home tab 1 economy: pages " + (eco == null ? null : eco.getAdapter().getCount()) + " city " + ((TextView) dashboard.findViewById(R.id.location_text)).getText()
              + " economies FAB " + dashboard.findViewById(R.id.multiple_economies).getVisibility());
            View deal = dashboard.findViewById(R.id.propose_header_card);
            deal.performClick();
            Intent stockIntent = nextStarted(StockActivity.class, 500);
            StockActivity stock = Robolectric.buildActivity(StockActivity.class, stockIntent).setup().get();
            runFor(1000);
            p("deal -> StockActivity " + ((TextView) stock.findViewById(R.id.title_text)).getText() + " code " + ((TextView) stock.findViewById(R.id.promo_code_text_view)).getText()
               + " period " + ((TextView) stock.findViewById(R.id.period_stock)).getText());
            stock.findViewById(R.id.second_button).performClick(); runFor(1000);
            p("  favourite -> " + ((TextView) stock.findViewById(R.id.second_button)).getText());
            stock.findViewById(R.id.on_map_view).performClick();
            Intent promoMap = shadowOf(stock).getNextStartedActivityForResult().intent;
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            FakeGoogleMap fake = new FakeGoogleMap();
            ActivityController<GMapActivity> c = Robolectric.buildActivity(GMapActivity.class, promoMap);
            c.get().onMapReady(fake.map);
            GMapActivity map = c.setup().get();
            ListView list = map.findViewById(R.id.markers_list_view);
            runUntil(() -> list.getCount() > 0, 5000);
            p("  on map -> GMapActivity promo places " + list.getCount());
            System.clearProperty("robolectric.useRealSpinnerSelection");
            // orders
            home.setCurrentItem(2);
            runFor(500);
            p("home tab 2 orders: economies FAB visibility " + dashboard.findViewById(R.id.multiple_economies).getVisibility());
            dashboard.findViewById(R.id.tires_economy).performClick();
            Intent ins = nextStarted(OrderInsuranceActivity.class, 500);
            OrderInsuranceActivity insurance = Robolectric.buildActivity(OrderInsuranceActivity.class, ins).setup().get();
            runFor(1000);
            p("economy FAB tires -> OrderInsuranceActivity step view " + (insurance.findViewById(R.id.osago_type) != null));
            dashboard.findViewById(R.id.parts_economy).performClick();
            Intent parts = nextStarted(OrderRepairPartsActivity.class, 500);
            OrderRepairPartsActivity pa = Robolectric.buildActivity(OrderRepairPartsActivity.class, parts).setup().get();
            runFor(1000);
            p("economy FAB parts -> OrderRepairPartsActivity parts form " + (pa.findViewById(R.id.node_layout) != null));
        } catch (Throwable t) { p("PROMO FAILED " + t); t.printStackTrace(); }
        // LOYALTY + MANUAL + AD card
        try {
            ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
            drawer.performItemClick(null, 1, 1);
            runFor(500);
            homeCard(R.id.add_card_link).performClick();
            Intent fc = nextStarted(FuelCardActivity.class, 500);
            FuelCardActivity f = Robolectric.buildActivity(FuelCardActivity.class, fc).setup().get();
            ((EditText) f.findViewById(R.id.card_number_edit_text)).setText("700123");
            f.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            runUntil(f::isFinishing, 5000);
            p("loyalty card -> FuelCardActivity saved, pref=" + Preferences.getInstance(app).getString(Constants.LOYALTY_CARD_NUMBER, null));
        } catch (Throwable t) { p("LOYALTY FAILED " + t); t.printStackTrace(); }
        try {
            homeCard(R.id.read_manual_link).performClick();
            Intent mi = nextStarted(ManualActivity.class, 500);
            ManualActivity m = Robolectric.buildActivity(ManualActivity.class, mi).setup().get();
            p("manual card -> ManualActivity pages " + ((ViewPager) m.findViewById(R.id.manual_pager)).getAdapter().getCount());
        } catch (Throwable t) { p("MANUAL FAILED " + t); t.printStackTrace(); }
        try {
            View ad = null;
            try { ad = homeCard(R.id.my_template); } catch (AssertionError e) { }
            p("home ad card shown: " + (ad != null) + " (stand-in has no ad)");
            FloatingActionsMenuClick();
        } catch (Throwable t) { p("ADS FAILED " + t); t.printStackTrace(); }
        // SPONSORS after a later sync
        try {
            Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 2);
            boolean got = runUntil(() -> SponsorManager.getSponsorBitmapCardImage(0) != null, 10000);
            p("later sync -> sponsors fetched, card image stored: " + got + " db sponsor " + (db().getSponsorByType(0) == null ? null : db().getSponsorByType(0).getName()));
            dashboard.sendBroadcast(new Intent("update_content"));
            runFor(1000);
            View s = null;
            try { s = homeCard(R.id.dashboard_card_sponsor_title); } catch (AssertionError e) { }
            p("home sponsor card: " + (s == null ? "not shown" : ((TextView) s).getText()));
            dashboard = startDashboard().get();
            Intent splash = nextStarted(SplashAdsActivity.class, 1000);
            SplashAdsActivity ads = Robolectric.buildActivity(SplashAdsActivity.class, splash).setup().get();
            p("next start -> SplashAdsActivity sponsor image " + ((android.widget.ImageView) ads.findViewById(R.id.sponsor_image)).getDrawable());
        } catch (Throwable t) { p("SPONSOR FAILED " + t); t.printStackTrace(); }
    }

    private void FloatingActionsMenuClick() throws Exception {
        dashboard.findViewById(R.id.menu_refill).performClick();
        Intent r = nextStarted(RefillActivityMaterial.class, 500);
        RefillActivityMaterial refill = Robolectric.buildActivity(RefillActivityMaterial.class, r).setup().get();
        p("+ refill editor adView visibility " + refill.findViewById(R.id.adView).getVisibility() + " (0 visible)");
        refill.findViewById(R.id.map_image).performClick();
        android.content.Intent mi = shadowOf(refill).getNextStartedActivityForResult().intent;
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        FakeGoogleMap fake = new FakeGoogleMap();
        ActivityController<GMapActivity> c = Robolectric.buildActivity(GMapActivity.class, mi);
        c.get().onMapReady(fake.map);
        GMapActivity map = c.setup().get();
        ListView list = map.findViewById(R.id.markers_list_view);
        runUntil(() -> list.getCount() > 0, 5000);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        shadowOf(refill).receiveResult(mi, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        System.clearProperty("robolectric.useRealSpinnerSelection");
        p("  refill map -> GMapActivity event list " + list.getCount() + ", picked -> " + shadowOf(map).getResultIntent().getStringExtra("name")
            + "; editor station field: " + findStation(refill));
    }

    private String findStation(RefillActivityMaterial refill) {
        StringBuilder b = new StringBuilder();
        collectTexts(refill.getWindow().getDecorView(), b);
        return b.toString();
    }
    private void collectTexts(View v, StringBuilder b) {
        if (v instanceof EditText && ((EditText) v).getText().length() > 0) b.append("[").append(((EditText) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), b);
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof NotificationListAdapter && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
}
