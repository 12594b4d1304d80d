/*
 * Orders RemItem values by their time field, using its compareTo.
 */
package com.RalriNor.AndroidMobileClient;

import java.util.Comparator;

class CustomComparator implements Comparator<RemItem> {

	public int compare(RemItem o1, RemItem o2) {
		return o1.time.compareTo(o2.time);
	}

}
