package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.RalriNor.AndroidMobileClient.models.common.DNBadge;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNPhoto;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.RalriNor.AndroidMobileClient.models.statics.DNGasStationModel;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;

public class DatabaseManager extends Observable implements DBConstants
{
	private SQLiteDatabase db;
	private SQLiteDatabase staticDB;

	/* Reminders */

	/**
	 * Метод возвращающий напоминания с еще не наступившей датой.
	 */
	public ArrayList<DNReminder> getFurtherRemindersByCarId(int carId, int currentRunCount)
	{
		String query;
		Cursor cursor;

		ArrayList<DNReminder> reminders = new ArrayList<DNReminder>();

		// Midnight of the reminder calendar's day is the cutoff, so a reminder dated earlier today
		// still counts as upcoming. Milliseconds are not reset, but the division by 1000 below
		// drops them.
		Calendar calendar = Utils.getCalendarReminder();
		calendar.set(Calendar.HOUR_OF_DAY, 0);		
        calendar.set(Calendar.MINUTE,      0);		
        calendar.set(Calendar.SECOND,      0);

        Log.d("Look", "Time " + calendar.getTimeInMillis());

		// method 3 marks deleted reminders
		query = "SELECT * FROM dn_reminders WHERE "
				+ "car_id = " + carId + " AND (remind_date >= "
				+ calendar.getTimeInMillis() / 1000 + " OR remind_run >= " + currentRunCount  + ")" + " AND method != 3";

		cursor = db.rawQuery(query, null);

		// This method returns an empty list, never null, when nothing matches. The other list
		// getters in this class return null instead.
		if (cursor.moveToFirst())
		{
			int localIdKey = cursor.getColumnIndex("id");
			int remindIdKey = cursor.getColumnIndex("server_id");
			int carIdKey = cursor.getColumnIndex("car_id");
			int actionIdKey = cursor.getColumnIndex("action_id");
			int remindOnKey = cursor.getColumnIndex("remind_on");
			int reminderTitleKey = cursor.getColumnIndex("reminder_title");
			int remindRunKey = cursor.getColumnIndex("remind_run");
			int remindDateKey = cursor.getColumnIndex("remind_date");
			int isFinishedKey = cursor.getColumnIndex("is_finished");
			int reminderCommentKey = cursor.getColumnIndex("reminder_comment");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");
			int notificationIdKey = cursor.getColumnIndex("notification_id");

			do
			{
				DNReminder reminder = new DNReminder();

				reminder.setLocalId(readIntByKey(cursor, localIdKey));
				reminder.setReminderId(readIntByKey(cursor, remindIdKey));
				reminder.setCarId(readIntByKey(cursor, carIdKey));
				reminder.setActionId(readIntByKey(cursor, actionIdKey));
				reminder.setRemindOn(readIntByKey(cursor, remindOnKey));
				reminder.setReminderTitle(readStringByKey(cursor, reminderTitleKey));
				reminder.setRemindRun(readIntByKey(cursor, remindRunKey));
				reminder.setRemindDate(readIntByKey(cursor, remindDateKey));
				reminder.setFinished(readBooleanByKey(cursor, isFinishedKey));
				reminder.setReminderComment(readStringByKey(cursor, reminderCommentKey));
				reminder.setUpdatedAt(readLongByKey(cursor, updatedAtKey));
				reminder.setMethod(readIntByKey(cursor, methodKey));
				reminder.setNotificationId(readIntByKey(cursor, notificationIdKey));
				reminders.add(reminder);
			}
			while (cursor.moveToNext());
			cursor.close();
			return reminders;
		}
		else
		{
			cursor.close();
			return reminders;
		}
	}

