package com.RalriNor.AndroidMobileClient;

/**
 * A car of the local garage (table dn_user_car), as DataHelper and ServerConnector build it. id is
 * the local row id, car_id the server's id.
 */
public class Car {
	public int id;
	public String mark, model, year, car_id, curr_id, fuelId, odo;
	/**
	 * The local table has no archive flag, so every car counts as not archived.
	 */
	public String archived = "0";

	public Car(int id, String mark, String model, String year, String car_id, String curr_id, String fuelId, String odo) {
		this.id = id;
		this.mark = mark;
		this.model = model;
		this.year = year;
		this.car_id = car_id;
		this.curr_id = curr_id;
		this.fuelId = fuelId;
		this.odo = odo;
	}

	public Car(int id, String mark, String model, String year) {
		this(id, mark, model, year, "", "", "", "");
	}
}
