/*
 * One display-ready list row built by CarMainView: icon, formatted texts, event id and the sync
 * flag.
 */
package com.RalriNor.AndroidMobileClient;

class EventItem{
	int imageId;
	String date;
	String run;
	String name;
	String price;
	String event_id;
	boolean isSync;
	
	public EventItem(int imageId, String tdate, String trun, String tname, String tprice, String event_id, boolean isSync){
		this.imageId = imageId;
		this.date = tdate;
		this.run = trun;
		this.name = tname;
		this.price = tprice;
		this.event_id = event_id;
		this.isSync = isSync;
		
	}
}
