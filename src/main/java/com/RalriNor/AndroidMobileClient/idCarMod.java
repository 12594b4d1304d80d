package com.RalriNor.AndroidMobileClient;

/**
 * The modification of a server car: its id, name and model type id.
 */
public class idCarMod {
	public String id, modification, model_type_id;

	public idCarMod(String id, String modification, String model_type_id) {
		this.id = id;
		this.modification = modification;
		this.model_type_id = model_type_id;
	}
}