	public DNReminder getReminderByLocalId(int localId)
	{
		String query;
		Cursor cursor;

		query = "SELECT * FROM dn_reminders WHERE id = " + localId;

		cursor = db.rawQuery(query, null);

		// Only the first row for this local id is used. The method returns null when there is
		// none.
		if (cursor.moveToFirst())
		{
			int localIdKey = cursor.getColumnIndex("id");
			int remindIdKey = cursor.getColumnIndex("server_id");
			int carIdKey = cursor.getColumnIndex("car_id");
			int actionIdKey = cursor.getColumnIndex("action_id");
			int remindOnKey = cursor.getColumnIndex("remind_on");
			int reminderTitleKey = cursor.getColumnIndex("reminder_title");
			int remindRunKey = cursor.getColumnIndex("remind_run");
			int remindDateKey = cursor.getColumnIndex("remind_date");
			int isFinishedKey = cursor.getColumnIndex("is_finished");
			int reminderCommentKey = cursor.getColumnIndex("reminder_comment");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");
			int notificationIdKey = cursor.getColumnIndex("notification_id");

			DNReminder reminder = new DNReminder();

			reminder.setLocalId(readIntByKey(cursor, localIdKey));
			reminder.setReminderId(readIntByKey(cursor, remindIdKey));
			reminder.setCarId(readIntByKey(cursor, carIdKey));
			reminder.setActionId(readIntByKey(cursor, actionIdKey));
			reminder.setRemindOn(readIntByKey(cursor, remindOnKey));
			reminder.setReminderTitle(readStringByKey(cursor, reminderTitleKey));
			reminder.setRemindRun(readIntByKey(cursor, remindRunKey));
			reminder.setRemindDate(readIntByKey(cursor, remindDateKey));
			reminder.setFinished(readBooleanByKey(cursor, isFinishedKey));
			reminder.setReminderComment(readStringByKey(cursor, reminderCommentKey));
			reminder.setUpdatedAt(readLongByKey(cursor, updatedAtKey));
			reminder.setMethod(readIntByKey(cursor, methodKey));
			reminder.setNotificationId(readIntByKey(cursor, notificationIdKey));

			cursor.close();

			return reminder;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	/**
	 * Возвращает напоминание по его id.
	 */
	public DNReminder getReminderByReminderId(int reminderId)
	{
		String query;
		Cursor cursor;

		// The lookup uses server_id, not the local id column. If several rows share a server_id,
		// the first row returned is used.
		query = "SELECT * FROM dn_reminders WHERE server_id = " + reminderId;

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			int localIdKey = cursor.getColumnIndex("id");
			int reminderIdKey = cursor.getColumnIndex("server_id");
			int carIdKey = cursor.getColumnIndex("car_id");
			int actionIdKey = cursor.getColumnIndex("action_id");
			int remindOnKey = cursor.getColumnIndex("remind_on");
			int reminderTitleKey = cursor.getColumnIndex("reminder_title");
			int remindRunKey = cursor.getColumnIndex("remind_run");
			int remindDateKey = cursor.getColumnIndex("remind_date");
			int isFinishedKey = cursor.getColumnIndex("is_finished");
			int reminderCommentKey = cursor.getColumnIndex("reminder_comment");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");
			int notificationIdKey = cursor.getColumnIndex("notification_id");

			DNReminder reminder = new DNReminder();

			reminder.setLocalId(readIntByKey(cursor, localIdKey));
			reminder.setReminderId(readIntByKey(cursor, reminderIdKey));
			reminder.setCarId(readIntByKey(cursor, carIdKey));
			reminder.setActionId(readIntByKey(cursor, actionIdKey));
			reminder.setRemindOn(readIntByKey(cursor, remindOnKey));
			reminder.setReminderTitle(readStringByKey(cursor, reminderTitleKey));
			reminder.setRemindRun(readIntByKey(cursor, remindRunKey));
			reminder.setRemindDate(readIntByKey(cursor, remindDateKey));
			reminder.setFinished(readBooleanByKey(cursor, isFinishedKey));
			reminder.setReminderComment(readStringByKey(cursor, reminderCommentKey));
			reminder.setUpdatedAt(readLongByKey(cursor, updatedAtKey));
			reminder.setMethod(readIntByKey(cursor, methodKey));
			reminder.setNotificationId(readIntByKey(cursor, notificationIdKey));

			cursor.close();
			return reminder;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	public void deleteReminder(DNReminder reminder)
	{
		// Rows are matched by local id only, so the reminder's server id plays no part here.
		db.delete("dn_reminders", "id=?", new String[] { String.valueOf(reminder.getLocalId()) });
	}

	/* Badges */

	public void addAllBadges(DNProfileUser user)
	{
		// A profile with no badge list adds nothing, and no error is raised.
		if (user.getDNBadges() != null)
		{
			for (DNBadge badge : user.getDNBadges())
			{
				addBadge(badge);
			}
		}
	}

	public void addImages(DNProfileUser user)
	{
		if (user.getDNImages() != null)
		{
			for (DNImage image : user.getDNImages())
			{
				// Every image from the profile is stored with method 0, whatever value it arrived
				// with.
				image.setMethod(0);
				insertImage(image);
			}
		}
	}

	public void addNotifications(DNProfileUser user)
	{
		if (user.getDNNotifications() != null)
		{
			for (DNNotification notification : user.getDNNotifications())
			{
				// As with images, every notification from the profile is stored with method 0.
				notification.setMethod(0);
				addNotification(notification);
			}
		}
	}

	public void addBadge(DNBadge badge)
	{
		String query;
		Cursor cursor;

		query = "SELECT * FROM badges WHERE badge_id = " + badge.getBadge_id();
		cursor = db.rawQuery(query, null);
		// A badge whose badge_id is already stored is skipped, so calling addAllBadges repeatedly
		// adds no duplicates.
		if (cursor.moveToFirst())
		{
			cursor.close();
			return;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("badge_id", badge.getBadge_id());
		values.put("title", badge.getTitle());
		values.put("description", badge.getDescription());
		values.put("date", badge.getDate());
		try
		{
			// Insert errors are printed and swallowed, so the caller gets no sign that the badge
			// was not stored.
			db.insert("badges", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<DNBadge> getAllBadges()
	{
		ArrayList<DNBadge> badges = new ArrayList<>();

		String query = "SELECT * FROM badges";
		Cursor cursor = db.rawQuery(query, null);

		// The method returns null when no badges are stored, so callers must check before
		// iterating.
		if (cursor.moveToFirst())
		{
			int badgeIdKey = cursor.getColumnIndex("badge_id");
			int titleKey = cursor.getColumnIndex("title");
			int descriptionKey = cursor.getColumnIndex("description");
			int dateKey = cursor.getColumnIndex("date");

			do
			{
				DNBadge badge = new DNBadge();
				badge.setBadgeId(cursor.getInt(badgeIdKey));
				badge.setTitle(cursor.getString(titleKey));
				badge.setDescription(cursor.getString(descriptionKey));
				badge.setDate(cursor.getInt(dateKey));

				badges.add(badge);
			}
			while (cursor.moveToNext());
			cursor.close();

			return badges;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	/**
	 * Methods for table refueling
	 */
	public ArrayList<DNGasStationModel> getAllGasStations()
	{
		try
		{
			Cursor cursor;
			ArrayList<DNGasStationModel> gasStationModels;
			DNGasStationModel gasStationModel;
			String query;

			// Most recently used stations come first. The method returns null, not an empty list,
			// when the table has no rows.
			query = "SELECT * FROM refueling ORDER BY last_usage_time DESC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst())
			{
				gasStationModels = new ArrayList<>();

				int serverIdKey = cursor.getColumnIndex("server_id");
				int nameKey = cursor.getColumnIndex("name");
				int lastModifiedKey = cursor.getColumnIndex("last_usage_time");

				do
				{
					gasStationModel = new DNGasStationModel();

					gasStationModel.setServerId(readIntByKey(cursor, serverIdKey));
					gasStationModel.setName(readStringByKey(cursor, nameKey));
					gasStationModel.setLastUsageTime(readLongByKey(cursor, lastModifiedKey));

					gasStationModels.add(gasStationModel);
				}
				while (cursor.moveToNext());
				cursor.close();

				return gasStationModels;
			}
			else
			{
				cursor.close();
				return null;
			}
		}
		catch (Exception e)
		{
			// Any failure while reading refueling is handled by running the version 39 upgrade on
			// this manager and then calling this method again.
			DatabaseUpdateManager.updateDatabaseToVersion_39(this, true);
			return getAllGasStations();
		}
	}

	/* Repairs */

	public void addRepair(DNRepair repair)
	{
		ContentValues values = new ContentValues();

		// Repairs with event id 0 are dropped without being stored, so they can never be found
		// through getRepairsByEventId.
		if (repair.getEventId() == 0)
		{
			return;
		}
		if (repair.getLocalId() == 0)
		{
			// A local id of 0 is replaced with the current row count of dn_repairs, so a table
			// holding 4 rows gives 4.
			repair.setLocalId(getNextRepairLocalId());
		}

		values.put("event_id", repair.getEventId());
		values.put("event_detail_id", repair.getEventDetailId());
		values.put("repair_detail_option_id", repair.getRepairNodeId());
		values.put("repair_detail_option_title", repair.getRepairDetailTitle());
		values.put("repair_detail_title", repair.getRepairDetailTitle());
		values.put("repair_detail_vendor", repair.getRepairDetailVendor());
		values.put("repair_detail_model", repair.getRepairDetailModel());
		values.put("repair_detail_price", repair.getRepairDetailPrice());
		values.put("repair_detail_id", repair.getRepairDetailId());
		values.put("updated_at", repair.getUpdatedAt());
		values.put("method", repair.getMethod());
		try
		{
			db.insert("dn_repairs", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateRepair(DNRepair repair)
	{
		ContentValues values = new ContentValues();

		values.put("event_id", repair.getEventId());
		values.put("event_detail_id", repair.getEventDetailId());
		values.put("repair_detail_option_id", repair.getRepairNodeId());
		values.put("repair_detail_option_title", repair.getRepairDetailTitle());
		values.put("repair_detail_title", repair.getRepairDetailTitle());
		values.put("repair_detail_vendor", repair.getRepairDetailVendor());
		values.put("repair_detail_model", repair.getRepairDetailModel());
		values.put("repair_detail_price", repair.getRepairDetailPrice());
		values.put("repair_detail_id", repair.getRepairDetailId());
		values.put("updated_at", repair.getUpdatedAt());
		values.put("method", repair.getMethod());
		// Rows are matched by the repair's local id. A repair whose local id is not yet in the
		// table updates nothing.
		db.update("dn_repairs", values, "id = ?", new String[] { String.valueOf(repair.getLocalId()) });
	}

	public ArrayList<DNRepair> getRepairsByEventId(int eventId)
	{
		String query;
		Cursor cursor;
		ArrayList<DNRepair> repairs = null;

		query = "SELECT * FROM dn_repairs WHERE event_id = " + eventId;
		cursor = db.rawQuery(query, null);

		// The method returns null rather than an empty list when the event has no repairs.
		if (cursor.moveToFirst())
		{
			repairs = new ArrayList<DNRepair>();

			int localIdKey = cursor.getColumnIndex("id");
			int eventIdKey = cursor.getColumnIndex("event_id");
			int eventDetailIdKey = cursor.getColumnIndex("event_detail_id");
			int repairNodeIdKey = cursor.getColumnIndex("repair_detail_option_id");
			int repairDetailIdKey = cursor.getColumnIndex("repair_detail_id");
			int repairDetailTitleKey = cursor.getColumnIndex("repair_detail_title");
			int repairDetailVendorKey = cursor.getColumnIndex("repair_detail_vendor");
			int repairDetailModelKey = cursor.getColumnIndex("repair_detail_model");
			int repairDetailPriceKey = cursor.getColumnIndex("repair_detail_price");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");

			do
			{
				DNRepair repair = new DNRepair();

				repair.setLocalId(readIntByKey(cursor, localIdKey));
				repair.setEventId(readIntByKey(cursor, eventIdKey));
				repair.setEventDetailId(readIntByKey(cursor, eventDetailIdKey));
				repair.setRepairNodeId(readIntByKey(cursor, repairNodeIdKey));
				repair.setRepairDetailTitle(readStringByKey(cursor, repairDetailTitleKey));
				repair.setRepairDetailId(readIntByKey(cursor, repairDetailIdKey));
				// The node title is filled from the same column as the detail title, matching how
				// addRepair writes both values from the detail title.
				repair.setRepairNodeTitle(readStringByKey(cursor, repairDetailTitleKey));
				repair.setRepairDetailVendor(readStringByKey(cursor, repairDetailVendorKey));
				repair.setRepairDetailModel(readStringByKey(cursor, repairDetailModelKey));
				repair.setRepairDetailPrice(readDoubleByKey(cursor, repairDetailPriceKey));
				repair.setUpdatedAt(readIntByKey(cursor, updatedAtKey));
				repair.setMethod(readIntByKey(cursor, methodKey));

				repairs.add(repair);
			}
			while (cursor.moveToNext());
		}
		cursor.close();

		return repairs;
	}

	private int getNextRepairLocalId()
	{
		// Every row is fetched only to count them; the count is the value returned.
		String countQuery = "SELECT * FROM dn_repairs";
		Cursor cursor = db.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	public void deleteRepairByLocalId(int localId)
	{
		db.execSQL("DELETE FROM dn_repairs WHERE id =" + localId);
	}

	public void deleteRepairsByEventId(int eventId)
	{
		// This removes every repair stored under the event in a single statement.
		db.delete("dn_repairs", "event_id = ?", new String[] { String.valueOf(eventId) });
	}

	public String getCarNameByCatalogAndModelId(int catalogId, int modelId)
	{
		String query;
		Cursor cursor;
		String carMarkName = null;
		String carModelName = null;

		query = "SELECT * FROM dn_catalog_model WHERE model_id = " + modelId;

		// The model catalogue is read from staticDB, not from the user database.
		cursor = staticDB.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			int modelIdKey = cursor.getColumnIndex("model_id");
			int markIdKey = cursor.getColumnIndex("mark_id");
			int modelNameKey = cursor.getColumnIndex("model_name");

			// Every matching row overwrites both name parts, so with several rows the last one
			// wins. If a row fails, its error is printed, and a part that was never read stays
			// null. String concatenation then shows it as "null" in the returned name.
			do
			{
				try
				{
					carModelName = readStringByKey(cursor, modelNameKey);
					carMarkName = getMarkByCarMarkId(readIntByKey(cursor, markIdKey)).getName();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			while (cursor.moveToNext());
			cursor.close();

			return carMarkName + " " + carModelName;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	/* Car photo */

	public void addPhoto(int carId, DNPhoto photo)
	{
		String query;

		try
		{
			// The values are bound as parameters rather than concatenated. "or replace" overwrites
			// an existing row only when a unique constraint of dn_car_photos conflicts with the
			// new one.
			query = "INSERT or replace INTO dn_car_photos ("
					+ "car_id, "
					+ "photo_name, "
					+ "photo, "
					+ "top) VALUES(?, ?, ?, ?)";

			db.execSQL(query, new Object[] { carId, photo.getPhotoName(), photo.getPhoto(), photo.getTop() });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<DNPhoto> getCarPhotosByCarId(int carId)
	{
		String query;
		Cursor cursor;
		ArrayList<DNPhoto> photos = null;

		// Photos with a higher top value come first. The method returns null when the car has
		// none.
		query = "SELECT * FROM dn_car_photos WHERE car_id = " + carId + " ORDER BY top DESC";
		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			photos = new ArrayList<DNPhoto>();

			int photoKey = cursor.getColumnIndex("photo");
			int photoNameKey = cursor.getColumnIndex("photo_name");
			int topKey = cursor.getColumnIndex("top");

			do
			{
				DNPhoto photo = new DNPhoto();

				photo.setPhotoName(readStringByKey(cursor, photoNameKey));
				photo.setPhoto(readStringByKey(cursor, photoKey));
				photo.setTop(readIntByKey(cursor, topKey));

				photos.add(photo);
			}
			while (cursor.moveToNext());

			cursor.close();
			return photos;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	public void deleteCarPhotos(ArrayList<DNPhoto> photos)
	{
		for (DNPhoto photo : photos)
		{
			// Photos are matched by name alone, across all cars. Each photo in the list costs one
			// delete statement.
			db.delete("dn_car_photos", "photo_name =? ", new String[] { photo.getPhotoName() });
		}
	}

	/* Regulations */

	public void addRegulation(DNRegulation regulation)
	{
		ContentValues values = new ContentValues();
		values.put("remind_status", regulation.getRemindStatus());
		values.put("status", regulation.getStatus());
		values.put("car_id", regulation.getCarId());
		values.put("frequency_run", regulation.getFrequencyRun());
		values.put("frequency_date_type", regulation.getFrequencyDateType());
		values.put("option_id", regulation.getOptionId());
		values.put("option_title", regulation.getOptionTitle());
		values.put("regulation_id", regulation.getRegulationId());
		values.put("prev_execution_date", regulation.getPrevExecutionDate());
		values.put("frequency_on", regulation.getFrequencyOn());
		values.put("updated_at", regulation.getUpdatedAt());
		values.put("prev_execution_run", regulation.getPrevExecutionRun());
		values.put("method", regulation.getMethod());
		values.put("frequency_date", regulation.getFrequencyDate());
		values.put("action_type_id", regulation.getActionTypeId());
		values.put("comment", regulation.getComment());
		values.put("reminder_id", regulation.getReminderId());
		values.put("local_reminder_id", regulation.getLocalReminderId());

		try
		{
			// Insert errors are printed and swallowed, so a regulation that failed to store leaves
			// no trace for the caller.
			db.insert("dn_regulations", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
