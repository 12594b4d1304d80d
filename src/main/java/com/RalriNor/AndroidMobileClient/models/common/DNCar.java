/*
 * Holds one car of a user together with its reminders, events and regulations, and moves that data
 * between server JSON, the local database and sync payloads. A car is built from a server object
 * by the JSON constructor and sent back through toJson or toJsonForSync. updateCarAfterSync merges
 * a server reply, writes the changes through the DatabaseManager singleton and broadcasts a
 * car_updated intent. The integer method field on the car and on each child marks sync work:
 * payloads carry only children whose method is not 0, and merged server changes reset it to 0. The
 * mileage helpers forecast a current or dated odometer reading from the stored run, its change
 * date and a per-car daily run kept as a database property.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so the currency and the three child lists are written along with the car; under
 * Java serialization every element type reached this way must be serializable too, or writing
 * fails with NotSerializableException.
 */
public class DNCar extends DNAbstractBaseModel implements Serializable {
    /**
     * Local database key; it stays 0 until setLocalId stores one, and it is sent as local_id in
     * sync payloads.
     */
    private int localId = 0;
    private int carId, modelId;
    private int markId;
    private int catalogCarId;
    private int colorId;
    private int bodyTypeId;
    private int transmissionId;
    private int carVolumeEngine;
    private int carMonthRun;
    /**
     * Starts at -1 rather than 0. toJsonForSync replaces only a 0 fuel id with 1, so an unset -1
     * is sent as it is.
     */
    private int fuelTypeId = -1;
    private long dateOfBuy;
    /**
     * Starts as an empty string rather than null, so both JSON builders send an empty VIN for a
     * car that never received one.
     */
    private String VINCode = "";
    private int carBuyRun;
    private int carRun;
    private long dateOfRelease;
    private String description;
    private int carState;
    private String carName;
    private int modificationId;
    private int userId;
    private int reviewAccess;
    private int reviewComfort;
    private int reviewControl;
    private int reviewQuality;
    private int reviewReliability;
    private String reviewComment;
    private long updatedAt;
    private int currencyId;
    private int odometerType;
    private int fuelUnitType;
    /**
     * Sync marker. The JSON constructor copies it from the server, a merged server update resets
     * it to 0, and toJsonForSync sends only a reduced payload when it is 3.
     */
    private int method = 0;
    private String currencyName;
    private long carRunChangeDate;
    private boolean archived;

    /**
     * Optional currency object. getCurrencyName reads its symbol and falls back to an empty string
     * while it is null.
     */
    private DNCurrency currency;

    /**
     * getReminders and getDNEvents hand out these list objects directly, so callers that modify
     * the returned lists change the car itself.
     */
    private ArrayList<DNReminder> reminders = new ArrayList<>();

    private ArrayList<DNEvent> DNEvents = new ArrayList<>();

    /**
     * Regulations for this car. getActionsTO returns a filtered copy whenever the list has
     * entries, so adding to that copy leaves this list unchanged.
     */
    private ArrayList<DNRegulation> actionsTO = new ArrayList<>();

    /**
     * Leaves every field at its declared default: localId and method 0, fuelTypeId -1, an empty
     * VINCode and empty child lists.
     */
    public DNCar() {
    }

