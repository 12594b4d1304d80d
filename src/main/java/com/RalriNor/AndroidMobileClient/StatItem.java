/*
 * Bundles four strings and an int image value, all set by the single constructor.
 */
package com.RalriNor.AndroidMobileClient;

class StatItem 
{
	String r1s1;
	String r1s2;
	String r2s1;
	String r2s2;
	int img;
	
	public StatItem(String r1s1, String r1s2, String r2s1,
			String r2s2, int img) 
	{
		this.r1s1 = r1s1;
		this.r1s2 = r1s2;
		this.r2s1 = r2s1;
		this.r2s2 = r2s2;
		this.img = img;
	}
	
	
}
