package com.RalriNor.AndroidMobileClient.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.AddRefillWidgetConfigActivity;
import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RefillActivityMaterial;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The refill widget on the home screen, for a signed-in user with two cars. */
@RunWith(RobolectricTestRunner.class)
public class AddRefillWidgetTest {

    private static int users;
    private Application app;
    private DNCar secondCar;

    @Before
    public void signInWithTwoCars() throws Exception {
        JSONObject account = AppTestSupport.signInUserWithCar("widget" + (++users) + "@example.com");
        JSONObject civic = new JSONObject().put("id", 0).put("local_id", 2).put("method", 1).put("model_id", 3)
                .put("catalog_car_id", 5).put("car_year", 2014).put("fuel_id", 1).put("currency_id", 1)
                .put("odometer_type_id", 1).put("measure_capacity_id", 1).put("car_run", 50000);
        AppTestSupport.api("POST", "/sync", new JSONObject().put("user", new JSONObject().put("cars", new JSONArray().put(civic))),
                account.getString("user_hash"));
        AppTestSupport.firstSync();
        app = RuntimeEnvironment.getApplication();
        for (DNCar car : AppCore.getInstance().getUserCars()) {
            if (car.getCarId() != AppCore.getInstance().getCurrentCarId()) {
                secondCar = car;
            }
        }
    }

    @Test
    public void widgetIsRegisteredWithItsConfigurationScreen() throws Exception {
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(
                new ComponentName(app, AddRefillWidget.class), PackageManager.GET_META_DATA);
        int info = receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        assertEquals(R.xml.add_refill_widget_info, info);
        XmlResourceParser xml = app.getResources().getXml(info);
        while (xml.getEventType() != XmlPullParser.START_TAG) {
            xml.next();
        }
        assertEquals(AddRefillWidgetConfigActivity.class.getName(),
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
    }

    @Test
    public void configuredWidgetOpensTheRefillOfItsCar() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(AddRefillWidget.class, R.layout.add_refill_widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, AddRefillWidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        AddRefillWidgetConfigActivity config = Robolectric.buildActivity(AddRefillWidgetConfigActivity.class, configure).setup().get();

        ListView cars = config.findViewById(R.id.list_view);
        for (int i = 0; i < cars.getAdapter().getCount(); i++) {
            if (secondCar.getCarName().equals(cars.getAdapter().getItem(i))) {
                shadowOf(cars).performItemClick(i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        AppTestSupport.waitFor(() -> false, 200);
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.add_refill_ic).performClick();

        Intent refill = AppTestSupport.nextStartedActivity(2000);
        assertEquals(RefillActivityMaterial.class.getName(), refill.getComponent().getClassName());
        assertEquals(secondCar.getCarId(), refill.getIntExtra("car_id", 0));
        assertEquals(secondCar.getCarId(), AppCore.getInstance().getCurrentCarId());
    }
}
