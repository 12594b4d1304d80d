/*
 * Holds an action's id, update time and title as three strings set once by the constructor.
 */
package com.RalriNor.AndroidMobileClient;

public class ShortEvent 
{
	String action_id;
	String updated_at;
	String action_title;
	
	public ShortEvent(String action_id, String updated_at, String action_title) 
	{
		this.action_id = action_id;
		this.updated_at = updated_at;
		this.action_title = action_title;
	}
	
	
}
