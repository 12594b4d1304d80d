/*
 * Holds one event row with every column kept as a string. Which fields CarMainView reads depends
 * on action_type_id: 1 uses the repair fields, 2 the fuelling fields, 3 the event_type fields and
 * place. action_date is parsed as epoch milliseconds, and type or station ids of "0" select the
 * free-text title fields.
 */
package com.RalriNor.AndroidMobileClient;

public class Event 
{
    /**
     * Arguments are stored as given; since all are strings, swapping two positions still compiles,
     * so call sites must follow this exact order.
     */
    public Event(String id, String action_date, String action_run,
		String server_id, String action_type_id,
		String repair_detail_option_id, String repair_detail_title,
		String repair_detail_vendor, String repair_detail_price,
		String fuelling_type_id, String fuelling_azs_id,
		String fuelling_azs_title, String fuelling_liters_price,
		String event_type_id, String event_type_title,
		String event_price_total, String event_place, String sto_name, String sync) {
	super();
	this.id = id;
	this.action_date = action_date;
	this.action_run = action_run;
	this.server_id = server_id;
	this.action_type_id = action_type_id;
	this.repair_detail_option_id = repair_detail_option_id;
	this.repair_detail_title = repair_detail_title;
	this.repair_detail_vendor = repair_detail_vendor;
	this.repair_detail_price = repair_detail_price;
	this.fuelling_type_id = fuelling_type_id;
	this.fuelling_azs_id = fuelling_azs_id;
	this.fuelling_azs_title = fuelling_azs_title;
	this.fuelling_liters_price = fuelling_liters_price;
	this.event_type_id = event_type_id;
	this.event_type_title = event_type_title;
	this.event_price_total = event_price_total;
	this.event_place = event_place;
	this.sto_name = sto_name;
	this.sync = sync;
    }
    
    String id;
    String action_date;
    String action_run;
    /**
     * Together with sync, decides the last flag of the EventItem built in CarMainView.
     */
    String server_id;
    String action_type_id;
    String repair_detail_option_id;
    String repair_detail_title;
    String repair_detail_vendor;
    String repair_detail_price;
    String fuelling_type_id;
    String fuelling_azs_id;
    String fuelling_azs_title;
    String fuelling_liters_price;
    String event_type_id;
    String event_type_title;
    String event_price_total;
    String event_place;
    String sto_name;
    String sync;
}
