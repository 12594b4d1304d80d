/*
 * Holds one event record with repair, fuelling and event fields side by side, all as strings, plus
 * its repair lines in a Stack of RepairEntity. The constructor copies values as given, except the
 * reminder fields: a run of "0", a date of "0000-00-00 00:00:00", or null counts as not set and
 * leaves those fields null.
 */
package com.RalriNor.AndroidMobileClient;

import java.util.Stack;

public class ServerEvent {
	String	action_id;
	String	car_id;
	String	server_id;
	String	action_type_id;
	String	action_date;
	String	action_run;
	Stack<RepairEntity> re;
	String	repair_sto_name;
	String	repair_job_price;
	String	fuelling_type_id;
	String	fuelling_azs_id;
	String	fuelling_azs_title;
	String	fuelling_liters_amount;
	String	fuelling_liters_price;
	String	event_type_id;
	String	event_type_title;
	String	event_issuer;
	String	event_price_total;
	String	action_rating;
	String	action_public;
	String	action_note;
	String	repair_remind_run_chk;
	String	repair_remind_run;
	String	repair_remind_date_chk;
	String	repair_remind_date;
	String	event_remind_run;
	String	event_remind_date;
	String	created;
	String	updated_at;
	String 	full;
	String	forget;
	String 	dtp;
	
	
	public ServerEvent(String actionId, String carId, String serverId, String actionTypeId, String actionDate, String actionRun, Stack<RepairEntity> re,
			String repairStoName, String repairJobPrice, String fuellingTypeId, String fuellingAzsId, String fuellingAzsTitle, String fuellingLitersAmount, String fuellingLitersPrice, String eventTypeId, String eventTypeTitle, String eventIssuer, String eventPriceTotal, String actionRating, String actionPublic, String actionNote, String repairRemindRunChk, String repairRemindRun, 
			String repairRemindDateChk, String repairRemindDate, String eventRemindRun, String eventRemindDate, String created, String updatedAt, String full, String forget, String dtp) {
		action_id=actionId;
		car_id=carId;
		server_id=serverId;
		action_type_id=actionTypeId;
		action_date=actionDate;
		action_run=actionRun;
		// The caller's Stack object itself is stored, so later changes the caller makes to it are
		// visible here.
		this.re=re;
		repair_sto_name=repairStoName;
		repair_job_price=repairJobPrice;
		fuelling_type_id=fuellingTypeId;
		fuelling_azs_id=fuellingAzsId;
		fuelling_azs_title=fuellingAzsTitle;
		fuelling_liters_amount=fuellingLitersAmount;
		fuelling_liters_price=fuellingLitersPrice;
		event_type_id=eventTypeId;
		event_type_title=eventTypeTitle;
		event_issuer=eventIssuer;
		event_price_total=eventPriceTotal;
		action_rating=actionRating;
		action_public=actionPublic;
		action_note=actionNote;
		// The check value is kept only together with a real run value; for "15000" both fields are
		// set, and for "0" both stay null.
		if (repairRemindRun!=null&&!repairRemindRun.equals("0")) {
			repair_remind_run_chk=repairRemindRunChk;
			repair_remind_run=repairRemindRun;
		}
		// The all-zero date counts as not set, and then the date check value is dropped too.
		if (repairRemindDate!=null&&!repairRemindDate.equals("0000-00-00 00:00:00")) {
			repair_remind_date_chk=repairRemindDateChk;
			repair_remind_date=repairRemindDate;
		}
		// Event reminders have no check field; the same not-set values for run and date leave them
		// null.
		if (eventRemindRun!=null&&!eventRemindRun.equals("0")) {
			event_remind_run=eventRemindRun;
		}
		if (eventRemindDate!=null&&!eventRemindDate.equals("0000-00-00 00:00:00")) {
			event_remind_date=eventRemindDate;
		}
		this.created=created;
		updated_at=updatedAt;
		this.full=full;
		this.forget=forget;
		this.dtp=dtp;
	}
}
