package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Only updateCar calls notifyObservers. deleteCar and updateCarByLocalId change rows without
 * notifying observers, so callers of those must refresh views themselves.
 */
public class DatabaseManager extends Observable implements DBConstants{
    /**
     * Class for get connection with db and work with project entities
     */

    private SQLiteDatabase db;

    public void updateCar(DNCar car) {
        ContentValues values = new ContentValues();
        values.put("user_id", car.getUserId());
        values.put("car_id", car.getCarId());
        values.put("car_mark_id", car.getMarkId());
        values.put("car_model_id", car.getModelId());
        values.put("car_modification_id", car.getModificationId());
        values.put("catalog_car_id", car.getCatalogCarId());
        values.put("car_year", car.getDateOfRelease());
        values.put("buy_date", car.getDateOfBuy());
        values.put("color_id", car.getColorId());
        values.put("car_fuel_type_id", car.getFuelTypeId());
        values.put("car_body_type_id", car.getBodyTypeId());
        values.put("car_transmission_id", car.getTransmissionId());
        values.put("car_volume_engine", car.getCarVolumeEngine());
        values.put("car_vin_code", car.getVINCode());
        values.put("car_review_comfort", car.getReviewComfort());
        values.put("car_review_quality", car.getReviewQuality());
        values.put("car_review_access", car.getReviewAccess());
        values.put("car_review_control", car.getReviewControl());
        values.put("car_review_reliability", car.getReviewReliability());
        values.put("car_review_comment", car.getReviewComment());
        values.put("car_description", car.getDescription());
        values.put("car_run", car.getCarRun());
        values.put("car_month_run", car.getCarMonthRun());
        values.put("car_buy_run", car.getCarBuyRun());
        values.put("currency_id", car.getCurrencyId());
        values.put("updated_at", car.getUpdatedAt());
        // This second put on "buy_date" replaces the one above, because ContentValues keeps one
        // value per key, so the stored buy date is always getDateTimestampOfBuy().
        values.put("buy_date", car.getDateTimestampOfBuy());
        values.put("odometer_type_id", car.getOdometerType());
        values.put("car_run_change_date", car.getCarRunChangeDate());
        values.put("fuel_unit_type", car.getFuelUnitType());
        // The flag is stored as 1 or 0 in the "archived" column.
        if (car.isArchived()) {
            values.put("archived", 1);
        } else {
            values.put("archived", 0);
        }
        values.put("method", car.getMethod());

        try {
            // Matches on car_id, so every row sharing that car_id gets the same values. Exceptions
            // are printed and swallowed, and the caller is not told of a failure.
            db.update("dn_user_cars", values, "car_id = ?", new String[] {String.valueOf(car.getCarId())});
            // Observers are notified whenever update does not throw, even if no row matched
            // car_id, because the returned row count is ignored. The notification argument is the
            // string "update car".
            setChanged();
            notifyObservers("update car");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCar(DNCar car){
        try {
            // Removes every row with this car_id outright, whatever its method value. Exceptions
            // are printed and swallowed.
            db.delete("dn_user_cars",
                    "car_id = ?",
                    new String[]{String.valueOf(car.getCarId())});
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExistNotDeleteCarByCarId(int carId) {
        // carId is an int, so it is concatenated into the SQL directly. Rows whose method equals 3
        // are not counted as existing.
        Cursor cursor = db.rawQuery("SELECT * FROM dn_user_cars" +
                " WHERE car_id = " + carId +
                " AND method != 3", null);
        // The finally block closes the cursor on both return paths.
        try {
            if (cursor.getCount() > 0) {
                return true;
            }else{
                return false;
            }
        }finally {
            cursor.close();
        }
    }

    public void updateCarByLocalId(DNCar car) {
        ContentValues values = new ContentValues();
        values.put("user_id", car.getUserId());
        values.put("car_id", car.getCarId());
        values.put("car_mark_id", car.getMarkId());
        values.put("car_model_id", car.getModelId());
        values.put("car_modification_id", car.getModificationId());
        values.put("catalog_car_id", car.getCatalogCarId());
        values.put("car_year", car.getDateOfRelease());
        values.put("buy_date", car.getDateOfBuy());
        values.put("color_id", car.getColorId());
        values.put("car_fuel_type_id", car.getFuelTypeId());
        values.put("car_body_type_id", car.getBodyTypeId());
        values.put("car_transmission_id", car.getTransmissionId());
        values.put("car_volume_engine", car.getCarVolumeEngine());
        values.put("car_vin_code", car.getVINCode());
        values.put("car_review_comfort", car.getReviewComfort());
        values.put("car_review_quality", car.getReviewQuality());
        values.put("car_review_access", car.getReviewAccess());
        values.put("car_review_control", car.getReviewControl());
        values.put("car_review_reliability", car.getReviewReliability());
        values.put("car_review_comment", car.getReviewComment());
        values.put("car_description", car.getDescription());
        values.put("car_run", car.getCarRun());
        values.put("car_month_run", car.getCarMonthRun());
        values.put("car_buy_run", car.getCarBuyRun());
        values.put("currency_id", car.getCurrencyId());
        values.put("updated_at", car.getUpdatedAt());
        // This second put on "buy_date" replaces the one above, so the stored buy date is always
        // getDateTimestampOfBuy().
        values.put("buy_date", car.getDateTimestampOfBuy());
        values.put("odometer_type_id", car.getOdometerType());
        values.put("car_run_change_date", car.getCarRunChangeDate());
        values.put("fuel_unit_type", car.getFuelUnitType());
        if (car.isArchived()) {
            values.put("archived", 1);
        } else {
            values.put("archived", 0);
        }
        values.put("method", car.getMethod());
        // update row
        try {
            // Keyed on the local row id rather than car_id, so this can rewrite car_id itself,
            // which updateCar cannot do since it matches on car_id. Exceptions are printed and
            // swallowed, so callers cannot tell if the write failed.
            db.update("dn_user_cars", values, "id = ?", new String[] {String.valueOf(car.getLocalId())});
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get cars by user id
    public ArrayList<DNCar> getAllCarsByUserId(int userId) {
        // Returns an empty list, never null, when the user has no cars.
        ArrayList<DNCar> carList = new ArrayList<>();

        // 1. build the query
        String query = "SELECT * FROM dn_user_cars WHERE " +
                "user_id = " + userId;

        // 2. run the query
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, get car and add it to list
        DNCar car;
        // Column indexes are resolved once, before the loop, and reused for every row.
        // getColumnIndex gives -1 for a missing column, while "color_id" uses
        // getColumnIndexOrThrow and fails with IllegalArgumentException if that column is absent.
        if (cursor.moveToFirst()) {
            // get column indexes
            int localIdColIndex = cursor.getColumnIndex("id");
            int carIdColIndex = cursor.getColumnIndex("car_id");
            int carStateColIndex = cursor.getColumnIndex("car_state");
            int carMarkIdColIndex = cursor.getColumnIndex("car_mark_id");
            int carModelIdColIndex = cursor.getColumnIndex("car_model_id");
            int carModIdColIndex = cursor.getColumnIndex("car_modification_id");
            int carYearColIndex = cursor.getColumnIndex("car_year");
            int carBuyDateColIndex = cursor.getColumnIndex("buy_date");
            int carColorIdColIndex = cursor.getColumnIndexOrThrow("color_id");
            int carFuelTypeIdColIndex = cursor.getColumnIndex("car_fuel_type_id");
            int carBodyTypeIdColIndex = cursor.getColumnIndex("car_body_type_id");
            int carTransmissionIdColIndex = cursor.getColumnIndex("car_transmission_id");
            int carVolumeEngineColIndex = cursor.getColumnIndex("car_volume_engine");
            int carVINCodeColIndex = cursor.getColumnIndex("car_vin_code");
            int carReviewComfortColIndex = cursor.getColumnIndex("car_review_comfort");
            int carReviewQualityColIndex = cursor.getColumnIndex("car_review_quality");
            int carReviewAccessColIndex = cursor.getColumnIndex("car_review_access");
            int carReviewControlColIndex = cursor.getColumnIndex("car_review_control");
            int carReviewReliabilityColIndex = cursor.getColumnIndex("car_review_reliability");
            int carReviewCommentColIndex = cursor.getColumnIndex("car_review_comment");
            int userIdColIndex = cursor.getColumnIndex("user_id");
            int carRunColIndex = cursor.getColumnIndex("car_run");
            int carCurrencyIdColIndex = cursor.getColumnIndex("currency_id");
            int carMethodColIndex = cursor.getColumnIndex("method");
            int carMonthRunColIndex = cursor.getColumnIndex("car_month_run");
            int carDescriptionColIndex = cursor.getColumnIndex("car_description");
            int carUpdatedAtColIndex = cursor.getColumnIndex("updated_at");
            int carOdometerTypeColIndex = cursor.getColumnIndex("odometer_type_id");
            int carBuyDateTimestampColIndex = cursor.getColumnIndex("buy_date");
            int carBuyRunTimestampColIndex = cursor.getColumnIndex("car_buy_run");
            int carArchivedColIndex = cursor.getColumnIndex("archived");
            int carCatalogCarIdIndex = cursor.getColumnIndex("catalog_car_id");
            int carRunChangeDateIndex = cursor.getColumnIndex("car_run_change_date");
            int carFuelUnitTypeColIndex = cursor.getColumnIndex("fuel_unit_type");
            do {
                car = new DNCar();
                car.setLocalId(readIntByKey(cursor, localIdColIndex));
                car.setCarId(readIntByKey(cursor, carIdColIndex));
                car.setCarState(readIntByKey(cursor, carStateColIndex));
                car.setMarkId(readIntByKey(cursor, carMarkIdColIndex));
                car.setModelId(readIntByKey(cursor, carModelIdColIndex));
                car.setModificationId(readIntByKey(cursor, carModIdColIndex));
                car.setDateOfRelease(readLongByKey(cursor, carYearColIndex));
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateColIndex));
                car.setColorId(readIntByKey(cursor, carColorIdColIndex));
                car.setFuelTypeId(readIntByKey(cursor, carFuelTypeIdColIndex));
                car.setBodyTypeId(readIntByKey(cursor, carBodyTypeIdColIndex));
                car.setTransmissionId(readIntByKey(cursor, carTransmissionIdColIndex));
                car.setCarVolumeEngine(readIntByKey(cursor, carVolumeEngineColIndex));
                car.setVINCode(readStringByKey(cursor, carVINCodeColIndex));
                car.setReviewComfort(readIntByKey(cursor, carReviewComfortColIndex));
                car.setReviewQuality(readIntByKey(cursor, carReviewQualityColIndex));
                car.setReviewAccess(readIntByKey(cursor, carReviewAccessColIndex));
                car.setReviewControl(readIntByKey(cursor, carReviewControlColIndex));
                car.setReviewReliability(readIntByKey(cursor, carReviewReliabilityColIndex));
                car.setReviewComment(readStringByKey(cursor, carReviewCommentColIndex));
                car.setUserId(readIntByKey(cursor, userIdColIndex));
                car.setCarRun(readIntByKey(cursor, carRunColIndex));
                car.setCurrencyId(readIntByKey(cursor, carCurrencyIdColIndex));
                car.setMethod(readIntByKey(cursor, carMethodColIndex));
                car.setCarMonthRun(readIntByKey(cursor, carMonthRunColIndex));
                car.setDescription(readStringByKey(cursor, carDescriptionColIndex));
                car.setUpdatedAt(readLongByKey(cursor, carUpdatedAtColIndex));
                car.setOdometerType(readIntByKey(cursor, carOdometerTypeColIndex));
                car.setCarBuyRun(readIntByKey(cursor, carBuyRunTimestampColIndex));
                car.setArchived(readBooleanByKey(cursor, carArchivedColIndex));
                // Uses the same "buy_date" column index as the earlier setDateOfBuy, so it writes
                // the same value again.
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateTimestampColIndex));
                car.setCatalogCarId(readIntByKey(cursor, carCatalogCarIdIndex));
                car.setCarRunChangeDate(readLongByKey(cursor, carRunChangeDateIndex));
                // Must stay after setCatalogCarId and setModelId, because the name is looked up
                // from the values already set on the car.
                String carName = getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId());
                car.setCarName(carName);
                car.setFuelUnitType(readIntByKey(cursor, carFuelUnitTypeColIndex));

                // Must stay after setCurrencyId, which supplies the id used for the lookup.
                car.setCurrency(getCurrencyById(car.getCurrencyId()));
                // Each car triggers further queries for reminders, events and regulations. So a
                // user with 5 cars costs 1 car query plus at least 15 more. Reminders are filtered
                // by userId as well as car_id.
                ArrayList<DNReminder> reminders = getRemindersByCarId(car.getCarId(), userId);
                if(reminders == null) {
                    // A null result becomes an empty list, so every returned car has a non-null
                    // reminders list.
                    car.setReminders(new ArrayList<DNReminder>());
                }else {
                    car.setReminders(reminders);
                }
                // Children are looked up by the car_id value, not the local row id.
                ArrayList<DNEvent> dnEvents = getEventsByCarId(car.getCarId());
                if (dnEvents == null) {
                    // A null result becomes an empty list, so every returned car has a non-null
                    // events list.
                    car.setDNEvents(new ArrayList<DNEvent>());
                } else {
                    car.setDNEvents(dnEvents);
                }
                ArrayList<DNRegulation> actionsTO = getAllRegulationsByCarId(car.getCarId(), true);
                if (actionsTO == null) {
                    // A null result becomes an empty list, so every returned car has a non-null
                    // regulations list.
                    car.setActionsTO(new ArrayList<DNRegulation>());
                } else {
                    car.setActionsTO(actionsTO);
                }
                carList.add(car);
            } while(cursor.moveToNext());
        }
        // Closed only after the loop has read every row.
        cursor.close();
        return carList;
    }

    /**
     * Loads the user's cars without their reminders, events and regulations.
     */
    public ArrayList<DNCar> getAllCarsByUserIdInfoOnly(int userId) {
        // Returns an empty list, never null, when the user has no cars.
        ArrayList<DNCar> carList = new ArrayList<>();

        // 1. build the query
        String query = "SELECT * FROM dn_user_cars WHERE " +
                "user_id = " + userId;

        // 2. run the query
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, get car and add it to list
        DNCar car;
        // Column indexes are resolved once, before the loop, and reused for every row.
        // getColumnIndex gives -1 for a missing column, while "color_id" uses
        // getColumnIndexOrThrow and fails with IllegalArgumentException if that column is absent.
        if (cursor.moveToFirst()) {
            // get column indexes
            int localIdColIndex = cursor.getColumnIndex("id");
            int carIdColIndex = cursor.getColumnIndex("car_id");
            int carStateColIndex = cursor.getColumnIndex("car_state");
            int carMarkIdColIndex = cursor.getColumnIndex("car_mark_id");
            int carModelIdColIndex = cursor.getColumnIndex("car_model_id");
            int carModIdColIndex = cursor.getColumnIndex("car_modification_id");
            int carYearColIndex = cursor.getColumnIndex("car_year");
            int carBuyDateColIndex = cursor.getColumnIndex("buy_date");
            int carColorIdColIndex = cursor.getColumnIndexOrThrow("color_id");
            int carFuelTypeIdColIndex = cursor.getColumnIndex("car_fuel_type_id");
            int carBodyTypeIdColIndex = cursor.getColumnIndex("car_body_type_id");
            int carTransmissionIdColIndex = cursor.getColumnIndex("car_transmission_id");
            int carVolumeEngineColIndex = cursor.getColumnIndex("car_volume_engine");
            int carVINCodeColIndex = cursor.getColumnIndex("car_vin_code");
            int carReviewComfortColIndex = cursor.getColumnIndex("car_review_comfort");
            int carReviewQualityColIndex = cursor.getColumnIndex("car_review_quality");
            int carReviewAccessColIndex = cursor.getColumnIndex("car_review_access");
            int carReviewControlColIndex = cursor.getColumnIndex("car_review_control");
            int carReviewReliabilityColIndex = cursor.getColumnIndex("car_review_reliability");
            int carReviewCommentColIndex = cursor.getColumnIndex("car_review_comment");
            int userIdColIndex = cursor.getColumnIndex("user_id");
            int carRunColIndex = cursor.getColumnIndex("car_run");
            int carCurrencyIdColIndex = cursor.getColumnIndex("currency_id");
            int carMethodColIndex = cursor.getColumnIndex("method");
            int carMonthRunColIndex = cursor.getColumnIndex("car_month_run");
            int carDescriptionColIndex = cursor.getColumnIndex("car_description");
            int carUpdatedAtColIndex = cursor.getColumnIndex("updated_at");
            int carOdometerTypeColIndex = cursor.getColumnIndex("odometer_type_id");
            int carBuyDateTimestampColIndex = cursor.getColumnIndex("buy_date");
            int carBuyRunTimestampColIndex = cursor.getColumnIndex("car_buy_run");
            int carArchivedColIndex = cursor.getColumnIndex("archived");
            int carCatalogCarIdIndex = cursor.getColumnIndex("catalog_car_id");
            int carRunChangeDateIndex = cursor.getColumnIndex("car_run_change_date");
            int carFuelUnitTypeColIndex = cursor.getColumnIndex("fuel_unit_type");
            do {
                car = new DNCar();
                car.setLocalId(readIntByKey(cursor, localIdColIndex));
                car.setCarId(readIntByKey(cursor, carIdColIndex));
                car.setCarState(readIntByKey(cursor, carStateColIndex));
                car.setMarkId(readIntByKey(cursor, carMarkIdColIndex));
                car.setModelId(readIntByKey(cursor, carModelIdColIndex));
                car.setModificationId(readIntByKey(cursor, carModIdColIndex));
                car.setDateOfRelease(readLongByKey(cursor, carYearColIndex));
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateColIndex));
                car.setColorId(readIntByKey(cursor, carColorIdColIndex));
                car.setFuelTypeId(readIntByKey(cursor, carFuelTypeIdColIndex));
                car.setBodyTypeId(readIntByKey(cursor, carBodyTypeIdColIndex));
                car.setTransmissionId(readIntByKey(cursor, carTransmissionIdColIndex));
                car.setCarVolumeEngine(readIntByKey(cursor, carVolumeEngineColIndex));
                car.setVINCode(readStringByKey(cursor, carVINCodeColIndex));
                car.setReviewComfort(readIntByKey(cursor, carReviewComfortColIndex));
                car.setReviewQuality(readIntByKey(cursor, carReviewQualityColIndex));
                car.setReviewAccess(readIntByKey(cursor, carReviewAccessColIndex));
                car.setReviewControl(readIntByKey(cursor, carReviewControlColIndex));
                car.setReviewReliability(readIntByKey(cursor, carReviewReliabilityColIndex));
                car.setReviewComment(readStringByKey(cursor, carReviewCommentColIndex));
                car.setUserId(readIntByKey(cursor, userIdColIndex));
                car.setCarRun(readIntByKey(cursor, carRunColIndex));
                car.setCurrencyId(readIntByKey(cursor, carCurrencyIdColIndex));
                car.setMethod(readIntByKey(cursor, carMethodColIndex));
                car.setCarMonthRun(readIntByKey(cursor, carMonthRunColIndex));
                car.setDescription(readStringByKey(cursor, carDescriptionColIndex));
                car.setUpdatedAt(readLongByKey(cursor, carUpdatedAtColIndex));
                car.setOdometerType(readIntByKey(cursor, carOdometerTypeColIndex));
                car.setCarBuyRun(readIntByKey(cursor, carBuyRunTimestampColIndex));
                car.setArchived(readBooleanByKey(cursor, carArchivedColIndex));
                // Uses the same "buy_date" column index as the earlier setDateOfBuy, so it writes
                // the same value again.
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateTimestampColIndex));
                car.setCatalogCarId(readIntByKey(cursor, carCatalogCarIdIndex));
                car.setCarRunChangeDate(readLongByKey(cursor, carRunChangeDateIndex));
                // Must stay after setCatalogCarId and setModelId, because the name is looked up
                // from the values already set on the car.
                String carName = getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId());
                car.setCarName(carName);
                car.setFuelUnitType(readIntByKey(cursor, carFuelUnitTypeColIndex));

                // Must stay after setCurrencyId, which supplies the id used for the lookup.
                car.setCurrency(getCurrencyById(car.getCurrencyId()));

                carList.add(car);
            } while(cursor.moveToNext());
        }
        // Closed only after the loop has read every row.
        cursor.close();
        return carList;
    }
}
