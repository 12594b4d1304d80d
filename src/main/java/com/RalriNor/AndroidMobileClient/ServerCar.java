/*
 * Holds one car record with every value, including ids, dates and counters, kept as a string.
 */
package com.RalriNor.AndroidMobileClient;

public class ServerCar {
	String car_id, user_id, model_id, car_year, country_id, car_vin_code, body_type_id, transmission_id, fuel_id;
	String car_volume_engine, car_run, car_month_run, car_description, car_fuel_consumption, car_preview_counter;
	String car_buy_date, car_buy_run, currency_id, color_id; 
	String	created;
	String	updated;
	String	odo;
	String	mark_txt;
	String	model_txt;
	String	mark_id;
	String	ar_car_id;
	
	/**
	 * The 26 arguments are taken by position in the same order as the field declarations; since
	 * all are String, swapping two of them still compiles and goes unnoticed.
	 */
	public ServerCar(String cai, String uai, String mdi, String cyr, String cui, String yvc, String bti, String tmi,
			String fii, String tce, String cru, String cmr, String cds, String cfc, String cpr, String cbd, String cbr, String cri, String cli, String tcreated, String tupdated, String todo, String tmark_txt, String tmodel_txt, String tmark_id, String tar_car_id) {
		car_id = cai; user_id = uai; model_id = mdi; car_year = cyr; country_id = cui; car_vin_code = yvc; body_type_id = bti; 
		transmission_id = tmi; fuel_id = fii; car_volume_engine = tce; car_run = cru; 
		car_month_run = cmr; car_description = cds; car_fuel_consumption = cfc; 
		car_preview_counter = cpr; 
		car_buy_date = cbd; car_buy_run = cbr; currency_id = cri; color_id = cli; 
		created = tcreated; updated = tupdated; odo=todo; mark_txt=tmark_txt; model_txt=tmodel_txt; mark_id=tmark_id; ar_car_id=tar_car_id;
	}	
}
