package com.RalriNor.AndroidMobileClient.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNDetail;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.models.statics.DNEventType;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairDetail;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairNode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Reference tables (event types, repair nodes and repair options) are read from staticDB; user
 * data such as notifications, events, reminders, cars and currencies comes from db. clearDataBase
 * also writes to staticDB, so both handles must be writable.
 */
public class DatabaseManager extends Observable implements DBConstants {
    private SQLiteDatabase staticDB;
    private SQLiteDatabase db;

    /**
     * Type 1 selects notification types 0, 1 and 4; type 2 selects types 2 and 3; any other type
     * returns every type for the given status. Returns null, not an empty list, when nothing
     * matches, so callers must null-check.
     */
    public ArrayList<DNNotification> getNotificationsByStatus(int status, int type) {
        // Получаем все сообщения с данным status

        String sql;
        if (type == 1) {
            sql = "SELECT * FROM dn_notifications WHERE status = " + status +
                    " AND (notification_type = 0" +
                    " OR notification_type = 1" +
                    " OR notification_type = 4)";
        }
        else if (type == 2) {
            sql = "SELECT * FROM dn_notifications WHERE status = " + status +
                    " AND (notification_type = 2" +
                    " OR notification_type = 3)";
        }
        else {
            sql = "SELECT * FROM dn_notifications WHERE status = " + status;
        }

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once per query and reused for every row. If a read at
            // an index throws, the read helpers fall back to 0 or an empty string instead of
            // failing the whole row.
            int keyLocalId = cursor.getColumnIndex("id");
            int keyId = cursor.getColumnIndex("notification_id");
            int keyUserId = cursor.getColumnIndex("user_id");
            int keyCarId = cursor.getColumnIndex("car_id");
            int keyTitle = cursor.getColumnIndex("title");
            int keyMessage = cursor.getColumnIndex("message");
            int keyDescription = cursor.getColumnIndex("description");
            int keyDate = cursor.getColumnIndex("date");
            int keyReminderId = cursor.getColumnIndex("reminder_id");
            int keyStaticId = cursor.getColumnIndex("static_id");
            int keyNotificationActionType = cursor.getColumnIndex("notification_action_type");
            int keyNotificationActionValue = cursor.getColumnIndex("notification_action_value");
            int keyUpdatedAt = cursor.getColumnIndex("updated_at");
            int keyStatus = cursor.getColumnIndex("status");
            int keyMethod = cursor.getColumnIndex("method");
            int keyLocalReminderId = cursor.getColumnIndex("local_reminder_id");
            int keySourceHtml = cursor.getColumnIndex("source_html");
            int keyNotificationType = cursor.getColumnIndex("notification_type");
            int keyInternalId = cursor.getColumnIndex("internal_id");
            ArrayList<DNNotification> notifications = new ArrayList<>();

            do {
                DNNotification notification = new DNNotification();
                notification.setLocalId(readIntByKey(cursor, keyLocalId));
                notification.setNotificationId(readIntByKey(cursor, keyId));
                notification.setUserId(readIntByKey(cursor, keyUserId));
                notification.setCarId(readIntByKey(cursor, keyCarId));
                notification.setTitle(readStringByKey(cursor, keyTitle));
                notification.setMessage(readStringByKey(cursor, keyMessage));
                notification.setDescription(readStringByKey(cursor, keyDescription));
                notification.setDate(readLongByKey(cursor, keyDate));
                notification.setReminderId(readIntByKey(cursor, keyReminderId));
                notification.setStaticId(readIntByKey(cursor, keyStaticId));
                notification.setNotificationActionType(readIntByKey(cursor, keyNotificationActionType));
                notification.setNotificationActionValue(readStringByKey(cursor, keyNotificationActionValue));
                notification.setUpdatedAt(readLongByKey(cursor, keyUpdatedAt));
                notification.setStatus(readIntByKey(cursor, keyStatus));
                notification.setMethod(readIntByKey(cursor, keyMethod));
                notification.setLocalReminderId(readIntByKey(cursor, keyLocalReminderId));
                notification.setSourceHtml(readStringByKey(cursor, keySourceHtml));
                notification.setNotificationTypeId(readIntByKey(cursor, keyNotificationType));
                notification.setInternalId(readIntByKey(cursor, keyInternalId));

                notifications.add(notification);
            } while (cursor.moveToNext());

            cursor.close();
            return notifications;
        }
        cursor.close();
        return null;
    }

    /**
     * Matches on notification_id, not the local id column. If several rows share that id, only the
     * first row the query returns is used. Returns null when there is no match.
     */
    public DNNotification getNotificationById(int notificationId) {
        String sql = "SELECT * FROM dn_notifications WHERE notification_id = " + notificationId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyLocalId = cursor.getColumnIndex("id");
            int keyId = cursor.getColumnIndex("notification_id");
            int keyUserId = cursor.getColumnIndex("user_id");
            int keyCarId = cursor.getColumnIndex("car_id");
            int keyTitle = cursor.getColumnIndex("title");
            int keyMessage = cursor.getColumnIndex("message");
            int keyDescription = cursor.getColumnIndex("description");
            int keyDate = cursor.getColumnIndex("date");
            int keyReminderId = cursor.getColumnIndex("reminder_id");
            int keyStaticId = cursor.getColumnIndex("static_id");
            int keyNotificationActionType = cursor.getColumnIndex("notification_action_type");
            int keyNotificationActionValue = cursor.getColumnIndex("notification_action_value");
            int keyUpdatedAt = cursor.getColumnIndex("updated_at");
            int keyStatus = cursor.getColumnIndex("status");
            int keyMethod = cursor.getColumnIndex("method");
            int keyLocalReminderId = cursor.getColumnIndex("local_reminder_id");
            int keySourceHtml = cursor.getColumnIndex("source_html");
            int keyNotificationType = cursor.getColumnIndex("notification_type");
            int keyInternalId = cursor.getColumnIndex("internal_id");
            DNNotification notification = new DNNotification();
            notification.setLocalId(readIntByKey(cursor, keyLocalId));
            notification.setNotificationId(readIntByKey(cursor, keyId));
            notification.setUserId(readIntByKey(cursor, keyUserId));
            notification.setCarId(readIntByKey(cursor, keyCarId));
            notification.setTitle(readStringByKey(cursor, keyTitle));
            notification.setMessage(readStringByKey(cursor, keyMessage));
            notification.setDescription(readStringByKey(cursor, keyDescription));
            notification.setDate(readLongByKey(cursor, keyDate));
            notification.setReminderId(readIntByKey(cursor, keyReminderId));
            notification.setStaticId(readIntByKey(cursor, keyStaticId));
            notification.setNotificationActionType(readIntByKey(cursor, keyNotificationActionType));
            notification.setNotificationActionValue(readStringByKey(cursor, keyNotificationActionValue));
            notification.setUpdatedAt(readLongByKey(cursor, keyUpdatedAt));
            notification.setStatus(readIntByKey(cursor, keyStatus));
            notification.setMethod(readIntByKey(cursor, keyMethod));
            notification.setLocalReminderId(readIntByKey(cursor, keyLocalReminderId));
            notification.setSourceHtml(readStringByKey(cursor, keySourceHtml));
            notification.setNotificationTypeId(readIntByKey(cursor, keyNotificationType));
            notification.setInternalId(readIntByKey(cursor, keyInternalId));

            cursor.close();
            return notification;
        }
        cursor.close();
        return null;
    }

    /**
     * Matches on the local id column, which is read into localId, as opposed to notification_id in
     * getNotificationById. Returns null when there is no match.
     */
    public DNNotification getNotificationByLocalId(int localId) {
        String sql = "SELECT * FROM dn_notifications WHERE id = " + localId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyLocalId = cursor.getColumnIndex("id");
            int keyId = cursor.getColumnIndex("notification_id");
            int keyUserId = cursor.getColumnIndex("user_id");
            int keyCarId = cursor.getColumnIndex("car_id");
            int keyTitle = cursor.getColumnIndex("title");
            int keyMessage = cursor.getColumnIndex("message");
            int keyDescription = cursor.getColumnIndex("description");
            int keyDate = cursor.getColumnIndex("date");
            int keyReminderId = cursor.getColumnIndex("reminder_id");
            int keyStaticId = cursor.getColumnIndex("static_id");
            int keyNotificationActionType = cursor.getColumnIndex("notification_action_type");
            int keyNotificationActionValue = cursor.getColumnIndex("notification_action_value");
            int keyUpdatedAt = cursor.getColumnIndex("updated_at");
            int keyStatus = cursor.getColumnIndex("status");
            int keyMethod = cursor.getColumnIndex("method");
            int keyLocalReminderId = cursor.getColumnIndex("local_reminder_id");
            int keySourceHtml = cursor.getColumnIndex("source_html");
            int keyNotificationType = cursor.getColumnIndex("notification_type");
            int keyInternalId = cursor.getColumnIndex("internal_id");
            DNNotification notification = new DNNotification();
            notification.setLocalId(readIntByKey(cursor, keyLocalId));
            notification.setNotificationId(readIntByKey(cursor, keyId));
            notification.setUserId(readIntByKey(cursor, keyUserId));
            notification.setCarId(readIntByKey(cursor, keyCarId));
            notification.setTitle(readStringByKey(cursor, keyTitle));
            notification.setMessage(readStringByKey(cursor, keyMessage));
            notification.setDescription(readStringByKey(cursor, keyDescription));
            notification.setDate(readLongByKey(cursor, keyDate));
            notification.setReminderId(readIntByKey(cursor, keyReminderId));
            notification.setStaticId(readIntByKey(cursor, keyStaticId));
            notification.setNotificationActionType(readIntByKey(cursor, keyNotificationActionType));
            notification.setNotificationActionValue(readStringByKey(cursor, keyNotificationActionValue));
            notification.setUpdatedAt(readLongByKey(cursor, keyUpdatedAt));
            notification.setStatus(readIntByKey(cursor, keyStatus));
            notification.setMethod(readIntByKey(cursor, keyMethod));
            notification.setLocalReminderId(readIntByKey(cursor, keyLocalReminderId));
            notification.setSourceHtml(readStringByKey(cursor, keySourceHtml));
            notification.setNotificationTypeId(readIntByKey(cursor, keyNotificationType));
            notification.setInternalId(readIntByKey(cursor, keyInternalId));

            cursor.close();
            return notification;
        }
        cursor.close();
        return null;
    }

    public void deleteAllRegulationsByCarId(int carId) {
        String sql = "DELETE FROM dn_regulations WHERE car_id = " + carId;
        db.execSQL(sql);
    }

    /**
     * Reads from staticDB. Returns null rather than an empty list when the table has no rows. The
     * cursor is closed on both paths.
     */
    public ArrayList<DNEventType> getAllEventTypes() {
        String sql = "SELECT * FROM dn_car_event_type ";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            ArrayList<DNEventType> dnEventTypes = new ArrayList<>();
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");
            do {
                DNEventType eventType = new DNEventType();
                eventType.setId(readIntByKey(cursor, keyId));
                eventType.setName(readStringByKey(cursor, keyName));
                dnEventTypes.add(eventType);
            } while (cursor.moveToNext());
            cursor.close();
            return dnEventTypes;
        }
        else {
            cursor.close();
        }
        cursor.close();
        return null;
    }

    /**
     * Reads from staticDB. Returns null when no event type has this id.
     */
    public DNEventType getEventTypeById(int id) {
        String sql = "SELECT * FROM dn_car_event_type WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");
            DNEventType eventType = new DNEventType();
            eventType.setId(readIntByKey(cursor, keyId));
            eventType.setName(readStringByKey(cursor, keyName));
            cursor.close();
            return eventType;
        }
        else {
            cursor.close();
        }
        cursor.close();
        return null;
    }

    /**
     * Sets method to 0 on every event row. Errors are sent to Crashlytics and then swallowed, so
     * the caller cannot tell whether the update ran.
     */
    public void setMethodNoneInAllEvents() {
        try {
            String sql = "UPDATE dn_events SET method = 0";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets method to 0 on every reminder row. A failure is logged to Crashlytics only as message
     * text through log(), not through recordException, and is then swallowed.
     */
    public void setMethodNoneInAllReminders() {
        try {
            String sql = "UPDATE dn_reminders SET method = 0";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Returns true as soon as at least one event has this action_id. The rows themselves are never
     * read.
     */
    public boolean isExistEventWithActionId(int actionId) {
        String sql = "SELECT * FROM dn_events WHERE action_id = " + actionId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public boolean isExistRemindersWithServerId(int serverId) {
        String sql = "SELECT * FROM dn_reminders WHERE server_id = " + serverId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public boolean isExistCarWithCarId(int carId) {
        String sql = "SELECT * FROM dn_user_cars WHERE car_id = " + carId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Each step has its own try block, so a failure on one table does not stop the remaining
     * tables from being cleared. The first four steps swallow errors silently; the later steps
     * report them to Crashlytics. Refueling rows and event types keep their rows; only
     * last_usage_time is reset to 0.
     */
    public void clearDataBase() {
        // Сброс last_usage_time у заправок
        try {
            db.execSQL("UPDATE refueling SET last_usage_time = 0");
        }
        catch (Exception ex) {}

        // Сброс last_usage_time у типов событий
        try {
            staticDB.execSQL("UPDATE dn_car_event_type SET last_usage_time = 0");
            // Among rows with id 0, only the one named 'Другое' is kept; every other id-0 row is
            // removed from the reference table.
            staticDB.execSQL("DELETE FROM dn_car_event_type WHERE id = 0 AND name != 'Другое'");
        }
        catch (Exception ex) {}

        // Сброс таблицы бейджей
        try {
            db.execSQL("delete from badges");
        }
        catch (Exception ex) {}

        // Сброс таблицы с фото авто
        try {
            db.execSQL("delete from dn_car_photos");
        }
        catch (Exception ex) {}

        // Сброс таблицы с событиями
        try {
            db.execSQL("delete from dn_events");
        }
        catch (Exception ex) {}

        // Сброс таблицы с уведомлениями
        try {
            db.execSQL("delete from dn_notifications");
        }
        catch (Exception ex) {}

        // Сброс таблицы с регламентами
        try {
            db.execSQL("delete from dn_regulations");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы с напоминаниями
        try {
            db.execSQL("delete from dn_reminders");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы машин
        try {
            db.execSQL("delete from dn_user_cars");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс детализации событий ремонта
        try {
            db.execSQL("delete from event_repair_details");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы настроек с сохранением версии БД
        try {
            // The version must be read before settings is emptied, otherwise it would be lost. If
            // the read throws, settings is not cleared at all. If the delete throws, the version
            // is not written back.
            String dbVersion = getProperty("db_version");
            db.execSQL("delete from settings");
            setProperty("db_version", dbVersion);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс пользователя
        try {
            db.execSQL("delete from user");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы dn_repairs
        try {
            db.execSQL("delete from dn_repairs");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс спонсоров
        try {
            db.execSQL("delete from dn_sponsors");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы с регламентами
        try {
            db.execSQL("delete from dn_regulations");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы изображений
        try {
            db.execSQL("delete from images");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Tries getInt first. If that throws, the value is read as text, trimmed and parsed, so " 42 "
     * becomes 42. A null or non-numeric string ends up as 0.
     */
    private int readIntByKey(Cursor cursor, int keyInt) {
        int resultInt;

        try {
            resultInt = cursor.getInt(keyInt);
        } catch (Exception e) {
            try {
                String stringId = cursor.getString(keyInt);
                stringId = stringId.trim();
                resultInt = Integer.parseInt(stringId);
            } catch (Exception e2) {
                e2.printStackTrace();
                resultInt = 0;
            }
        }

        return resultInt;
    }

    /**
     * Returns an empty string only when getString throws. Otherwise the value from the cursor is
     * passed through as it is.
     */
    private String readStringByKey(Cursor cursor, int keyString) {
        String resultString;

        try {
            resultString = cursor.getString(keyString);
        } catch (Exception e) {
            e.printStackTrace();
            resultString = "";
        }

        return resultString;
    }

    /**
     * Same fallback as readIntByKey but for doubles, so "3.5 " becomes 3.5. A failure of both
     * reads gives 0.
     */
    private double readDoubleByKey(Cursor cursor, int keyDouble) {
        double resultDouble;

        try {
            resultDouble = cursor.getDouble(keyDouble);
        } catch (Exception e) {
            try {
                String stringId = cursor.getString(keyDouble);
                stringId = stringId.trim();
                resultDouble = Double.parseDouble(stringId);
            } catch (Exception e2) {
                e2.printStackTrace();
                resultDouble = 0;
            }
        }

        return resultDouble;
    }

    /**
     * resultLong starts at 0, so if both the direct read and the text parse fail, 0 is returned.
     */
    private long readLongByKey(Cursor cursor, int keyLong) {
        long resultLong = 0;

        try {
            resultLong = cursor.getLong(keyLong);
        } catch (Exception e) {
            try {
                String stringId = cursor.getString(keyLong);
                stringId = stringId.trim();
                resultLong = Long.parseLong(stringId);
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }

        return resultLong;
    }

    /**
     * Any value above 0 counts as true; 0 and negative values count as false.
     */
    private boolean readBooleanByKey(Cursor cursor, int keyBoolean) {
        cursor.getInt(keyBoolean);
        boolean resultBool = (cursor.getInt(keyBoolean) > 0);

        return resultBool;
    }

    /**
     * Nodes come back sorted by name. Returns null when the table is empty.
     */
    public ArrayList<DNRepairNode> getNodes() {
        String sql = "SELECT * FROM dn_car_repair_nodes ORDER BY name ASC";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");

            ArrayList<DNRepairNode> nodes = new ArrayList<>();

            do {
                DNRepairNode node = new DNRepairNode();
                node.setId(cursor.getInt(keyId));
                node.setNode(cursor.getString(keyName));
                nodes.add(node);
            } while (cursor.moveToNext());
            return nodes;
        }
        return null;
    }

    /**
     * The rows are already filtered by node_id, so nodeId is set from the argument instead of
     * being read from each row. Returns null when the node has no options.
     */
    public ArrayList<DNDetail> getDetailsByNodeId(int nodeId) {
        String sql = "SELECT * FROM dn_car_repair_options WHERE node_id = " + nodeId + " ORDER BY name ASC";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");

            ArrayList<DNDetail> details = new ArrayList<>();

            do {
                DNDetail detail = new DNDetail();
                detail.setPartId(cursor.getInt(keyId));
                detail.setName(cursor.getString(keyName));
                detail.setNodeId(nodeId);
                details.add(detail);
            } while (cursor.moveToNext());
            return details;
        }

        return null;
    }

    /**
     * Runs the same query as getDetailsByNodeId, but fills DNRepairDetail, which takes the option
     * id through setId instead of setPartId. Returns null when the node has no options.
     */
    public ArrayList<DNRepairDetail> getRepairDetailsByNodeId(int nodeId) {
        String sql = "SELECT * FROM dn_car_repair_options WHERE node_id = " + nodeId + " ORDER BY name ASC";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");

            ArrayList<DNRepairDetail> details = new ArrayList<>();

            do {
                DNRepairDetail detail = new DNRepairDetail();
                detail.setId(cursor.getInt(keyId));
                detail.setName(cursor.getString(keyName));
                detail.setNodeId(nodeId);
                details.add(detail);
            } while (cursor.moveToNext());
            return details;
        }

        return null;
    }

    /**
     * Reads a node row, not an option row, and fills only nodeId and the node name. It never
     * returns null; if no node has this id, the DNDetail is returned unfilled.
     */
    public DNDetail getDetailByNodeId(int nodeId) {
        DNDetail repairDetail = new DNDetail();
        String sql = "select * from dn_car_repair_nodes where id = " + nodeId;
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            repairDetail.setNodeId(cursor.getInt(cursor.getColumnIndex("id")));
            repairDetail.setNode(cursor.getString(cursor.getColumnIndex("name")));
        }
        return repairDetail;
    }

    /**
     * Joins an option with its node. The node columns are aliased to node_id and node_name because
     * both tables have id and name columns, and the aliases let getColumnIndex tell them apart. It
     * never returns null; with no match the DNDetail stays unfilled.
     */
    public DNDetail getDetailByDetailId(int detailId) {
        DNDetail repairDetail = new DNDetail();
        String sql;
        Cursor cursor;
        try {
            sql = "select dn_car_repair_options.id, " +
                    "dn_car_repair_options.name, " +
                    "dn_car_repair_nodes.id AS 'node_id', " +
                    "dn_car_repair_nodes.name AS 'node_name' " +
                    "from dn_car_repair_options, dn_car_repair_nodes " +
                    "where dn_car_repair_options.id = " + detailId + " " +
                    "and dn_car_repair_options.node_id = dn_car_repair_nodes.id";

            // Only an exception from this query switches to the fallback tables in db. A query
            // that runs but finds no row does not fall back.
            cursor = staticDB.rawQuery(sql, null);
        } catch (Exception ex) {
            // Запасной запрос к таблицам основной БД
            ex.printStackTrace();
            sql = "select repair_details.id, " +
                    "repair_details.name, " +
                    "repair_nodes.id AS 'node_id', " +
                    "repair_nodes.name AS 'node_name' " +
                    "from repair_details, repair_nodes " +
                    "where repair_details.id = " + detailId + " " +
                    "and repair_details.node_id = repair_nodes.id";
            cursor = db.rawQuery(sql, null);
        }
        if (cursor.moveToFirst()) {
            repairDetail.setPartId(cursor.getInt(cursor.getColumnIndex("id")));
            repairDetail.setNodeId(cursor.getInt(cursor.getColumnIndex("node_id")));

            repairDetail.setPart(cursor.getString(cursor.getColumnIndex("name")));
            repairDetail.setNode(cursor.getString(cursor.getColumnIndex("node_name")));
        }

        return repairDetail;
    }

    /**
     * Reads from staticDB and never returns null. When no option has this id, the DNRepairDetail
     * is returned unfilled.
     */
    public DNRepairDetail getRepairDetailByDetailId(int detailId) {
        DNRepairDetail repairDetail = new DNRepairDetail();
        String sql = "SELECT * FROM dn_car_repair_options WHERE id = " + detailId;
        Cursor cursor = staticDB.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            repairDetail.setNodeId(cursor.getInt(cursor.getColumnIndex("node_id")));
            repairDetail.setId(cursor.getInt(cursor.getColumnIndex("id")));
            repairDetail.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();

        return repairDetail;
    }

    /**
     * Unlike most lookups here, it reads from db and returns an empty list rather than null when
     * there are no currencies.
     */
    public ArrayList<DNCurrency> getCurrencies() {
        ArrayList<DNCurrency> dnCurrencies = new ArrayList<>();
        String sql = "SELECT * FROM currencies";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                dnCurrencies.add(new DNCurrency(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dnCurrencies;
    }
}