    /**
     * Fills the car from a server JSON object through the inherited intFromJson, longFromJson,
     * stringFromJson and booleanFromJson helpers, then builds the children. carId is read first
     * because each reminder and regulation is constructed with this.carId. car_year and updated_at
     * go through intFromJson and are widened to long. Every exception is printed and swallowed, so
     * a bad object yields a partly filled car rather than a failure.
     */
    public DNCar(JSONObject jo, int userId) {
        try {
            this.carId = intFromJson(jo, "id");
            this.catalogCarId = intFromJson(jo, "catalog_car_id");
            this.dateOfRelease = intFromJson(jo, "car_year");
            this.modelId = intFromJson(jo, "model_id");
            this.carRun = intFromJson(jo, "car_run");
            this.dateOfBuy = longFromJson(jo, "car_buy_date");
            this.colorId = intFromJson(jo, "color_id");
            this.fuelTypeId = intFromJson(jo, "fuel_id");
            this.fuelUnitType = intFromJson(jo, "measure_capacity_id");
            this.bodyTypeId = intFromJson(jo, "body_type_id");
            this.transmissionId = intFromJson(jo, "transmission_id");
            this.carVolumeEngine = intFromJson(jo, "car_volume_engine");
            this.VINCode = stringFromJson(jo, "car_vin_code");
            this.updatedAt = intFromJson(jo, "updated_at");
            this.currencyId = intFromJson(jo, "currency_id");
            this.method = intFromJson(jo, "method");
            this.odometerType = intFromJson(jo, "odometer_type_id");
            this.userId = userId;
            this.carRunChangeDate = longFromJson(jo, "car_run_change_date");
            this.reviewComfort = intFromJson(jo, "review_comfort");
            this.reviewQuality = intFromJson(jo, "review_quality");
            this.reviewAccess = intFromJson(jo, "review_access");
            this.reviewControl = intFromJson(jo, "review_control");
            this.reviewReliability = intFromJson(jo, "review_reliability");
            this.reviewComment = stringFromJson(jo, "review_comment");
            this.archived = booleanFromJson(jo, "is_archive");

            //reminders
            JSONArray reminderArray = jo.getJSONArray("reminders");
            if (reminderArray.length() > 0) {
                reminders = new ArrayList<>();
                for (int i = 0; i < reminderArray.length(); i++) {
                    DNReminder reminder = new DNReminder(reminderArray.getJSONObject(i), this.carId);
                    reminders.add(reminder);
                }
            }

            //events
            JSONArray eventArray = jo.getJSONArray("events");
            if (eventArray.length() > 0) {
                DNEvents = new ArrayList<>();
                for (int i = 0; i < eventArray.length(); i++) {
                    // Events are built from their JSON alone, without the car id that reminders
                    // and regulations receive.
                    DNEvent event = new DNEvent(eventArray.getJSONObject(i));
                    DNEvents.add(event);
                }
            }

            //regulations
            JSONArray regulationArray = jo.getJSONArray("regulations");
            if (regulationArray.length() > 0) {
                // Regulations are appended to the field's initial list instead of a new list. For
                // a freshly constructed car the result is the same.
                for (int i = 0; i < regulationArray.length(); i++) {
                    DNRegulation regulation = new DNRegulation(regulationArray.getJSONObject(i), this.carId);
                    actionsTO.add(regulation);
                }
            }
            Log.d("DNCar", "New car created....OK");
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DNCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(DNCurrency currency) {
        this.currency = currency;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public long getCarRunChangeDate() {
        return carRunChangeDate;
    }

    public void setCarRunChangeDate(long carRunChangeDate) {
        this.carRunChangeDate = carRunChangeDate;
    }

    /**
     * Returns a new list that leaves out regulations whose method is 3. For example, entries with
     * methods 0, 2 and 3 give a list of the first two. An empty list or a null field is returned
     * as it is, so a caller can get null back after setActionsTO(null).
     */
    public ArrayList<DNRegulation> getActionsTO() {
        if(actionsTO != null && !actionsTO.isEmpty()) {
            ArrayList<DNRegulation> arrayListReturn = new ArrayList<>();
            for (DNRegulation regulation : actionsTO) {
                if(regulation.getMethod() != 3) {
                    arrayListReturn.add(regulation);
                }
            }
            return arrayListReturn;
        } else
            return actionsTO;
    }

    /**
     * Stores the given list itself. With null, getActionsTO returns null, while delete and
     * toJsonForSync skip regulations.
     */
    public void setActionsTO(ArrayList<DNRegulation> actionsTO) {
        this.actionsTO = actionsTO;
    }

    /**
     * Merges a server sync reply into this car. Car fields are replaced only when the reply's
     * top-level method is 2. Reminders, events and regulations are then merged in three separate
     * try blocks, so a failure in one block does not stop the next. Failures in the reminder and
     * event blocks are only printed, while any failure in the regulation block reaches the caller
     * as a RuntimeException.
     */
    public void updateCarAfterSync(JSONObject jo, Context context, int userId) {
        if (intFromJson(jo, "method") == 2) {
            this.carId = intFromJson(jo, "id");
            this.catalogCarId = intFromJson(jo, "catalog_car_id");
            this.dateOfRelease = intFromJson(jo, "car_year");
            this.modelId = intFromJson(jo, "model_id");
            this.carRun = intFromJson(jo, "car_run");
            this.dateOfBuy = longFromJson(jo, "car_buy_date");
            this.colorId = intFromJson(jo, "color_id");
            this.fuelTypeId = intFromJson(jo, "fuel_id");
            this.fuelUnitType = intFromJson(jo, "measure_capacity_id");
            this.bodyTypeId = intFromJson(jo, "body_type_id");
            this.transmissionId = intFromJson(jo, "transmission_id");
            this.carVolumeEngine = intFromJson(jo, "car_volume_engine");
            this.VINCode = stringFromJson(jo, "car_vin_code");
            this.updatedAt = intFromJson(jo, "updated_at");
            this.currencyId = intFromJson(jo, "currency_id");
            // The local method is cleared rather than copied from the reply, so the car no longer
            // counts as pending.
            this.method = 0;
            this.odometerType = intFromJson(jo, "odometer_type_id");
            this.userId = userId;
            this.carRunChangeDate = longFromJson(jo, "car_run_change_date");
            this.reviewComfort = intFromJson(jo, "review_comfort");
            this.reviewQuality = intFromJson(jo, "review_quality");
            this.reviewAccess = intFromJson(jo, "review_access");
            this.reviewControl = intFromJson(jo, "review_control");
            this.reviewReliability = intFromJson(jo, "review_reliability");
            this.reviewComment = stringFromJson(jo, "review_comment");
            this.archived = booleanFromJson(jo, "is_archive");
            // The car row is written before the broadcast, so a receiver that reloads the car from
            // the database gets these values.
            DatabaseManager.getInstance(context).updateCar(this);
            // Archiving deletes this car's regulations from the database only. The in-memory
            // actionsTO list keeps its entries.
            if(this.archived) {
                DatabaseManager.getInstance(context).deleteAllRegulationsByCarId(this.carId);
            }
            // The broadcast goes out through AppIntentEventsManager with the action car_updated
            // and carries the car id and the archive flag.
            Intent intent = new Intent("car_updated");
            intent.putExtra("car_id", this.carId);
            intent.putExtra("is_archive", this.archived);
            AppIntentEventsManager.sendIntent(intent);
        }

        //reminders
        try {
            JSONObject tempJO;
            JSONArray JArray = jo.getJSONArray("reminders");
            for (int i = 0; i < JArray.length(); i++) {
                tempJO = JArray.getJSONObject(i);
                // For reminders, method 1 adds, 2 updates and any other value deletes. A new
                // reminder is reset to 0 before insertion, so toJsonForSync will not send it back.
                // The row id returned by addReminder becomes its local id.
                if (intFromJson(tempJO, "method") == 1) {
                    DNReminder Reminder = new DNReminder(tempJO, this.carId);
                    Reminder.setMethod(0);
                    Reminder.setLocalId(DatabaseManager.getInstance(context).addReminder(Reminder));
                    reminders.add(Reminder);
                } else if (intFromJson(tempJO, "method") == 2) {
                    // Looks up by server id first and falls back to local_id, so a reminder whose
                    // server id matches nothing can still be found. An update that matches neither
                    // id is dropped without notice.
                    DNReminder r = getReminderByServerId(intFromJson(tempJO, "reminder_id"));
                    if(r == null){
                        r = getReminderByLocalId(intFromJson(tempJO, "local_id"));
                    }
                    if(r != null)
                        r.update(tempJO, context, this.carId);
                } else {
                    // Deletion matches by server id only, with no local-id fallback.
                    DNReminder Reminder = getReminderByServerId(intFromJson(tempJO, "reminder_id"));
                    if (Reminder != null) {
                        Reminder.delete(context);
                        reminders.remove(Reminder);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //events
        try {
            JSONObject tempJO;
            JSONArray JArray = jo.getJSONArray("events");
            for (int i = 0; i < JArray.length(); i++) {
                tempJO = JArray.getJSONObject(i);
                if (intFromJson(tempJO, "method") == 1) {
                    DNEvent event = new DNEvent(tempJO);
                    // The new event is stored with addEvent's second argument set to false and
                    // then appended. Unlike a new reminder, its method is not reset here.
                    DatabaseManager.getInstance(context).addEvent(event, false);
                    DNEvents.add(event);
                } else if (intFromJson(tempJO, "method") == 2) {
                    // The lookup order is the reverse of reminders: local id first, then action
                    // id.
                    DNEvent e = getEventByLocalId(intFromJson(tempJO, "local_id"));
                    if(e == null)
                        e = getEventByActionId(intFromJson(tempJO, "action_id"));
                    if (e != null) {
                        e.setMethod(0);
                        // update receives e.getMethod(), which the line above has just set to 0.
                        e.update(tempJO, context, e.getMethod());
                    }
                } else {
                    DNEvent event = getEventByActionId(intFromJson(tempJO, "action_id"));
                    if (event != null) {
                        event.delete(context);
                        DNEvents.remove(event);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //regulation
        try {
            JSONObject tempJO;
            JSONArray JArray = jo.getJSONArray("regulations");
            for (int i = 0; i < JArray.length(); i++) {
                tempJO = JArray.getJSONObject(i);
                // Each regulation is first built from its JSON, and its method then chooses add
                // (1), update (2) or delete (any other value).
                DNRegulation regulation = new DNRegulation(tempJO, carId);
                if(regulation.getMethod() == 1){
                    regulation.setMethod(0);
                    DatabaseManager.getInstance(context).addRegulation(regulation);
                    actionsTO.add(regulation);
                } else if(regulation.getMethod() == 2){
                    regulation.setMethod(0);
                    DatabaseManager.getInstance(context).updateRegulation(regulation);
                    // ArrayList.remove relies on equals, so whether the earlier entry for this
                    // regulation leaves the list depends on DNRegulation's equals. The new object
                    // is appended either way.
                    actionsTO.remove(regulation);
                    actionsTO.add(regulation);
                } else {
                    DatabaseManager.getInstance(context).deleteRegulation(regulation);
                    actionsTO.remove(regulation);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The new RuntimeException carries no cause, so only the printed stack trace shows
            // where the failure came from.
            throw new RuntimeException();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * These lookups scan the list in order and return the first child whose id matches, or null
     * when none does. A child that shares an id with an earlier entry is never returned.
     */
    private DNReminder getReminderByServerId(int id){
        for(DNReminder r : reminders){
            if(r.getReminderId() == id)
                return r;
        }
        return null;
    }

    private DNReminder getReminderByLocalId(int id){
        for(DNReminder r : reminders){
            if(r.getLocalId() == id)
                return r;
        }
        return null;
    }

    private DNEvent getEventByActionId(int actionID){
        for(DNEvent e : DNEvents){
            if(e.getActionId() == actionID)
                return e;
        }
        return null;
    }

    private DNEvent getEventByLocalId(int localID){
        for(DNEvent e : DNEvents){
            if(e.getLocalId() == localID)
                return e;
        }
        return null;
    }

    private DNEvent getEventByServerId(int actionID){
        for(DNEvent e : DNEvents){
            if(e.getActionId() == actionID)
                return e;
        }
        return null;
    }

    /**
     * Removes the car row first, then each reminder and event through its own delete, then each
     * regulation through DatabaseManager. The in-memory lists are not cleared, so the object still
     * lists its children afterwards.
     */
    public void delete(Context context) {
        DatabaseManager.getInstance(context).deleteCar(this);
        if(reminders != null)
            for(DNReminder r : reminders)
                r.delete(context);
        if(DNEvents != null)
            for(DNEvent e : DNEvents){
                e.delete(context);
            }
        if(actionsTO != null){
            for (DNRegulation regulation : actionsTO){
                DatabaseManager.getInstance(context).deleteRegulation(regulation);
            }
        }
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getCatalogCarId() {
        return catalogCarId;
    }

    public void setCatalogCarId(int catalogCarId) {
        this.catalogCarId = catalogCarId;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public int getFuelUnitType() {
        return fuelUnitType;
    }

    public void setFuelUnitType(int fuelUnitType) {
        this.fuelUnitType = fuelUnitType;
    }

    public long getDateOfBuy() {
        return dateOfBuy;
    }

    /**
     * Returns the same stored value as getDateOfBuy.
     */
    public long getDateTimestampOfBuy(){
        return dateOfBuy;
    }

    public void setColorId(int cardColorId) {
        this.colorId = cardColorId;
    }

    public int getColorId() {
        return colorId;
    }

    public void setDateOfBuy(long dateOfBuy) {
        this.dateOfBuy = dateOfBuy;
    }

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getModificationId() {
        return modificationId;
    }

    public void setModificationId(int modificationId) {
        this.modificationId = modificationId;
    }

    public int getOdometerType() {
        return odometerType;
    }

    /**
     * Odometer type 1 gives the km string and every other value the mile string. The string comes
     * from the application context held in Constants, not from a context passed in.
     */
    public String getOdometerTypeName(){
        Context mContext = Constants.DNApplicationContext;
        return getOdometerType() == 1 ? mContext.getString(R.string.km) : mContext.getString(R.string.mile);
    }

    public void setOdometerType(int odometerType) {
        this.odometerType = odometerType;
    }

    public int getBodyTypeId() {
        return bodyTypeId;
    }

    public void setBodyTypeId(int bodyTypeId) {
        this.bodyTypeId = bodyTypeId;
    }

    public int getCarVolumeEngine() {
        return carVolumeEngine;
    }

    public void setCarVolumeEngine(int carVolumeEngine) {
        this.carVolumeEngine = carVolumeEngine;
    }

    public int getTransmissionId() {
        return transmissionId;
    }

    public void setTransmissionId(int transmissionId) {
        this.transmissionId = transmissionId;
    }

    public String getVINCode() {
        return VINCode;
    }

    public void setVINCode(String VINCode) {
        this.VINCode = VINCode;
    }

    public long getDateOfRelease() {
        return dateOfRelease;
    }

    public void setDateOfRelease(long dateOfRelease) {
        this.dateOfRelease = dateOfRelease;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getReviewComfort() {
        return reviewComfort;
    }

    public void setReviewComfort(int reviewComfort) {
        this.reviewComfort = reviewComfort;
    }

    public String getReviewComment() {
        return reviewComment;
    }

    public void setReviewComment(String reviewComment) {
        this.reviewComment = reviewComment;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getReviewQuality() {
        return reviewQuality;
    }

    public void setReviewQuality(int reviewQuality) {
        this.reviewQuality = reviewQuality;
    }

    public int getReviewAccess() {
        return reviewAccess;
    }

    public void setReviewAccess(int reviewAccess) {
        this.reviewAccess = reviewAccess;
    }

    public int getReviewControl() {
        return reviewControl;
    }

    public void setReviewControl(int reviewControl) {
        this.reviewControl = reviewControl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCarState() {
        return carState;
    }

    public void setCarState(int carState) {
        this.carState = carState;
    }

    public int getCarMonthRun() {
        return carMonthRun;
    }

    public void setCarMonthRun(int carMonthRun) {
        this.carMonthRun = carMonthRun;
    }

    public int getCarRun() {
        return carRun;
    }

    public void setCarRun(int carRun) {
        this.carRun = carRun;
    }

    public int getCarBuyRun() {
        return carBuyRun;
    }

    public void setCarBuyRun(int carBuyRun) {
        this.carBuyRun = carBuyRun;
    }

    public ArrayList<DNEvent> getDNEvents() {
        return DNEvents;
    }

    /**
     * Stores the given list itself. toJsonForSync calls isEmpty on it without a null check, so a
     * null list makes that call throw.
     */
    public void setDNEvents(ArrayList<DNEvent> DNEvents) {
        this.DNEvents = DNEvents;
    }

    public ArrayList<DNReminder> getReminders() {
        return reminders;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }

    /**
     * As with events, a null reminder list makes toJsonForSync throw, because its isEmpty call is
     * not guarded the way actionsTO is.
     */
    public void setReminders(ArrayList<DNReminder> reminders) {
        this.reminders = reminders;
    }

    public int getReviewReliability() {
        return reviewReliability;
    }

    public void setReviewReliability(int reviewReliability) {
        this.reviewReliability = reviewReliability;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Built from the currency object's symbol; returns an empty string when no currency has been
     * set.
     */
    public String getCurrencyName() {
        return currency != null ? currency.getCurrencySymbol() : "";
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("model_id", modelId);
            res.put("catalog_car_id", catalogCarId);
            res.put("car_year", dateOfRelease);
            res.put("car_year", dateOfRelease);
            res.put("car_run", carRun);
            res.put("car_buy_date", dateOfBuy);
            res.put("color_id", colorId);
            res.put("fuel_id", fuelTypeId);
            res.put("measure_capacity_id", fuelUnitType);
            // Body type ids outside 0 to 12 are sent as 0, so 15 or -1 becomes 0 while 7 passes
            // through unchanged. toJsonForSync sends bodyTypeId without this clamp.
            if (bodyTypeId >= 0 && bodyTypeId <= 12)
                res.put("body_type_id", bodyTypeId);
            else
                res.put("body_type_id", 0);
            res.put("transmission_id", transmissionId);
            res.put("car_volume_engine", carVolumeEngine);
            res.put("car_vin_code", VINCode);
            res.put("car_run_change_date", carRunChangeDate);
            if (archived)
                res.put("is_archive",1);
            else
                res.put("is_archive",0);

            res.put("currency_id", currencyId);

            res.put("odometer_type_id", odometerType);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return res;
    }

    /**
     * Builds the sync payload for the car and its pending children. When method is 3, only id,
     * method and local_id are sent. If one of those puts throws, execution falls through and the
     * full payload is built into the same object.
     */
    public JSONObject toJsonForSync() {
        JSONObject res = new JSONObject();
        if(method == 3){
            try {
                res.put("id", carId);
                res.put("method", method);
                res.put("local_id", localId);
                return res;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        try {
            res.put("id", carId);
            res.put("local_id", localId);
            // A zero id is replaced by a fixed default before sending: modelId 0 becomes 100 and
            // catalogCarId 0 becomes 300. Any other value, negatives included, is sent unchanged.
            if(modelId == 0)
                res.put("model_id", 100);
            else
                res.put("model_id", modelId);
            if(catalogCarId == 0)
                res.put("catalog_car_id", 300);
            else
                res.put("catalog_car_id", catalogCarId);
            // A release value of zero or less is replaced by the current timestamp minus 31536000.
            // With a current timestamp T, car_year is therefore T - 31536000.
            if(dateOfRelease <= 0){
                long timestamp = Utils.getCurrentTimeStamp() - 31536000;
                res.put("car_year", timestamp);
            } else
                res.put("car_year", dateOfRelease);
            res.put("car_buy_date", dateOfBuy);
            res.put("color_id", colorId);
            // Only 0 is replaced, by fuel id 1. The field's -1 default is sent as -1.
            if(fuelTypeId == 0)
                res.put("fuel_id",1);
            else
                res.put("fuel_id", fuelTypeId);

            res.put("measure_capacity_id", fuelUnitType);
            res.put("body_type_id", bodyTypeId);
            res.put("transmission_id", transmissionId);
            res.put("car_volume_engine", carVolumeEngine);
            res.put("car_vin_code", VINCode);
            res.put("updated_at", updatedAt);
            res.put("currency_id", currencyId);
            res.put("odometer_type_id", odometerType);
            res.put("car_run", carRun);
            // JSONObject.put replaces an existing key, so for review keys written twice the later
            // group decides what is sent. In the end review_access holds reviewAccess and
            // review_quality holds reviewQuality.
            res.put("review_comfort", reviewComfort);
            res.put("review_access", reviewQuality);
            res.put("review_access", reviewAccess);
            res.put("review_control", reviewControl);
            res.put("review_reliability", reviewReliability);
            res.put("review_comment", reviewComment);
            res.put("method", method);
            // Here is_archive is a JSON boolean, unlike the 1 or 0 integer that toJson sends.
            res.put("is_archive", archived);
            res.put("car_run_change_date", carRunChangeDate);
            res.put("review_comfort", reviewComfort);
            res.put("review_quality",reviewQuality);
            res.put("review_access", reviewAccess);
            res.put("review_control", reviewControl);
            res.put("review_reliability", reviewReliability);
            res.put("review_comment", reviewComment);

            //reminders
            JSONArray reminderArray = new JSONArray();
            // Only children whose method is not 0 are included, so entries already settled with
            // the server are left out. reminders and DNEvents must not be null here, while
            // actionsTO is checked.
            if(!reminders.isEmpty())
                for(DNReminder reminder : reminders){
                    if(reminder.getMethod() != 0)
                        reminderArray.put(reminder.toJson());
                }
            res.put("reminders", reminderArray);

            //events
            JSONArray eventArray = new JSONArray();
            if(!DNEvents.isEmpty())
                for(DNEvent event : DNEvents){
                    if(event.getMethod() != 0)
                        eventArray.put(event.toJson());
                }
            res.put("events", eventArray);

            //regulations
            JSONArray regulationArray = new JSONArray();
            if(actionsTO != null && !actionsTO.isEmpty()){
                for(DNRegulation regulation : actionsTO){
                    if(regulation.getMethod() != 0)
                        regulationArray.put(regulation.toJson());
                }
            }
            res.put("regulations", regulationArray);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return res;
    }

    /**
     * Forecasts today's reading as carRun plus elapsed days times the daily run. For example,
     * carRun 10000, 5 days and the default 33 per day give 10165. When odometerType is 2, the sum
     * is divided by Constants.MILE_VS_KM and rounded. A result of zero or less, such as one caused
     * by negative days, falls back to carRun.
     */
    public int getForecastRun(Context context) {
        int days = calculateDaysBetweenCurrentDateAndLastPoint(context);
        int dayRun = tryGetDayRun(context);

        int forecastRun = carRun + days * dayRun;
        if(odometerType == 2)
            forecastRun = (int) Math.round((double) forecastRun / Constants.MILE_VS_KM);
        return forecastRun <= 0 ? carRun : forecastRun;
    }

    /**
     * Counts the days up to now from the last event's action date, or from carRunChangeDate when
     * the car has no event. Both ends go through the same Utils normalisation before their
     * difference is turned into days.
     */
    private int calculateDaysBetweenCurrentDateAndLastPoint(Context context) {
        long currentTs = Utils.get12PMTimestampsFromTimestamps(Utils.getCurrentTimeStamp());
        DNEvent lastEvent = DatabaseManager.getInstance(context).getLastEventByCarId(carId);
        int days;
        if (lastEvent != null) {
            days = Utils.howManyDaysInTimestamp(currentTs - Utils.get12PMTimestampsFromTimestamps(lastEvent.getActionDate()));
        } else {
            days = Utils.howManyDaysInTimestamp(currentTs - Utils.get12PMTimestampsFromTimestamps(this.carRunChangeDate));
        }
        return days;
    }

    /**
     * Reads the daily run stored as a database property under day_run followed by the car id, so
     * car 42 uses the key day_run42. An empty value, or one that Integer.parseInt rejects, gives
     * the default of 33.
     */
    private int tryGetDayRun(Context context) {
        String key = "day_run" + String.valueOf(carId);
        String dayRunString = DatabaseManager.getInstance(context).getProperty(key);
        if (!dayRunString.equals("")) {
            try {
                return Integer.parseInt(dayRunString);
            } catch (Exception ignored) {}
        }
        return 33;
    }

    /**
     * Forecasts the reading for a given date. Days are counted from carRunChangeDate directly,
     * without the last-event lookup or normalisation that getForecastRun uses. The local estimate
     * is then refined by getEventsPairByDate(...).getCalculatedRun. If that chain throws, the
     * local estimate is returned instead.
     */
    public int getForecastRunByDate(Context context, long date) {
        int days = Utils.howManyDaysInTimestamp(date - this.carRunChangeDate);

        int dayRun = tryGetDayRun(context);

        int forecastRun = carRun + days * dayRun;
        if(odometerType == 2)
            forecastRun = (int) Math.round((double) forecastRun / Constants.MILE_VS_KM);
        // The same fallback as getForecastRun: an estimate of zero or less becomes carRun.
        if (forecastRun <= 0)
            forecastRun = carRun;
        try {
            forecastRun = DatabaseManager.getInstance(context).getEventsPairByDate(date, carId).getCalculatedRun(forecastRun);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forecastRun;
    }

    /**
     * Only ever raises the run. With carRun at 10000, a new value of 9500 is ignored, while 10200
     * is stored with the current timestamp as its change date and saved through the given manager.
     */
    public void updateCarRun(DatabaseManager dbManager, int carRun) {
        if (carRun > this.carRun) {
            this.carRun = carRun;
            this.carRunChangeDate = Utils.getCurrentTimeStamp();
            dbManager.updateCar(this);
        }
    }

    /**
     * Takes the highest run recorded in this car's events or regulations in the database and
     * adopts it when it is positive and different. Unlike updateCarRun, this can lower carRun: a
     * stored maximum of 9800 replaces 10000.
     */
    public void updateCarRunAfterUpdates(DatabaseManager dbManager) {
        int runFormEventsOrRegulations = dbManager.getMaxRunFormEventsOrRegulations(this.carId);
        if (runFormEventsOrRegulations > 0 && runFormEventsOrRegulations != this.carRun) {
            this.carRun = runFormEventsOrRegulations;
            this.carRunChangeDate = Utils.getCurrentTimeStamp();
            dbManager.updateCar(this);
        }
    }

}
