/*
 * Shows a transparent-window quick-statistics card for one event of the current car. The card has
 * three rows (average run, fuel consumption and cost per distance), each with current, previous
 * and other values. onCreate picks unit labels from the car's fuel unit type, loads a
 * DNQuickStatistic by the local_id extra and binds the views in initFields. It then sets the
 * header image from action_type_id and fills and colours the figures in showQuickStatistic.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.extra.SponsorManager;
import com.RalriNor.AndroidMobileClient.models.common.DNQuickStatistic;

public class FastStatisticsActivity extends Activity{

	private static final String LOG_TAG = "FAST_STATISTIC_ACTIVITY";

	private final int greenColor = R.color.new_event_green;
	private final int whiteColor =R.color.reminder_list_divider;
	private final int redColor = R.color.new_event_red;
	
	
	/**
	 * Unit labels chosen in onCreate and appended to the run and fuel values in
	 * showQuickStatistic.
	 */
	private String odometerType;
	private String fuelUnitType;
	

	/*Виды представления под блоки*/
	private TextView costTextView;
	
	private TextView currentAverageRunTextView;
	private TextView currentFuelConsumptionTextView;
	private TextView currentCostPerKmTextView;
	
	private TextView previousAverageRunTextView;
	private TextView previousFuelConsumptionTextView;
	private TextView previousCostPerKmTextView;
	
	private TextView otherAverageRunTextView;
	private TextView otherFuelConsumptionTextView;
	private TextView otherCostPerKmTextView;
	
	/*************************************************/
	private ImageView typeImage;
	/**
	 * Holds the last sponsor bitmap returned by a setter; null means the fallback drawable was
	 * used.
	 */
	private Bitmap sponsorBitmap;
	
	private int type;
	
	private DNQuickStatistic DNQuickStatistic;

	private SponsorManager sponsorManager;

	private View mFuelBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_statistics);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Log.e(LOG_TAG, "onCreate()");
		AnalyticsManager.getInstance().contentView("Fast statistics");
		// action_type_id selects the header: 1, 2, 3 and 4 map to the repair, fuel, other and
		// tuning setters. 0 or any other value leaves the layout's own image.
		type = getIntent().getIntExtra("action_type_id", 0);
		// Fuel unit types 0 and 1 use the km and liter labels; every other value uses mile and
		// mpg.
		if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 1
				|| AppCore.getInstance().getCurrentCar().getFuelUnitType() == 0) {
			odometerType = getResources().getString(R.string.km);
			fuelUnitType = getResources().getString(R.string.liter);
		} else {
			odometerType = getResources().getString(R.string.mile);
			fuelUnitType = getResources().getString(R.string.mpg);
		}
		// The statistic is fetched once here and read only in showQuickStatistic.
		int localId = getIntent().getIntExtra("local_id", -1);
		DNQuickStatistic = ((RalriNorApp)getApplication()).getIQManager().getQuickStatisticByEventId(localId);

		sponsorManager = SponsorManager.getInstance(this);
		typeImage = (ImageView)findViewById(R.id.type_image);
		//инициализация полей
		initFields();



		// initFields must have run before this switch, since setForFuel makes mFuelBlock visible
		// and every setter writes to typeImage.
		switch (type) {
			case 1:
				setForRepair();
				break;
			case 2:
				setForFuel();
				break;
			case 3:
				setForOther();
				break;
			case 4:
                setForTune();
                break;
		}
		// Any exception while filling, including one from a null statistic, is printed, and the
		// views not yet filled keep their layout text.
		try {
			showQuickStatistic();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Each setter asks SponsorManager for the "_small" sponsor bitmap under the same number as its
	 * switch case. It falls back to a bundled drawable when none is returned.
	 */
	private void setForRepair(){
		sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(1, "_small");
		if(sponsorBitmap!=null){
			typeImage.setImageBitmap(sponsorBitmap);
		}else{
			typeImage.setImageResource(R.drawable.dn_30_ic_repairbig);
		}
	}

	private void setForTune(){
		sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(4, "_small");
		if(sponsorBitmap!=null){
			typeImage.setImageBitmap(sponsorBitmap);
		}else{
			typeImage.setImageResource(R.drawable.dn_30_ic_tutningbig);
		}
	}
	
	/**
	 * Only the fuel type reveals the fuel block; for other types it keeps the visibility set in
	 * the layout.
	 */
	private void setForFuel(){
		mFuelBlock.setVisibility(View.VISIBLE);
		sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(2, "_small");
		if(sponsorBitmap!=null){
			typeImage.setImageBitmap(sponsorBitmap);
		}else{
			typeImage.setImageResource(R.drawable.dn_30_ic_fuelbig);
		}
	}
	
	private void setForOther(){
		sponsorBitmap = sponsorManager.getSponsorBitmapByTypeAndSize(3, "_small");
		if(sponsorBitmap!=null){
			typeImage.setImageBitmap(sponsorBitmap);
		}else{
			typeImage.setImageResource(R.drawable.dn_30_ic_otherbig);
		}
	}

	/**
	 * Each row prints the current, previous and other values with a suffix, then colours only the
	 * current value. A current value lower than the previous one gets new_event_green, a higher
	 * one gets new_event_red, and an equal one gets reminder_list_divider. For example, previous
	 * 520 and current 480 give new_event_green.
	 */
	private void showQuickStatistic() throws Exception{
		//Расход км
		Log.e(LOG_TAG, " = 1");
		currentAverageRunTextView.setText(String.valueOf(DNQuickStatistic.getCurAvgRun()) + " " + odometerType);
		previousAverageRunTextView.setText(String.valueOf(DNQuickStatistic.getPrevAvgRun()) + " " + odometerType);
		otherAverageRunTextView.setText(String.valueOf(DNQuickStatistic.getOtherAvgRun()) + " " + odometerType);
		
		//условие для заполнения цвета колонки текущ.
		//cветофор
		if(DNQuickStatistic.getPrevAvgRun()>DNQuickStatistic.getCurAvgRun()){
			currentAverageRunTextView.setTextColor(getResources().getColor(R.color.new_event_green));
		}else{
			if(DNQuickStatistic.getPrevAvgRun()<DNQuickStatistic.getCurAvgRun()){
				currentAverageRunTextView.setTextColor(getResources().getColor(R.color.new_event_red));
			}else{
				currentAverageRunTextView.setTextColor(getResources().getColor(R.color.reminder_list_divider));
			}
		}
		
		//Расход бензина
		Log.e(LOG_TAG, " = 2");

		// The printed fuel figures come from the average getters, while the colour below is
		// decided by getPrevCurFuelConsumption against getCurFuelConsumption.
		currentFuelConsumptionTextView.setText(String.valueOf(DNQuickStatistic.getCurAvgFuelConsumption()) +
												" "+ fuelUnitType);
		previousFuelConsumptionTextView.setText(String.valueOf(DNQuickStatistic.getPrevAvgFuelConsumption()) +
												" "+ fuelUnitType);
		otherFuelConsumptionTextView.setText(String.valueOf(DNQuickStatistic.getOtherAvgFuelConsumption())+
				" "+ fuelUnitType);


		
		//условие для заполнения цвета колонки текущ.
		//cветофор
		if(DNQuickStatistic.getPrevCurFuelConsumption()>DNQuickStatistic.getCurFuelConsumption()){
			currentFuelConsumptionTextView.setTextColor(getResources().getColor(R.color.new_event_green));
		}else{
			if(DNQuickStatistic.getPrevCurFuelConsumption()<DNQuickStatistic.getCurFuelConsumption()){
				currentFuelConsumptionTextView.setTextColor(getResources().getColor(R.color.new_event_red));
			}else{
				currentFuelConsumptionTextView.setTextColor(getResources().getColor(R.color.reminder_list_divider));
			}
		}
		
		//Стоимость за км
		Log.e(LOG_TAG, " = 3");
		// costs_per_km is used as a format string and filled with odometerType, the same distance
		// label used for the run row.
		costTextView.setText(String.format(getResources().getString(R.string.costs_per_km), odometerType));
		// Cost values take the current car's currency name as their suffix instead of a unit
		// label. The car is fetched from AppCore again on each line.
		currentCostPerKmTextView.setText(String.valueOf(DNQuickStatistic.getCurAllCostKm())+ " "+AppCore.getInstance().getCurrentCar().getCurrencyName());
		previousCostPerKmTextView.setText(String.valueOf(DNQuickStatistic.getPrevAllCostKm())+ " "+AppCore.getInstance().getCurrentCar().getCurrencyName());
		otherCostPerKmTextView.setText(String.valueOf(DNQuickStatistic.getOtherAllCostKm())+ " "+AppCore.getInstance().getCurrentCar().getCurrencyName());

		//cветофор
		if(DNQuickStatistic.getPrevAllCostKm()>DNQuickStatistic.getCurAllCostKm()){
			currentCostPerKmTextView.setTextColor(getResources().getColor(R.color.new_event_green));
		}else{
			if(DNQuickStatistic.getPrevAllCostKm()<DNQuickStatistic.getCurAllCostKm()){
				currentCostPerKmTextView.setTextColor(getResources().getColor(R.color.new_event_red));
			}else{
				currentCostPerKmTextView.setTextColor(getResources().getColor(R.color.reminder_list_divider));
			}
		}
	}
	
	//------------------------------------------------------------------------------------
	//----------------------------инициализация полей-------------------------------------
	//------------------------------------------------------------------------------------
	
	private void initFields(){

		// Looks up every view that showQuickStatistic and setForFuel write to. The previous cost
		// value is bound to the view with id previous_value_costs_title.
		Log.e(LOG_TAG, " ___ 1");
		//расход км
		currentAverageRunTextView = (TextView)findViewById(R.id.mileag_average_value);
		previousAverageRunTextView = (TextView)findViewById(R.id.previous_value_mileage_value);
		otherAverageRunTextView = (TextView)findViewById(R.id.community_mileage_value);
		
		//расход бензина
		Log.e(LOG_TAG, " ___ 2");
		currentFuelConsumptionTextView = (TextView)findViewById(R.id.current_value);
		previousFuelConsumptionTextView = (TextView)findViewById(R.id.previous_value_fuel_value);
		otherFuelConsumptionTextView = (TextView)findViewById(R.id.community_fuel_value);
		
		//стоимость за 1 км
		Log.e(LOG_TAG, " ___ 3");
		costTextView = (TextView)findViewById(R.id.costs_text);
		currentCostPerKmTextView = (TextView)findViewById(R.id.costs_all_value);
		previousCostPerKmTextView = (TextView)findViewById(R.id.previous_value_costs_title);
		otherCostPerKmTextView = (TextView)findViewById(R.id.community_costs_value);

        // Only looked up here; setForFuel is the one place that changes its visibility.
        mFuelBlock = findViewById(R.id.fast_statistics_fuel_layout);
	}
}
