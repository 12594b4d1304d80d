package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Local store access for regulation rows in the dn_regulations table. Every method here needs db
 * to be open first, because none of them opens or checks it.
 */
public class DatabaseManager extends Observable implements DBConstants {

    private SQLiteDatabase db;

    /**
     * Writes every field of the model onto one existing row and never inserts. If no row matches,
     * nothing is written, and the caller is not told.
     */
    public void updateRegulation(DNRegulation model) {
        ContentValues va = new ContentValues();
        va.put("remind_status", model.getRemindStatus());
        va.put("status", model.getStatus());
        va.put("car_id", model.getCarId());
        va.put("frequency_run", model.getFrequencyRun());
        va.put("frequency_date_type", model.getFrequencyDateType());
        va.put("option_id", model.getOptionId());
        va.put("option_title", model.getOptionTitle());
        va.put("regulation_id", model.getRegulationId());
        va.put("prev_execution_date", model.getPrevExecutionDate());
        va.put("frequency_on", model.getFrequencyOn());
        va.put("updated_at", model.getUpdatedAt());
        va.put("prev_execution_run", model.getPrevExecutionRun());
        va.put("method", model.getMethod());
        va.put("frequency_date", model.getFrequencyDate());
        va.put("action_type_id", model.getActionTypeId());
        va.put("comment", model.getComment());
        va.put("reminder_id", model.getReminderId());
        va.put("local_reminder_id", model.getLocalReminderId());
        // A non-zero regulation_id picks the row by that column. Zero means the row has no such id
        // yet, so the local id is used as the key instead. For example, a model with regulation_id
        // 0 and local id 12 updates the row where id = 12.
        if (model.getRegulationId() != 0) {
            // Any exception is only printed. The caller cannot tell a failed update from a
            // successful one, and the return value of update is never read.
            try {
                db.update("dn_regulations", va, "regulation_id = ?", new String[] {String.valueOf(model.getRegulationId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                db.update("dn_regulations", va, "id = ?", new String[] {String.valueOf(model.getLocalId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Always keys on the local id, even when regulation_id is set. Because regulation_id is also
     * in the written values, this method can store a newly assigned regulation_id on a row that
     * had 0.
     */
    public void updateRegulationByLocalId(DNRegulation model) {
        ContentValues va = new ContentValues();
        va.put("remind_status", model.getRemindStatus());
        va.put("status", model.getStatus());
        va.put("car_id", model.getCarId());
        va.put("frequency_run", model.getFrequencyRun());
        va.put("frequency_date_type", model.getFrequencyDateType());
        va.put("option_id", model.getOptionId());
        va.put("option_title", model.getOptionTitle());
        va.put("regulation_id", model.getRegulationId());
        va.put("prev_execution_date", model.getPrevExecutionDate());
        va.put("frequency_on", model.getFrequencyOn());
        va.put("updated_at", model.getUpdatedAt());
        va.put("prev_execution_run", model.getPrevExecutionRun());
        va.put("method", model.getMethod());
        va.put("frequency_date", model.getFrequencyDate());
        va.put("action_type_id", model.getActionTypeId());
        va.put("comment", model.getComment());
        va.put("reminder_id", model.getReminderId());
        va.put("local_reminder_id", model.getLocalReminderId());

        try {
            db.update("dn_regulations", va, "id = ?", new String[] {String.valueOf(model.getLocalId())});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null, not an empty list, when the table has no rows. Callers must check for null
     * before iterating.
     */
    public ArrayList<DNRegulation> getAllRegulations () {
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations", null);
        // Stays null unless the cursor has at least one row.
        ArrayList<DNRegulation> result = null;
        if(cursor.moveToFirst()) {
            result = new ArrayList<>();
            // Column positions are looked up once from the first row and reused for every row in
            // the loop. The mapping below is the same one used by the other readers in this class.
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


            do {
                DNRegulation model = new DNRegulation();
                model.setLocalId(readIntByKey(cursor, index));
                model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                model.setStatus(readIntByKey(cursor, indexStatus));
                model.setCarId(readIntByKey(cursor, indexCarId));
                model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                model.setOptionId(readIntByKey(cursor, indexOptionId));
                model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                // prev_execution_date is read as an int, while updated_at is read as a long.
                model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                model.setMethod(readIntByKey(cursor, indexMethod));
                model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                model.setComment(readStringByKey(cursor, indexComment));
                model.setReminderId(readIntByKey(cursor, indexReminderId));
                model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                result.add(model);
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Like getAllRegulations, this returns null when no row matches, not an empty list. The carId
     * int is joined straight into the SQL text.
     */
    public ArrayList<DNRegulation> getAllRegulationsByCarId (int carId, boolean includeMethodThree) {
       String query = "SELECT * FROM dn_regulations WHERE car_id = " + carId;
       // rows with method 3 are left out unless asked for
       if (!includeMethodThree) {
           query += " AND method != 3";
       }
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<DNRegulation> result = null;
        if(cursor.moveToFirst()) {
            result = new ArrayList<>();
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


            do {
                DNRegulation model = new DNRegulation();
                model.setLocalId(readIntByKey(cursor, index));
                model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                model.setStatus(readIntByKey(cursor, indexStatus));
                model.setCarId(readIntByKey(cursor, indexCarId));
                model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                model.setOptionId(readIntByKey(cursor, indexOptionId));
                model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                model.setMethod(readIntByKey(cursor, indexMethod));
                model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                model.setComment(readStringByKey(cursor, indexComment));
                model.setReminderId(readIntByKey(cursor, indexReminderId));
                model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                result.add(model);
            } while (cursor.moveToNext());
        }
        return result;
    }


    /**
     * Unlike the by-car reader, this returns an empty list when nothing matches, so callers do not
     * get null here.
     */
    public ArrayList<DNRegulation> getAllRegulationsByNodeId (int carId, int nodeId) {
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE car_id = " + carId, null);
        ArrayList<DNRegulation> result = new ArrayList<>();

        if(cursor.moveToFirst()) {
            result = new ArrayList<>();
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


            do {
                DNRegulation model = new DNRegulation();
                model.setLocalId(readIntByKey(cursor, index));
                model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                model.setStatus(readIntByKey(cursor, indexStatus));
                model.setCarId(readIntByKey(cursor, indexCarId));
                model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                model.setOptionId(readIntByKey(cursor, indexOptionId));
                model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                model.setMethod(readIntByKey(cursor, indexMethod));
                model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                model.setComment(readStringByKey(cursor, indexComment));
                model.setReminderId(readIntByKey(cursor, indexReminderId));
                model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                result.add(model);
            } while (cursor.moveToNext());
        }
        // Filtering happens in Java after loading every row for the car. Because the node check
        // comes first in the condition, getRepairDetailByDetailId is called for each row, even
        // rows whose action type is not 1.
        if (!result.isEmpty()) {
            ArrayList<DNRegulation> regulations = new ArrayList<>();
            for (int i = 0; i < result.size(); i ++) {
                // keep regulations of action type 1 whose detail belongs to the node
                if (getRepairDetailByDetailId(result.get(i).getOptionId()).getNodeId() == nodeId && result.get(i).getActionTypeId() == 1) {
                    regulations.add(result.get(i));
                }
            }
            // The filtered list replaces the full one. A car with rows but no match for the node
            // therefore also yields an empty list.
            result = regulations;
        }
        return result;
    }

    /**
     * Filters by car and action type in SQL. No match gives an empty list.
     */
    public ArrayList<DNRegulation> getAllRegulationsByActionTypeId (int carId, int actionTypeId) {

        ArrayList<DNRegulation> result = new ArrayList<>();
        // Any exception during the query or the reading of rows is caught, so this method does not
        // throw.
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE car_id = " + carId + " AND action_type_id = " + actionTypeId, null);
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("id");
                int indexRemindStatus = cursor.getColumnIndex("remind_status");
                int indexStatus = cursor.getColumnIndex("status");
                int indexCarId = cursor.getColumnIndex("car_id");
                int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
                int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
                int indexOptionId = cursor.getColumnIndex("option_id");
                int indexOptionTitle = cursor.getColumnIndex("option_title");
                int indexRegulationId = cursor.getColumnIndex("regulation_id");
                int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
                int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
                int indexUpdateAt = cursor.getColumnIndex("updated_at");
                int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
                int indexMethod = cursor.getColumnIndex("method");
                int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
                int indexActionTypeId = cursor.getColumnIndex("action_type_id");
                int indexComment = cursor.getColumnIndex("comment");
                int indexReminderId = cursor.getColumnIndex("reminder_id");

                int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


                do {
                    DNRegulation model = new DNRegulation();
                    model.setLocalId(readIntByKey(cursor, index));
                    model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                    model.setStatus(readIntByKey(cursor, indexStatus));
                    model.setCarId(readIntByKey(cursor, indexCarId));
                    model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                    model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                    model.setOptionId(readIntByKey(cursor, indexOptionId));
                    model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                    model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                    model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                    model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                    model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                    model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                    model.setMethod(readIntByKey(cursor, indexMethod));
                    model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                    model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                    model.setComment(readStringByKey(cursor, indexComment));
                    model.setReminderId(readIntByKey(cursor, indexReminderId));
                    model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                    result.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On error the rows read so far are dropped. The result is a list with one freshly
            // constructed DNRegulation, so callers get size 1 rather than 0 and must not take it
            // as a real stored row.
            result = new ArrayList<>();
            result.add(new DNRegulation());
            // Only a fixed message goes to Crashlytics. The exception itself is not recorded.
            FirebaseCrashlytics.getInstance().log("getAllRegulationsByActionTypeId ERROR!");
        }

        return result;
    }

    /**
     * Looks up one row by the local id column. Returns null when no row has that id.
     */
    public DNRegulation getRegulationByLocalId (int localId) {
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE id = " + localId, null);
        DNRegulation model = null;
        // Only the first row is read. The id column is used as a unique key, so at most one row is
        // expected.
        if(cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");

            model = new DNRegulation();
            model.setLocalId(readIntByKey(cursor, index));
            model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
            model.setStatus(readIntByKey(cursor, indexStatus));
            model.setCarId(readIntByKey(cursor, indexCarId));
            model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
            model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
            model.setOptionId(readIntByKey(cursor, indexOptionId));
            model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
            model.setRegulationId(readIntByKey(cursor, indexRegulationId));
            model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
            model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
            model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
            model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
            model.setMethod(readIntByKey(cursor, indexMethod));
            model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
            model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
            model.setComment(readStringByKey(cursor, indexComment));
            model.setReminderId(readIntByKey(cursor, indexReminderId));
            model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

        }
        return model;
    }
}
