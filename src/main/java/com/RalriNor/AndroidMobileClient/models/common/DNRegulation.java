/*
 * Models one recurring car action that falls due after a distance (frequencyRun), a time span
 * (frequencyDate counted in frequencyDateType units), or whichever comes first, measured from
 * prevExecutionRun and prevExecutionDate. frequencyOn picks the rule: 1 uses distance, 2 uses
 * date, and any other value takes the smaller of both. getResourceProgress turns this into a
 * remaining percentage that compareTo sorts by, and getDaysCountForFinishByAllTypes into remaining
 * days that isTurnOnLightForCarAction tests. compareTo reads the static currRun, so setCurrRun
 * needs a non-zero value before sorting. Instances also load from JSON, write back to JSON and
 * choose an icon.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DNRegulation extends DNAbstractBaseModel implements Serializable, Comparable<DNRegulation> {

    private int regulationId;
    private int status;
    private String optionTitle;
    private String comment;

    private int frequencyRun;
    private String frequencyDate;

    private int actionTypeId;
    private int frequencyDateType;

    private int remindStatus;
    /**
     * Starts at -1, so an unconfigured regulation falls into the combined branch of the progress
     * and day methods, and canMakeQuickActivate returns false for it.
     */
    private int frequencyOn = -1;
    private int carId;
    private int optionId;
    private int method;

    /**
     * The date methods subtract this from Utils.getCurrentTimeStamp and divide by 60*60*24 to get
     * days, so it must use the same unit. A value of 0 together with a zero prevExecutionRun
     * counts as no previous execution in canMakeQuickActivate.
     */
    private long prevExecutionDate;
    private int prevExecutionRun;

    private int typeIcon;

    /**
     * Defaults to true. It is neither written by toJson nor read by the JSON constructor, so it is
     * kept only in the object itself and its serialized copies.
     */
    private boolean notify = true;
    private int reminderId;


    private long updatedAt;
    private long createdAt;

    public int getFrequencyDateType() {
        return frequencyDateType;
    }

    public void setFrequencyDateType(int frequencyDateType) {
        this.frequencyDateType = frequencyDateType;
    }


    /**
     * Orders higher status first, then lower remaining progress (closest to due) first, then lower
     * localId; it returns 0 only when all three tie. The exception fires while the static currRun
     * is still 0.
     */
    @Override
    public int compareTo(DNRegulation regulation) {

        if(currRun == 0){
            throw new RuntimeException("Variable currRun must be bigger than 0!");
        }

        if(this.getStatus() > regulation.getStatus()){
            return -1;
        }
        if(this.getStatus() < regulation.getStatus()){
            return 1;
        }

        if(this.getResourceProgress(currRun) > regulation.getResourceProgress(currRun)){
            return 1;
        }
        if(this.getResourceProgress(currRun) < regulation.getResourceProgress(currRun)){
            return -1;
        }
        if(this.getLocalId() > regulation.getLocalId()){
            return 1;
        }
        if(this.getLocalId() < regulation.getLocalId()){
            return -1;
        }
        return 0;
    }

    /**
     * One value is shared by every instance and read only by compareTo. Set it to the current run
     * before sorting; a list mixing several cars is sorted against that single run.
     */
    public static void setCurrRun(int currRun) {
        DNRegulation.currRun = currRun;
    }

    private static int currRun;

    public int getLocalReminderId() {
        return localReminderId;
    }

    public void setLocalReminderId(int localReminderId) {
        this.localReminderId = localReminderId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getFrequencyRun() {
        return frequencyRun;
    }

    public void setFrequencyRun(int frequencyRun) {
        this.frequencyRun = frequencyRun;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public int getRegulationId() {
        return regulationId;
    }

    public void setRegulationId(int regulationId) {
        this.regulationId = regulationId;
    }

    public long getPrevExecutionDate() {
        return prevExecutionDate;
    }

    public void setPrevExecutionDate(long prevExecutionDate) {
        this.prevExecutionDate = prevExecutionDate;
    }

    public int getFrequencyOn() {
        return frequencyOn;
    }

    public void setFrequencyOn(int frequencyOn) {
        this.frequencyOn = frequencyOn;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getPrevExecutionRun() {
        return prevExecutionRun;
    }

    public void setPrevExecutionRun(int prevExecutionRun) {
        this.prevExecutionRun = prevExecutionRun;
    }

    public int getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(int typeIcon) {
        this.typeIcon = typeIcon;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    private int localId;

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getFrequencyDate() {
        return frequencyDate;
    }

    public void setFrequencyDate(String frequencyDate) {
        this.frequencyDate = frequencyDate;
    }

    private int localReminderId;

    public int getActionTypeId() {
        return actionTypeId;
    }

    public void setActionTypeId(int actionTypeId) {
        this.actionTypeId = actionTypeId;
    }


    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }


    public DNRegulation() {
    }

    /**
     * carId comes from the parameter, not the JSON. localId, localReminderId, typeIcon and
     * createdAt keep their defaults and must be set separately. prev_execution_date goes through
     * intFromJson and is widened to long.
     */
    public DNRegulation(JSONObject jsonObject, int carId) {
        this.remindStatus = this.intFromJson(jsonObject, "remind_status");
        this.status = this.intFromJson(jsonObject, "status");
        this.carId = carId;
        this.frequencyRun = this.intFromJson(jsonObject, "frequency_run");
        this.frequencyDateType = this.intFromJson(jsonObject, "frequency_date_type");
        this.optionId = this.intFromJson(jsonObject, "option_id");
        this.optionTitle = this.stringFromJson(jsonObject, "option_title");
        this.regulationId = this.intFromJson(jsonObject, "regulation_id");
        this.prevExecutionDate = this.intFromJson(jsonObject, "prev_execution_date");
        this.frequencyOn = this.intFromJson(jsonObject, "frequency_on");
        this.updatedAt = this.longFromJson(jsonObject, "updated_at");
        this.prevExecutionRun = this.intFromJson(jsonObject, "prev_execution_run");
        this.method = this.intFromJson(jsonObject, "method");
        this.frequencyDate = this.stringFromJson(jsonObject, "frequency_date");
        this.actionTypeId = intFromJson(jsonObject, "action_type_id");
        this.comment = stringFromJson(jsonObject, "comment");
        this.reminderId = this.intFromJson(jsonObject, "reminder_id");


    }

    public int getResourceProgress(int currRun) {
        if (getFrequencyOn() == 1) {
            return getProgressByRun(currRun);
        }
        if (getFrequencyOn() == 2) {
            return getProgressByDate();
        }
        // Combined mode lets the smaller percentage win. For example, 60 by run and 25 by date
        // gives 25, so whichever limit is nearer drives the result.
        return (getProgressByRun(currRun) < getProgressByDate()) ? getProgressByRun(currRun) : getProgressByDate();
    }

    /**
     * Example with prevExecutionRun 10000 and frequencyRun 5000. At currRun 12000 the remaining
     * 3000 becomes 3000*100/5000 = 60, and at 10000 the remaining equals frequencyRun and gives
     * 100. Past 15000 the result is 0. A currRun below 10000 yields more than 100, which the final
     * check caps at 100.
     */
    private int getProgressByRun(int currRun) {
        int futureRun = prevExecutionRun + frequencyRun;

        if (futureRun < currRun) {
            return 0;
        }
        int result = futureRun - currRun;

        if (result == frequencyRun) {
            return 100;
        }

        result = result * 100 / frequencyRun;

        if (prevExecutionRun == currRun && prevExecutionRun < prevExecutionRun + frequencyRun) {
            return 100;
        }

        if (result > 100) {
            return 100;
        }
        return result;
    }

    /**
     * Converts frequencyDate to seconds by frequencyDateType and then to whole days, and returns
     * the days left as a percentage of that span. Example: "30" with type 1 gives 2592000 seconds
     * and an intDay of 30; 12 days after prevExecutionDate, 18 days remain, so the result is
     * 1800/30 = 60.
     */
    private int getProgressByDate() {
        long futureDate = 0;

        try {
            // A null, empty or non-numeric frequencyDate leaves futureDate at 0, which reaches the
            // zero-division path below and ends as 0.
            futureDate = Integer.parseInt(frequencyDate);
        } catch (Exception e) {
        }
        // A frequencyDateType outside 1 to 4 matches no case and leaves the count unscaled, so it
        // is taken as that many seconds.
        switch (frequencyDateType) {
            case 1:
                futureDate = futureDate * 60L * 60L * 24L; //One day
                break;
            case 2:
                futureDate = futureDate * 60L * 60L * 24L * 7L;   //One week
                break;
            case 3:
                futureDate = futureDate * 2629743L; //Average month
                break;
            case 4:
                futureDate = futureDate * 31556926L; //Average year
                break;
        }
        int intDay = (int) futureDate / (60 * 60 * 24);
        int result = intDay - (int) (Utils.getCurrentTimeStamp() - prevExecutionDate) / (60 * 60 * 24);

        // Raises exactly 0 remaining days to 1, so an item due today still shows a small
        // percentage, such as 100/30 = 3, instead of 0.
        if (result == 0 && intDay != 0) {
            result = 1;
        }
        result = result * 100;

        try {
            // An intDay of 0 throws ArithmeticException here, and the catch turns the result into
            // 0.
            result = result / intDay;
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }


        // Overdue items come out negative and are clamped to 0. There is no upper cap here, so a
        // prevExecutionDate later than now can give more than 100.
        if (result < 0) {
            return 0;
        }

        return result;
    }

    /**
     * Returns the whole days from now until prevExecutionDate plus the frequency span, using the
     * same unit conversion as getProgressByDate. For example, a 30-day span executed 12 days ago
     * gives 18, and a span that has already passed gives 0.
     */
    public int getDaysForFinishByDate() {
        long futureDate = 0;

        try {
            if (frequencyDate != null && !frequencyDate.equals("")) {
                futureDate = Integer.parseInt(frequencyDate);
            }
        } catch (Exception e) {
        }
        switch (frequencyDateType) {
            case 1:
                futureDate = futureDate * 60 * 60 * 24; //One day
                break;
            case 2:
                futureDate = futureDate * 60 * 60 * 24 * 7;   //One week
                break;
            case 3:
                futureDate = futureDate * 2629743L; //Average month
                break;
            case 4:
                futureDate = futureDate * 31556926L; //Average year
                break;
        }
        long currTimestamp = Utils.getCurrentTimeStamp();
        int intDay = (int) ((prevExecutionDate + futureDate) - currTimestamp) / (60 * 60 * 24);

        if (intDay < 0) {
            return 0; //has finished
        }

        return intDay;
    }

    /**
     * Divides the remaining run by the average daily run stored under the property "day_run" plus
     * carId, using integer division. For example, 3000 remaining with a stored 50 gives 60 days. A
     * missing, unparsable or zero property uses 33 instead.
     */
    private int getDaysForFinishByRun(Context context, int currRun) {
        int aveRunsPerDay = 0;
        try {
            aveRunsPerDay = Integer.parseInt(DatabaseManager.getInstance(context).getProperty("day_run" + carId));
        } catch (Exception e) {
        }
        if (aveRunsPerDay == 0) {
            aveRunsPerDay = 33;
        }

        try {
            // An exceeded run gives a negative day count here; the caller
            // getDaysCountForFinishByAllTypes clamps it to 0.
            return (prevExecutionRun + frequencyRun - currRun) / aveRunsPerDay;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Picks the day estimate by frequencyOn, as getResourceProgress does: 2 uses date, 1 uses run,
     * and anything else takes the smaller of both, never below 0. For example, 18 days by date and
     * 90 by run gives 18.
     */
    public int getDaysCountForFinishByAllTypes(Context context, int currRun) {
        if (frequencyOn == 2) {
            int result = this.getDaysForFinishByDate();
            return (result < 0) ? 0 : result;
        }
        if (frequencyOn == 1) {
            int result = this.getDaysForFinishByRun(context, currRun);
            return (result < 0) ? 0 : result;
        }

        int resultDate = this.getDaysForFinishByDate();
        int resultRun = this.getDaysForFinishByRun(context, currRun);

        if (resultDate < resultRun) {
            return (resultDate < 0) ? 0 : resultDate;
        }
        return (resultRun < 0) ? 0 : resultRun;
    }

    /**
     * Counts the actions for which isTurnOnLightForCarAction holds, passing the same currRun and
     * context to each. An empty list gives 0.
     */
    public static int getAllCarActionsForTurnOnLight(ArrayList<DNRegulation> actions, int currRun, Context context) {
        int result = 0;
        for (DNRegulation action : actions) {
            if (isTurnOnLightForCarAction(action, context, currRun)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Looks the reminder up by the server reminderId, not by localReminderId. A null manager
     * returns null without querying anything.
     */
    public DNReminder getReminder(DatabaseManager dmanager) {
        if (dmanager != null) {
            return dmanager.getReminderByReminderId(reminderId);
        } else {
            return null;
        }    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    /**
     * An action counts if its status is 0 or 1. Otherwise it counts when at most 30 days remain,
     * or when at most 1000 run remains and frequencyOn is 1 or 0. Example: status 2, 800 run left
     * and a stored daily run of 10 gives 80 days, so the day test fails; the run test then passes
     * only with frequencyOn 1 or 0, not 2 or -1.
     */
    public static boolean isTurnOnLightForCarAction(DNRegulation action, Context context, int currRun) {

        if (action.getStatus() == 0 || action.getStatus() == 1) {
            return true;
        } else {
            int daysForFinish = action.getDaysCountForFinishByAllTypes(context, currRun);
            if (action.getDaysCountForFinishByAllTypes(context, currRun) <= 30) {
                return true;
            } else {
                // Negative once the run is exceeded, which also satisfies the 1000 limit below.
                int runsForFinish = (action.getPrevExecutionRun() + action.getFrequencyRun()) - currRun;
                if (runsForFinish <= 1000 && (action.getFrequencyOn() == 1 || action.getFrequencyOn() == 0)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static final int ACTION_PLUG = 0;
    public static final int ACTION_OIL = 1;
    public static final int ACTION_INSURANCE = 2;
    public static final int ACTION_ACCUM = 3;
    public static final int ACTION_WHEEL = 4;
    public static final int ACTION_DIAG = 5;
    public static final int ACTION_REM = 6;
    public static final int ACTION_BRAKES = 7;
    public static final int ACTION_VENT = 8;
    public static final int ACTION_WATER = 9;

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("frequency_on", frequencyOn);
            object.put("frequency_date", frequencyDate);
            object.put("frequency_run", frequencyRun);
            object.put("frequency_date_type", frequencyDateType);
            object.put("option_title", optionTitle);
            object.put("prev_execution_date", prevExecutionDate);
            object.put("prev_execution_run", prevExecutionRun);
            object.put("action_type_id", actionTypeId);
            object.put("reminder_id", reminderId);
            object.put("remind_status", remindStatus);
            object.put("local_id", localId);
            object.put("comment", comment);
            object.put("method", method);
            object.put("regulation_id", regulationId);
            object.put("car_id", carId);
            object.put("option_id", optionId);
            object.put("status", status);
            object.put("updated_at", updatedAt);
            object.put("reminder_local_id", localReminderId);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return object;
    }

    /**
     * Returns true only when the mode is 0, 1 or 2, some frequency is set (a non-empty date or a
     * non-zero run), and a previous execution is recorded by date or run. The default frequencyOn
     * of -1 therefore always gives false.
     */
    public boolean canMakeQuickActivate() {
        if (frequencyOn == 2 || frequencyOn == 1 || frequencyOn == 0) {
            if ((frequencyDate != null && !frequencyDate.equals("")) || frequencyRun != 0) {
                if (prevExecutionDate == 0 && prevExecutionRun == 0) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * When both regulationIds are non-zero, they alone decide. Otherwise equality falls back to
     * localId alone.
     */
    public boolean equals(DNRegulation dnRegulation) {
        if (dnRegulation.getRegulationId() != 0 && this.regulationId != 0) {
            return dnRegulation.getRegulationId() == this.regulationId;
        }
        return  dnRegulation.getLocalId() == this.localId;
    }

    /**
     * A non-DNRegulation argument fails the cast, and a null argument fails inside the typed
     * equals. Both fall back to Object.equals, which gives false for null.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            return this.equals((DNRegulation) obj);
        } catch (Exception e) {
            return super.equals(obj);
        }

    }

    /**
     * For ACTION_OIL, optionId picks a large drawable. For any other action type, only optionId 1
     * maps to the insurance drawable. Every unmatched case returns typeIcon, which stays 0 unless
     * setTypeIcon was called.
     */
    public int getIconResId(){
        if(actionTypeId == DNRegulation.ACTION_OIL){
            switch (optionId) {
                case 1:
                    return R.drawable.dn_17_ms_ic_oilbig;

                case 3:
                case 11:
                    return R.drawable.dn_17_ms_ic_brakesbig;

                case 22:
                    return R.drawable.dn_17_ms_ic_rembig;

                case 46:
                case 130:
                case 134:
                case 135:
                case 136:
                case 139:
                case 140:
                case 141:
                    return R.drawable.dn_17_ms_ic_diagbig;

                case 84:
                    return R.drawable.dn_17_ms_ic_accumbig;

                case 101:
                case 6:
                case 7:
                    return R.drawable.dn_17_ms_ic_ventbig;

                case 111:
                case 131:
                    return R.drawable.dn_17_ms_ic_wheel_big;

                case 5:
                    return R.drawable.dn_17_ms_ic_waterbig;

                case 10:
                    return R.drawable.dn_17_ms_ic_plugbig;

                default:
                    break;
            }
        }else {
            if(optionId == 1){
                return R.drawable.dn_17_ms_ic_insurancebig;
            }
        }
        return  getTypeIcon();
    }
}
