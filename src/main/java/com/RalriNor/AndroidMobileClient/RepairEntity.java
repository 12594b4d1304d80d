/*
 * Holds one repair line: part id plus the detail title, vendor, model and price as strings; the
 * no-argument constructor leaves every field null.
 */
package com.RalriNor.AndroidMobileClient;

public class RepairEntity {
	public String partId, repair_detail_title, repair_detail_vendor, repair_detail_model, repair_detail_price;
	public RepairEntity(String tri, String trd, String trv, String trm, String trp) {
		partId=tri;
		repair_detail_title=trd;
		repair_detail_vendor=trv;
		repair_detail_model=trm;
		repair_detail_price=trp;
	}
	public RepairEntity() {		
	}
}
