package com.RalriNor.AndroidMobileClient;

/**
 * An id and its name from a vocabulary (marks, models).
 */
public class idName {
	public String id, name;

	public idName(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
