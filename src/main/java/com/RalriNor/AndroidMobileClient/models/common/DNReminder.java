/*
 * Holds one car reminder, filled either through setters or from a server JSON object, and turned
 * back into JSON for sync. The JSON constructor and update() read the same keys, and update() then
 * saves the result through DatabaseManager while delete() removes it there. Days left are computed
 * by date or by run depending on remindOn. setForAllRemindersDaysForFinish caches that count in
 * countDaysForFinish, and RemindersComparator reads only the cache. Reminders whose cache was
 * never set compare with the default of 0.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class DNReminder extends DNAbstractBaseModel implements Serializable{

    /**
     * localId and userId are never read from server JSON; they are set only through their setters
     * and are written out by toJson.
     */
    private int localId, userId, carId, reminderId, actionId;

    /**
     * remindOn is 1 for a date reminder and 2 for a run reminder: the JSON readers map the text
     * "run" to 2 and any other text to 1, and toJson maps 1 back to "date" and any other value to
     * "run". When method is 3, toJson and getServerReminderJsonForSync emit only reminder_id and
     * method.
     */
    private int remindOn,  method, notificationId;

    /**
     * getDaysForFinishByDate subtracts Utils.getCurrentTimeStamp() from remindDate and divides the
     * difference by 86400, so remindDate must be in the same units as that timestamp.
     */
    private long remindRun, remindDate;

    private long updatedAt, createdAt;

    private boolean isFinished;

    private String reminderTitle = "", reminderComment = "";

    /**
     * Cached result of getDayForFinish. Only setForAllRemindersDaysForFinish writes it, and it
     * stays 0 until then.
     */
    private int countDaysForFinish;

    public DNReminder(){

    }

    /**
     * A null object leaves every field at its default, just as the empty constructor does.
     */
    public DNReminder(JSONObject object, int carId){
        if(object != null) {

            this.carId = carId;

            reminderId = intFromJson(object, "reminder_id");

            this.carId = intFromJson(object, "car_id");

            this.actionId = intFromJson(object, "action_id");

            // Example: "run" gives 2, while "date" or any other text gives 1.
            if (stringFromJson(object, "remind_on").equals("run")) {
                this.remindOn = 2;
            } else {
                this.remindOn = 1;
            }

            reminderTitle = stringFromJson(object, "reminder_title");

            remindRun = intFromJson(object,"remind_run");

            remindDate = longFromJson(object, "remind_date");

            // Any nonzero is_finished counts as finished, so 1 and 2 both set isFinished to true.
            if(intFromJson(object, "is_finished") == 0){
                isFinished = false;
            } else {
                isFinished = true;
            }

            reminderComment = stringFromJson(object, "reminder_comment");

            updatedAt = intFromJson(object,"updated_at");

            method = intFromJson( object,"method");

            notificationId = intFromJson(object, "notification_id");
        }
    }

    public int getCountDaysForFinish(){
        return countDaysForFinish;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getMethod() {
        return method;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public Long getRemindDate() {
        return remindDate;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getRemindOn() {
        return remindOn;
    }

    public void setRemindDate(long remindDate) {
        this.remindDate = remindDate;
    }

    public long getRemindRun() {
        return remindRun;
    }

    public void setReminderComment(String reminderComment) {
        this.reminderComment = reminderComment;
    }

    public void setReminderTitle(String reminderTitle) {
        this.reminderTitle = reminderTitle;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setRemindOn(int remindOn) {
        this.remindOn = remindOn;
    }

    public String getReminderComment() {
        return reminderComment;
    }

    public void setRemindRun(long remindRun) {
        this.remindRun = remindRun;
    }

    public String getReminderTitle() {
        return reminderTitle;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Removes the stored reminder through DatabaseManager; the fields of this object are left as
     * they are.
     */
    public void delete(Context context){
        DatabaseManager.getInstance(context).deleteReminder(this);
    }

    /**
     * Overwrites the fields from server JSON with the same key mapping as the JSON constructor,
     * then saves them with updateReminder. Unlike the constructor, it has no null check on object.
     * localId, userId and createdAt are not touched.
     */
    public void update(JSONObject object, Context context, int carId){
        this.carId = carId;

        reminderId = intFromJson(object, "reminder_id");

        this.carId = intFromJson(object, "car_id");

        this.actionId = intFromJson(object, "action_id");

        if (stringFromJson(object, "remind_on").equals("run")) {
            this.remindOn = 2;
        } else {
            this.remindOn = 1;
        }

        reminderTitle = stringFromJson(object, "reminder_title");

        remindRun = intFromJson(object,"remind_run");

        remindDate = longFromJson(object, "remind_date");

        if(intFromJson(object, "is_finished") == 0){
            isFinished = false;
        } else {
            isFinished = true;
        }

        reminderComment = stringFromJson(object, "reminder_comment");

        updatedAt = intFromJson(object,"updated_at");

        method = intFromJson( object,"method");

        notificationId = intFromJson(object, "notification_id");

        DatabaseManager.getInstance(context).updateReminder(this);
    }

    /**
     * Builds the full sync payload, but returns the short form from toJsonDeletedServerReminder
     * when method is 3. A title that isEmptyStr reports as empty is sent as "Reminder", and
     * is_sent is always 0. On a JSONException the trace is printed and the partly filled object is
     * returned.
     */
    @Override
    public JSONObject toJson(){
        JSONObject object = new JSONObject();

        if(method == 3){
            return toJsonDeletedServerReminder();
        }

        try {

            object.put("reminder_id", reminderId);

            object.put("local_id", localId);

            object.put("user_id", userId);

            object.put("car_id", carId);

            object.put("action_id", actionId);

            if(remindOn == 1){
                object.put("remind_on", "date");
            } else {
                object.put("remind_on", "run");
            }

            if(isEmptyStr(reminderTitle)) {
                object.put("reminder_title", "Reminder");
            } else {
                object.put("reminder_title", reminderTitle);
            }

            object.put("remind_run", remindRun);

            object.put("remind_date", remindDate);

            if(isFinished()){
                object.put("is_finished", 1);
            } else {
                object.put("is_finished", 0);
            }

            object.put("is_sent", 0);

            object.put("reminder_comment", reminderComment);

            object.put("created_at", createdAt);

            object.put("updated_at", updatedAt);

            object.put("method", method);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  object;
    }

    /**
     * Gives the same result as toJson, because toJson already returns the short form for method 3.
     */
    public JSONObject getServerReminderJsonForSync(){
        if(method == 3){
            return toJsonDeletedServerReminder();
        }
        return toJson();
    }

    /**
     * Short payload carrying only reminder_id and method, used when method is 3.
     */
    public JSONObject toJsonDeletedServerReminder(){
        JSONObject object = new JSONObject();

        try {

            object.put("reminder_id", reminderId);

            object.put("method", method);

        } catch(JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


    /**
     * Two reminders are equal when their localId values match; no other field is compared.
     */
    @Override
    public boolean equals(Object o) {
        return ((DNReminder) o).getLocalId() == localId;
    }

    /**
     * Stores getDayForFinish in countDaysForFinish on each reminder in the list; a null or empty
     * list is ignored. Call this before sorting with RemindersComparator.
     */
    public static void setForAllRemindersDaysForFinish(ArrayList<DNReminder> dnReminders,int currentAutoRun, int avarageRun){

        if(dnReminders != null && !dnReminders.isEmpty()) {
            for(DNReminder reminder: dnReminders){
                reminder.countDaysForFinish = reminder.getDayForFinish(currentAutoRun, avarageRun);
            }
        }
    }

    /**
     * Uses the date calculation when remindOn is 1 and the run calculation for any other value;
     * the two run arguments matter only in the second case.
     */
    public int getDayForFinish(int currentAutoRun, int avarageRun) {
        if(remindOn == 1){
            return getDaysForFinishByDate();
        } else {
            return getDaysForFinishByRun(currentAutoRun, avarageRun);
        }

    }

    public int getDaysForFinishByDate(){
        // Counts whole days left, rounding toward zero, and returns 0 for past dates. Example:
        // remindDate 200000 ahead of now gives 200000 / 86400 = 2.
        int countOfSeconds = (int) (remindDate - Utils.getCurrentTimeStamp());
        int countOfDays = countOfSeconds / 86400;
        if(countOfDays >= 0){
            return countOfDays;
        } else
            return 0;
    }

    /**
     * Divides the remaining run by avarageRun, and an avarageRun of 0 is replaced by 33 before the
     * division. Example: remindRun 15000, currentAutoRun 14000 and avarageRun 50 give 1000 / 50 =
     * 20. A run already passed gives a negative count, because this path, unlike the date path,
     * does not clamp at 0.
     */
    public int getDaysForFinishByRun(int currentAutoRun, int avarageRun){
        try {
            if(avarageRun == 0) {
                avarageRun = 33;
            }

            return (int) (remindRun - currentAutoRun) / avarageRun;
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Sorts by countDaysForFinish in ascending order, so the reminder with the fewest days left
     * comes first.
     */
    public static class RemindersComparator implements Comparator<DNReminder> {

        @Override
        public int compare(DNReminder lhs, DNReminder rhs) {
            if(lhs.getCountDaysForFinish() < rhs.getCountDaysForFinish()){
                return -1;
            } else if (lhs.getCountDaysForFinish() > rhs.getCountDaysForFinish()) {
                return 1;
            }else {
                return 0;
            }
        }
    }


    /**
     * Decides purely from carId: car 99 counts as local and car 100 does not.
     */
    public boolean isForLocalCar(){
        return getCarId() < 100;
    }

}
