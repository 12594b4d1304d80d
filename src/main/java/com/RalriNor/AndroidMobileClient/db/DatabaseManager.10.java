package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Reads and writes the dn_regulations and dn_notifications tables through db. Every method uses db
 * without a null check, so it must be opened and assigned before any call. Only the notification
 * insert and updates catch exceptions; reads and deleteRegulation let SQLite errors reach the
 * caller.
 */
public class DatabaseManager extends Observable implements DBConstants{
	
	private SQLiteDatabase db;
	
	
	
	/**
	 * Returns the first row that matches option, action type and car, or null when none does. Rows
	 * with method 3 are never returned.
	 */
	public DNRegulation getRegulationByOptionAndActionTypeId(int optionId, int actionTypeId, int carId){
        // Without ORDER BY, if several rows match, which one comes first depends on SQLite.
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE option_id = "+optionId+" AND action_type_id = "+actionTypeId+" AND car_id = "+carId+" AND method != 3", null);
        DNRegulation currentReg = null;
        if(cursor.moveToFirst()){
            
            final int idIndex              = cursor.getColumnIndex("id");
            final int remindStatusIndex    = cursor.getColumnIndex("remind_status");
            final int statusIndex          = cursor.getColumnIndex("status");
            final int carIdIndex              = cursor.getColumnIndex("car_id");
            final int frequencyRunIndex       = cursor.getColumnIndex("frequency_run");
            final int frequencyDateTypeIndex  = cursor.getColumnIndex("frequency_date_type");
            final int optionIdIndex           = cursor.getColumnIndex("option_id");
            final int optionTitleIndex        = cursor.getColumnIndex("option_title");
            final int regulationIdIndex       = cursor.getColumnIndex("regulation_id");
            final int prevExecutionDateIndex  = cursor.getColumnIndex("prev_execution_date");
            final int frequencyOnIndex        = cursor.getColumnIndex("frequency_on");
            final int updatedAtIndex          = cursor.getColumnIndex("updated_at");
            final int prevExecutionRunIndex   = cursor.getColumnIndex("prev_execution_run");
            final int methodIndex             = cursor.getColumnIndex("method");
            final int frequencyDateIndex      = cursor.getColumnIndex("frequency_date");
            final int actionTypeIdIndex       = cursor.getColumnIndex("action_type_id");
            final int commentIndex            = cursor.getColumnIndex("comment");
            final int reminderIdIndex         = cursor.getColumnIndex("reminder_id");
            final int localReminderIdIndex    = cursor.getColumnIndex("local_reminder_id");
            
            currentReg = new DNRegulation();			
            currentReg.setLocalId(readIntByKey(cursor, idIndex));
            currentReg.setRemindStatus(readIntByKey(cursor, remindStatusIndex));
            currentReg.setStatus(readIntByKey(cursor, statusIndex));
            currentReg.setCarId(readIntByKey(cursor, carIdIndex));
            currentReg.setFrequencyRun(readIntByKey(cursor, frequencyRunIndex));
            currentReg.setFrequencyDateType(readIntByKey(cursor, frequencyDateTypeIndex));
            currentReg.setOptionId(readIntByKey(cursor, optionIdIndex));
            currentReg.setOptionTitle(readStringByKey(cursor, optionTitleIndex));
            currentReg.setRegulationId(readIntByKey(cursor, regulationIdIndex));
            // prev_execution_date is read as an int while updated_at is read as a long. Change the
            // model setter and this reader together.
            currentReg.setPrevExecutionDate(readIntByKey(cursor, prevExecutionDateIndex));
            currentReg.setFrequencyOn(readIntByKey(cursor, frequencyOnIndex));
            currentReg.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
            currentReg.setPrevExecutionRun(readIntByKey(cursor, prevExecutionRunIndex));
            currentReg.setMethod(readIntByKey(cursor, methodIndex));
            currentReg.setFrequencyDate(readStringByKey(cursor, frequencyDateIndex));
            currentReg.setActionTypeId(readIntByKey(cursor, actionTypeIdIndex));
            currentReg.setComment(readStringByKey(cursor, commentIndex));
            currentReg.setReminderId(readIntByKey(cursor, reminderIdIndex));
            currentReg.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
           
        }
        cursor.close();
        return currentReg;
    }
	
