package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Reads and writes car and event rows through db. No method here checks db for null, so it must be
 * set and open before any call.
 */
public class DatabaseManager extends Observable implements DBConstants {
    private SQLiteDatabase db;

    /**
     * Looks a car up by its local row id (the id column), not by car_id. Returns null when no row
     * matches. Related reminders, events and regulations are not loaded here; getCarByCarId does
     * that.
     */
    public DNCar getCarByLocalId (int localId) {
        Cursor c = db.rawQuery("SELECT * FROM dn_user_cars WHERE id = " + localId, null);

        if (c.moveToFirst()) {
            int columnIndexLocalId = c.getColumnIndex("id");
            int columnIndexCarId = c.getColumnIndex("car_id");
            int columnIndexCarState = c.getColumnIndex("car_state");
            int columnIndexMarkId = c.getColumnIndex("car_mark_id");
            int columnIndexModelId = c.getColumnIndex("car_model_id");
            int columnIndexModificationId = c.getColumnIndex("car_modification_id");
            int columnIndexCarYear = c.getColumnIndex("car_year");
            int columnIndexDateOfBye = c.getColumnIndex("buy_date");
            // Unlike the other lookups, this one throws IllegalArgumentException when color_id is
            // missing from the result, so a dn_user_cars table without that column fails here
            // instead of reading on.
            int columnIndexCarColorId = c.getColumnIndexOrThrow("color_id");
            int columnIndexCarFuelTypeId = c.getColumnIndex("car_fuel_type_id");
            int columnIndexCarBodyTypeId = c.getColumnIndex("car_body_type_id");
            int columnIndexCarTransmissionId = c.getColumnIndex("car_transmission_id");
            int columnIndexCarEngineVolume = c.getColumnIndex("car_volume_engine");
            int columnIndexCarVinCode = c.getColumnIndex("car_vin_code");
            int columnIndexCarReviewComfort = c.getColumnIndex("car_review_comfort");
            int columnIndexCarReviewQuality = c.getColumnIndex("car_review_quality");
            int columnIndexCarReviewAccess = c.getColumnIndex("car_review_access");
            int columnIndexCarReviewControl = c.getColumnIndex("car_review_control");
            int columnIndexCarReviewReliability = c.getColumnIndex("car_review_reliability");
            int columnIndexCarReviewComment = c.getColumnIndex("car_review_comment");
            int columnIndexUserId = c.getColumnIndex("user_id");
            int columnIndexCarRun = c.getColumnIndex("car_run");
            int columnIndexCarCurrencyId = c.getColumnIndex("currency_id");
            int columnIndexCarMethod = c.getColumnIndex("method");
            int columnIndexCarMonthRun = c.getColumnIndex("car_month_run");
            int columnIndexCarDescription = c.getColumnIndex("car_description");
            int columnIndexCarUpdatedAt = c.getColumnIndex("updated_at");
            int columnIndexCarOdometreType = c.getColumnIndex("odometer_type_id");
            // buy_date is looked up a second time here. Both indexes point at the same column.
            int columnIndexCarDateOfBuy = c.getColumnIndex("buy_date");
            int columnIndexCarBuyRun = c.getColumnIndex("car_buy_run");
            int columnIndexCarArchived = c.getColumnIndex("archived");
            int columnIndexCarCatalogCarId = c.getColumnIndex("catalog_car_id");
            int columnIndexCarRunChangeDate = c.getColumnIndex("car_run_change_date");
            int columnIndexFuelUnitType = c.getColumnIndex("fuel_unit_type");

            DNCar car = new DNCar();
            car.setLocalId(readIntByKey(c, columnIndexLocalId));
            car.setCarId(readIntByKey(c, columnIndexCarId));
            car.setCarState(readIntByKey(c, columnIndexCarState));
            car.setMarkId(readIntByKey(c, columnIndexMarkId));
            car.setModelId(readIntByKey(c, columnIndexModelId));
            car.setModificationId(readIntByKey(c, columnIndexModificationId));
            car.setDateOfRelease(readIntByKey(c, columnIndexCarYear));
            // This int read of buy_date is replaced by the long read further down, so the car
            // keeps the long value. Moving either line changes which read wins.
            car.setDateOfBuy(readIntByKey(c, columnIndexDateOfBye));
            car.setColorId(readIntByKey(c, columnIndexCarColorId));
            car.setFuelTypeId(readIntByKey(c, columnIndexCarFuelTypeId));
            car.setBodyTypeId(readIntByKey(c, columnIndexCarBodyTypeId));
            car.setTransmissionId(readIntByKey(c, columnIndexCarTransmissionId));
            car.setCarVolumeEngine(readIntByKey(c, columnIndexCarEngineVolume));
            car.setVINCode(readStringByKey(c, columnIndexCarVinCode));
            car.setReviewComfort(readIntByKey(c, columnIndexCarReviewComfort));
            car.setReviewQuality(readIntByKey(c, columnIndexCarReviewQuality));
            car.setReviewAccess(readIntByKey(c, columnIndexCarReviewAccess));
            car.setReviewControl(readIntByKey(c, columnIndexCarReviewControl));
            car.setReviewReliability(readIntByKey(c, columnIndexCarReviewReliability));
            car.setReviewComment(readStringByKey(c, columnIndexCarReviewComment));
            car.setUserId(readIntByKey(c, columnIndexUserId));
            car.setCarRun(readIntByKey(c, columnIndexCarRun));
            car.setCurrencyId(readIntByKey(c, columnIndexCarCurrencyId));
            car.setMethod(readIntByKey(c, columnIndexCarMethod));
            car.setCarMonthRun(readIntByKey(c, columnIndexCarMonthRun));
            car.setDescription(readStringByKey(c, columnIndexCarDescription));
            car.setUpdatedAt(readLongByKey(c, columnIndexCarUpdatedAt));
            car.setOdometerType(readIntByKey(c, columnIndexCarOdometreType));
            car.setCarBuyRun(readIntByKey(c, columnIndexCarBuyRun));
            car.setArchived(readBooleanByKey(c, columnIndexCarArchived));
            // Must stay after the int read of the same column above, since the last setDateOfBuy
            // call is the one that sticks.
            car.setDateOfBuy(readLongByKey(c, columnIndexCarDateOfBuy));
            car.setCatalogCarId(readIntByKey(c, columnIndexCarCatalogCarId));
            car.setCarRunChangeDate(readLongByKey(c, columnIndexCarRunChangeDate));
            // Needs catalog car id and model id already set from the row. Moving this above those
            // setters would pass the DNCar defaults instead.
            car.setCarName(getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId()));
            car.setFuelUnitType(readIntByKey(c, columnIndexFuelUnitType));
            // Depends on setCurrencyId above. The currency object is looked up again on every
            // call, not cached on the row.
            car.setCurrency(getCurrencyById(car.getCurrencyId()));

            // The cursor is closed on both return paths before returning, so a caller never has to
            // close it.
            c.close();
            return car;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Matches on car_id instead of the local id. If several rows share a car_id, only the first
     * row the cursor returns is used. Also attaches reminders, events and regulations, so it costs
     * more queries than getOnlyCarByCarId.
     */
    public DNCar getCarByCarId(int carId, int run) {
        Cursor c = db.rawQuery("SELECT * FROM dn_user_cars WHERE car_id = " + carId, null);

        if (c.moveToFirst()) {
            int columnIndexLocalId = c.getColumnIndex("id");
            int columnIndexCarId = c.getColumnIndex("car_id");
            int columnIndexCarState = c.getColumnIndex("car_state");
            int columnIndexMarkId = c.getColumnIndex("car_mark_id");
            int columnIndexModelId = c.getColumnIndex("car_model_id");
            int columnIndexModificationId = c.getColumnIndex("car_modification_id");
            int columnIndexCarYear = c.getColumnIndex("car_year");
            int columnIndexDateOfBye = c.getColumnIndex("buy_date");
            int columnIndexCarColorId = c.getColumnIndexOrThrow("color_id");
            int columnIndexCarFuelTypeId = c.getColumnIndex("car_fuel_type_id");
            int columnIndexCarBodyTypeId = c.getColumnIndex("car_body_type_id");
            int columnIndexCarTransmissionId = c.getColumnIndex("car_transmission_id");
            int columnIndexCarEngineVolume = c.getColumnIndex("car_volume_engine");
            int columnIndexCarVinCode = c.getColumnIndex("car_vin_code");
            int columnIndexCarReviewComfort = c.getColumnIndex("car_review_comfort");
            int columnIndexCarReviewQuality = c.getColumnIndex("car_review_quality");
            int columnIndexCarReviewAccess = c.getColumnIndex("car_review_access");
            int columnIndexCarReviewControl = c.getColumnIndex("car_review_control");
            int columnIndexCarReviewReliability = c.getColumnIndex("car_review_reliability");
            int columnIndexCarReviewComment = c.getColumnIndex("car_review_comment");
            int columnIndexUserId = c.getColumnIndex("user_id");
            int columnIndexCarRun = c.getColumnIndex("car_run");
            int columnIndexCarCurrencyId = c.getColumnIndex("currency_id");
            int columnIndexCarMethod = c.getColumnIndex("method");
            int columnIndexCarMonthRun = c.getColumnIndex("car_month_run");
            int columnIndexCarDescription = c.getColumnIndex("car_description");
            int columnIndexCarUpdatedAt = c.getColumnIndex("updated_at");
            int columnIndexCarOdometreType = c.getColumnIndex("odometer_type_id");
            int columnIndexCarDateOfBuy = c.getColumnIndex("buy_date");
            int columnIndexCarBuyRun = c.getColumnIndex("car_buy_run");
            int columnIndexCarArchived = c.getColumnIndex("archived");
            int columnIndexCarCatalogCarId = c.getColumnIndex("catalog_car_id");
            int columnIndexCarRunChangeDate = c.getColumnIndex("car_run_change_date");
            int columnIndexFuelUnitType = c.getColumnIndex("fuel_unit_type");

            DNCar car = new DNCar();
            car.setLocalId(readIntByKey(c, columnIndexLocalId));
            car.setCarId(readIntByKey(c, columnIndexCarId));
            car.setCarState(readIntByKey(c, columnIndexCarState));
            car.setMarkId(readIntByKey(c, columnIndexMarkId));
            car.setModelId(readIntByKey(c, columnIndexModelId));
            car.setModificationId(readIntByKey(c, columnIndexModificationId));
            car.setDateOfRelease(readIntByKey(c, columnIndexCarYear));
            car.setDateOfBuy(readIntByKey(c, columnIndexDateOfBye));
            car.setColorId(readIntByKey(c, columnIndexCarColorId));
            car.setFuelTypeId(readIntByKey(c, columnIndexCarFuelTypeId));
            car.setBodyTypeId(readIntByKey(c, columnIndexCarBodyTypeId));
            car.setTransmissionId(readIntByKey(c, columnIndexCarTransmissionId));
            car.setCarVolumeEngine(readIntByKey(c, columnIndexCarEngineVolume));
            car.setVINCode(readStringByKey(c, columnIndexCarVinCode));
            car.setReviewComfort(readIntByKey(c, columnIndexCarReviewComfort));
            car.setReviewQuality(readIntByKey(c, columnIndexCarReviewQuality));
            car.setReviewAccess(readIntByKey(c, columnIndexCarReviewAccess));
            car.setReviewControl(readIntByKey(c, columnIndexCarReviewControl));
            car.setReviewReliability(readIntByKey(c, columnIndexCarReviewReliability));
            car.setReviewComment(readStringByKey(c, columnIndexCarReviewComment));
            car.setUserId(readIntByKey(c, columnIndexUserId));
            car.setCarRun(readIntByKey(c, columnIndexCarRun));
            car.setCurrencyId(readIntByKey(c, columnIndexCarCurrencyId));
            car.setMethod(readIntByKey(c, columnIndexCarMethod));
            car.setCarMonthRun(readIntByKey(c, columnIndexCarMonthRun));
            car.setDescription(readStringByKey(c, columnIndexCarDescription));
            car.setUpdatedAt(readLongByKey(c, columnIndexCarUpdatedAt));
            car.setOdometerType(readIntByKey(c, columnIndexCarOdometreType));
            car.setCarBuyRun(readIntByKey(c, columnIndexCarBuyRun));
            car.setArchived(readBooleanByKey(c, columnIndexCarArchived));
            car.setDateOfBuy(readLongByKey(c, columnIndexCarDateOfBuy));
            car.setCatalogCarId(readIntByKey(c, columnIndexCarCatalogCarId));
            car.setCarRunChangeDate(readLongByKey(c, columnIndexCarRunChangeDate));
            car.setCarName(getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId()));
            car.setFuelUnitType(readIntByKey(c, columnIndexFuelUnitType));
            car.setCurrency(getCurrencyById(car.getCurrencyId()));

            // run is passed through only to the reminder lookup. These three lookups use the
            // car_id read from the row, which equals carId because the query matched on it.
            ArrayList<DNReminder> reminders = getRemindersByCarId(car.getCarId(), run);
            // A null result is replaced by an empty list, so a car returned from here never holds
            // null reminders, events or regulations.
            if (reminders == null) {
                car.setReminders(new ArrayList<DNReminder>());
            } else {
                car.setReminders(reminders);
            }

            ArrayList<DNEvent> events = getEventsByCarId(car.getCarId());
            if (events == null) {
                car.setDNEvents(new ArrayList<DNEvent>());
            } else {
                car.setDNEvents(events);
            }

            // true is passed to the regulation lookup as given. Its meaning sits with
            // getAllRegulationsByCarId.
            ArrayList<DNRegulation> regulations = getAllRegulationsByCarId(car.getCarId(), true);
            if (regulations == null) {
                car.setActionsTO(new ArrayList<DNRegulation>());
            } else {
                car.setActionsTO(regulations);
            }

            c.close();
            return car;
        } else {
            c.close();
            return null;
        }

    }

