/*
 * Holds four string values from one modification record, passed in through the constructor and
 * read as public fields.
 */
package com.RalriNor.AndroidMobileClient;

public class ModificationEntity {
	public String id;
	public String modification;
	public String model_type;
	public String model_type_id;
	
	public ModificationEntity(String id,String modification,String model_type,String model_type_id)
	{
		this.id=id;
		this.modification=modification;
		this.model_type=model_type;
		this.model_type_id=model_type_id;
	}
}
