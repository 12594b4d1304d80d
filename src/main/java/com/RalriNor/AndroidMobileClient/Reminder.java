/*
 * Holds one reminder as plain public fields, each a String, including ids, mileage and dates. The
 * two full constructors differ only in whether deleted is passed in or set to "0". The empty
 * constructor leaves every field null for the caller to fill.
 */
package com.RalriNor.AndroidMobileClient;

public class Reminder {
	public String id;
	public String reminder_id;
	public String car_id;
	public String action_id;
	/**
	 * AddReminder writes "run" or "date" here.
	 */
	public String remind_on;
	public String reminder_title;
	/**
	 * Mileage as text; AddReminder parses it as a long.
	 */
	public String remind_run;
	/**
	 * A date string in the format of Utils.formatter.
	 */
	public String remind_date;
	public String is_finished;
	public String is_sent;
	public String reminder_comment;
	public String created_at;
	public String updated_at;
	/**
	 * The 13-argument constructor sets this to "0".
	 */
	public String deleted;
		
	public Reminder(String id, String reminder_id, String car_id,
			String action_id, String remind_on, String reminder_title,
			String remind_run, String remind_date, String is_finished,
			String is_sent, String reminder_comment, String created_at,
			String updated_at) {
		super();
		this.id = id;
		this.reminder_id = reminder_id;
		this.car_id = car_id;
		this.action_id = action_id;
		this.remind_on = remind_on;
		this.reminder_title = reminder_title;
		this.remind_run = remind_run;
		this.remind_date = remind_date;
		this.is_finished = is_finished;
		this.is_sent = is_sent;
		this.reminder_comment = reminder_comment;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.deleted = "0";
	}
	
	public Reminder() {}

	public Reminder(String id, String reminder_id, String car_id,
			String action_id, String remind_on, String reminder_title,
			String remind_run, String remind_date, String is_finished,
			String is_sent, String reminder_comment, String created_at,
			String updated_at, String deleted) {
		super();
		this.id = id;
		this.reminder_id = reminder_id;
		this.car_id = car_id;
		this.action_id = action_id;
		this.remind_on = remind_on;
		this.reminder_title = reminder_title;
		this.remind_run = remind_run;
		this.remind_date = remind_date;
		this.is_finished = is_finished;
		this.is_sent = is_sent;
		this.reminder_comment = reminder_comment;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.deleted = deleted;
	}
}
