/*
 * Holds one part record: its id, name and coefficient, all kept as strings.
 */
package com.RalriNor.AndroidMobileClient;

public class PartEntity {

	String id, partName, coef;
	public PartEntity(String tid, String tpn, String tcf) {
		id=tid; partName=tpn; coef=tcf;
	}
}
