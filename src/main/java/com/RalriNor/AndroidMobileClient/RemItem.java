package com.RalriNor.AndroidMobileClient;

/**
 * One calendar reminder of the app: id is the app's event id from the reminder's tag, text the
 * calendar title and description, time its formatted date.
 */
class RemItem {
	int id;
	String text;
	String time;

	public RemItem(int id, String text, String time) {
		this.id = id;
		this.text = text;
		this.time = time;
	}
}
