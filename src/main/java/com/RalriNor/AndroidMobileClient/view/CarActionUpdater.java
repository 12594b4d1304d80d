/*
 * Recomputes the maintenance regulation and reminder tied to a saved car event, on a background
 * thread. startUpdate picks create or update mode from the event and copies its state into a fresh
 * worker instance, whose thread sends repair events (action type 1) through each repair's detail
 * id and type-3 events through their event type id to a matching regulation. In update mode a
 * regulation is touched only when calculatePeriod accepts the event's run or date. A regulation
 * with status 2, or any regulation in update mode, gets its previous-execution values and existing
 * reminder moved forward; otherwise turnOnCarAction sets status 2 and inserts a new reminder.
 */
package com.RalriNor.AndroidMobileClient.view;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CarActionUpdater
{
	/**
	 * startUpdate chooses UPDATE when the event's method is not 1 and its action id is nonzero,
	 * and CREATE in every other case.
	 */
	private final int MODE_CREATE = 1;
	private final int MODE_UPDATE = 2;
	
	private Context   mContext;
	DatabaseManager   mDatabaseManager;
	
	private DNEvent   mDNEvent;
	private int       currentMode = MODE_CREATE;
	private Thread    thread;

	/**
	 * Shared instance handed out by getInstance; startUpdate records the event on it but runs the
	 * work on a separate instance.
	 */
	private static CarActionUpdater instance = null;
	
	private CarActionUpdater()
	{
		
	}

	/**
	 * Each call copies the event, context, database and mode into a new worker, so a running
	 * thread keeps its own event even if the shared instance receives another event. Example:
	 * method 2 with action id 57 gives UPDATE; method 1 with any action id gives CREATE.
	 */
	public void startUpdate(Context ctx, DNEvent dnEvent, DatabaseManager dbm)
	{
		mDNEvent        = dnEvent;
		mContext        = ctx;
		mDatabaseManager = dbm;
		
		if ((dnEvent.getMethod() != 1) && (dnEvent.getActionId() != 0))
		{
			currentMode = MODE_UPDATE;
		}
		else
		{
			currentMode = MODE_CREATE;
		}

		CarActionUpdater worker = new CarActionUpdater();
		worker.mDNEvent         = dnEvent;
		worker.mContext         = ctx;
		worker.mDatabaseManager = dbm;
		worker.currentMode      = currentMode;
		worker.updateAllRegulationsAndReminders();
	}
	
	private void updateAllRegulationsAndReminders()
	{
		// Each call starts a new thread, and run() reads mDNEvent, currentMode and
		// mDatabaseManager from the instance this method was called on.
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Action types other than 1 and 3 change nothing.
				if(mDNEvent.getActionTypeId() == 1)
				{
					updateForRepair();
				}
				else if(mDNEvent.getActionTypeId() == 3)
				{
										
					// Returns early when the database reports isLastOtherEvent, leaving the
					// regulation and reminder unchanged.
					if(mDatabaseManager.isLastOtherEvent(mDNEvent))
					{
						return;
					}
					
					DNRegulation currRegulation = mDatabaseManager.getRegulationByOptionAndActionTypeId(mDNEvent.getEventTypeId(), mDNEvent.getActionTypeId(), mDNEvent.getCarId());
					
					if(currRegulation!=null)
					{
						if(currentMode == MODE_UPDATE)
						{
							if(calculatePeriod(currRegulation))
								updateCarAction(currRegulation);
						}
						else
						{
							updateCarAction(currRegulation);
						}
					}
				}	
			}
		});
		
		thread.start();
	}
	
	private void updateCarAction(DNRegulation currRegulation)
	{
		
		if(currRegulation != null)
		{
			// Status 2 is the value turnOnCarAction sets, so the first create-mode event for an
			// inactive regulation activates it and later events take this branch.
			if((currRegulation.getStatus() == 2) || currentMode != MODE_CREATE)
			{
				currRegulation.setPrevExecutionRun(mDNEvent.getActionRun());
				currRegulation.setPrevExecutionDate(mDNEvent.getActionDate());
				currRegulation.setUpdatedAt(Utils.getCurrentTimeStamp() + getShift());
				mDatabaseManager.updateRegulation(currRegulation);
				
				DNReminder currReminder;
				
				if(currRegulation.getReminderId() != 0)
					currReminder = mDatabaseManager.getReminderByReminderId(currRegulation.getReminderId());
				else
					//reminder has no server id, look it up by its local id
					currReminder = mDatabaseManager.getReminderByLocalId(currRegulation.getLocalReminderId());
				
				// When no reminder is found, only the regulation is saved.
				if(currReminder != null)
				{
					currReminder = updateReminder(currRegulation, currReminder);
					currReminder.setUpdatedAt(Utils.getCurrentTimeStamp() + getShift());
					mDatabaseManager.updateReminder(currReminder);
				}
			}
			else
			{
				turnOnCarAction(currRegulation);
			}
		
		}
	}
	
	private void turnOnCarAction(DNRegulation currRegulation)
	{
		
		long currTime = Utils.getCurrentTimeStamp() + getShift();

		DNReminder reminder = new DNReminder();
		reminder.setCarId(mDNEvent.getCarId());
		reminder.setUserId(mDatabaseManager.getCurrentProfileUserInfoOnly().getUserId());
		reminder.setMethod(1);
		reminder.setCreatedAt(currTime);
		
		// frequencyOn 1 maps to remindOn 2, frequencyOn 2 maps to remindOn 1, and any other value
		// maps to 3.
		if(currRegulation.getFrequencyOn() == 1)
		{
			reminder.setRemindOn(2);
		}
		else if(currRegulation.getFrequencyOn() == 2)
		{
			reminder.setRemindOn(1);
		}
		else
		{
			reminder.setRemindOn(3);
		}
		
		currRegulation.setStatus(2);
		currRegulation.setUpdatedAt(currTime);
		currRegulation.setMethod(2);
		currRegulation.setPrevExecutionRun (mDNEvent.getActionRun ());
		currRegulation.setPrevExecutionDate(mDNEvent.getActionDate());
		
		reminder.setReminderTitle(currRegulation.getOptionTitle());
		
		// Due date in seconds is the previous execution date plus frequencyDate units; for
		// example, frequencyDate "6" with a unit length of 86400 gives six days later.
		long reminderTime = currRegulation.getPrevExecutionDate()+Integer.parseInt(currRegulation.getFrequencyDate()) * Utils.getTimestampForPeriodByType(currRegulation.getFrequencyDateType());

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		
		calendar.setTimeInMillis(reminderTime);
		Date timeNotify = new Date();
		// The value is treated as seconds, multiplied to milliseconds, moved to 12:00 GMT of the
		// same day with the seconds field left unchanged, then divided back to seconds.
		timeNotify.setTime(reminderTime*1000);
		calendar.setTime(timeNotify);
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		reminderTime = calendar.getTimeInMillis() / 1000;
		
		reminder.setRemindDate(reminderTime);			
		reminder.setRemindRun(currRegulation.getPrevExecutionRun() + currRegulation.getFrequencyRun());
		// Average daily run is read from the car's "day_run" property and stays 10 if that
		// property cannot be parsed.
		int averageRun = 10;
		
		try 
		{
			averageRun = Integer.parseInt(mDatabaseManager.getProperty("day_run" + reminder.getCarId()));
		}
		catch (Exception ex) 
		{
			//Keep default value
		}
		
		if(reminder.getRemindOn() == 2)
		{

			// prevExecutionRun was just set to the action run, so this equals frequencyRun.
			// Example: 5000 with an average of 50 gives 100 days, or 8,640,000 seconds added. A
			// zero average is caught and leaves 0 days.
			int diffInRun = currRegulation.getFrequencyRun() + currRegulation.getPrevExecutionRun() - mDNEvent.getActionRun();
			int daysDif = 0;
			
			try 
			{
				daysDif = diffInRun/averageRun;
			} 
			catch (Exception ex) 
			{
				//Do nothing
			}
			
			reminder.setRemindDate(currRegulation.getPrevExecutionDate() + daysDif*86400);
		}
		
		// The reminder is inserted first so its returned row id can be stored as the regulation's
		// local reminder id before the regulation is saved.
		long currentReminderId;
		currentReminderId = mDatabaseManager.addReminder(reminder);

		currRegulation.setLocalReminderId((int) currentReminderId);
		mDatabaseManager.updateRegulation(currRegulation);
	}
	
	private void updateForRepair()
	{
	
		if((mDNEvent.getDNRepairs() != null) && !mDNEvent.getDNRepairs().isEmpty())
		{

			DNCar car = mDatabaseManager.getOnlyCarByCarId(mDNEvent.getCarId());
			
			for(DNRepair repair : mDNEvent.getDNRepairs())
			{
				if(currentMode == MODE_CREATE)
				{
					
					DNRegulation currRegulation = mDatabaseManager.getRegulationByOptionAndActionTypeId(repair.getRepairDetailId(), 1, mDNEvent.getCarId());
					
					if(currRegulation!=null)
					{
						updateCarAction(currRegulation);
					}
				}
				else
				{
					
					// In update mode, a regulation changes only when the count query returns at
					// most one event for this detail and calculatePeriod accepts the event.
					int countOfEvents = mDatabaseManager.getCountOfEventsByDetailOptionId(repair.getRepairDetailId(), car.getCarId(), mDNEvent.getActionDate(), mDNEvent.getLocalId());
	
					if(countOfEvents <= 1)
					{
						
						DNRegulation currRegulation = mDatabaseManager.getRegulationByOptionAndActionTypeId(repair.getRepairDetailId(), 1, mDNEvent.getCarId());
						
						if(currRegulation!=null)
						{
							if(calculatePeriod(currRegulation))
								updateCarAction(currRegulation);
						}
					}
				}
			}
		}
	}
		
	
	/**
	 * The new due date counts from the current time rather than from the event date, while the due
	 * run counts from the event's run.
	 */
	private DNReminder updateReminder(DNRegulation currRegulation, DNReminder currReminder)
	{
		
		currReminder.setRemindDate(Utils.getCurrentTimeStamp() + Utils.getTimestampForPeriodByType(currRegulation.getFrequencyDateType()) * Integer.parseInt(currRegulation.getFrequencyDate()));			
		currReminder.setRemindRun (mDNEvent.getActionRun() + currRegulation.getFrequencyRun());
		return currReminder;
	}
	
	//Returns the stored timestamp shift plus a fixed offset, or 0 if it can't be read
	private int getShift()
	{
		try 
		{
			int shift = Integer.valueOf(mDatabaseManager.getProperty("shift"));
			return shift+5;
		} 
		catch (Exception e) 
		{
			return 0;
		}	
	}
	
	/**
	 * frequencyOn 1 checks run only, 2 checks date only, and any other value requires both checks
	 * to pass.
	 */
	private boolean calculatePeriod(DNRegulation currRegulation)
	{
		if(currRegulation.getFrequencyOn() == 1)
			return calculatePeriodByRun(currRegulation);
		else if(currRegulation.getFrequencyOn() == 2)
			return calculatePeriodByDate(currRegulation);
		else
			return calculatePeriodByRun(currRegulation)&&calculatePeriodByDate(currRegulation);
	}
	
	/**
	 * Accepts the event's run when it lies within frequencyRun of the car's forecast run. Example:
	 * a forecast of 60000 and a frequency of 10000 accept 50000 to 70000 inclusive.
	 */
	private boolean calculatePeriodByRun(DNRegulation currRegulation)
	{
		DNCar car = mDatabaseManager.getOnlyCarByCarId(currRegulation.getCarId());

		int forecastedRun   = car.getForecastRun(mContext);
		int maxPeriodRun    = currRegulation.getFrequencyRun() + forecastedRun;
		int minPeriodRun    = forecastedRun - currRegulation.getFrequencyRun();
		int actionPeriodRun = mDNEvent.getActionRun();
		
		//If car has mile odometer convert the action run to miles to compare it with forecasted run
		if(car.getOdometerType() == 2)
		{
			try
			{
				actionPeriodRun = (int)Math.round(actionPeriodRun/Constants.MILE_VS_KM);
			}
			catch (Exception e)
			{
				//Do nothing here
			}
		}
		
		return (actionPeriodRun >= minPeriodRun) && (actionPeriodRun <= maxPeriodRun);
	}
	
	private boolean calculatePeriodByDate(DNRegulation currRegulation)
	{
		
		int difDate = 0;
		
		try
		{
			// The cast applies to the seconds difference before it is divided, giving whole days
			// since the event.
			difDate = (int) (Utils.getCurrentTimeStamp() - mDNEvent.getActionDate()) / 86400;
		}
		catch (Exception e)
		{
			//Do nothing here, return 0 as default
		}
		
		// Passes while the event is younger than the period in days. Example: frequencyDate "30"
		// with a unit of 86400 is 30 days, so an event 10 days old passes.
		return difDate < Integer.parseInt(currRegulation.getFrequencyDate()) * Utils.getTimestampForPeriodByType(currRegulation.getFrequencyDateType()) / 86400;
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static CarActionUpdater getInstance()
	{

		if( instance == null )
		{
			instance = new CarActionUpdater();			
		}

		return instance;
	}
	
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setEvent(DNEvent dnEvent) {
		this.mDNEvent = dnEvent;
	}

}
