package com.RalriNor.AndroidMobileClient.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarColor;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNFuelType;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Runs read queries against the db handle and maps rows to model objects. Every method closes its
 * cursor on both the found and the not-found path before returning.
 */
public class DatabaseManager extends Observable implements DBConstants {
    private SQLiteDatabase db;

    /**
     * Loads the most recent event for one car and one action type, with its repairs where they
     * apply. Returns null when there is none.
     */
    public DNEvent getLastEventByCarIdAndActionTypeId(int car_id, int action_type_id){
        // The newest row is chosen by action_date alone. When two events for the car share the
        // same action_date, the query does not decide which one comes back.
        Cursor eventsCursor = db.rawQuery("SELECT * FROM dn_events " +
                " WHERE car_id = " + String.valueOf(car_id) +
                " AND action_type_id = " + String.valueOf(action_type_id) +
                " ORDER BY action_date DESC LIMIT 1", null);

        // When no event matches, the cursor is closed below and null is returned. Callers must
        // handle null.
        if (eventsCursor.moveToFirst()) {

            // getColumnIndex returns -1 for a name absent from the result. That -1 is passed
            // unchanged to the read helpers, so these names must match the dn_events columns.
            int idColumnIndex = eventsCursor.getColumnIndex("id");
            int actionIdColumnIndex = eventsCursor.getColumnIndex("action_id");
            int actionTypeIdColumnIndex = eventsCursor.getColumnIndex("action_type_id");
            int actionTitleColumnIndex = eventsCursor.getColumnIndex("action_title");
            int actionRunColumnIndex = eventsCursor.getColumnIndex("action_run");
            int actionDateColumnIndex = eventsCursor.getColumnIndex("action_date");
            int actionRatingColumnIndex = eventsCursor.getColumnIndex("action_rating");
            int actionPublicColumnIndex = eventsCursor.getColumnIndex("action_public");
            int actionNodeColumnIndex = eventsCursor.getColumnIndex("action_node");
            int actionPriceTotalColumnIndex = eventsCursor.getColumnIndex("action_price_total");
            int actionPriceTotalRubColumnIndex = eventsCursor.getColumnIndex("action_price_total_rub");
            int actionCarIdColumnIndex = eventsCursor.getColumnIndex("car_id");
            int actionRemindRunColumnIndex = eventsCursor.getColumnIndex("action_remind_run");
            int actionRemindDateColumnIndex = eventsCursor.getColumnIndex("action_remind_date");
            int actionUpdateAtColumnIndex = eventsCursor.getColumnIndex("updated_at");

            int actionFuellingTypeIdColumnIndex = eventsCursor.getColumnIndex("fuelling_type_id");
            int actionFuellingAzsIdColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_id");
            int actionFuellingAzsTitleColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_title");
            int actionFuellingLitersAmountColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_amount");
            int actionFuellingLitersPriceColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_price");
            int actionFuellingIsFullTankColumnIndex = eventsCursor.getColumnIndex("fuelling_is_full_tank");
            int actionFuellingIsForgotPrevColumnIndex = eventsCursor.getColumnIndex("fuelling_is_forgot_prev");

            int eventTypeIdColumnIndex = eventsCursor.getColumnIndex("event_type_id");
            int eventIssuerColumnIndex = eventsCursor.getColumnIndex("event_issuer");
            int eventTypeTitleIdColumnIndex = eventsCursor.getColumnIndex("event_type_title");
            int eventRemindOnColumnIndex = eventsCursor.getColumnIndex("remind_on");
            int eventMethodColumnIndex = eventsCursor.getColumnIndex("method");

            int actionLongitudeColumnIndex = eventsCursor.getColumnIndex("longitude");
            int actionLatitudeColumnIndex = eventsCursor.getColumnIndex("latitude");
            int actionGeoIdColumnIndex = eventsCursor.getColumnIndex("geo_id");

            DNEvent event = new DNEvent();

            int id = readIntByKey(eventsCursor, idColumnIndex);
            int actionId = readIntByKey(eventsCursor, actionIdColumnIndex);
            int actionTypeId = readIntByKey(eventsCursor, actionTypeIdColumnIndex);
            String actionTitle = readStringByKey(eventsCursor, actionTitleColumnIndex);
            int actionRun = readIntByKey(eventsCursor, actionRunColumnIndex);
            long actionDate = readLongByKey(eventsCursor, actionDateColumnIndex);
            double actionRating = readDoubleByKey(eventsCursor, actionRatingColumnIndex);
            boolean actionPublic = readBooleanByKey(eventsCursor, actionPublicColumnIndex);
            // The column named action_node feeds the event's note field.
            String actionNote = readStringByKey(eventsCursor, actionNodeColumnIndex);
            double actionPriceTotal = readDoubleByKey(eventsCursor, actionPriceTotalColumnIndex);
            double actionPriceTotalRUB = readDoubleByKey(eventsCursor, actionPriceTotalRubColumnIndex);
            int actionCarId = readIntByKey(eventsCursor, actionCarIdColumnIndex);
            int actionRemindRun = readIntByKey(eventsCursor, actionRemindRunColumnIndex);
            int actionRemindDate = readIntByKey(eventsCursor, actionRemindDateColumnIndex);
            long actionUpdateAt = readLongByKey(eventsCursor, actionUpdateAtColumnIndex);

            int fuellingTypeId = readIntByKey(eventsCursor, actionFuellingTypeIdColumnIndex);
            int fuellingAzsId = readIntByKey(eventsCursor, actionFuellingAzsIdColumnIndex);
            String fuellingAzsTitle = readStringByKey(eventsCursor, actionFuellingAzsTitleColumnIndex);
            double fuellingLitersAmount = readDoubleByKey(eventsCursor, actionFuellingLitersAmountColumnIndex);
            double fuellingLitersPrice = readDoubleByKey(eventsCursor, actionFuellingLitersPriceColumnIndex);
            boolean fuellingIsFullTank = readBooleanByKey(eventsCursor, actionFuellingIsFullTankColumnIndex);
            boolean fuellingIsForgotPrev = readBooleanByKey(eventsCursor, actionFuellingIsForgotPrevColumnIndex);

            String eventIssuer = readStringByKey(eventsCursor, eventIssuerColumnIndex);
            int eventTypeId = readIntByKey(eventsCursor, eventTypeIdColumnIndex);
            String eventTypeTitle = readStringByKey(eventsCursor, eventTypeTitleIdColumnIndex);
            int eventRemindOn = readIntByKey(eventsCursor, eventRemindOnColumnIndex);
            int eventMethotd = readIntByKey(eventsCursor, eventMethodColumnIndex);

            double actionLongitude = readDoubleByKey(eventsCursor, actionLongitudeColumnIndex);
            double actionLatitude = readDoubleByKey(eventsCursor, actionLatitudeColumnIndex);
            int actionGeoId = readIntByKey(eventsCursor, actionGeoIdColumnIndex);

            event.setLocalId(id);
            event.setActionId(actionId);
            event.setActionTypeId(actionTypeId);
            event.setActionTitle(actionTitle);
            event.setActionRun(actionRun);
            event.setActionDate(actionDate);
            event.setActionRating(actionRating);
            event.setActionPublic(actionPublic);
            event.setActionNote(actionNote);
            event.setActionPriceTotal(actionPriceTotal);
            event.setActionPriceTotalRub(actionPriceTotalRUB);
            event.setCarId(actionCarId);
            event.setActionRemindRun(actionRemindRun);
            event.setActionRemindDate(actionRemindDate);
            event.setUpdatedAt(actionUpdateAt);

            event.setFuellingTypeId(fuellingTypeId);
            event.setFuellingAzsId(fuellingAzsId);
            event.setFuellingAzsTitle(fuellingAzsTitle);
            event.setFuellingLitersAmount(fuellingLitersAmount);
            event.setFuellingLitersPrice(fuellingLitersPrice);
            event.setFuellingIsFullTank(fuellingIsFullTank);
            event.setFuellingIsForgotPrev(fuellingIsForgotPrev);

            event.setEventIssuer(eventIssuer);
            event.setEventTypeId(eventTypeId);
            event.setEventTypeTitle(eventTypeTitle);
            event.setRemindOn(eventRemindOn);
            event.setMethod(eventMethotd);

            event.setLongitude(actionLongitude);
            event.setLatitude(actionLatitude);
            event.setGeoId(actionGeoId);

            // Repairs are attached only for action types 1 and 4. They are looked up by action_id,
            // not by the local id column, so the two ids must stay distinct in meaning.
            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4){
                ArrayList<DNRepair> eventRepairs = this.getRepairsByEventId(event.getActionId());
                // An event with no repairs keeps whatever repair list DNEvent starts with, because
                // setDNRepairs is called only for a non-empty result.
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }
            // The cursor stays open while getRepairsByEventId runs its own query. It is closed
            // only after that lookup returns.
            eventsCursor.close();
            return event;
        }

