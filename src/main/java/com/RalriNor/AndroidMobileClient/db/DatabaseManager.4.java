package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Data access for dn_events and their repair rows, plus cleanup and pending-sync checks across the
 * other tables; every method uses the db field.
 */
public class DatabaseManager extends Observable implements DBConstants {

    private SQLiteDatabase db;

    /**
     * Inserts the whole list in one transaction, so either all events and their repairs are
     * committed or none are. A null list returns true without touching the database.
     */
    public boolean insertEvents(ArrayList<DNEvent> events) {
        if (events != null) {
            db.beginTransactionNonExclusive();
            // The column list and the 32 placeholders must stay in the same order as the array
            // bound below; adding a column means adding a placeholder and a value at the same
            // position.
            SQLiteStatement statement = db.compileStatement("INSERT into dn_events (" +
                    " action_id, action_type_id, action_title, action_run, action_date, action_rating,\n" +
                    "action_public, action_node, action_price_total, car_id, action_remind_run, action_remind_date, updated_at, \n" +
                    "fuelling_type_id, fuelling_azs_id, fuelling_liters_amount, fuelling_liters_price, fuelling_is_full_tank,\n" +
                    "fuelling_is_forgot_prev, fuelling_azs_title, event_type_id, event_issuer, event_type_title,\n" +
                    "remind_on, method, longitude, latitude, geo_id, repair_due_accident, action_price_total_rub, repair_sto_name, repair_job_price)\n" +
                    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (DNEvent event : events) {
                try {
                    // Every value is bound as text through String.valueOf, so booleans arrive as
                    // "true" or "false" and a null object arrives as the string "null".
                    statement.bindAllArgsAsStrings(new String[]{String.valueOf(event.getActionId()),
                            String.valueOf(event.getActionTypeId()),
                            String.valueOf(event.getActionTitle()),
                            String.valueOf(event.getActionRun()),
                            String.valueOf(event.getActionDate()),
                            String.valueOf(event.getActionRating()),
                            String.valueOf(event.isActionPublic()),
                            String.valueOf(event.getActionNote()),
                            String.valueOf(event.getActionPriceTotal()),
                            String.valueOf(event.getCarId()),
                            String.valueOf(event.getActionRemindRun()),
                            String.valueOf(event.getActionRemindDate()),
                            String.valueOf(event.getUpdatedAt()),
                            String.valueOf(event.getFuellingTypeId()),
                            String.valueOf(event.getFuellingAzsId()),
                            String.valueOf(event.getFuellingLitersAmount()),
                            String.valueOf(event.getFuellingLitersPrice()),
                            String.valueOf(event.isFuellingIsFullTank()),
                            String.valueOf(event.isFuellingIsForgotPrev()),
                            String.valueOf(event.getFuellingAzsTitle()),
                            String.valueOf(event.getEventTypeId()),
                            String.valueOf(event.getEventIssuer()),
                            String.valueOf(event.getEventTypeTitle()),
                            String.valueOf(event.getRemindOn()),
                            String.valueOf(event.getMethod()),
                            String.valueOf(event.getLongitude()),
                            String.valueOf(event.getLatitude()),
                            String.valueOf(event.getGeoId()),
                            String.valueOf(event.isDueAccident()),
                            String.valueOf(event.getActionPriceTotalRub()),
                            String.valueOf(event.getRepairStoName()),
                            String.valueOf(event.getRepairJobPrice())});
                    // The rowid of the new row becomes the event id of its repairs, linking them
                    // before the next event is inserted.
                    long rowId = statement.executeInsert();
                    // Resets the bindings so nothing from this event can carry over to the next
                    // one.
                    statement.clearBindings();
                    // Only action types 1 and 4 carry repairs; an empty or null repair list adds
                    // nothing.
                    if ((event.getActionTypeId() == 1 || event.getActionTypeId() == 4)
                            && event.getDNRepairs() != null && !event.getDNRepairs().isEmpty()) {
                        for (DNRepair dnRepair : event.getDNRepairs()) {
                            // Repairs written here get method 0, while the event keeps the method
                            // it was bound with.
                            dnRepair.setMethod(0);
                            dnRepair.setEventId((int) rowId);
                            addRepair(dnRepair);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    db.endTransaction();
                    return false;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Rewrites an event by its local id and replaces its repair list; returns the local id whether
     * or not a row matched.
     */
    public int updateEvent(DNEvent entity) {
        ContentValues cv = new ContentValues();
        // An action id of 0 is left out, so a stored nonzero action id is not overwritten by 0.
        if (entity.getActionId() != 0) {
            cv.put("action_id", entity.getActionId());
        }
        cv.put("action_type_id", entity.getActionTypeId());
        cv.put("action_title", entity.getActionTitle());
        cv.put("action_run", entity.getActionRun());
        cv.put("action_date", entity.getActionDate());
        cv.put("action_rating", Double.valueOf(entity.getActionRating()));
        if (entity.isActionPublic()) {
            cv.put("action_public", 1);
        } else {
            cv.put("action_public", 0);
        }
        cv.put("action_node", entity.getActionNote());
        cv.put("action_price_total", Double.valueOf(entity.getActionPriceTotal()));
        cv.put("action_price_total_rub", Double.valueOf(entity.getActionPriceTotalRub()));
        cv.put("action_remind_run", Double.valueOf(entity.getActionRemindRun()));
        cv.put("action_remind_date", entity.getActionRemindDate());
        cv.put("car_id", entity.getCarId());
        cv.put("updated_at", entity.getUpdatedAt());
        cv.put("fuelling_type_id", entity.getFuellingTypeId());
        cv.put("fuelling_azs_id", entity.getFuellingAzsId());
        cv.put("fuelling_azs_title", entity.getFuellingAzsTitle());
        cv.put("fuelling_liters_amount", Double.valueOf(entity.getFuellingLitersAmount()));
        cv.put("fuelling_liters_price", Double.valueOf(entity.getFuellingLitersPrice()));
        if (entity.isFuellingIsFullTank()) {
            cv.put("fuelling_is_full_tank", 1);
        } else {
            cv.put("fuelling_is_full_tank", 0);
        }
        if (entity.isFuellingIsForgotPrev()) {
            cv.put("fuelling_is_forgot_prev", 1);
        } else {
            cv.put("fuelling_is_forgot_prev", 0);
        }
        cv.put("event_issuer", entity.getEventIssuer());
        cv.put("event_type_title", entity.getEventTypeTitle());
        cv.put("event_type_id", entity.getEventTypeId());
        cv.put("remind_on", entity.getRemindOn());
        cv.put("method", entity.getMethod());
        cv.put("longitude", Double.valueOf(entity.getLongitude()));
        cv.put("latitude", Double.valueOf(entity.getLatitude()));
        cv.put("geo_id", entity.getGeoId());
        cv.put("id", entity.getLocalId());

        // Repair columns are written only for types 1 and 4; other types keep whatever those
        // columns already hold.
        if (entity.getActionTypeId() == 1 || entity.getActionTypeId() == 4) {
            if (entity.isDueAccident()) {
                cv.put("repair_due_accident", 1);
            } else {
                cv.put("repair_due_accident", 0);
            }
            cv.put("repair_job_price", Double.valueOf(entity.getRepairJobPrice()));
            cv.put("repair_sto_name", entity.getRepairStoName());
        }

        // A failed update is only printed, and the repair replacement below still runs.
        try {
            db.update("dn_events", cv, "id = ?", new String[]{String.valueOf(entity.getLocalId())});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Repairs are deleted for every action type, then re-added from the entity, so a null or
        // empty list leaves the event with no repairs.
        deleteRepairsByEventId(entity.getLocalId());
        if (entity.getDNRepairs() != null && !entity.getDNRepairs().isEmpty()) {
            for (DNRepair dnRepair : entity.getDNRepairs()) {
                dnRepair.setEventId(entity.getLocalId());
                addRepair(dnRepair);
            }
        }
        return entity.getLocalId();
    }

    /**
     * Repairs go first; if deleting them throws, the event row is kept because both deletes share
     * one try block.
     */
    public void deleteEvent(DNEvent entity) {
        try {
            deleteRepairsByEventId(entity.getLocalId());
            db.delete("dn_events", "id = ?", new String[]{String.valueOf(entity.getLocalId())});
        } catch (Exception e) {
            e.fillInStackTrace().toString();
            e.printStackTrace();
        }
    }

    /**
     * Purges rows with method 3 from cars, events and reminders; each table is handled on its own,
     * so a failure in one does not stop the others.
     */
    public void removeAllDeletedEntityes() {
        removeAllDeletedCars();
        removeAllDeletedEvents();
        removeAllDeletedReminders();
    }

    private void removeAllDeletedEvents() {
        try {
            // Errors are reported to Crashlytics and not rethrown; the rows stay until the next
            // call.
            db.delete("dn_events", "method = ?", new String[]{String.valueOf(3)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void removeAllDeletedCars() {
        try {
            db.delete("dn_user_cars", "method = ?", new String[]{String.valueOf(3)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void removeAllDeletedReminders() {
        try {
            db.delete("dn_reminders", "method = ?", new String[]{String.valueOf(3)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns null, not an empty list, when the car has no events; callers must check for null.
     */
    public ArrayList<DNEvent> getEventsByCarId(int carId) {
        ArrayList<DNEvent> entityes = null;
        DNEvent entity;
        // carId is an int, so concatenating it cannot change the shape of the query.
        String selectQuery = "SELECT * FROM dn_events WHERE car_id = " + carId;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            entityes = new ArrayList<DNEvent>();

            // Column indexes are looked up once before the loop instead of once per row.
            int idIndex = c.getColumnIndex("id");
            int actionIdIndex = c.getColumnIndex("action_id");
            int actionTypeIdIndex = c.getColumnIndex("action_type_id");
            int actionTitleIndex = c.getColumnIndex("action_title");
            int actionRunIndex = c.getColumnIndex("action_run");
            int actionDateIndex = c.getColumnIndex("action_date");
            int actionRatingIndex = c.getColumnIndex("action_rating");
            int actionPublicIndex = c.getColumnIndex("action_public");
            int actionNodeIndex = c.getColumnIndex("action_node");
            int actionPriceTotalIndex = c.getColumnIndex("action_price_total");
            int actionActionPriceTotalRubIndex = c.getColumnIndex("action_price_total_rub");
            int actionRepairJobPriceIndex = c.getColumnIndex("repair_job_price");
            int actionCarIdIndex = c.getColumnIndex("car_id");
            int actionRemindRunIndex = c.getColumnIndex("action_remind_run");
            int actionRemindDateIndex = c.getColumnIndex("action_remind_date");
            int actionUpdatedAtIndex = c.getColumnIndex("updated_at");
            int fullettingTypeIdIndex = c.getColumnIndex("fuelling_type_id");
            int fullettingAzsIdIndex = c.getColumnIndex("fuelling_azs_id");
            int fullettingAzsTitleIndex = c.getColumnIndex("fuelling_azs_title");
            int fullettingLitersAmountIndex = c.getColumnIndex("fuelling_liters_amount");
            int fullettingLitersPriceIndex = c.getColumnIndex("fuelling_liters_price");
            int fullettingisFullTankIndex = c.getColumnIndex("fuelling_is_full_tank");
            int fullettingForgotPrevIndex = c.getColumnIndex("fuelling_is_forgot_prev");
            int eventTypeIdIndex = c.getColumnIndex("event_type_id");
            int eventIssuerIndex = c.getColumnIndex("event_issuer");
            int eventTypeTitleIndex = c.getColumnIndex("event_type_title");
            int remindOnIndex = c.getColumnIndex("remind_on");
            int methodIndex = c.getColumnIndex("method");
            int longitudeIndex = c.getColumnIndex("longitude");
            int latitudeIndex = c.getColumnIndex("latitude");
            int geoIdIndex = c.getColumnIndex("geo_id");

            do {
                entity = new DNEvent();
                entity.setLocalId(readIntByKey(c, idIndex));
                entity.setActionId(readIntByKey(c, actionIdIndex));
                entity.setActionTypeId(readIntByKey(c, actionTypeIdIndex));
                entity.setActionTitle(readStringByKey(c, actionTitleIndex));
                entity.setActionRun(readIntByKey(c, actionRunIndex));
                entity.setActionDate(readLongByKey(c, actionDateIndex));
                entity.setActionRating(readDoubleByKey(c, actionRatingIndex));
                entity.setActionPublic(readBooleanByKey(c, actionPublicIndex));
                entity.setActionNote(readStringByKey(c, actionNodeIndex));
                entity.setActionPriceTotal(readDoubleByKey(c, actionPriceTotalIndex));
                entity.setActionPriceTotalRub(readDoubleByKey(c, actionActionPriceTotalRubIndex));
                entity.setRepairJobPrice(readDoubleByKey(c, actionRepairJobPriceIndex));
                entity.setCarId(readIntByKey(c, actionCarIdIndex));
                entity.setActionRemindRun(readIntByKey(c, actionRemindRunIndex));
                entity.setActionRemindDate(readIntByKey(c, actionRemindDateIndex));
                entity.setUpdatedAt(readLongByKey(c, actionUpdatedAtIndex));
                entity.setFuellingTypeId(readIntByKey(c, fullettingTypeIdIndex));
                entity.setFuellingAzsId(readIntByKey(c, fullettingAzsIdIndex));
                entity.setFuellingAzsTitle(readStringByKey(c, fullettingAzsTitleIndex));
                entity.setFuellingLitersAmount(readDoubleByKey(c, fullettingLitersAmountIndex));
                entity.setFuellingLitersPrice(readDoubleByKey(c, fullettingLitersPriceIndex));
                entity.setFuellingIsFullTank(readBooleanByKey(c, fullettingisFullTankIndex));
                entity.setFuellingIsForgotPrev(readBooleanByKey(c, fullettingForgotPrevIndex));
                entity.setEventIssuer(readStringByKey(c, eventIssuerIndex));
                entity.setEventTypeId(readIntByKey(c, eventTypeIdIndex));
                entity.setEventTypeTitle(readStringByKey(c, eventTypeTitleIndex));
                entity.setRemindOn(readIntByKey(c, remindOnIndex));
                entity.setMethod(readIntByKey(c, methodIndex));
                entity.setLongitude(readDoubleByKey(c, longitudeIndex));
                entity.setLatitude(readDoubleByKey(c, latitudeIndex));
                entity.setGeoId(readIntByKey(c, geoIdIndex));

                // Repairs are loaded only for types 1 and 4; with none found, the entity's repair
                // list is left unset rather than set to an empty list.
                if (entity.getActionTypeId() == 1 || entity.getActionTypeId() == 4) {
                    ArrayList<DNRepair> dnRepairs = getRepairsByEventId(entity.getLocalId());
                    if (dnRepairs != null && !dnRepairs.isEmpty()) {
                        entity.setDNRepairs(dnRepairs);
                    }
                }
                entityes.add(entity);
            } while (c.moveToNext());
        }
        c.close();
        return entityes;
    }

    /**
     * Returns at most the 100 newest events of one type by action_date, or null when there are
     * none.
     */
    public ArrayList<DNEvent> getAllEventsByActionTypeId(int actionTypeId) {
        ArrayList<DNEvent> entityes = null;
        DNEvent entity;
        String selectQuery = "SELECT * FROM dn_events WHERE action_type_id = " + actionTypeId
                + " ORDER BY action_date DESC " + " LIMIT 100";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            entityes = new ArrayList<DNEvent>();

            // Only these columns are read, so the other fields of each entity, the local id among
            // them, keep their defaults.
            int actionIdIndex = c.getColumnIndex("action_id");
            int actionDateIndex = c.getColumnIndex("action_date");
            int actionTypeIdIndex = c.getColumnIndex("action_type_id");
            int fullettingTypeIdIndex = c.getColumnIndex("fuelling_type_id");
            int fullettingAzsIdIndex = c.getColumnIndex("fuelling_azs_id");
            int fullettingAzsTitleIndex = c.getColumnIndex("fuelling_azs_title");
            int eventTypeIdIndex = c.getColumnIndex("event_type_id");
            int eventIssuerIndex = c.getColumnIndex("event_issuer");
            int eventTypeTitleIndex = c.getColumnIndex("event_type_title");

            do {
                entity = new DNEvent();
                entity.setActionId(readIntByKey(c, actionIdIndex));
                entity.setActionDate(readLongByKey(c, actionDateIndex));
                entity.setActionTypeId(readIntByKey(c, actionTypeIdIndex));
                entity.setFuellingTypeId(readIntByKey(c, fullettingTypeIdIndex));
                entity.setFuellingAzsId(readIntByKey(c, fullettingAzsIdIndex));
                entity.setFuellingAzsTitle(readStringByKey(c, fullettingAzsTitleIndex));
                entity.setEventIssuer(readStringByKey(c, eventIssuerIndex));
                entity.setEventTypeId(readIntByKey(c, eventTypeIdIndex));
                entity.setEventTypeTitle(readStringByKey(c, eventTypeTitleIndex));
                entityes.add(entity);
            } while (c.moveToNext());
        }
        c.close();
        return entityes;
    }

    /**
     * True when any event still has action_id 0; the row count alone decides the result.
     */
    public boolean ifNonSyncEventsExist() {
        String selectQuery = "SELECT * FROM dn_events WHERE action_id = 0";
        Cursor c = db.rawQuery(selectQuery, null);
        int count = c.getCount();
        boolean ifExists = (count != 0);
        return ifExists;
    }

    /**
     * Checks tables in a fixed order and returns at the first one holding a row with method above
     * 0; true means some local change is still pending.
     */
    public boolean ifNonSyncEntitysExist() {
        boolean ifExists = false;
        Cursor c = null;
        try {
            // Проверяем все таблицы на наличие записей, у которых метод > 0, если таковые
            // отсутствуют - значит все записи независимо от их типа синхронизированы
            String selectQuery = "SELECT * FROM dn_events WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            selectQuery = "SELECT * FROM dn_reminders WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            selectQuery = "SELECT * FROM dn_notifications WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            selectQuery = "SELECT * FROM dn_user_cars WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            // The last table decides the result directly, since all earlier ones were empty.
            selectQuery = "SELECT * FROM dn_regulations WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            ifExists = c.getCount() > 0;
            return ifExists;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

}