	public int addNotification(DNNotification notification){
		// Duplicate check: a row whose server notification_id already exists is skipped and 0 is
		// returned. A notification_id of 0 never counts as a duplicate, so every call with id 0
		// inserts a new row even when an equal one exists.
		if(isExistNotificationInDatabaseByServerId(notification.getNotificationId()) && notification.getNotificationId() != 0){
			return 0;
		}

		ContentValues values = new ContentValues();		
		values.put("id", getNextIdForNotification());
		values.put("notification_id",notification.getNotificationId());
		values.put("user_id",notification.getUserId());
		values.put("car_id",notification.getCarId());
		values.put("title",notification.getTitle());
		values.put("message",notification.getMessage());
		values.put("description",notification.getDescription());
		values.put("date",notification.getDate());
		values.put("reminder_id",notification.getReminderId());
		values.put("static_id",notification.getStaticId());
		values.put("notification_action_type",notification.getNotificationActionType());
		values.put("notification_action_value",notification.getNotificationActionValue());
		values.put("updated_at",notification.getUpdatedAt());
		values.put("status" ,notification.getStatus());
		values.put("method",notification.getMethod());
		values.put("local_reminder_id" ,notification.getLocalReminderId());
		values.put("source_html" ,notification.getSourceHtml());
		values.put("notification_type" ,notification.getNotificationTypeId());
		values.put("internal_id" ,notification.getInternalId());
		
		try {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, and that value is
			// passed through the cast. So the caller sees the new row id, 0 for a duplicate or a
			// thrown exception, or -1 for a failed insert.
			long someId = db.insert("dn_notifications", null, values);
			return (int) someId;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	

	public void updateNotification(DNNotification notification){
		
		ContentValues values = new ContentValues();	
		values.put("id", getNextIdForNotification());
		values.put("notification_id",notification.getNotificationId());
		values.put("user_id",notification.getUserId());
		values.put("car_id",notification.getCarId());
		values.put("title",notification.getTitle());
		values.put("message",notification.getMessage());
		values.put("description",notification.getDescription());
		values.put("date",notification.getDate());
		values.put("reminder_id",notification.getReminderId());
		values.put("static_id",notification.getStaticId());
		values.put("notification_action_type",notification.getNotificationActionType());
		values.put("notification_action_value",notification.getNotificationActionValue());
		values.put("updated_at",notification.getUpdatedAt());
		values.put("status" ,notification.getStatus());
		values.put("method",notification.getMethod());
		values.put("local_reminder_id" ,notification.getLocalReminderId());
		values.put("source_html" ,notification.getSourceHtml());
		values.put("notification_type" ,notification.getNotificationTypeId());
		values.put("internal_id" ,notification.getInternalId());

		// The row is matched by server id when one is set, otherwise by local id. With a server
		// id, every local row sharing that notification_id is updated.
		if (notification.getNotificationId() != 0) {
			try {
				db.update("dn_notifications", values, "notification_id = ?",new String[]{String.valueOf(notification.getNotificationId())});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			try {
				db.update("dn_notifications", values, "id = ?",new String[]{String.valueOf(notification.getLocalId())});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	 
	 
	 public void deleteRegulation(DNRegulation reg){
		 // A non-zero server regulation_id deletes every row carrying it. Only regulations with
		 // server id 0 are deleted by their local id.
		 if (reg.getRegulationId() != 0) {
			 db.delete("dn_regulations", "regulation_id = ?",new String[]{String.valueOf(reg.getRegulationId())});
		} else {
			db.delete("dn_regulations", "id = ?",new String[]{String.valueOf(reg.getLocalId())});
		}
	 }
	 
	 
	 /**
	  * True if any row has this notification_id, whatever its car, method or status.
	  */
	 private boolean isExistNotificationInDatabaseByServerId(int serverId){	 
			String countQuery = "SELECT * FROM dn_notifications WHERE notification_id = "+serverId;				
			Cursor cursor = db.rawQuery(countQuery, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} 
			cursor.close();
			return false;
	 }
	
	 /**
	  * Matches on the local id alone, even when a server id is set. The id written equals the id
	  * matched, so the row keeps its key.
	  */
	 public void updateNotificationByLocalId(DNNotification notification){
		 ContentValues values = new ContentValues();	
		 values.put("id", notification.getLocalId());
		 values.put("notification_id",notification.getNotificationId());
		 values.put("user_id",notification.getUserId());
		 values.put("car_id",notification.getCarId());
		 values.put("title",notification.getTitle());
		 values.put("message",notification.getMessage());
		 values.put("description",notification.getDescription());
		 values.put("date",notification.getDate());
		 values.put("reminder_id",notification.getReminderId());
		 values.put("static_id",notification.getStaticId());
		 values.put("notification_action_type",notification.getNotificationActionType());
		 values.put("notification_action_value",notification.getNotificationActionValue());
		 values.put("updated_at",notification.getUpdatedAt());
		 values.put("status" ,notification.getStatus());
		 values.put("method",notification.getMethod());
		 values.put("local_reminder_id" ,notification.getLocalReminderId());
		 values.put("source_html" ,notification.getSourceHtml());
		 values.put("notification_type" ,notification.getNotificationTypeId());
		 values.put("internal_id" ,notification.getInternalId());

		 try {
			 db.update("dn_notifications", values, "id = ?",new String[]{String.valueOf(notification.getLocalId())});
		 } catch (Exception e) {
			 e.printStackTrace();
		 } 
	 } 
	 
	 
	/**
	 * Returns every notification row, with no car, method or type filter. When the table is empty
	 * it returns null, not an empty list, so callers must check for null.
	 */
	public ArrayList<DNNotification> getAllNotification() {	
		Cursor cursor = db.rawQuery("SELECT * FROM dn_notifications", null);
		if (cursor.moveToFirst()){
			// Column indexes are looked up once, before the loop, and reused for every row.
			final int idIndex                    = cursor.getColumnIndex("id");
			final int notIdIndex                 = cursor.getColumnIndex("notification_id");
			final int userIdIndex                = cursor.getColumnIndex("user_id");
			final int carIdIndex                 = cursor.getColumnIndex("car_id");
			final int titleIndex                 = cursor.getColumnIndex("title");
			final int messageIndex               = cursor.getColumnIndex("message");
			final int descriptionIndex           = cursor.getColumnIndex("description");
			final int dateIndex                  = cursor.getColumnIndex("date");
			final int reminderIdIndex            = cursor.getColumnIndex("reminder_id");
			final int staticIdIndex              = cursor.getColumnIndex("static_id");
			final int actionTypeIndex            = cursor.getColumnIndex("notification_action_type");
			final int actionValueIndex           = cursor.getColumnIndex("notification_action_value");
			final int updatedAtIndex             = cursor.getColumnIndex("updated_at");
			final int statusIndex                = cursor.getColumnIndex("status");
			final int methodIndex                = cursor.getColumnIndex("method");
			final int localReminderIdIndex       = cursor.getColumnIndex("local_reminder_id");
			final int sourceHtmlIndex            = cursor.getColumnIndex("source_html");
			final int notificationTypeIndex      = cursor.getColumnIndex("notification_type");
			final int internalIdIndex            = cursor.getColumnIndex("internal_id");
			
			ArrayList<DNNotification> list = new ArrayList<DNNotification>();
			do {
				DNNotification n = new DNNotification();
				n.setLocalId(readIntByKey(cursor, idIndex));
				n.setNotificationId(readIntByKey(cursor, notIdIndex));
				n.setUserId(readIntByKey(cursor, userIdIndex));
				n.setCarId(readIntByKey(cursor, carIdIndex));
				n.setTitle(readStringByKey(cursor, titleIndex));
				n.setMessage(readStringByKey(cursor, messageIndex));
				n.setDescription(readStringByKey(cursor, descriptionIndex));
				n.setDate(readLongByKey(cursor, dateIndex));
				n.setReminderId(readIntByKey(cursor, reminderIdIndex));
				n.setStaticId(readIntByKey(cursor, staticIdIndex));
				n.setNotificationActionType(readIntByKey(cursor, actionTypeIndex));
				n.setNotificationActionValue(readStringByKey(cursor, actionValueIndex));
				n.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
				n.setStatus(readIntByKey(cursor, statusIndex));
				n.setMethod(readIntByKey(cursor, methodIndex));
				n.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
				n.setSourceHtml(readStringByKey(cursor, sourceHtmlIndex));
				n.setNotificationTypeId(readIntByKey(cursor, notificationTypeIndex));
				n.setInternalId(readIntByKey(cursor, internalIdIndex));								
				list.add(n);
				
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}else {
			cursor.close();
			return null;
		}	
	}
	
	/**
	 * Rows with car_id 0 are included for every car as well as that car's own rows. Method 3 rows
	 * are left out. Newest date comes first. Returns null, not an empty list, when nothing
	 * matches.
	 */
	public ArrayList<DNNotification> getAllNotificationByCarId(int carId) {	
		Cursor cursor = db.rawQuery("SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 ORDER BY date DESC", null);
		if (cursor.moveToFirst()){
			final int idIndex                    = cursor.getColumnIndex("id");
			final int notIdIndex                 = cursor.getColumnIndex("notification_id");
			final int userIdIndex                = cursor.getColumnIndex("user_id");
			final int carIdIndex                 = cursor.getColumnIndex("car_id");
			final int titleIndex                 = cursor.getColumnIndex("title");
			final int messageIndex               = cursor.getColumnIndex("message");
			final int descriptionIndex           = cursor.getColumnIndex("description");
			final int dateIndex                  = cursor.getColumnIndex("date");
			final int reminderIdIndex            = cursor.getColumnIndex("reminder_id");
			final int staticIdIndex              = cursor.getColumnIndex("static_id");
			final int actionTypeIndex            = cursor.getColumnIndex("notification_action_type");
			final int actionValueIndex           = cursor.getColumnIndex("notification_action_value");
			final int updatedAtIndex             = cursor.getColumnIndex("updated_at");
			final int statusIndex                = cursor.getColumnIndex("status");
			final int methodIndex                = cursor.getColumnIndex("method");
			final int localReminderIdIndex       = cursor.getColumnIndex("local_reminder_id");
			final int sourceHtmlIndex            = cursor.getColumnIndex("source_html");
			final int notificationTypeIndex      = cursor.getColumnIndex("notification_type");
			final int internalIdIndex            = cursor.getColumnIndex("internal_id");
			
			ArrayList<DNNotification> list = new ArrayList<DNNotification>();
			do {
				DNNotification n = new DNNotification();
				n.setLocalId(readIntByKey(cursor, idIndex));
				n.setNotificationId(readIntByKey(cursor, notIdIndex));
				n.setUserId(readIntByKey(cursor, userIdIndex));
				n.setCarId(readIntByKey(cursor, carIdIndex));
				n.setTitle(readStringByKey(cursor, titleIndex));
				n.setMessage(readStringByKey(cursor, messageIndex));
				n.setDescription(readStringByKey(cursor, descriptionIndex));
				n.setDate(readLongByKey(cursor, dateIndex));
				n.setReminderId(readIntByKey(cursor, reminderIdIndex));
				n.setStaticId(readIntByKey(cursor, staticIdIndex));
				n.setNotificationActionType(readIntByKey(cursor, actionTypeIndex));
				n.setNotificationActionValue(readStringByKey(cursor, actionValueIndex));
				n.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
				n.setStatus(readIntByKey(cursor, statusIndex));
				n.setMethod(readIntByKey(cursor, methodIndex));
				n.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
				n.setSourceHtml(readStringByKey(cursor, sourceHtmlIndex));
				n.setNotificationTypeId(readIntByKey(cursor, notificationTypeIndex));
				n.setInternalId(readIntByKey(cursor, internalIdIndex));								
				list.add(n);
				
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}else {
			cursor.close();
			return null;
		}	
	}
	
	/**
	 * Type groups: a global type of 2 selects notification_type 2 or 3. Any other value, including
	 * negatives, selects 0, 1 or 4. A notification_type outside 0 to 4 is in neither group and
	 * never shows here. Car and method filters are the same as getAllNotificationByCarId, and null
	 * is returned when empty.
	 */
	public ArrayList<DNNotification> getAllNotificationByCarIdAndNotificationGlobalType(int carId, int notificationGlobalType){
		String sql;
		if (notificationGlobalType == 2) {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 2 OR notification_type = 3) ORDER BY date DESC";
		} else {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4) ORDER BY date DESC";
		}
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){
			final int idIndex                    = cursor.getColumnIndex("id");
			final int notIdIndex                 = cursor.getColumnIndex("notification_id");
			final int userIdIndex                = cursor.getColumnIndex("user_id");
			final int carIdIndex                 = cursor.getColumnIndex("car_id");
			final int titleIndex                 = cursor.getColumnIndex("title");
			final int messageIndex               = cursor.getColumnIndex("message");
			final int descriptionIndex           = cursor.getColumnIndex("description");
			final int dateIndex                  = cursor.getColumnIndex("date");
			final int reminderIdIndex            = cursor.getColumnIndex("reminder_id");
			final int staticIdIndex              = cursor.getColumnIndex("static_id");
			final int actionTypeIndex            = cursor.getColumnIndex("notification_action_type");
			final int actionValueIndex           = cursor.getColumnIndex("notification_action_value");
			final int updatedAtIndex             = cursor.getColumnIndex("updated_at");
			final int statusIndex                = cursor.getColumnIndex("status");
			final int methodIndex                = cursor.getColumnIndex("method");
			final int localReminderIdIndex       = cursor.getColumnIndex("local_reminder_id");
			final int sourceHtmlIndex            = cursor.getColumnIndex("source_html");
			final int notificationTypeIndex      = cursor.getColumnIndex("notification_type");
			final int internalIdIndex            = cursor.getColumnIndex("internal_id");
			
			ArrayList<DNNotification> list = new ArrayList<DNNotification>();
			do {
				DNNotification n = new DNNotification();
				n.setLocalId(readIntByKey(cursor, idIndex));
				n.setNotificationId(readIntByKey(cursor, notIdIndex));
				n.setUserId(readIntByKey(cursor, userIdIndex));
				n.setCarId(readIntByKey(cursor, carIdIndex));
				n.setTitle(readStringByKey(cursor, titleIndex));
				n.setMessage(readStringByKey(cursor, messageIndex));
				n.setDescription(readStringByKey(cursor, descriptionIndex));
				n.setDate(readLongByKey(cursor, dateIndex));
				n.setReminderId(readIntByKey(cursor, reminderIdIndex));
				n.setStaticId(readIntByKey(cursor, staticIdIndex));
				n.setNotificationActionType(readIntByKey(cursor, actionTypeIndex));
				n.setNotificationActionValue(readStringByKey(cursor, actionValueIndex));
				n.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
				n.setStatus(readIntByKey(cursor, statusIndex));
				n.setMethod(readIntByKey(cursor, methodIndex));
				n.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
				n.setSourceHtml(readStringByKey(cursor, sourceHtmlIndex));
				n.setNotificationTypeId(readIntByKey(cursor, notificationTypeIndex));
				n.setInternalId(readIntByKey(cursor, internalIdIndex));								
				list.add(n);
				
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}else {
			cursor.close();
			return null;
		}	
	}
	
	/**
	 * Uses the same filter as getAllNotificationByCarIdAndNotificationGlobalType, so the count
	 * equals that list's size, with 0 where the list would be null. ORDER BY does not change the
	 * count.
	 */
	public int getSizeOfAllNotificationByCarIdAndNotificationGlobalType(int carId, int notificationGlobalType){
		String sql;
		if (notificationGlobalType == 2) {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 2 OR notification_type = 3) ORDER BY date DESC";
		} else {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4) ORDER BY date DESC";
		}
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){	
			// getCount is the total row count of the result, not a count from the current
			// position. For example, five matching rows give 5 after moveToFirst.
			int count = cursor.getCount();
			cursor.close();
			return count;
		}else {
			cursor.close();
			return 0;
		}	
	}
	
	
	/**
	 * Counts rows in the 0, 1 or 4 type group for this car, plus rows with car_id 0, that have
	 * status 0 and method other than 3. Returns 0 when none match.
	 */
	public int getAllStandartUnReadNotificationsCountByCarId(int carId) {
		String sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4) AND status = 0 ORDER BY date DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){	
			int count = cursor.getCount();
			cursor.close();
			return count;
		}else {
			cursor.close();
			return 0;
		}	
	}


	/**
	 * Counts status 0 rows in the 2 or 3 type group across all cars, since there is no car_id
	 * filter. Method 3 rows are excluded.
	 */
	public int getCountOfOrdersNotifications() {
		String sql = "SELECT * FROM dn_notifications WHERE method != 3 AND (notification_type = 2 OR notification_type = 3) AND status = 0 ORDER BY date DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){	
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		cursor.close();
		return 0;
	}
	
}
