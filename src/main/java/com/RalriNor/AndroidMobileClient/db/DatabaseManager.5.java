package com.RalriNor.AndroidMobileClient.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.RalriNor.AndroidMobileClient.models.cards.DNCardHistory;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.TreeSet;

/**
 * Data-access class for the dn_events table. Every query here runs on the single db handle and
 * builds SQL by joining the ids into the text. Every cursor is closed before the method returns.
 */
public class DatabaseManager extends Observable implements DBConstants {

    private SQLiteDatabase db;

    /**
     * Loads one event by its row id and returns null when no row matches. This is the only loader
     * that also fills the repair job price, the repair shop name and the due-accident flag.
     */
    public DNEvent getEventByLocalId(int _id) {

        String selectQuery = "SELECT * FROM dn_events WHERE id = " + _id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The WHERE clause is on the id column, so at most one row is expected and only the first
        // row is read.
        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_rating = cursor.getColumnIndex("action_rating");
            int action_public = cursor.getColumnIndex("action_public");
            int action_node = cursor.getColumnIndex("action_node");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int action_price_total_rub = cursor.getColumnIndex("action_price_total_rub");
            int repair_job_price = cursor.getColumnIndex("repair_job_price");
            int car_id = cursor.getColumnIndex("car_id");
            int action_remind_run = cursor.getColumnIndex("action_remind_run");
            int action_remind_date = cursor.getColumnIndex("action_remind_date");
            int updated_at = cursor.getColumnIndex("updated_at");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_id = cursor.getColumnIndex("fuelling_azs_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int fuelling_is_forgot_prev = cursor.getColumnIndex("fuelling_is_forgot_prev");
            int event_type_id = cursor.getColumnIndex("event_type_id");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int event_type_title = cursor.getColumnIndex("event_type_title");
            int remind_on = cursor.getColumnIndex("remind_on");
            int method = cursor.getColumnIndex("method");
            int longitude = cursor.getColumnIndex("longitude");
            int latitude = cursor.getColumnIndex("latitude");
            int geo_id = cursor.getColumnIndex("geo_id");
            int repair_sto_name = cursor.getColumnIndex("repair_sto_name");
            int repair_dueaccident = cursor.getColumnIndex("repair_due_accident");

            DNEvent event = new DNEvent();

            event.setLocalId(readIntByKey(cursor,row_id));
            event.setActionId(readIntByKey(cursor,action_id));
            event.setActionTypeId(readIntByKey(cursor,action_type_id));
            event.setActionTitle(readStringByKey(cursor,action_title));
            event.setActionRun(readIntByKey(cursor,action_run));
            event.setActionDate(readLongByKey(cursor,action_date));
            event.setActionRating(readDoubleByKey(cursor,action_rating));
            event.setActionPublic(readBooleanByKey(cursor,action_public));
            event.setActionNote(readStringByKey(cursor,action_node));
            event.setActionPriceTotal(readDoubleByKey(cursor,action_price_total));
            event.setActionPriceTotalRub(readDoubleByKey(cursor,action_price_total_rub));
            event.setRepairJobPrice(readDoubleByKey(cursor,repair_job_price));
            event.setCarId(readIntByKey(cursor,car_id));
            event.setActionRemindRun(readIntByKey(cursor,action_remind_run));
            event.setActionRemindDate(readIntByKey(cursor,action_remind_date));
            event.setUpdatedAt(readLongByKey(cursor,updated_at));
            event.setFuellingTypeId(readIntByKey(cursor,fuelling_type_id));
            event.setFuellingAzsId(readIntByKey(cursor,fuelling_azs_id));
            event.setFuellingAzsTitle(readStringByKey(cursor,fuelling_azs_title));
            event.setFuellingLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
            event.setFuellingLitersPrice(readDoubleByKey(cursor,fuelling_liters_price));
            event.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
            event.setFuellingIsForgotPrev(readBooleanByKey(cursor,fuelling_is_forgot_prev));
            event.setEventIssuer(readStringByKey(cursor,event_issuer));
            event.setEventTypeId(readIntByKey(cursor,event_type_id));
            event.setEventTypeTitle(readStringByKey(cursor,event_type_title));
            event.setRemindOn(readIntByKey(cursor,remind_on));
            event.setMethod(readIntByKey(cursor,method));
            event.setLongitude(readDoubleByKey(cursor,longitude));
            event.setLatitude(readDoubleByKey(cursor,latitude));
            event.setGeoId(readIntByKey(cursor,geo_id));
            event.setRepairStoName(readStringByKey(cursor,repair_sto_name));
            // Only action types 1 and 4 get the due-accident flag and the attached repair list.
            // For all other types these fields keep the DNEvent defaults.
            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4) {
                event.setDueAccident(readBooleanByKey(cursor,repair_dueaccident));
                // Repairs are looked up by the local row id here.
                ArrayList<DNRepair> eventRepairs = getRepairsByEventId(event.getLocalId());
                // A null or empty repair list is not assigned, so the event keeps its default
                // repair list instead of holding an empty one.
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }

            // The cursor is closed only after getRepairsByEventId has run, so that query runs
            // while this cursor is still open.
            cursor.close();
            return event;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Finds the events next to actionDate for one car. The first event is the latest at or before
     * the date, and the second is the earliest strictly after it. Either slot stays unset when no
     * row qualifies. For example, with events at 100 and 200, a date of 150 gives 100 and 200, and
     * a date of 200 gives 200 and nothing after. Rows with method 3 are not excluded here.
     */
    public DNEvent.DNEventsPair getEventsPairByDate(long actionDate, int carId){
        // When several events share the same action_date, SQL does not fix which one LIMIT 1
        // returns.
        DNEvent.DNEventsPair pair = new DNEvent.DNEventsPair();
        //В первую очередь, ищем событие на дату не позже указаннной
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM dn_events WHERE car_id = %d AND action_date <= %d ORDER BY action_date DESC LIMIT 1",carId,actionDate), null);
        int localIdIndex = 0;
        if (cursor.moveToFirst()) {
            // Only the id is taken from this row. The full event is then reloaded through
            // getEventByLocalId, so it includes repairs for types 1 and 4.
            localIdIndex = readIntByKey(cursor,cursor.getColumnIndex("id"));
            DNEvent beforeEvent = getEventByLocalId(localIdIndex);
            pair.setFirstEvent(beforeEvent);
        }
        cursor.close();
        //Теперь событие на дату больше указаннной
        Cursor cursorNext = db.rawQuery(String.format("SELECT * FROM dn_events WHERE car_id = %d AND action_date > %d ORDER BY action_date ASC LIMIT 1",carId,actionDate), null);
        // The strict ">" keeps an event that falls exactly on actionDate out of this slot, because
        // the first query already returned it.
        if (cursorNext.moveToFirst()) {
            localIdIndex = readIntByKey(cursorNext,cursorNext.getColumnIndex("id"));
            DNEvent afterEvent = getEventByLocalId(localIdIndex);
            pair.setSecondEvent(afterEvent);
        }
        cursorNext.close();
        return pair;
    }

    /**
     * Builds history cards for one car and skips events whose method is 3. Returns an empty list,
     * never null, when the car has no events.
     */
    public ArrayList<DNCardHistory> getAllHistoryCardsByCarId(int _car_id) {

        ArrayList<DNCardHistory> historyCardsList = new ArrayList<DNCardHistory>();
        // Cards pass through a TreeSet, so the final order and duplicate removal both follow
        // DNCardHistory's own comparison, not the SQL ORDER BY. Two cards that compare equal keep
        // only the first one added.
        TreeSet<DNCardHistory> cardsSet = new TreeSet<>();

        Cursor cursor = db.rawQuery("SELECT * FROM dn_events WHERE car_id = " + _car_id
                + " ORDER BY action_date DESC, action_run DESC", null);

        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int repair_sto_name = cursor.getColumnIndex("repair_sto_name");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int method = cursor.getColumnIndex("method");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");

            do {
                // Method 3 rows are filtered in Java here, while the count query below filters
                // them in SQL.
                if(readIntByKey(cursor,method) != 3) {
                    DNCardHistory history = new DNCardHistory();

                    history.setLocalEventId(readIntByKey(cursor,row_id));
                    history.setEventId(readIntByKey(cursor,action_id));
                    history.setDay(21);
                    history.setMonth(5);
                    history.setYear(2015);
                    history.setActionDate(readLongByKey(cursor,action_date));
                    // Category and action type are both read from the action_type_id column.
                    history.setCategory(readIntByKey(cursor,action_type_id));
                    history.setActionTypeId(readIntByKey(cursor,action_type_id));
                    // The liter price is set only for category 2. Other cards keep the default
                    // value.
                    if (history.getCategory() == 2) {
                        history.setPriceOfLiter(readDoubleByKey(cursor,fuelling_liters_price));
                    }
                    history.setEventIssuer(readStringByKey(cursor,event_issuer));
                    // When event_issuer reads as null, the repair shop name is used as the issuer
                    // instead.
                    if(history.getEventIssuer() == null) {
                        history.setEventIssuer(readStringByKey(cursor,repair_sto_name));
                    }
                    history.setActionTitle(readStringByKey(cursor,action_title));
                    history.setBitmaps(null);
                    history.setPrice(readDoubleByKey(cursor,action_price_total));
                    history.setMileage(readIntByKey(cursor,action_run));
                    history.setMethod(readIntByKey(cursor,method));
                    history.setLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
                    history.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
                    history.setFuelTypeId(readIntByKey(cursor,fuelling_type_id));
                    history.setAzsName(readStringByKey(cursor,fuelling_azs_title));
                    // The subtitle joins the fuel type name and the station name in parentheses.
                    // This runs for every card, including non-fuelling ones.
                    history.setSubTitle(getFuelTypeNameForHistory(history.getFuelTypeId()) + " (" + history.getAzsName()+ ")");

                    cardsSet.add(history);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        // Copying the set gives its ascending order, and reversing it gives descending order under
        // the card comparison.
        historyCardsList = new ArrayList<>(cardsSet);
        Collections.reverse(historyCardsList);
        return historyCardsList;
    }

    /**
     * Counts the rows a car has with method other than 3. In SQL, a row whose method is NULL does
     * not satisfy "!= 3", so such rows are not counted. Because of the set in
     * getAllHistoryCardsByCarId, this count can be larger than that list's size when cards compare
     * equal.
     */
    public int getAllHistoryCardsCountById(int _car_id) {

        String selectQuery = "SELECT * FROM dn_events WHERE car_id = " + _car_id
                + " AND method != 3 ORDER BY action_date DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the car's event with the greatest action_date, skipping method 3, or null when there
     * is none. If several rows share that date, SQL does not fix which one is chosen.
     */
    public DNEvent getLastEventByCarId(int carId) {
        String selectQuery = "SELECT * FROM "
                + "dn_events" + " "
                + " WHERE "
                + "car_id" + " = " + String.valueOf(carId) + " "
                + " AND "
                + "method" + " != " + 3 + " "
                + " ORDER BY "
                + "action_date" + " DESC"
                + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_rating = cursor.getColumnIndex("action_rating");
            int action_public = cursor.getColumnIndex("action_public");
            int action_node = cursor.getColumnIndex("action_node");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int action_price_total_rub = cursor.getColumnIndex("action_price_total_rub");
            int car_id = cursor.getColumnIndex("car_id");
            int action_remind_run = cursor.getColumnIndex("action_remind_run");
            int action_remind_date = cursor.getColumnIndex("action_remind_date");
            int updated_at = cursor.getColumnIndex("updated_at");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_id = cursor.getColumnIndex("fuelling_azs_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int fuelling_is_forgot_prev = cursor.getColumnIndex("fuelling_is_forgot_prev");
            int event_type_id = cursor.getColumnIndex("event_type_id");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int event_type_title = cursor.getColumnIndex("event_type_title");
            int remind_on = cursor.getColumnIndex("remind_on");
            int method = cursor.getColumnIndex("method");
            int longitude = cursor.getColumnIndex("longitude");
            int latitude = cursor.getColumnIndex("latitude");
            int geo_id = cursor.getColumnIndex("geo_id");

            // Unlike getEventByLocalId, this loader does not read repair_job_price,
            // repair_sto_name or the due-accident flag, so those fields keep the DNEvent defaults.
            DNEvent lastEvent = new DNEvent();

            lastEvent.setLocalId(readIntByKey(cursor,row_id));
            lastEvent.setActionId(readIntByKey(cursor,action_id));
            lastEvent.setActionTypeId(readIntByKey(cursor,action_type_id));
            lastEvent.setActionTitle(readStringByKey(cursor,action_title));
            lastEvent.setActionRun(readIntByKey(cursor,action_run));
            lastEvent.setActionDate(readLongByKey(cursor,action_date));
            lastEvent.setActionRating(readDoubleByKey(cursor,action_rating));
            lastEvent.setActionPublic(readBooleanByKey(cursor,action_public));
            lastEvent.setActionNote(readStringByKey(cursor,action_node));
            lastEvent.setActionPriceTotal(readDoubleByKey(cursor,action_price_total));
            lastEvent.setActionPriceTotalRub(readDoubleByKey(cursor,action_price_total_rub));
            lastEvent.setCarId(readIntByKey(cursor,car_id));
            lastEvent.setActionRemindRun(readIntByKey(cursor,action_remind_run));
            lastEvent.setActionRemindDate(readIntByKey(cursor,action_remind_date));
            lastEvent.setUpdatedAt(readLongByKey(cursor,updated_at));
            lastEvent.setFuellingTypeId(readIntByKey(cursor,fuelling_type_id));
            lastEvent.setFuellingAzsId(readIntByKey(cursor,fuelling_azs_id));
            lastEvent.setFuellingAzsTitle(readStringByKey(cursor,fuelling_azs_title));
            lastEvent.setFuellingLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
            lastEvent.setFuellingLitersPrice(readDoubleByKey(cursor,fuelling_liters_price));
            lastEvent.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
            lastEvent.setFuellingIsForgotPrev(readBooleanByKey(cursor,fuelling_is_forgot_prev));
            lastEvent.setEventIssuer(readStringByKey(cursor,event_issuer));
            lastEvent.setEventTypeId(readIntByKey(cursor,event_type_id));
            lastEvent.setEventTypeTitle(readStringByKey(cursor,event_type_title));
            lastEvent.setRemindOn(readIntByKey(cursor,remind_on));
            lastEvent.setMethod(readIntByKey(cursor,method));
            lastEvent.setLongitude(readDoubleByKey(cursor,longitude));
            lastEvent.setLatitude(readDoubleByKey(cursor,latitude));
            lastEvent.setGeoId(readIntByKey(cursor,geo_id));

            // Repairs are attached only for action types 1 and 4, and they are fetched by the
            // event's action id.
            if(lastEvent.getActionTypeId() == 1 || lastEvent.getActionTypeId() == 4) {
                ArrayList<DNRepair> eventRepairs = getRepairsByEventId(lastEvent.getActionId());
                // A null or empty repair list is not assigned to the event.
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    lastEvent.setDNRepairs(eventRepairs);
                }
            }
            cursor.close();
            return lastEvent;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns the car's event with the smallest action_date, skipping method 3, or null when there
     * is none. It fills the same fields as getLastEventByCarId.
     */
    public DNEvent getFirstEventByCarId(int carId) {

        String selectQuery = "SELECT * FROM "
                + "dn_events" + " "
                + " WHERE "
                + "car_id" + " = " + String.valueOf(carId) + " "
                + " AND "
                + "method" + " != " + 3 + " "
                + " ORDER BY "
                + "action_date" + " ASC"
                + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_rating = cursor.getColumnIndex("action_rating");
            int action_public = cursor.getColumnIndex("action_public");
            int action_node = cursor.getColumnIndex("action_node");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int action_price_total_rub = cursor.getColumnIndex("action_price_total_rub");
            int car_id = cursor.getColumnIndex("car_id");
            int action_remind_run = cursor.getColumnIndex("action_remind_run");
            int action_remind_date = cursor.getColumnIndex("action_remind_date");
            int updated_at = cursor.getColumnIndex("updated_at");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_id = cursor.getColumnIndex("fuelling_azs_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int fuelling_is_forgot_prev = cursor.getColumnIndex("fuelling_is_forgot_prev");
            int event_type_id = cursor.getColumnIndex("event_type_id");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int event_type_title = cursor.getColumnIndex("event_type_title");
            int remind_on = cursor.getColumnIndex("remind_on");
            int method = cursor.getColumnIndex("method");
            int longitude = cursor.getColumnIndex("longitude");
            int latitude = cursor.getColumnIndex("latitude");
            int geo_id = cursor.getColumnIndex("geo_id");

            DNEvent firstEvent = new DNEvent();

            firstEvent.setLocalId(readIntByKey(cursor,row_id));
            firstEvent.setActionId(readIntByKey(cursor,action_id));
            firstEvent.setActionTypeId(readIntByKey(cursor,action_type_id));
            firstEvent.setActionTitle(readStringByKey(cursor,action_title));
            firstEvent.setActionRun(readIntByKey(cursor,action_run));
            firstEvent.setActionDate(readLongByKey(cursor,action_date));
            firstEvent.setActionRating(readDoubleByKey(cursor,action_rating));
            firstEvent.setActionPublic(readBooleanByKey(cursor,action_public));
            firstEvent.setActionNote(readStringByKey(cursor,action_node));
            firstEvent.setActionPriceTotal(readDoubleByKey(cursor,action_price_total));
            firstEvent.setActionPriceTotalRub(readDoubleByKey(cursor,action_price_total_rub));
            firstEvent.setCarId(readIntByKey(cursor,car_id));
            firstEvent.setActionRemindRun(readIntByKey(cursor,action_remind_run));
            firstEvent.setActionRemindDate(readIntByKey(cursor,action_remind_date));
            firstEvent.setUpdatedAt(readLongByKey(cursor,updated_at));
            firstEvent.setFuellingTypeId(readIntByKey(cursor,fuelling_type_id));
            firstEvent.setFuellingAzsId(readIntByKey(cursor,fuelling_azs_id));
            firstEvent.setFuellingAzsTitle(readStringByKey(cursor,fuelling_azs_title));
            firstEvent.setFuellingLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
            firstEvent.setFuellingLitersPrice(readDoubleByKey(cursor,fuelling_liters_price));
            firstEvent.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
            firstEvent.setFuellingIsForgotPrev(readBooleanByKey(cursor,fuelling_is_forgot_prev));
            firstEvent.setEventIssuer(readStringByKey(cursor,event_issuer));
            firstEvent.setEventTypeId(readIntByKey(cursor,event_type_id));
            firstEvent.setEventTypeTitle(readStringByKey(cursor,event_type_title));
            firstEvent.setRemindOn(readIntByKey(cursor,remind_on));
            firstEvent.setMethod(readIntByKey(cursor,method));
            firstEvent.setLongitude(readDoubleByKey(cursor,longitude));
            firstEvent.setLatitude(readDoubleByKey(cursor,latitude));
            firstEvent.setGeoId(readIntByKey(cursor,geo_id));

            // Repairs are attached only for action types 1 and 4, and they are fetched by the
            // event's action id. A null or empty result is not assigned.
            if(firstEvent.getActionTypeId() == 1 || firstEvent.getActionTypeId() == 4) {
                ArrayList<DNRepair> eventRepairs = getRepairsByEventId(firstEvent.getActionId());
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    firstEvent.setDNRepairs(eventRepairs);
                }
            }
            cursor.close();
            return firstEvent;
        } else {
            cursor.close();
            return null;
        }
    }


}
