/*
 * Configures the add-refill home-screen widget, and also runs in a "through" mode that skips
 * widget setup and goes straight to refilling. It lists the current user's non-archived cars. In
 * widget mode, the chosen car's id and name are stored in Preferences under keys suffixed with the
 * widget id, and the widget is asked to update. In through mode, the car becomes AppCore's current
 * car and RefillActivityMaterial opens for it, with no list shown when there is exactly one car.
 */
package com.RalriNor.AndroidMobileClient;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.widgets.AddRefillWidget;

import java.util.ArrayList;

public class AddRefillWidgetConfigActivity extends ToolbarBaseActivity {

    /**
     * Stays INVALID_APPWIDGET_ID when no widget id was passed, which onCreate accepts only in
     * through mode.
     */
    private int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Intent resultValue;
    private ListView mListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // получаем ID конфигурируемого виджета
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID && !getIntent().getBooleanExtra("ADD_REFILL_CONFIG_THROUGHT_MODE", false)) {
            finish();
        }
        // формируем intent ответа
        resultValue = new Intent();
        // The reply carries the widget id and is first set as RESULT_CANCELED, so leaving without
        // a choice cancels the widget placement.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetID);


        // отрицательный ответ
        setResult(RESULT_CANCELED, resultValue);

        setContentView(R.layout.activity_add_refill_widget_config);

        this.initToolbar();
        this.setTitle(R.string.add_refill_widget_config_title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.list_view);


        try {
            DNProfileUser user = mDatabaseManager.getCurrentProfileUserInfoOnly();
            final ArrayList<DNCar> cars = mDatabaseManager.getAllCarsByUserIdInfoOnly(user.getUserId());

            // With no cars, the list is hidden and the activity stays open, empty, until the user
            // leaves.
            if (cars == null || cars.isEmpty()) {
                mListView.setVisibility(View.GONE);
                return;
            }
            // Archived cars are removed from the same list the click listener reads, so list
            // positions keep matching carNames.
            deleteAllArchivedCars(cars);
            if (cars.size() == 1 && getIntent().getBooleanExtra("ADD_REFILL_CONFIG_THROUGHT_MODE", false)) {
                setResult(RESULT_OK, resultValue);
                Intent intent2 = new Intent(AddRefillWidgetConfigActivity.this, RefillActivityMaterial.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("car_id", cars.get(0).getCarId());
                // The id is read back from the extra just put, so -1 is never used here.
                AppCore.getInstance().changeCar(intent2.getIntExtra("car_id", -1));
                startActivity(intent2);
                AnalyticsManager.getInstance().sendEvent("Event", "Create", "");
                finish();
                return;
            }


            ArrayList<String> carNames = new ArrayList<>();
            for (DNCar car : cars) {
                carNames.add(car.getCarName());
            }

            // Names were added in the order of cars, so list position i is cars.get(i).
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.car_line_item, carNames);
            mListView.setAdapter(arrayAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    setResult(RESULT_OK, resultValue);
                    if (getIntent().getBooleanExtra("ADD_REFILL_CONFIG_THROUGHT_MODE", false)) {
                        Intent intent2 = new Intent(AddRefillWidgetConfigActivity.this, RefillActivityMaterial.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.putExtra("car_id", cars.get(i).getCarId());
                        AppCore.getInstance().changeCar(intent2.getIntExtra("car_id", -1));
                        // Send to analytics
                        AnalyticsManager.getInstance().sendEvent("Event", "Create", "");
                        startActivity(intent2);
                    } else {
                        // The widget id is appended to each key, for example "WIDGET_CAR_ID17" for
                        // widget 17, so every widget instance keeps its own car.
                        Preferences.getInstance(AddRefillWidgetConfigActivity.this).set("WIDGET_CAR_ID" + widgetID, cars.get(i).getCarId());
                        Preferences.getInstance(AddRefillWidgetConfigActivity.this).set("WIDGET_CAR_NAME" + widgetID, cars.get(i).getCarName());
                        // The widget's click carries the car only after the provider updates it.
                        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, AddRefillWidgetConfigActivity.this, AddRefillWidget.class);
                        sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetID}));
                    }
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure, for example a null user, ends the activity with the result last set,
            // which is RESULT_CANCELED unless a car was already chosen.
            e.printStackTrace();
            finish();
        }


    }


    /**
     * Removes archived cars in place, restarting the scan recursively after each removal: for
     * example, [A archived, B, C archived] becomes [B, C], then [B]. The recursion depth grows
     * with the number of archived cars.
     */
    private void deleteAllArchivedCars(ArrayList<DNCar> carsArray) {
        for (int i = 0; i< carsArray.size(); i++) {
            if (carsArray.get(i).isArchived()) {
                carsArray.remove(i);
                deleteAllArchivedCars(carsArray);
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
