/*
 * Mutable data holder pairing a hash key string with an integer user id.
 */
package com.RalriNor.AndroidMobileClient.conn.entity;

public class Login {
	public String hash_key;
	public int user_id;
}
