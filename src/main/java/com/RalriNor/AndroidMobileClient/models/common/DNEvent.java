/*
 * Models one service-diary event for a car and moves it between incoming JSON, the local database
 * and outgoing JSON. The JSON constructor fills every parsed field and, for action types 1 and 4,
 * builds an in-memory DNRepair list keyed by the action id. update refreshes the fields from JSON,
 * writes the event through DatabaseManager and then replaces its stored repairs keyed by the local
 * id. toJson builds the outgoing form, substituting defaults for zero or empty values and choosing
 * repair or tune serialization by action type. DNEventsPair estimates a mileage from two
 * neighbouring events.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class DNEvent
 * @ingroup Models
 * @brief Класс, описывающий события в дневнике обслуживания автомобиля
 * 
 * В этом классе хранится информация о таких событиях, как заправки,
 * ремонт, тюнинг и т.п.
 */
public class DNEvent extends DNAbstractBaseModel implements Serializable {

    /**
     * Local database identifier, separate from actionId. Neither JSON path assigns it, so it comes
     * from setLocalId. update uses it as the key for deleting and re-adding stored repairs, and
     * toJson sends it as local_id.
     */
    private int localId;

    /**
     * Идентификатор события, action_id в JSON
     */
    private int actionId;

    /**
     * Тип события, action_type_id в JSON
     */
    private int actionTypeId;

    /**
     * Название события, action_title в JSON
     */
    private String actionTitle = "";

    /**
     * Пробег на момент события, action_run в JSON
     */
    private int actionRun;

    /**
     * Дата события в формате unix timestamp, action_date в JSON
     */
    private long actionDate;

    /**
     * Рейтинг события, action_rating в JSON
     */
    private double actionRating;

    /**
     * Флаг, отображающий, является ли событие публичным.<br>
     * action_public в JSON
     */
    private boolean actionPublic;

    /**
     * Заметка пользователя к событию, action_note в JSON
     */
    private String actionNote = "";

    /**
     * Суммарная стоимость события, action_price_total в JSON
     */
    private double actionPriceTotal;

    /**
     * Идентификатор машины, к которой относится событие. car_id в JSON
     */
    private int carId;

    /**
     * Пробег, при котором следует напомнить о событии. action_remind_run в JSON
     */
    private int actionRemindRun;

    /**
     * Дата напоминания о событии, action_remind_date в JSON
     */
    private int actionRemindDate;

    /**
     * Момент последнего обновления события, updated_at в JSON
     */
    private long updatedAt;

    /**
     * Общая цена события в рублях, action_price_total_rub в JSON
     */
    private double actionPriceTotalRub;

    /**
     * Флаг изменения пробега, is_changed_run в JSON
     */
    private boolean isChangedRun;

    /**
     * Метод отправки, method в JSON
     */
    private int method;

    /**
     * Тип заправки. Если не указан, отправляется 1.<br>
     * fuelling_type_id в JSON
     */
    private int fuellingTypeId;

    /**
     * Идентификатор АЗС, fuelling_azs_id в JSON
     */
    private int fuellingAzsId;

    /**
     * Название АЗС. Если не указано, отправляется "Other".<br>
     * fuelling_azs_title в JSON
     */
    private String fuellingAzsTitle = "";

    /**
     * Количество залитого топлива, fuelling_liters_amount в JSON
     */
    private double fuellingLitersAmount;

    /**
     * Цена литра топлива, fuelling_liters_price в JSON
     */
    private double fuellingLitersPrice;

    /**
     * Флаг, показывающий, что при заправке был заполнен весь бак.
     * fuelling_is_full_tank в JSON
     */
    private boolean fuellingIsFullTank;

    /**
     * Флаг, показывающий, что предыдущая заправка была пропущена.
     * fuelling_is_forgot_prev в JSON
     */
    private boolean fuellingIsForgotPrev;

    /**
     * Название СТО, если событие - ремонт. repair_sto_name в JSON
     */
    private String repairStoName = "";

    /**
     * Стоимость работ, repair_job_price в JSON
     */
    private double repairJobPrice;

    /**
     * Долгота места события, longitude в JSON
     */
    private double longitude;

    /**
     * Широта места события, latitude в JSON
     */
    private double latitude;

    /**
     * Идентификатор местоположения, geo_id в JSON
     */
    private int geoId;

    /**
     * Источник события, event_issuer в JSON
     */
    private String eventIssuer = "";