        eventsCursor.close();

        return null;
    }

    /**
     * Loads the most recent event of action type 3 for one car and one event type. Returns null
     * when there is none.
     */
    public DNEvent getLastEventByCarIdByEventTypeId(int car_id, int event_type_id){
        // action_type_id is fixed to 3 here, and only event_type_id varies. Any other action type
        // never matches this query, whatever event_type_id is passed.
        Cursor eventsCursor = db.rawQuery("SELECT * FROM dn_events " +
                " WHERE car_id = " + String.valueOf(car_id) +
                " AND action_type_id = " + String.valueOf(3) +
                " AND event_type_id = " + event_type_id +
                " ORDER BY action_date DESC LIMIT 1", null);

        if (eventsCursor.moveToFirst()) {

            int idColumnIndex = eventsCursor.getColumnIndex("id");
            int actionIdColumnIndex = eventsCursor.getColumnIndex("action_id");
            int actionTypeIdColumnIndex = eventsCursor.getColumnIndex("action_type_id");
            int actionTitleColumnIndex = eventsCursor.getColumnIndex("action_title");
            int actionRunColumnIndex = eventsCursor.getColumnIndex("action_run");
            int actionDateColumnIndex = eventsCursor.getColumnIndex("action_date");
            int actionRatingColumnIndex = eventsCursor.getColumnIndex("action_rating");
            int actionPublicColumnIndex = eventsCursor.getColumnIndex("action_public");
            int actionNodeColumnIndex = eventsCursor.getColumnIndex("action_node");
            int actionPriceTotalColumnIndex = eventsCursor.getColumnIndex("action_price_total");
            int actionPriceTotalRubColumnIndex = eventsCursor.getColumnIndex("action_price_total_rub");
            int actionCarIdColumnIndex = eventsCursor.getColumnIndex("car_id");
            int actionRemindRunColumnIndex = eventsCursor.getColumnIndex("action_remind_run");
            int actionRemindDateColumnIndex = eventsCursor.getColumnIndex("action_remind_date");
            int actionUpdateAtColumnIndex = eventsCursor.getColumnIndex("updated_at");

            int actionFuellingTypeIdColumnIndex = eventsCursor.getColumnIndex("fuelling_type_id");
            int actionFuellingAzsIdColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_id");
            int actionFuellingAzsTitleColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_title");
            int actionFuellingLitersAmountColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_amount");
            int actionFuellingLitersPriceColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_price");
            int actionFuellingIsFullTankColumnIndex = eventsCursor.getColumnIndex("fuelling_is_full_tank");
            int actionFuellingIsForgotPrevColumnIndex = eventsCursor.getColumnIndex("fuelling_is_forgot_prev");

            int eventTypeIdColumnIndex = eventsCursor.getColumnIndex("event_type_id");
            int eventIssuerColumnIndex = eventsCursor.getColumnIndex("event_issuer");
            int eventTypeTitleIdColumnIndex = eventsCursor.getColumnIndex("event_type_title");
            int eventRemindOnColumnIndex = eventsCursor.getColumnIndex("remind_on");
            int eventMethodColumnIndex = eventsCursor.getColumnIndex("method");

            int actionLongitudeColumnIndex = eventsCursor.getColumnIndex("longitude");
            int actionLatitudeColumnIndex = eventsCursor.getColumnIndex("latitude");
            int actionGeoIdColumnIndex = eventsCursor.getColumnIndex("geo_id");

            DNEvent event = new DNEvent();

            int id = readIntByKey(eventsCursor, idColumnIndex);
            int actionId = readIntByKey(eventsCursor, actionIdColumnIndex);
            int actionTypeId = readIntByKey(eventsCursor, actionTypeIdColumnIndex);
            String actionTitle = readStringByKey(eventsCursor, actionTitleColumnIndex);
            int actionRun = readIntByKey(eventsCursor, actionRunColumnIndex);
            long actionDate = readLongByKey(eventsCursor, actionDateColumnIndex);
            double actionRating = readDoubleByKey(eventsCursor, actionRatingColumnIndex);
            boolean actionPublic = readBooleanByKey(eventsCursor, actionPublicColumnIndex);
            String actionNote = readStringByKey(eventsCursor, actionNodeColumnIndex);
            double actionPriceTotal = readDoubleByKey(eventsCursor, actionPriceTotalColumnIndex);
            double actionPriceTotalRUB = readDoubleByKey(eventsCursor, actionPriceTotalRubColumnIndex);
            int actionCarId = readIntByKey(eventsCursor, actionCarIdColumnIndex);
            int actionRemindRun = readIntByKey(eventsCursor, actionRemindRunColumnIndex);
            int actionRemindDate = readIntByKey(eventsCursor, actionRemindDateColumnIndex);
            long actionUpdateAt = readLongByKey(eventsCursor, actionUpdateAtColumnIndex);

            int fuellingTypeId = readIntByKey(eventsCursor, actionFuellingTypeIdColumnIndex);
            int fuellingAzsId = readIntByKey(eventsCursor, actionFuellingAzsIdColumnIndex);
            String fuellingAzsTitle = readStringByKey(eventsCursor, actionFuellingAzsTitleColumnIndex);
            double fuellingLitersAmount = readDoubleByKey(eventsCursor, actionFuellingLitersAmountColumnIndex);
            double fuellingLitersPrice = readDoubleByKey(eventsCursor, actionFuellingLitersPriceColumnIndex);
            boolean fuellingIsFullTank = readBooleanByKey(eventsCursor, actionFuellingIsFullTankColumnIndex);
            boolean fuellingIsForgotPrev = readBooleanByKey(eventsCursor, actionFuellingIsForgotPrevColumnIndex);

            String eventIssuer = readStringByKey(eventsCursor, eventIssuerColumnIndex);
            int eventTypeId = readIntByKey(eventsCursor, eventTypeIdColumnIndex);
            String eventTypeTitle = readStringByKey(eventsCursor, eventTypeTitleIdColumnIndex);
            int eventRemindOn = readIntByKey(eventsCursor, eventRemindOnColumnIndex);
            int eventMethotd = readIntByKey(eventsCursor, eventMethodColumnIndex);

            double actionLongitude = readDoubleByKey(eventsCursor, actionLongitudeColumnIndex);
            double actionLatitude = readDoubleByKey(eventsCursor, actionLatitudeColumnIndex);
            int actionGeoId = readIntByKey(eventsCursor, actionGeoIdColumnIndex);

            event.setLocalId(id);
            event.setActionId(actionId);
            event.setActionTypeId(actionTypeId);
            event.setActionTitle(actionTitle);
            event.setActionRun(actionRun);
            event.setActionDate(actionDate);
            event.setActionRating(actionRating);
            event.setActionPublic(actionPublic);
            event.setActionNote(actionNote);
            event.setActionPriceTotal(actionPriceTotal);
            event.setActionPriceTotalRub(actionPriceTotalRUB);
            event.setCarId(actionCarId);
            event.setActionRemindRun(actionRemindRun);
            event.setActionRemindDate(actionRemindDate);
            event.setUpdatedAt(actionUpdateAt);

            event.setFuellingTypeId(fuellingTypeId);
            event.setFuellingAzsId(fuellingAzsId);
            event.setFuellingAzsTitle(fuellingAzsTitle);
            event.setFuellingLitersAmount(fuellingLitersAmount);
            event.setFuellingLitersPrice(fuellingLitersPrice);
            event.setFuellingIsFullTank(fuellingIsFullTank);
            event.setFuellingIsForgotPrev(fuellingIsForgotPrev);

            event.setEventIssuer(eventIssuer);
            event.setEventTypeId(eventTypeId);
            event.setEventTypeTitle(eventTypeTitle);
            event.setRemindOn(eventRemindOn);
            event.setMethod(eventMethotd);

            event.setLongitude(actionLongitude);
            event.setLatitude(actionLatitude);
            event.setGeoId(actionGeoId);

            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4){
                ArrayList<DNRepair> eventRepairs = this.getRepairsByEventId(event.getActionId());
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }
            eventsCursor.close();
            return event;
        }

        eventsCursor.close();

        return null;
    }

    /**
     * Picks the newest event across every car. The car_id of the result shows which car it belongs
     * to. Returns null on an empty table.
     */
    public DNEvent getLastEvent(){
        // There is no car filter, so a car's own latest event can differ from this one.
        Cursor eventsCursor = db.rawQuery("SELECT * FROM dn_events ORDER BY action_date DESC LIMIT 1", null);

        if (eventsCursor.moveToFirst()) {

            int idColumnIndex = eventsCursor.getColumnIndex("id");
            int actionIdColumnIndex = eventsCursor.getColumnIndex("action_id");
            int actionTypeIdColumnIndex = eventsCursor.getColumnIndex("action_type_id");
            int actionTitleColumnIndex = eventsCursor.getColumnIndex("action_title");
            int actionRunColumnIndex = eventsCursor.getColumnIndex("action_run");
            int actionDateColumnIndex = eventsCursor.getColumnIndex("action_date");
            int actionRatingColumnIndex = eventsCursor.getColumnIndex("action_rating");
            int actionPublicColumnIndex = eventsCursor.getColumnIndex("action_public");
            int actionNodeColumnIndex = eventsCursor.getColumnIndex("action_node");
            int actionPriceTotalColumnIndex = eventsCursor.getColumnIndex("action_price_total");
            int actionPriceTotalRubColumnIndex = eventsCursor.getColumnIndex("action_price_total_rub");
            int actionCarIdColumnIndex = eventsCursor.getColumnIndex("car_id");
            int actionRemindRunColumnIndex = eventsCursor.getColumnIndex("action_remind_run");
            int actionRemindDateColumnIndex = eventsCursor.getColumnIndex("action_remind_date");
            int actionUpdateAtColumnIndex = eventsCursor.getColumnIndex("updated_at");

            int actionFuellingTypeIdColumnIndex = eventsCursor.getColumnIndex("fuelling_type_id");
            int actionFuellingAzsIdColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_id");
            int actionFuellingAzsTitleColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_title");
            int actionFuellingLitersAmountColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_amount");
            int actionFuellingLitersPriceColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_price");
            int actionFuellingIsFullTankColumnIndex = eventsCursor.getColumnIndex("fuelling_is_full_tank");
            int actionFuellingIsForgotPrevColumnIndex = eventsCursor.getColumnIndex("fuelling_is_forgot_prev");

            int eventTypeIdColumnIndex = eventsCursor.getColumnIndex("event_type_id");
            int eventIssuerColumnIndex = eventsCursor.getColumnIndex("event_issuer");
            int eventTypeTitleIdColumnIndex = eventsCursor.getColumnIndex("event_type_title");
            int eventRemindOnColumnIndex = eventsCursor.getColumnIndex("remind_on");
            int eventMethodColumnIndex = eventsCursor.getColumnIndex("method");

            int actionLongitudeColumnIndex = eventsCursor.getColumnIndex("longitude");
            int actionLatitudeColumnIndex = eventsCursor.getColumnIndex("latitude");
            int actionGeoIdColumnIndex = eventsCursor.getColumnIndex("geo_id");

            DNEvent event = new DNEvent();

            int id = readIntByKey(eventsCursor, idColumnIndex);
            int actionId = readIntByKey(eventsCursor, actionIdColumnIndex);
            int actionTypeId = readIntByKey(eventsCursor, actionTypeIdColumnIndex);
            String actionTitle = readStringByKey(eventsCursor, actionTitleColumnIndex);
            int actionRun = readIntByKey(eventsCursor, actionRunColumnIndex);
            long actionDate = readLongByKey(eventsCursor, actionDateColumnIndex);
            double actionRating = readDoubleByKey(eventsCursor, actionRatingColumnIndex);
            boolean actionPublic = readBooleanByKey(eventsCursor, actionPublicColumnIndex);
            String actionNote = readStringByKey(eventsCursor, actionNodeColumnIndex);
            double actionPriceTotal = readDoubleByKey(eventsCursor, actionPriceTotalColumnIndex);
            double actionPriceTotalRUB = readDoubleByKey(eventsCursor, actionPriceTotalRubColumnIndex);
            int actionCarId = readIntByKey(eventsCursor, actionCarIdColumnIndex);
            int actionRemindRun = readIntByKey(eventsCursor, actionRemindRunColumnIndex);
            int actionRemindDate = readIntByKey(eventsCursor, actionRemindDateColumnIndex);
            long actionUpdateAt = readLongByKey(eventsCursor, actionUpdateAtColumnIndex);

            int fuellingTypeId = readIntByKey(eventsCursor, actionFuellingTypeIdColumnIndex);
            int fuellingAzsId = readIntByKey(eventsCursor, actionFuellingAzsIdColumnIndex);
            String fuellingAzsTitle = readStringByKey(eventsCursor, actionFuellingAzsTitleColumnIndex);
            double fuellingLitersAmount = readDoubleByKey(eventsCursor, actionFuellingLitersAmountColumnIndex);
            double fuellingLitersPrice = readDoubleByKey(eventsCursor, actionFuellingLitersPriceColumnIndex);
            boolean fuellingIsFullTank = readBooleanByKey(eventsCursor, actionFuellingIsFullTankColumnIndex);
            boolean fuellingIsForgotPrev = readBooleanByKey(eventsCursor, actionFuellingIsForgotPrevColumnIndex);

            String eventIssuer = readStringByKey(eventsCursor, eventIssuerColumnIndex);
            int eventTypeId = readIntByKey(eventsCursor, eventTypeIdColumnIndex);
            String eventTypeTitle = readStringByKey(eventsCursor, eventTypeTitleIdColumnIndex);
            int eventRemindOn = readIntByKey(eventsCursor, eventRemindOnColumnIndex);
            int eventMethotd = readIntByKey(eventsCursor, eventMethodColumnIndex);

            double actionLongitude = readDoubleByKey(eventsCursor, actionLongitudeColumnIndex);
            double actionLatitude = readDoubleByKey(eventsCursor, actionLatitudeColumnIndex);
            int actionGeoId = readIntByKey(eventsCursor, actionGeoIdColumnIndex);

            event.setLocalId(id);
            event.setActionId(actionId);
            event.setActionTypeId(actionTypeId);
            event.setActionTitle(actionTitle);
            event.setActionRun(actionRun);
            event.setActionDate(actionDate);
            event.setActionRating(actionRating);
            event.setActionPublic(actionPublic);
            event.setActionNote(actionNote);
            event.setActionPriceTotal(actionPriceTotal);
            event.setActionPriceTotalRub(actionPriceTotalRUB);
            event.setCarId(actionCarId);
            event.setActionRemindRun(actionRemindRun);
            event.setActionRemindDate(actionRemindDate);
            event.setUpdatedAt(actionUpdateAt);

            event.setFuellingTypeId(fuellingTypeId);
            event.setFuellingAzsId(fuellingAzsId);
            event.setFuellingAzsTitle(fuellingAzsTitle);
            event.setFuellingLitersAmount(fuellingLitersAmount);
            event.setFuellingLitersPrice(fuellingLitersPrice);
            event.setFuellingIsFullTank(fuellingIsFullTank);
            event.setFuellingIsForgotPrev(fuellingIsForgotPrev);

            event.setEventIssuer(eventIssuer);
            event.setEventTypeId(eventTypeId);
            event.setEventTypeTitle(eventTypeTitle);
            event.setRemindOn(eventRemindOn);
            event.setMethod(eventMethotd);

            event.setLongitude(actionLongitude);
            event.setLatitude(actionLatitude);
            event.setGeoId(actionGeoId);

            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4){
                ArrayList<DNRepair> eventRepairs = this.getRepairsByEventId(event.getActionId());
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }
            eventsCursor.close();
            return event;
        }

        eventsCursor.close();

        return null;
    }

    /**
     * Returns one more than the highest id in dn_events, or 1 when the table is empty. For
     * example, if the highest stored id is 41, this returns 42. Nothing is reserved by the call.
     * Two calls with no insert between them return the same id. If the top row is deleted, its id
     * is handed out again. An id of Integer.MAX_VALUE would wrap to Integer.MIN_VALUE.
     */
    public int getNextIdForEvent() {
        int id = 1;
        Cursor eventsCursor = db.rawQuery("SELECT id FROM dn_events ORDER BY id DESC LIMIT 1", null);
        if (eventsCursor.moveToFirst()) {
            int idColumnIndex = eventsCursor.getColumnIndex("id");
            // The increment starts from 1, so adding the highest id gives max + 1. When no row
            // exists, the loop body is skipped and 1 is returned.
            id += readIntByKey(eventsCursor, idColumnIndex);
        }
        eventsCursor.close();
        return id;
    }

    /**
     * Works like getNextIdForEvent, but over dn_reminders. It yields max(id) + 1, or 1 when empty,
     * and the same value repeats until a row with it is inserted.
     */
    public int getNextIdForServerReminder() {
        int id = 1;
        Cursor reminderCursor = db.rawQuery("SELECT id FROM dn_reminders ORDER BY id DESC LIMIT 1", null);
        if (reminderCursor.moveToFirst()) {
            int idColumnIndex = reminderCursor.getColumnIndex("id");
            id += readIntByKey(reminderCursor, idColumnIndex);
        }
        reminderCursor.close();
        return id;
    }

    /**
     * Works like getNextIdForEvent, but over dn_notifications. It yields max(id) + 1, or 1 when
     * empty, and the same value repeats until a row with it is inserted.
     */
    public int getNextIdForNotification(){
        int id = 1;
        Cursor notCursor = db.rawQuery("SELECT id FROM dn_notifications ORDER BY id DESC LIMIT 1", null);
        if (notCursor.moveToFirst()){
            int idColumnIndex = notCursor.getColumnIndex("id");
            id += readIntByKey(notCursor, idColumnIndex);
        }
        notCursor.close();
        return id;
    }

    /**
     * Works like getNextIdForEvent, but over dn_user_cars. It yields max(id) + 1, or 1 when empty,
     * and the same value repeats until a row with it is inserted.
     */
    public int getNextIdForCar() {
        int id = 1;
        Cursor carCursor = db.rawQuery("SELECT id FROM dn_user_cars ORDER BY id DESC LIMIT 1", null);
        if (carCursor.moveToFirst()) {
            int idColumnIndex = carCursor.getColumnIndex("id");
            id += readIntByKey(carCursor, idColumnIndex);
        }
        carCursor.close();
        return id;
    }

    /**
     * Returns every row of colors in cursor order. An empty table gives an empty list, never null.
     */
    public ArrayList<DNCarColor> getColorsList(){
        ArrayList<DNCarColor> colorsList = new ArrayList<>();
        Cursor colorsCursor = db.rawQuery("SELECT * FROM colors", null);
        // Column indexes are resolved once, before the loop, and reused for every row.
        if(colorsCursor.moveToFirst()){
            int idColumnIndex = colorsCursor.getColumnIndex("id");
            int nameColumnIndex = colorsCursor.getColumnIndex("name");
            do{
                DNCarColor color = new DNCarColor();
                color.setId(colorsCursor.getInt(idColumnIndex));
                color.setName(colorsCursor.getString(nameColumnIndex));

                colorsList.add(color);
            }while (colorsCursor.moveToNext());
        }
        colorsCursor.close();
        return colorsList;
    }

    /**
     * Returns the colour with this id, or null if there is none. If several rows share the id,
     * only the first is used.
     */
    public DNCarColor getColorById(int color_id) {
        DNCarColor color = new DNCarColor();
        Cursor colorsCursor = db.rawQuery("SELECT * FROM colors WHERE id = " + color_id, null);
        // Column indexes are looked up before moveToFirst, which works because the result's column
        // names are known even when it has no rows.
        int idColumnIndex = colorsCursor.getColumnIndex("id");
        int nameColumnIndex = colorsCursor.getColumnIndex("name");
        // On no match, the DNCarColor created above is discarded and null is returned instead.
        if(colorsCursor.moveToFirst()){
            color.setId(colorsCursor.getInt(idColumnIndex));
            color.setName(colorsCursor.getString(nameColumnIndex));
        } else {
            colorsCursor.close();
            return null;
        }
        colorsCursor.close();
        return color;
    }

    /**
     * Returns every row of fuel_types in cursor order. An empty table gives an empty list, never
     * null.
     */
    public ArrayList<DNFuelType> getFuelTypesList(){
        ArrayList<DNFuelType> fuelTypesList = new ArrayList<>();
        Cursor ftsCursor = db.rawQuery("SELECT * FROM fuel_types", null);
        if(ftsCursor.moveToFirst()){
            int idColumnIndex = ftsCursor.getColumnIndex("id");
            int categoryColumnIndex = ftsCursor.getColumnIndex("category");
            int nameColumnIndex = ftsCursor.getColumnIndex("name");
            do{
                DNFuelType fuelType = new DNFuelType();
                fuelType.setId(ftsCursor.getInt(idColumnIndex));
                fuelType.setCategory(ftsCursor.getString(categoryColumnIndex));
                fuelType.setName(ftsCursor.getString(nameColumnIndex));

                fuelTypesList.add(fuelType);
            }while (ftsCursor.moveToNext());
        }
        ftsCursor.close();
        return fuelTypesList;
    }

    /**
     * Returns the category and the name joined by one space. For example, category "X" and name
     * "Y" give "X Y". When no fuel_types row has this id, an empty string is returned rather than
     * null.
     */
    public String getFuelTypeNameForHistory(int id){
        // This empty string is the not-found result, so callers can test with isEmpty() instead of
        // a null check.
        String fuelTypeName = new String();
        Cursor ftsCursor = db.rawQuery("SELECT * FROM fuel_types WHERE id=" + id, null);
        if(ftsCursor.moveToFirst()){
            int idColumnIndex = ftsCursor.getColumnIndex("id");
            int categoryColumnIndex = ftsCursor.getColumnIndex("category");
            int nameColumnIndex = ftsCursor.getColumnIndex("name");
            DNFuelType fuelType = new DNFuelType();
            fuelType.setId(ftsCursor.getInt(idColumnIndex));
            fuelType.setCategory(ftsCursor.getString(categoryColumnIndex));
            fuelType.setName(ftsCursor.getString(nameColumnIndex));

            // The DNFuelType object here only carries the two fields into the joined string. It is
            // not returned.
            fuelTypeName = fuelType.getCategory() + " " + fuelType.getName();
        } else {
            ftsCursor.close();
            return fuelTypeName;
        }
        ftsCursor.close();
        return fuelTypeName;
    }

    /**
     * Returns the dn_car_fuel rows except fuel_id 3. An empty table gives an empty list, never
     * null.
     */
    public ArrayList<DNCarFuelType> getCarFuelTypesList(){
        ArrayList<DNCarFuelType> carFuelTypesList = new ArrayList<>();
        Cursor ctsCursor = db.rawQuery("SELECT * FROM dn_car_fuel", null);
        if(ctsCursor.moveToFirst()){
            int fuelIdColumnIndex = ctsCursor.getColumnIndex("fuel_id");
            int fuelNameColumnIndex = ctsCursor.getColumnIndex("fuel_name");
            do{
                DNCarFuelType fuelType = new DNCarFuelType();
                fuelType.setFuelId(ctsCursor.getInt(fuelIdColumnIndex));
                fuelType.setFuelName(ctsCursor.getString(fuelNameColumnIndex));
                // Rows whose fuel_id is 3 are left out of this list. getCarFuelTypeById still
                // returns such a row, so a stored car fuel id of 3 can resolve by id even though
                // it never appears here.
                if(fuelType.getFuelId() != 3)
                    carFuelTypesList.add(fuelType);
            }while (ctsCursor.moveToNext());
        }
        ctsCursor.close();
        return carFuelTypesList;
    }

    /**
     * Returns the first dn_car_fuel row whose fuel_id equals id, or null. Unlike
     * getCarFuelTypesList, this does not exclude fuel_id 3.
     */
    public DNCarFuelType getCarFuelTypeById(int id){
        Cursor ctsCursor = db.rawQuery("SELECT * FROM dn_car_fuel WHERE fuel_id = " + String.valueOf(id), null);
        if(ctsCursor.moveToFirst()){
            int fuelIdColumnIndex = ctsCursor.getColumnIndex("fuel_id");
            int fuelNameColumnIndex = ctsCursor.getColumnIndex("fuel_name");
            DNCarFuelType curFuelType = new DNCarFuelType();

            curFuelType.setFuelId(ctsCursor.getInt(fuelIdColumnIndex));
            curFuelType.setFuelName(ctsCursor.getString(fuelNameColumnIndex));

            ctsCursor.close();
            return curFuelType;
        }
        ctsCursor.close();
        return null;
    }

    /**
     * Returns the first fuel_types row with this id, or null when none exists.
     */
    public DNFuelType getFuelTypeById(int id) {
        Cursor ftCursor = db.rawQuery("SELECT * FROM fuel_types WHERE id = " + String.valueOf(id), null);
        if(ftCursor.moveToFirst()){
            int idColumnIndex = ftCursor.getColumnIndex("id");
            int categoryColumnIndex = ftCursor.getColumnIndex("category");
            int nameColumnIndex = ftCursor.getColumnIndex("name");
            DNFuelType curFuelType = new DNFuelType();

            curFuelType.setId(ftCursor.getInt(idColumnIndex));
            curFuelType.setCategory(ftCursor.getString(categoryColumnIndex));
            curFuelType.setName(ftCursor.getString(nameColumnIndex));

            ftCursor.close();
            return curFuelType;
        }
        ftCursor.close();
        return null;
    }
}
