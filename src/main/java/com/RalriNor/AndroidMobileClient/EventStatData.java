/*
 * Holds one event's figures for statistics as unparsed strings, covering repair, fuelling and
 * other costs along with date and run.
 */
package com.RalriNor.AndroidMobileClient;

class EventStatData
{
	/**
	 * The last three parameters, tliters, tfull and tforgot, are stored as liters, full and
	 * forgot; the rest keep their names. Because every value is a string, arguments must follow
	 * this order exactly.
	 */
	public EventStatData(String action_date, String action_run,
			String action_type_id, String repair_detail_price,
			String repair_job_price, String repair_price_total,
			String fuelling_type_id, String fuelling_liters_price,
			String other_type_id, String other_price, String tliters, String tfull, String tforgot) {
		super();
		this.action_date = action_date;
		this.action_run = action_run;
		this.action_type_id = action_type_id;
		this.repair_detail_price = repair_detail_price;
		this.repair_job_price = repair_job_price;
		this.repair_price_total = repair_price_total;
		this.fuelling_type_id = fuelling_type_id;
		this.fuelling_liters_price = fuelling_liters_price;
		this.other_type_id = other_type_id;
		this.other_price = other_price;
		this.liters = tliters;
		this.full = tfull;
		this.forgot = tforgot;
	}
	String action_date;
    String action_run;
    String action_type_id;
    String repair_detail_price;
    String repair_job_price;
    String repair_price_total;
    String fuelling_type_id;
    String fuelling_liters_price;
    String other_type_id;
    String other_price;
    String liters;
    String full;
    String forgot;
    
}