    /**
     * Признак напоминания
     */
    private int remindOn;

    /**
     * Флаг, показывающий, что ремонт вызван аварией.
     * repair_due_accident в JSON
     */
    private boolean isDueAccident;

    /**
     * Идентификатор типа события
     */
    private int eventTypeId;

    /**
     * Строка с названием типа события
     */
    private String eventTypeTitle = "";

    /**
     * Массив с ремонтами в событии
     */
    private ArrayList<DNRepair> DNRepairs;


    /**
     * Leaves every numeric field at zero, every string at its empty default and DNRepairs null.
     * toJson later substitutes its defaults for these zero and empty values.
     */
    public DNEvent() {
        isDueAccident = false;
    }

    /**
     * Пара событий
     *
     */
    public static class DNEventsPair {
        /**
         * Either event may be null, and the calculation branches on which of the two is present.
         */
        private DNEvent firstEvent;
        private DNEvent secondEvent;

        public DNEvent getFirstEvent() {
            return firstEvent;
        }

        public void setFirstEvent(DNEvent firstEvent) {
            this.firstEvent = firstEvent;
        }

        public DNEvent getSecondEvent() {
            return secondEvent;
        }

        public void setSecondEvent(DNEvent secondEvent) {
            this.secondEvent = secondEvent;
        }

        /**
         * True only when both events are set. A pair with just one side falls to the one-sided
         * rules in getCalculatedRun.
         */
        public boolean isHasPair() {
            return !(firstEvent == null || secondEvent == null);
        }

        /**
         * Метод для вычисления пробега по событиям пары. Если заданы оба события,
         * берётся среднее значение их пробегов
         * 
         * @param current - текущее значение пробега
         * @return Вычисленное значение пробега
         */
        public int getCalculatedRun(int current) {
            if (isHasPair()) {
                // When the first run is below the second, returns their midpoint with integer
                // division. For example, 1000 and 1003 give 2003 / 2 = 1001, dropping the half.
                if (firstEvent.getActionRun() < secondEvent.getActionRun()) {
                    return (firstEvent.getActionRun() + secondEvent.getActionRun()) / 2;
                } else {
                    // Equal runs return that shared run. When the first run exceeds the second,
                    // nothing is derived and current comes back unchanged.
                    if (firstEvent.getActionRun() == secondEvent.getActionRun()) {
                        return firstEvent.getActionRun();
                    } else {
                        return current;
                    }
                }
            } else {
                // Only the first event set: current is kept if it is already above that run,
                // otherwise it becomes the run plus 3. For example, a first run of 500 with
                // current 400 gives 503. Current 500 also gives 503, because the test is strict.
                if (firstEvent != null) {
                    if(current > firstEvent.getActionRun()) {
                    	return current;
                    }
                    current = firstEvent.getActionRun() + 3;
                } else if (secondEvent != null) {
                    // Only the second event set: the mirror rule applies. Current is kept if it is
                    // below that run, otherwise it becomes the run minus 3; a second run of 800
                    // with current 900 gives 797.
                    if(current < secondEvent.getActionRun()) {
                    	return current;
                    }
                    current = secondEvent.getActionRun() - 3;
                }
                // With neither event set, current is returned as passed.
                return current;
            }
        }
    }