    /**
     * Same row mapping as getCarByCarId, but with no reminders, events or regulations attached.
     * Those fields stay at whatever DNCar sets by default.
     */
    public DNCar getOnlyCarByCarId(int carId) {
        Cursor c = db.rawQuery("SELECT * FROM dn_user_cars WHERE car_id = " + carId, null);

        if (c.moveToFirst()) {
            int columnIndexLocalId = c.getColumnIndex("id");
            int columnIndexCarId = c.getColumnIndex("car_id");
            int columnIndexCarState = c.getColumnIndex("car_state");
            int columnIndexMarkId = c.getColumnIndex("car_mark_id");
            int columnIndexModelId = c.getColumnIndex("car_model_id");
            int columnIndexModificationId = c.getColumnIndex("car_modification_id");
            int columnIndexCarYear = c.getColumnIndex("car_year");
            int columnIndexDateOfBye = c.getColumnIndex("buy_date");
            int columnIndexCarColorId = c.getColumnIndexOrThrow("color_id");
            int columnIndexCarFuelTypeId = c.getColumnIndex("car_fuel_type_id");
            int columnIndexCarBodyTypeId = c.getColumnIndex("car_body_type_id");
            int columnIndexCarTransmissionId = c.getColumnIndex("car_transmission_id");
            int columnIndexCarEngineVolume = c.getColumnIndex("car_volume_engine");
            int columnIndexCarVinCode = c.getColumnIndex("car_vin_code");
            int columnIndexCarReviewComfort = c.getColumnIndex("car_review_comfort");
            int columnIndexCarReviewQuality = c.getColumnIndex("car_review_quality");
            int columnIndexCarReviewAccess = c.getColumnIndex("car_review_access");
            int columnIndexCarReviewControl = c.getColumnIndex("car_review_control");
            int columnIndexCarReviewReliability = c.getColumnIndex("car_review_reliability");
            int columnIndexCarReviewComment = c.getColumnIndex("car_review_comment");
            int columnIndexUserId = c.getColumnIndex("user_id");
            int columnIndexCarRun = c.getColumnIndex("car_run");
            int columnIndexCarCurrencyId = c.getColumnIndex("currency_id");
            int columnIndexCarMethod = c.getColumnIndex("method");
            int columnIndexCarMonthRun = c.getColumnIndex("car_month_run");
            int columnIndexCarDescription = c.getColumnIndex("car_description");
            int columnIndexCarUpdatedAt = c.getColumnIndex("updated_at");
            int columnIndexCarOdometreType = c.getColumnIndex("odometer_type_id");
            int columnIndexCarDateOfBuy = c.getColumnIndex("buy_date");
            int columnIndexCarBuyRun = c.getColumnIndex("car_buy_run");
            int columnIndexCarArchived = c.getColumnIndex("archived");
            int columnIndexCarCatalogCarId = c.getColumnIndex("catalog_car_id");
            int columnIndexCarRunChangeDate = c.getColumnIndex("car_run_change_date");
            int columnIndexFuelUnitType = c.getColumnIndex("fuel_unit_type");

            DNCar car = new DNCar();
            car.setLocalId(readIntByKey(c, columnIndexLocalId));
            car.setCarId(readIntByKey(c, columnIndexCarId));
            car.setCarState(readIntByKey(c, columnIndexCarState));
            car.setMarkId(readIntByKey(c, columnIndexMarkId));
            car.setModelId(readIntByKey(c, columnIndexModelId));
            car.setModificationId(readIntByKey(c, columnIndexModificationId));
            car.setDateOfRelease(readIntByKey(c, columnIndexCarYear));
            car.setDateOfBuy(readIntByKey(c, columnIndexDateOfBye));
            car.setColorId(readIntByKey(c, columnIndexCarColorId));
            car.setFuelTypeId(readIntByKey(c, columnIndexCarFuelTypeId));
            car.setBodyTypeId(readIntByKey(c, columnIndexCarBodyTypeId));
            car.setTransmissionId(readIntByKey(c, columnIndexCarTransmissionId));
            car.setCarVolumeEngine(readIntByKey(c, columnIndexCarEngineVolume));
            car.setVINCode(readStringByKey(c, columnIndexCarVinCode));
            car.setReviewComfort(readIntByKey(c, columnIndexCarReviewComfort));
            car.setReviewQuality(readIntByKey(c, columnIndexCarReviewQuality));
            car.setReviewAccess(readIntByKey(c, columnIndexCarReviewAccess));
            car.setReviewControl(readIntByKey(c, columnIndexCarReviewControl));
            car.setReviewReliability(readIntByKey(c, columnIndexCarReviewReliability));
            car.setReviewComment(readStringByKey(c, columnIndexCarReviewComment));
            car.setUserId(readIntByKey(c, columnIndexUserId));
            car.setCarRun(readIntByKey(c, columnIndexCarRun));
            car.setCurrencyId(readIntByKey(c, columnIndexCarCurrencyId));
            car.setMethod(readIntByKey(c, columnIndexCarMethod));
            car.setCarMonthRun(readIntByKey(c, columnIndexCarMonthRun));
            car.setDescription(readStringByKey(c, columnIndexCarDescription));
            car.setUpdatedAt(readLongByKey(c, columnIndexCarUpdatedAt));
            car.setOdometerType(readIntByKey(c, columnIndexCarOdometreType));
            car.setCarBuyRun(readIntByKey(c, columnIndexCarBuyRun));
            car.setArchived(readBooleanByKey(c, columnIndexCarArchived));
            car.setDateOfBuy(readLongByKey(c, columnIndexCarDateOfBuy));
            car.setCatalogCarId(readIntByKey(c, columnIndexCarCatalogCarId));
            car.setCarRunChangeDate(readLongByKey(c, columnIndexCarRunChangeDate));
            car.setCarName(getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId()));
            car.setFuelUnitType(readIntByKey(c, columnIndexFuelUnitType));
            car.setCurrency(getCurrencyById(car.getCurrencyId()));

            c.close();
            return car;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Updates when an event with the same non-zero action id is already stored. Otherwise it
     * inserts a new row. An action id of 0 always leads to an insert. Returns the event's local id
     * on insert, or what updateEvent returns on update.
     */
    public int addEvent(DNEvent event, boolean isLoadTables) {
        // The existence check runs before the zero test, so it is queried even for action id 0.
        // The result is then ignored because of the second condition.
        if(isExistEventWithActionId(event.getActionId()) && event.getActionId() != 0) {
            // update event
            return updateEvent(event);
        } else {
            // insert new
            ContentValues contentValues = new ContentValues();
            // With isLoadTables false, a fresh local id is taken from getNextIdForEvent and
            // written back into the event. With it true, the local id already on the event is kept
            // and used as the row id.
            if (!isLoadTables) {
                event.setLocalId(getNextIdForEvent());
            }

            contentValues.put("id", event.getLocalId());
            // A zero action id is left out of the row rather than stored as 0.
            if (event.getActionId() != 0) {
                contentValues.put("action_id", event.getActionId());
            }
            contentValues.put("action_type_id", event.getActionTypeId());
            contentValues.put("action_title", event.getActionTitle());
            contentValues.put("action_run", event.getActionRun());
            contentValues.put("action_date", event.getActionDate());
            contentValues.put("action_rating", event.getActionRating());
            // Booleans are written as 1 or 0.
            if (event.isActionPublic()) {
                contentValues.put("action_public", 1);
            } else {
                contentValues.put("action_public", 0);
            }
            contentValues.put("action_node", event.getActionNote());
            contentValues.put("action_price_total", event.getActionPriceTotal());
            contentValues.put("action_price_total_rub", event.getActionPriceTotalRub());
            contentValues.put("action_remind_run", event.getActionRemindRun());
            contentValues.put("action_remind_date", event.getActionRemindDate());
            contentValues.put("car_id", event.getCarId());
            contentValues.put("updated_at", event.getUpdatedAt());
            contentValues.put("fuelling_type_id", event.getFuellingTypeId());
            contentValues.put("fuelling_azs_id", event.getFuellingAzsId());
            contentValues.put("fuelling_azs_title", event.getFuellingAzsTitle());
            contentValues.put("fuelling_liters_amount", event.getFuellingLitersAmount());
            contentValues.put("fuelling_liters_price", event.getFuellingLitersPrice());
            if (event.isFuellingIsFullTank()) {
                contentValues.put("fuelling_is_full_tank", 1);
            } else {
                contentValues.put("fuelling_is_full_tank", 0);
            }
            if (event.isFuellingIsForgotPrev()) {
                contentValues.put("fuelling_is_forgot_prev", 1);
            } else {
                contentValues.put("fuelling_is_forgot_prev", 0);
            }
            contentValues.put("event_issuer", event.getEventIssuer());
            contentValues.put("event_type_title", event.getEventTypeTitle());
            contentValues.put("event_type_id", event.getEventTypeId());
            contentValues.put("remind_on", event.getRemindOn());
            contentValues.put("method", event.getMethod());
            contentValues.put("longitude", event.getLongitude());
            contentValues.put("latitude", event.getLatitude());
            contentValues.put("geo_id", event.getGeoId());
            contentValues.put("method", event.getMethod());
            // Repair-specific columns are filled only for action type ids 1 and 4. Rows of any
            // other type leave them unset. The same two ids decide below whether repairs are
            // saved.
            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4) {
                contentValues.put("repair_job_price", event.getRepairJobPrice());
                contentValues.put("repair_sto_name", event.getRepairStoName());
                contentValues.put("repair_due_accident", event.isDueAccident());
            }
            if (isLoadTables) {
                contentValues.put("id", event.getLocalId());
            }

            // An exception from the insert is only printed. SQLiteDatabase.insert also signals a
            // failed insert by returning -1, which is ignored here. Either way the method goes on,
            // saves repairs and returns the local id, so the return value does not show whether
            // the row was written.
            try {
                db.insert("dn_events", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Repairs are saved after the event insert, and only when the list is non-null and
            // non-empty. Each repair is linked by the event's local id, so this must come after
            // the local id is assigned above.
            if((event.getActionTypeId() == 1 || event.getActionTypeId() == 4)
                    && event.getDNRepairs() != null && !event.getDNRepairs().isEmpty()) {
                for (DNRepair repair : event.getDNRepairs()) {
                    // Every repair saved through this path has its method reset to 0 and its event
                    // id overwritten, whatever the caller set on it.
                    repair.setMethod(0);
                    repair.setEventId(event.getLocalId());
                    addRepair(repair);
                }
            }

            // This is the id set above or supplied by the caller when isLoadTables is true, not a
            // value read back from the database.
            return event.getLocalId();
        }
    }


}
