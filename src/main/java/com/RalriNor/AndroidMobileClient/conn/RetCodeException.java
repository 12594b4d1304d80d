/*
 * Checked exception pairing a message with an integer status code, whose getter is visible only
 * inside this package.
 */
package com.RalriNor.AndroidMobileClient.conn;

public class RetCodeException extends Exception {
	private static final long serialVersionUID = -8321671170477346252L;
	private int errorCode;

	public RetCodeException(int status, String message) {
		super(message);
		errorCode = status;
	}

	int getErrorCode() {
		return errorCode;
	}
}