    /**
     * Fills each field from one key through the inherited intFromJson, stringFromJson,
     * doubleFromJson and booleanFromJson helpers. actionDate and updatedAt are read as ints and
     * widened to long, so their values pass through int range. localId and remindOn are not read
     * here.
     */
    public DNEvent(JSONObject json ) {
        isDueAccident = false;
        actionId = intFromJson(json,"action_id");
        actionTypeId = intFromJson(json,"action_type_id");
        actionTitle = stringFromJson(json,"action_title");
        actionRun = intFromJson(json,"action_run");
        actionDate = intFromJson(json,"action_date");
        actionRating = doubleFromJson(json,"action_rating");
        actionPublic = booleanFromJson(json,"action_public");
        actionNote = stringFromJson(json,"action_note");
        actionPriceTotal = doubleFromJson(json,"action_price_total");
        carId = intFromJson(json,"car_id");
        actionRemindRun = intFromJson(json,"action_remind_run");
        actionRemindDate = intFromJson(json,"action_remind_date");
        updatedAt = intFromJson(json,"updated_at");
        actionPriceTotalRub = doubleFromJson(json,"action_price_total_rub");
        isChangedRun = booleanFromJson(json,"is_changed_run");
        // A method value of 1 from JSON is stored as 0; all other values are kept as read.
        method = intFromJson(json,"method");
        if (method == 1)
            method = 0;
        fuellingTypeId = intFromJson(json,"fuelling_type_id");
        fuellingAzsId = intFromJson(json,"fuelling_azs_id");
        fuellingAzsTitle = stringFromJson(json,"fuelling_azs_title");
        fuellingLitersAmount = doubleFromJson(json,"fuelling_liters_amount");
        fuellingLitersPrice = doubleFromJson(json,"fuelling_liters_price");
        fuellingIsFullTank = booleanFromJson(json,"fuelling_is_full_tank");
        fuellingIsForgotPrev = booleanFromJson(json,"fuelling_is_forgot_prev");
        repairStoName = stringFromJson(json,"repair_sto_name");
        repairJobPrice = doubleFromJson(json,"repair_job_price");
        longitude = doubleFromJson(json,"longitude");
        latitude = doubleFromJson(json,"latitude");
        geoId = intFromJson(json,"geo_id");
        eventIssuer =  stringFromJson(json,"event_issuer");
        eventTypeId = intFromJson(json,"event_type_id");
        eventTypeTitle = stringFromJson(json,"event_type_title");
        // Only action types 1 and 4 get a repair list. For any other type DNRepairs stays null,
        // which delete and toJson check for before iterating.
        if (actionTypeId == 1 || actionTypeId == 4) {
            DNRepairs = new ArrayList<DNRepair>();
            // repair part
            try {
                // A missing or malformed repair_details raises JSONException, which is caught
                // below. The list then holds whatever repairs were added before the failure,
                // possibly none, and the rest of the constructor still runs.
                JSONArray repairsArray = json.getJSONArray("repair_details");
                for (int i = 0; i < repairsArray.length(); ++i) {
                    JSONObject repairJSON = repairsArray.getJSONObject(i);
                    // Each repair receives this event's actionId on construction, whereas update
                    // passes localId when it rebuilds stored repairs.
                    DNRepair newRepair = new DNRepair(repairJSON, actionId);
                    DNRepairs.add(newRepair);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }            
        } // !repair part
        // The accident flag is read only for action type 1. Type 4 and all other types keep the
        // false set at the start of the constructor.
        if(actionTypeId == 1) {
            isDueAccident = booleanFromJson(json,"repair_due_accident");
        }
    }

    /**
     * Функция для обновления объекта DNEvent
     * 
     * @param json - описанный в JSON эвент
     * @param context - локальный контекст приложения
     */
    public void update(JSONObject json, Context context, int eventId) {
        // Re-reads the constructor's keys onto this existing object. localId is left as it was,
        // because it keys the database rows changed below.
        actionId = intFromJson(json,"action_id");
        actionTypeId = intFromJson(json,"action_type_id");
        actionTitle = stringFromJson(json,"action_title");
        actionRun = intFromJson(json,"action_run");
        actionDate = intFromJson(json,"action_date");
        actionRating = doubleFromJson(json,"action_rating");
        actionPublic = booleanFromJson(json,"action_public");
        actionNote = stringFromJson(json,"action_note");
        actionPriceTotal = doubleFromJson(json,"action_price_total");
        carId = intFromJson(json,"car_id");
        actionRemindRun = intFromJson(json,"action_remind_run");
        actionRemindDate = intFromJson(json,"action_remind_date");
        updatedAt = intFromJson(json,"updated_at");
        actionPriceTotalRub = doubleFromJson(json,"action_price_total_rub");
        isChangedRun = booleanFromJson(json,"is_changed_run");
        intFromJson(json,"method");
        fuellingTypeId = intFromJson(json,"fuelling_type_id");
        fuellingAzsId = intFromJson(json,"fuelling_azs_id");
        fuellingAzsTitle = stringFromJson(json,"fuelling_azs_title");
        fuellingLitersAmount = doubleFromJson(json,"fuelling_liters_amount");
        fuellingLitersPrice = doubleFromJson(json,"fuelling_liters_price");
        fuellingIsFullTank = booleanFromJson(json,"fuelling_is_full_tank");
        fuellingIsForgotPrev = booleanFromJson(json,"fuelling_is_forgot_prev");
        repairStoName = stringFromJson(json,"repair_sto_name");
        repairJobPrice = doubleFromJson(json,"repair_job_price");
        longitude = doubleFromJson(json,"longitude");
        latitude = doubleFromJson(json,"latitude");
        geoId = intFromJson(json,"geo_id");
        eventIssuer =  stringFromJson(json,"event_issuer");
        eventTypeId = intFromJson(json,"event_type_id");
        eventTypeTitle = stringFromJson(json,"event_type_title");
        // Unlike the constructor, this resets the flag to false for every type other than 1, so an
        // old true value cannot survive a type change.
        isDueAccident = actionTypeId == 1 && booleanFromJson(json,"repair_due_accident");
        // The event row is written before repairs are touched, so a failure in the repair block
        // below still leaves the updated event fields stored.
        DatabaseManager.getInstance(context).updateEvent(this);

        try {
            // The array is fetched before anything is deleted. If repair_details is absent, the
            // JSONException skips the delete and the stored repairs stay as they were.
            JSONArray repairsDetailsArray = json.getJSONArray("repair_details");
            // Replaces rather than merges: every stored repair for this local id is removed, then
            // one is added per array entry. An empty array therefore leaves the event with no
            // stored repairs.
            DatabaseManager.getInstance(context).deleteRepairsByEventId(this
                    .getLocalId());
            for (int i = 0; i < repairsDetailsArray.length(); ++i) {

                JSONObject repairDetailJSON = repairsDetailsArray.getJSONObject(i);
                // Only stored rows are replaced here; the in-memory DNRepairs field is not changed
                // by this method.
                DNRepair repair = new DNRepair(repairDetailJSON, this.getLocalId());
                DatabaseManager.getInstance(context).addRepair(repair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Метод для удаления события
     * 
     * @param context - общий контекст приложения
     */
    public void delete(Context context)  {
        // Removes the event row first, then each repair in the in-memory list through its own
        // delete. A null or empty list removes only the event.
        DatabaseManager.getInstance(context).deleteEvent(this);
        if (DNRepairs != null && !DNRepairs.isEmpty()) {
            for (DNRepair repair : DNRepairs) {
                repair.delete(context);
            }
        }
    }

    /**
     * Поиск ремонта по идентификатору
     * 
     * @param id - искомый идентификатор
     * @return ремонт, найденный по id или null, если такого ремонта не существует
     */
    private DNRepair getRepairById(int id) {
        // Linear scan by local id; with duplicate ids, the earliest repair in list order is
        // returned.
        for (DNRepair repair : DNRepairs) {
            if (repair.getLocalId() == id) {
                return repair;
            }
        }
        return null;
    }

    /**
     * Тип нового события
     *
     */
    public enum NewEventType {
        /**
         * None of the four constants is tied to an actionTypeId value anywhere in this class.
         */
        REPAIR, TUNE, OTHER, REFILL
    }

    public String getEventTypeTitle() {
        return eventTypeTitle;
    }

    public void setEventTypeTitle(String eventTypeTitle) {
        this.eventTypeTitle = eventTypeTitle;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public double getActionPriceTotal() {
        return actionPriceTotal;
    }

    public void setActionDate(long actionDate) {
        this.actionDate = actionDate;
    }

    public double getActionRating() {
        return actionRating;
    }

    /**
     * Besides storing the id, copies it into every repair's event id so the list stays linked to
     * this event. A null or empty list is skipped.
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
        if (DNRepairs != null && DNRepairs.size() != 0) {
            for (DNRepair repair : DNRepairs) {
                repair.setEventId(actionId);
            }
        }
    }

    /**
     * Stored as an int but returned widened to double.
     */
    public double getActionRemindRun() {
        return actionRemindRun;
    }

    public void setActionNote(String actionNote) {
        this.actionNote = actionNote;
    }

    public double getFuellingLitersAmount() {
        return fuellingLitersAmount;
    }

    public void setActionPriceTotal(double actionPriceTotal) {
        this.actionPriceTotal = actionPriceTotal;
    }

    public double getFuellingLitersPrice() {
        return fuellingLitersPrice;
    }

    public void setActionPublic(boolean actionPublic) {
        this.actionPublic = actionPublic;
    }

    public void setActionRating(double actionRating) {
        this.actionRating = actionRating;
    }

    public void setActionRemindDate(int actionRemindDate) {
        this.actionRemindDate = actionRemindDate;
    }

    public long getActionDate() {
        return actionDate;
    }

    public void setActionRemindRun(int actionRemindRun) {
        this.actionRemindRun = actionRemindRun;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionRun(int actionRun) {
        this.actionRun = actionRun;
    }

    public int getActionRemindDate() {
        return actionRemindDate;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public int getActionRun() {
        return actionRun;
    }

    public void setActionTypeId(int actionTypeId) {
        this.actionTypeId = actionTypeId;
    }

    public int getActionTypeId() {
        return actionTypeId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getCarId() {
        return carId;
    }

    public void setEventIssuer(String eventIssuer) {
        this.eventIssuer = eventIssuer;
    }

    public int getFuellingAzsId() {
        return fuellingAzsId;
    }

    public void setFuellingAzsId(int fuellingAzsId) {
        this.fuellingAzsId = fuellingAzsId;
    }

    public int getFuellingTypeId() {
        return fuellingTypeId;
    }

    public void setFuellingIsForgotPrev(boolean fuellingIsForgotPrev) {
        this.fuellingIsForgotPrev = fuellingIsForgotPrev;
    }

    public int getMethod() {
        return method;
    }

    public void setFuellingIsFullTank(boolean fuellingIsFullTank) {
        this.fuellingIsFullTank = fuellingIsFullTank;
    }

    public int getRemindOn() {
        return remindOn;
    }

    public void setFuellingLitersAmount(double fuellingLitersAmount) {
        this.fuellingLitersAmount = fuellingLitersAmount;
    }

    public void setFuellingLitersPrice(double fuellingLitersPrice) {
        this.fuellingLitersPrice = fuellingLitersPrice;
    }

    public String getActionNote() {
        return actionNote;
    }

    public void setFuellingTypeId(int fuellingTypeId) {
        this.fuellingTypeId = fuellingTypeId;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getEventIssuer() {
        return eventIssuer;
    }

    public void setRemindOn(int remindOn) {
        this.remindOn = remindOn;
    }

    /**
     * Returns the list itself, so callers that modify it change this event's repairs. It is null
     * for events from the default constructor, or from JSON with another action type, until
     * setDNRepairs is called.
     */
    public ArrayList<DNRepair> getDNRepairs() {
        return DNRepairs;
    }

    public boolean isChangedRun() {
        return isChangedRun;
    }

    public double getActionPriceTotalRub() {
        return actionPriceTotalRub;
    }

    public String getFuellingAzsTitle() {
        return fuellingAzsTitle;
    }

    public boolean isActionPublic() {
        return actionPublic;
    }

    public boolean isFuellingIsForgotPrev() {
        return fuellingIsForgotPrev;
    }

    public boolean isFuellingIsFullTank() {
        return fuellingIsFullTank;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setActionPriceTotalRub(double actionPriceTotalRub) {
        this.actionPriceTotalRub = actionPriceTotalRub;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setChangedRun(boolean isChangedRun) {
        this.isChangedRun = isChangedRun;
    }

    public void setFuellingAzsTitle(String fuellingAzsTitle) {
        this.fuellingAzsTitle = fuellingAzsTitle;
    }

    public void setGeoId(int geoId) {
        this.geoId = geoId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDNRepairs(ArrayList<DNRepair> DNRepairs) {
        this.DNRepairs = DNRepairs;
    }

    public int getGeoId() {
        return geoId;
    }

    public double getRepairJobPrice() {
        return repairJobPrice;
    }

    public void setRepairJobPrice(double repairJobPrice) {
        this.repairJobPrice = repairJobPrice;
    }

    public String getRepairStoName() {
        return repairStoName;
    }

    public void setRepairStoName(String repairStoName) {
        this.repairStoName = repairStoName;
    }

    public boolean isDueAccident() {
        return isDueAccident;
    }

    public void setDueAccident(boolean isDueAccident) {
        this.isDueAccident = isDueAccident;
    }

    /**
     * При method == 3 в JSON попадают только action_id, method и updated_at
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // For method 3 the body holds only action_id, method and updated_at. If one of those puts
        // throws, execution falls through and the full body is written into the same object.
        if (method == 3) {
            try {
                json.put("action_id", actionId);
                json.put("method", method);
                json.put("updated_at", updatedAt);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            json.put("action_id", actionId);
            json.put("action_type_id", actionTypeId);
            json.put("action_title", actionTitle);

            // A zero run is sent as 1, and a zero date as the current timestamp from Utils, so
            // these keys never go out as 0. The fields themselves are not changed.
            if (actionRun == 0) {
                json.put("action_run", 1);
            } else {
                json.put("action_run", actionRun);
            }
            if (actionDate == 0) {
                json.put("action_date", Utils.getCurrentTimeStamp());
            } else {
                json.put("action_date", actionDate);
            }

            json.put("action_rating", actionRating);
            // Boolean flags go out as 1 or 0 rather than JSON booleans, through booleanToInt or
            // the explicit branches below.
            json.put("action_public", booleanToInt(actionPublic));
            json.put("action_note", actionNote);
            json.put("action_price_total", actionPriceTotal);
            json.put("car_id", carId);
            json.put("action_remind_run", actionRemindRun);
            json.put("action_remind_date", actionRemindDate);
            json.put("updated_at", updatedAt);
            json.put("action_price_total_rub", actionPriceTotalRub);
            json.put("is_changed_run", booleanToInt(isChangedRun));
            json.put("method", method);
            // A zero fuelling type is sent as 1, and an empty station title, tested with the
            // inherited isEmptyStr, is sent as Other.
            if (fuellingTypeId == 0) {
                json.put("fuelling_type_id", 1);
            } else {
                json.put("fuelling_type_id", fuellingTypeId);
            }
            json.put("fuelling_azs_id", fuellingAzsId);
            if (isEmptyStr(fuellingAzsTitle)) {
                json.put("fuelling_azs_title", "Other");
            } else {
                json.put("fuelling_azs_title", fuellingAzsTitle);
            }
            json.put("fuelling_liters_amount", fuellingLitersAmount);
            json.put("fuelling_liters_price", fuellingLitersPrice);
            if (fuellingIsFullTank) {
                json.put("fuelling_is_full_tank", 1);
            } else {
                json.put("fuelling_is_full_tank", 0);
            }
            if (isFuellingIsForgotPrev()) {
                json.put("fuelling_is_forgot_prev", 1);
            } else {
                json.put("fuelling_is_forgot_prev", 0);
            }
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("geo_id", geoId);
            json.put("event_issuer",eventIssuer);
            json.put("event_type_id", eventTypeId);
            // event_type_title is written only when eventTypeId is 0, with Other in place of an
            // empty title. Any non-zero type id leaves the key out.
            if(eventTypeId == 0) {
                if(isEmptyStr(eventTypeTitle)) {
                    json.put("event_type_title", "Other");
                }
                else{
                    json.put("event_type_title", eventTypeTitle);
                }
            }
            json.put("local_id", localId);
            JSONArray repairsDetailsArray = new JSONArray();
            // With no repairs, repair_due_accident, repair_sto_name and repair_job_price are all
            // left out.
            if (DNRepairs != null && DNRepairs.size() != 0) {
                // Type 1 serialises each repair with toRepairJson and adds the accident flag; type
                // 4 uses toTuneJson without that flag. For example, a type 4 event with two
                // repairs yields two tune entries and no repair_due_accident. Any other type with
                // repairs sends an empty array but still sends the station name and job price.
                if (actionTypeId == 1) {
                    json.put("repair_due_accident", booleanToInt(isDueAccident));
                    for (DNRepair repair : DNRepairs) {
                        repairsDetailsArray.put(repair.toRepairJson());
                    }
                } else if (actionTypeId == 4) {
                    for (DNRepair repair : DNRepairs) {
                        repairsDetailsArray.put(repair.toTuneJson());
                    }
                }
                json.put("repair_sto_name", repairStoName);
                json.put("repair_job_price", repairJobPrice);
            }
            // In the full body, repair_details is always present, as an empty array when nothing
            // was added.
            json.put("repair_details", repairsDetailsArray);
        } catch (JSONException e) {
            // On a JSONException the partially filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Equality rests only on actionId. Two events with different titles but the same action id
     * compare equal, and every other field is ignored.
     */
    public boolean equals(Object event) {
        DNEvent otherEvent = (DNEvent) event;
        if (otherEvent.getActionId() == this.actionId) {
            return true;
        } else return false;
    }
    /**
     * Converts a flag to the 1 or 0 encoding used throughout toJson.
     */
    private int booleanToInt(boolean dvalue) {
        if (dvalue)
            return 1;
        else
            return 0;
    }
} // !DNEvent
