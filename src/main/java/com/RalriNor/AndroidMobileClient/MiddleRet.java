/*
 * Holds an average run per 30-day month, the latest run and its date. It converts between future
 * runs and dates in proportion to that average.
 */
package com.RalriNor.AndroidMobileClient;

import java.util.Date;

class MiddleRet {
	public int middleRun;
	public int maxRun;
	public long maxDate;
	
	static Long dayTick=86400000L;
	static Long monthTick=30L*dayTick;
	
	public MiddleRet(int middlerRun, int maxRun, long maxDate)
	{
		this.middleRun=middlerRun;
		this.maxRun=maxRun;
		this.maxDate=maxDate;
	}
	public Date calcDateForFutureRun(long run)
	{
		Date date=null;
		if(middleRun==0 || run<=0)
			return date;
		long d=new Date().getTime();
		// Example: a run of 500 at 1000 per month adds 15 days to now.
		d+=(monthTick*run)/middleRun;
		
		date=new Date(d);
		return date;
	}
	/**
	 * The date when runDelta more km are driven after fromRun at from; null without an average
	 * run or for no distance.
	 */
	public Date calcMillisForRun(Date from, int fromRun, long runDelta)
	{
		if(middleRun==0 || runDelta<=0)
			return null;
		return new Date(from.getTime()+(monthTick*runDelta)/middleRun);
	}
	public int calcRunForFutureDate(long date)
	{
		Date d1=new Date(maxDate);
		Date d2=new Date(date);
		
		d1.setHours(1);
		d1.setMinutes(1);
		d1.setSeconds(1);
		d2.setHours(1);
		d2.setMinutes(1);
		d2.setSeconds(1);
		// Both dates get the same time of day, so the difference rounds to whole days.
		int dd=(int)Math.round((d2.getTime()-d1.getTime())/dayTick.doubleValue());
		
		
		// Example: maxRun 10000, 1500 per month and 10 days ahead give 10500. Dates far enough
		// back give a negative sum, which is clamped to 0.
		int ret=maxRun+(middleRun*dd)/(30);
		if(ret<0)
			ret=0;
		
		return ret;
	}
	
}
