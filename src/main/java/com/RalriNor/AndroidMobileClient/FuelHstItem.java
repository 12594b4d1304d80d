/*
 * Value holder that pairs a numeric id with a fuel name and a fuel id.
 */
package com.RalriNor.AndroidMobileClient;

class FuelHstItem {
	int id;
	String fuelName;
	String fuelId;
	
	public FuelHstItem(int id,String fuelName,String fuelId){
		this.id=id;
		this.fuelName=fuelName;
		this.fuelId=fuelId;
	}

}
