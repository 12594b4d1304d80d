package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.statics.DNBodyType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarMark;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModelDN;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModification;
import com.RalriNor.AndroidMobileClient.models.statics.DNCatalogCar;
import com.RalriNor.AndroidMobileClient.models.statics.DNTransmission;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Reads reference data from two databases. db holds transmissions, body types and reminders.
 * staticDB holds the dn_catalog_* tables of marks, models and cars. Every query closes its cursor
 * before returning.
 */
public class DatabaseManager extends Observable implements DBConstants {
	
	private SQLiteDatabase db;
	private SQLiteDatabase staticDB;
	
	/**
	 * Returns all transmissions in the order the table yields them. The list is empty when the
	 * table has no rows.
	 */
	public ArrayList<DNTransmission> getTransmissionTypesList() {
		ArrayList<DNTransmission> transmissionsList = new ArrayList<DNTransmission>();
		Cursor cursor = db.rawQuery("SELECT * FROM transmissions",null);
		if (cursor.moveToFirst()) {
			int cursorIdColumnIndex = cursor.getColumnIndex("id");
			int cursorNameColumnIndex = cursor.getColumnIndex("name");
			do {
				DNTransmission transmission = new DNTransmission();
				transmission.setId(cursor.getInt(cursorIdColumnIndex));
				transmission.setName(cursor.getString(cursorNameColumnIndex));
				transmissionsList.add(transmission);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return transmissionsList;
	}
	
	/**
	 * Returns an empty transmission, not null, when no row has this id.
	 */
	public DNTransmission getTransmissionById(int transmissionId) {
		DNTransmission transmission = new DNTransmission();
		Cursor cursor = db.rawQuery("SELECT * FROM transmissions WHERE id = "+transmissionId, null);
		cursor.getColumnIndex("id");
		cursor.getColumnIndex("name");
		if (cursor.moveToFirst()) {
			transmission.setId(cursor.getInt(cursor.getColumnIndex("id")));
			transmission.setName(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return transmission;
	}
	
	/**
	 * Returns all body types from db, not from the catalog body type table in staticDB.
	 */
	public ArrayList<DNBodyType> getBodyTypesList() {
		ArrayList<DNBodyType> bodyTypesList = new ArrayList<DNBodyType>();
		Cursor cursor = db.rawQuery("SELECT * FROM body_types", null);
		if (cursor.moveToFirst()) {
			int cursorBodyTypesIdColumnIndex = cursor.getColumnIndex("id");
			int cursorBodyTypesNameColumnIndex = cursor.getColumnIndex("name");
			do {
				DNBodyType bodyType = new DNBodyType();
				bodyType.setId(cursor.getInt(cursorBodyTypesIdColumnIndex));
				bodyType.setName(cursor.getString(cursorBodyTypesNameColumnIndex));
				bodyTypesList.add(bodyType);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return bodyTypesList;
	}
	
	/**
	 * Returns an empty body type, not null, when no row has this id.
	 */
	public DNBodyType getServerBodyTypeById(int id) {
		DNBodyType bodyType = new DNBodyType();
		Cursor cursor = db.rawQuery("SELECT * FROM body_types WHERE id = "+id, null);
		if (cursor.moveToFirst()) {
		int cursorBodyTypesIdColumnIndex = cursor.getColumnIndex("id");
		int cursorBodyTypesNameColumnIndex = cursor.getColumnIndex("name");
			bodyType.setId(cursor.getInt(cursorBodyTypesIdColumnIndex));
			bodyType.setName(cursor.getString(cursorBodyTypesNameColumnIndex));
		}
		
		cursor.close();
		return bodyType;
	}
	
	/**
	 * Marks come back sorted by name in ascending order. The result is an empty list when the
	 * table has no rows.
	 */
	public ArrayList<DNCarMark> getMarksList() {
		ArrayList<DNCarMark> marks = new ArrayList<DNCarMark>();
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_mark ORDER BY mark_name ASC", null);
		if (cursor.moveToFirst()) {
			int cursorMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
			int cursorMarkNameColumnIndex = cursor.getColumnIndex("mark_name");
			do {
				DNCarMark carMark = new DNCarMark();
				carMark.setId(cursor.getInt(cursorMarkIdColumnIndex));
				carMark.setName(cursor.getString(cursorMarkNameColumnIndex));
				marks.add(carMark);
			} while (cursor.moveToNext());
		}	
		cursor.close();
		return marks;
		
	}

	/**
	 * Returns null when no mark has this id, unlike the other single-row lookups here, which
	 * return an empty object. Callers must check for null.
	 */
	public DNCarMark getMarkByCarMarkId(int carMarkId) {
		DNCarMark carMark = null;
			Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_mark WHERE mark_id = "+String.valueOf(carMarkId), null);
			if (cursor.moveToFirst()) {
			int cursorMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
			int cursorMarkNameColumnIndex = cursor.getColumnIndex("mark_name");
				carMark = new DNCarMark();
				carMark.setId(cursor.getInt(cursorMarkIdColumnIndex));
				carMark.setName(cursor.getString(cursorMarkNameColumnIndex));
			}
			cursor.close();
		return carMark;
	}

	/**
	 * Returns the models of one mark, sorted by model name. The list is empty for an unknown mark.
	 */
	public ArrayList<DNCarModelDN> getModelListById(int markId) {
		ArrayList<DNCarModelDN> models = new ArrayList<DNCarModelDN>();
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_model WHERE mark_id = "+String.valueOf(markId)+" ORDER BY model_name ASC", null);
		if (cursor.moveToFirst()) {
			int cursorModelIdColumnIndex = cursor.getColumnIndex("model_id");
			int cursorModelMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
			int cursorModelNameColumnIndex = cursor.getColumnIndex("model_name");
			do {
				DNCarModelDN model = new DNCarModelDN();
				model.setId(cursor.getInt(cursorModelIdColumnIndex));
				model.setMarkId(cursor.getInt(cursorModelMarkIdColumnIndex));
				model.setName(cursor.getString(cursorModelNameColumnIndex));
				models.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return models;
	}

	/**
	 * Returns an empty model, not null, when no row has this id.
	 */
	public DNCarModelDN getCarModelByModelId(int modelId) {
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_model WHERE model_id = "+String.valueOf(modelId), null);
		DNCarModelDN model = new DNCarModelDN();
		if (cursor.moveToFirst()) {
		int cursorModelIdColumnIndex = cursor.getColumnIndex("model_id");
		int cursorModelMarkColumnIndex = cursor.getColumnIndex("mark_id");
		int cursorModelNameColumnIndex = cursor.getColumnIndex("model_name");
		model.setId(cursor.getInt(cursorModelIdColumnIndex));
		model.setMarkId(cursor.getInt(cursorModelMarkColumnIndex));
		model.setName(cursor.getString(cursorModelNameColumnIndex));
		}
		cursor.close();
		return model;
	}

	/**
	 * The inner select finds the model's mark id. For an unknown model it yields NULL, mark_id =
	 * NULL matches nothing, and an empty mark object is returned.
	 */
	public DNCarMark getCarMarkByModelId(int modelId) {
		Cursor cursor = staticDB.rawQuery("select * from dn_catalog_mark where mark_id = (Select mark_id from dn_catalog_model where model_id = "+String.valueOf(modelId)+")", null);
		DNCarMark mark = new DNCarMark();
		if (cursor.moveToFirst()) {
		int cursorMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
		int cursorModelNameColumnIndex = cursor.getColumnIndex("mark_name");
		mark.setId(cursor.getInt(cursorMarkIdColumnIndex));
		mark.setName(cursor.getString(cursorModelNameColumnIndex));
		}
		cursor.close();
		return mark;
	}

	/**
	 * Returns the catalog cars of one model whose release span covers the given year, both ends
	 * inclusive: a car listed 2005 to 2010 is returned for 2005 and 2010 but not for 2011. Rows
	 * with no modification name are skipped.
	 */
	public ArrayList<DNCarModification> getModificationsListByIdAndYearOfRelease(int modelId, int year) {
		ArrayList<DNCarModification> modificationsList = new ArrayList<DNCarModification>();
		// Each correlated subquery yields NULL when its lookup table has no matching row, so a
		// missing generation or body type name comes back as null rather than dropping the row.
		Cursor cursor = staticDB.rawQuery("SELECT catalog_car_id, generation_id, body_type_id,\n"+
									"    (SELECT generation_name FROM dn_catalog_generation WHERE generation_id=dn_catalog_car.generation_id) AS generation_name,\n"+
									"    (SELECT body_type_name FROM dn_catalog_body_type WHERE body_type_id=dn_catalog_car.body_type_id) AS body_type_name,\n"+
									"    (SELECT modification_name FROM dn_catalog_modification WHERE modification_id=dn_catalog_car.modification_id) AS modification_name\n"+
									"    FROM dn_catalog_car WHERE model_id="+modelId+ " AND begin_year<= "+year+" AND end_year>= "+year ,null);
		if (cursor.moveToFirst()) {
			int cursorCatalogCarIdColumnIndex = cursor.getColumnIndex("catalog_car_id");
			int cursorCatalogGenerationIdColumnIndex = cursor.getColumnIndex("generation_id");
			int cursorCatalogBodyTypeIdColumnIndex = cursor.getColumnIndex("body_type_id");
			int cursorCatalogGenerationNameColumnIndex = cursor.getColumnIndex("generation_name");
			int cursorCatalogBodyTypeNameColumnIndex = cursor.getColumnIndex("body_type_name");
			int cursorCatalogModificationNameColumnIndex = cursor.getColumnIndex("modification_name");
			do {
				// Only the modification name filters rows; null generation or body type names are
				// still accepted.
				if(cursor.getString(cursorCatalogModificationNameColumnIndex)!=null)
				{
					DNCarModification modification = new DNCarModification();
					modification.setCatalogCarId(cursor.getInt(cursorCatalogCarIdColumnIndex));
					modification.setGenerationId(cursor.getInt(cursorCatalogGenerationIdColumnIndex));
					modification.setBodyTypeId(cursor.getInt(cursorCatalogBodyTypeIdColumnIndex));
					modification.setGenerationName(cursor.getString(cursorCatalogGenerationNameColumnIndex));
					modification.setBodyTypeName(cursor.getString(cursorCatalogBodyTypeNameColumnIndex));
					modification.setModificationName(cursor.getString(cursorCatalogModificationNameColumnIndex));
					modificationsList.add(modification);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return modificationsList;
	}

	/**
	 * Returns an empty modification when the id is unknown. Unlike the year query, this also reads
	 * modification_id and keeps rows whose modification name is null.
	 */
	public DNCarModification getModificationByCatalogCarId(int carId) {
		Cursor cursor = staticDB.rawQuery("SELECT catalog_car_id, generation_id, modification_id, body_type_id,\n"+
				"    (SELECT generation_name FROM dn_catalog_generation WHERE generation_id=dn_catalog_car.generation_id) AS generation_name,\n"+
				"    (SELECT body_type_name FROM dn_catalog_body_type WHERE body_type_id=dn_catalog_car.body_type_id) AS body_type_name,\n"+
				"    (SELECT modification_name FROM dn_catalog_modification WHERE modification_id=dn_catalog_car.modification_id) AS modification_name\n"+
				"    FROM dn_catalog_car WHERE catalog_car_id="+carId,null);
		
		// Column indexes come from the result's column names, so they can be read before the
		// cursor is moved to a row.
		int cursorCatalogCarIdColumnIndex = cursor.getColumnIndex("catalog_car_id");
		int cursorCatalogGenerationIdColumnIndex = cursor.getColumnIndex("generation_id");
		int cursorCatalogBodyTypeIdColumnIndex = cursor.getColumnIndex("body_type_id");
		int cursorCatalogGenerationNameColumnIndex = cursor.getColumnIndex("generation_name");
		int cursorCatalogBodyTypeNameColumnIndex = cursor.getColumnIndex("body_type_name");
		int cursorCatalogModificationNameColumnIndex = cursor.getColumnIndex("modification_name");
		int cursorCatalogModificationIdColumnIndex2 = cursor.getColumnIndex("modification_id");
		DNCarModification modification = new DNCarModification();
		if (cursor.moveToFirst()) {
			modification = new DNCarModification();
			modification.setCatalogCarId(cursor.getInt(cursorCatalogCarIdColumnIndex));
			modification.setGenerationId(cursor.getInt(cursorCatalogGenerationIdColumnIndex));
			modification.setBodyTypeId(cursor.getInt(cursorCatalogBodyTypeIdColumnIndex));
			modification.setGenerationName(cursor.getString(cursorCatalogGenerationNameColumnIndex));
			modification.setBodyTypeName(cursor.getString(cursorCatalogBodyTypeNameColumnIndex));
			modification.setModificationName(cursor.getString(cursorCatalogModificationNameColumnIndex));
			modification.setModificationId(cursor.getInt(cursorCatalogModificationIdColumnIndex2));
		}
		cursor.close();
		
		return modification;
	}

	/**
	 * Returns an empty car when no row matches. The loop copies every row into the same object, so
	 * if several rows share the id the last one wins.
	 */
	public DNCatalogCar getCatalogCarById(int carId) {
		DNCatalogCar car = new DNCatalogCar();
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_car WHERE catalog_car_id = "+carId ,null);
		if (cursor.moveToFirst()) {
			int cursorCatalogCarIdColumnIndex = cursor.getColumnIndex("catalog_car_id");
			int cursorModelIdIdColumnIndex = cursor.getColumnIndex("model_id");
			int cursorGenerationIdColumnIndex = cursor.getColumnIndex("generation_id");
			int cursorBodyTypeIdColumnIndex = cursor.getColumnIndex("body_type_id");
			int cursorModificationIdColumnIndex = cursor.getColumnIndex("modification_id");
			int cursorBeginYearColumnIndex = cursor.getColumnIndex("begin_year");
			int cursorEndYearColumnIndex = cursor.getColumnIndex("end_year");
			do {
				car.setCatalogCarId(cursor.getInt(cursorCatalogCarIdColumnIndex));
				car.setModelId(cursor.getInt(cursorModelIdIdColumnIndex));
				car.setGenerationId(cursor.getInt(cursorGenerationIdColumnIndex));
				car.setBodyTypeId(cursor.getInt(cursorBodyTypeIdColumnIndex));
				car.setModificationId(cursor.getInt(cursorModificationIdColumnIndex));
				car.setBeginYear(cursor.getInt(cursorBeginYearColumnIndex));
				car.setEnd_year(cursor.getInt(cursorEndYearColumnIndex));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return car;
	}
	
	/**
	 * Stores a reminder and returns its local id, or 0 if the insert throws. When a row with the
	 * same server id already exists, that row is first updated by local id, and the insert below
	 * still runs.
	 */
	public int addReminder(DNReminder reminder) {
		
		boolean isUpdate = isExistRemindersWithServerId(reminder.getReminderId());
		if (isUpdate) {
			updateReminder(reminder);
		}
		ContentValues cv = new ContentValues();
		// A local id of 0 means none has been assigned yet. The new id is written back into the
		// reminder, so the caller's object carries it after this call.
		if (reminder.getLocalId() == 0) {
			int localRemindersId = getNextIdForServerReminder();
			reminder.setLocalId(localRemindersId);
			cv.put("id", reminder.getLocalId());
		} else {
			cv.put("id", reminder.getLocalId());
		}
		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		// The flag is stored as the integer 1 or 0. getReminders and getRemindersByCarId read it
		// back as a boolean.
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		// Only a thrown exception leads to the 0 result; the row id returned by insert is not
		// checked.
		try {
			db.insert("dn_reminders", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return reminder.getLocalId();
	}
	
	/**
	 * Inserts a reminder without assigning a local id. When isLocalId is false the id column is
	 * left out, so its value comes from the table's own default. Insert failures are printed and
	 * otherwise not reported to the caller. offlineReminderId is not read.
	 */
	public void addReminder(DNReminder reminder, boolean isLocalId, int offlineReminderId) {
		
		ContentValues cv = new ContentValues();
		if (isLocalId) {
			cv.put("id", reminder.getLocalId());
		} 
		
		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		try {
			db.insert("dn_reminders", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the row by local id. If no row has that id, nothing changes and no error is raised.
	 * The id column is rewritten with the same value it is matched on.
	 */
	public void updateReminder(DNReminder reminder) {
		
		ContentValues cv = new ContentValues();

		cv.put("id", reminder.getLocalId());

		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		db.update("dn_reminders", cv, "id = ?", new String[] { String.valueOf(reminder.getLocalId()) });
	}
	
/**
 * Same columns and the same match on local id as updateReminder.
 */
public void updateReminderByLocalId(DNReminder reminder) {
		
		ContentValues cv = new ContentValues();
		cv.put("id", reminder.getLocalId());
		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		db.update("dn_reminders", cv, "id = ?", new String[] { String.valueOf(reminder.getLocalId()) });
	}
	
	/**
	 * Returns every stored reminder for all cars. updated_at is read as a long, and is_finished is
	 * read back as a boolean from the 1 or 0 written on insert.
	 */
	public ArrayList<DNReminder> getReminders() {

		ArrayList<DNReminder> reminders = new ArrayList<DNReminder>();
		Cursor cursor = db.rawQuery("SELECT * FROM dn_reminders", null);
		if (cursor.moveToFirst()) {
			// Indexes are looked up once, before the loop, and reused for every row.
			int cursorReminderIdColumnIndex = cursor.getColumnIndex("id");
			int cursorReminderServerIdColumnIndex = cursor.getColumnIndex("server_id");
			int cursorReminderCarIdColumnIndex = cursor.getColumnIndex("car_id");
			int cursorReminderActionIdColumnIndex = cursor.getColumnIndex("action_id");
			int cursorReminderRemindOnooleanColumnIndex = cursor.getColumnIndex("remind_on");
			int cursorReminderReminderTitleColumnIndex = cursor.getColumnIndex("reminder_title");
			int cursorReminderRemindRunColumnIndex = cursor.getColumnIndex("remind_run");
			int cursorReminderDateColumnIndex = cursor.getColumnIndex("remind_date");
			int cursorReminderFinishedColumnIndex = cursor.getColumnIndex("is_finished");
			int cursorReminderCommentColumnIndex = cursor.getColumnIndex("reminder_comment");
			int cursorReminderUpdatedColumnIndex = cursor.getColumnIndex("updated_at");
			int cursorReminderMEtodFKColumnIndex = cursor.getColumnIndex("method");
			int cursorReminderNotificationIdColumnIndex = cursor.getColumnIndex("notification_id");

			do {
				DNReminder reminder = new DNReminder();
				reminder.setLocalId(readIntByKey(cursor, cursorReminderIdColumnIndex));
				reminder.setReminderId(readIntByKey(cursor, cursorReminderServerIdColumnIndex));
				reminder.setCarId(readIntByKey(cursor, cursorReminderCarIdColumnIndex));
				reminder.setActionId(readIntByKey(cursor, cursorReminderActionIdColumnIndex));
				reminder.setRemindOn(readIntByKey(cursor, cursorReminderRemindOnooleanColumnIndex));
				reminder.setReminderTitle(readStringByKey(cursor, cursorReminderReminderTitleColumnIndex));
				reminder.setRemindRun(readIntByKey(cursor, cursorReminderRemindRunColumnIndex));
				reminder.setRemindDate(readIntByKey(cursor, cursorReminderDateColumnIndex));
				reminder.setFinished(readBooleanByKey(cursor, cursorReminderFinishedColumnIndex));
				reminder.setReminderComment(readStringByKey(cursor, cursorReminderCommentColumnIndex));
				reminder.setUpdatedAt(readLongByKey(cursor, cursorReminderUpdatedColumnIndex));
				reminder.setMethod(readIntByKey(cursor, cursorReminderMEtodFKColumnIndex));
				reminder.setNotificationId(readIntByKey(cursor, cursorReminderNotificationIdColumnIndex));
				reminders.add(reminder);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return reminders;
	}
	
	/**
	 * userId is not a column of dn_reminders. It is copied from the argument onto every returned
	 * reminder. Returns an empty list when the car has no reminders, and the cursor is closed on
	 * both paths.
	 */
	public ArrayList<DNReminder> getRemindersByCarId(int carId, int userId) {

		ArrayList<DNReminder> reminders = new ArrayList<DNReminder>();
		Cursor cursor = db.rawQuery("SELECT * FROM dn_reminders WHERE car_id = "+carId, null);
		if (cursor.moveToFirst()) {
			int cursorReminderIdColumnIndex = cursor.getColumnIndex("id");
			int cursorReminderServerIdColumnIndex = cursor.getColumnIndex("server_id");
			int cursorReminderCarIdColumnIndex = cursor.getColumnIndex("car_id");
			int cursorReminderActionIdColumnIndex = cursor.getColumnIndex("action_id");
			int cursorReminderRemindOnooleanColumnIndex = cursor.getColumnIndex("remind_on");
			int cursorReminderReminderTitleColumnIndex = cursor.getColumnIndex("reminder_title");
			int cursorReminderRemindRunColumnIndex = cursor.getColumnIndex("remind_run");
			int cursorReminderDateColumnIndex = cursor.getColumnIndex("remind_date");
			int cursorReminderFinishedColumnIndex = cursor.getColumnIndex("is_finished");
			int cursorReminderCommentColumnIndex = cursor.getColumnIndex("reminder_comment");
			int cursorReminderUpdatedColumnIndex = cursor.getColumnIndex("updated_at");
			int cursorReminderMEtodFKColumnIndex = cursor.getColumnIndex("method");
			int cursorReminderNotificationIdColumnIndex = cursor.getColumnIndex("notification_id");

			do {
				DNReminder reminder = new DNReminder();
				reminder.setLocalId(readIntByKey(cursor, cursorReminderIdColumnIndex));
				reminder.setReminderId(readIntByKey(cursor, cursorReminderServerIdColumnIndex));
				reminder.setCarId(readIntByKey(cursor, cursorReminderCarIdColumnIndex));
				reminder.setActionId(readIntByKey(cursor, cursorReminderActionIdColumnIndex));
				reminder.setRemindOn(readIntByKey(cursor, cursorReminderRemindOnooleanColumnIndex));
				reminder.setReminderTitle(readStringByKey(cursor, cursorReminderReminderTitleColumnIndex));
				reminder.setRemindRun(readIntByKey(cursor, cursorReminderRemindRunColumnIndex));
				reminder.setRemindDate(readIntByKey(cursor, cursorReminderDateColumnIndex));
				reminder.setFinished(readBooleanByKey(cursor, cursorReminderFinishedColumnIndex));
				reminder.setReminderComment(readStringByKey(cursor, cursorReminderCommentColumnIndex));
				reminder.setUpdatedAt(readLongByKey(cursor, cursorReminderUpdatedColumnIndex));
				reminder.setMethod(readIntByKey(cursor, cursorReminderMEtodFKColumnIndex));
				reminder.setUserId(userId);
				reminder.setNotificationId(readIntByKey(cursor, cursorReminderNotificationIdColumnIndex));
				reminders.add(reminder);
			} while (cursor.moveToNext());
			cursor.close();
			return reminders;
		} else {
			cursor.close();
			return reminders;
		}
	}
}
