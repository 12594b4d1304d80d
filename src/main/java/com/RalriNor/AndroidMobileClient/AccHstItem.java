package com.RalriNor.AndroidMobileClient;

/**
 * One row of acc_results: the test date and its time to 100 km/h.
 */
class AccHstItem {
	int id;
	String date;
	String result;

	public AccHstItem(int id, String date, String result) {
		this.id = id;
		this.date = date;
		this.result = result;
	}
}
