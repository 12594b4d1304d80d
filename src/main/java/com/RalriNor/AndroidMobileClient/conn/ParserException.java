/*
 * Checked exception with no message or data, built only through the default constructor.
 */
package com.RalriNor.AndroidMobileClient.conn;

public class ParserException extends Exception {
	private static final long serialVersionUID = -2920744686878952784L;
}
