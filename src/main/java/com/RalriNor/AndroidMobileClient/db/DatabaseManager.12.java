package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNSponsor;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Keeps two database handles: catalog and reference lookups (dn_catalog_*, dn_car_repair_*,
 * dn_car_event_type) read staticDB, and everything else reads and writes db. Every method assumes
 * the handle it uses is already open.
 */
public class DatabaseManager extends Observable implements DBConstants{

    private SQLiteDatabase db, staticDB;

    /**
     * Returns null when no currency has this id. The cursor is closed on both paths before
     * returning.
     */
    public DNCurrency getCurrencyById(int id){
        String selectQuery = "SELECT * FROM currencies" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int i = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return new DNCurrency(i, name);
        }
        cursor.close();
        return null;
    }
    /**
     * Hands the old schema version to DatabaseUpdateManager, which carries out the upgrade against
     * this manager.
     */
    public void doUpdateDB(int oldVersion){
        DatabaseUpdateManager.getInstance(this, oldVersion).updateDatabase();
    }
    /**
     * Any exception is recorded to Crashlytics and swallowed, so callers never see a failure. A
     * server id that matches no row is a silent no-op.
     */
    public void updateLastUsageTimeInRefuelingTableById(int serverId){
        try{
            db.execSQL("UPDATE refueling SET last_usage_time = "+ Utils.getCurrentTimeStamp()+" WHERE server_id = "+serverId);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    public void updateLastUsageTimeInEventTypeTableById(int id){
        try {
            db.execSQL("UPDATE event_type SET last_usage_time = " + Utils.getCurrentTimeStamp() + " WHERE id = " + id);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /**
     * Works as an upsert keyed by name: an existing station gets a new timestamp, and an unknown
     * name is inserted as a new row.
     */
    public void updateLastUsageTimeInRefuelingTableByName(String name){
        String selectQuery1 = "SELECT * FROM refueling" +
                " WHERE name = ?";
        Cursor cursor = db.rawQuery(selectQuery1, new String[]{String.valueOf(name)});

        if (cursor.moveToFirst()) {
            try{
                db.execSQL("UPDATE refueling SET last_usage_time = "+ Utils.getCurrentTimeStamp()+" WHERE name = ?",
                        new Object[]{String.valueOf(name)});
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            // New rows get server_id 0, so several stations added this way all share that value.
            // isExistAZSStationById(0) therefore matches any of them.
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("server_id", 0);
            values.put("last_usage_time", Utils.getCurrentTimeStamp());
            try {
                // SQLiteDatabase.insert reports most failures by returning -1 rather than
                // throwing. This catch seldom runs, and unlike the update branch it does not
                // report to Crashlytics.
                db.insert("refueling", null, values);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Closed only after the update or insert, so the cursor stays open while the write runs.
        cursor.close();
    }
    /**
     * Same upsert as the refueling variant, applied to event_type and keyed by name.
     */
    public void updateLastUsageTimeInEventTypeTableByName(String name){
        String selectQuery = "SELECT * FROM event_type" +
                " WHERE name = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if (cursor.moveToFirst()) {
            try{
                db.execSQL("UPDATE event_type SET last_usage_time = "+ Utils.getCurrentTimeStamp()+" WHERE name = ?",
                        new Object[]{String.valueOf(name)});
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("id", 0);
            values.put("last_usage_time", Utils.getCurrentTimeStamp());
            try {
                db.insert("event_type", null, values);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }
    /**
     * Upserts keyed by sponsor_type. While sponsors are written only through here, each type has
     * at most one row, and getSponsorByType relies on that to return a single sponsor.
     */
    public void addSponsor(DNSponsor s){
        DNSponsor existenSponsor = getSponsorByType(s.getSponsorType());
        if(existenSponsor!=null){
            updateSponsorBySponsorType(s);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("server_id", s.getServerId());
        values.put("sponsor_type", s.getSponsorType());
        values.put("name", s.getName());
        values.put("big_logo_url", s.getBigLogoUrl());
        values.put("small_logo_url", s.getSmallLogoUrl());
        values.put("landing_url", s.getLandingUrl());
        values.put("description", s.getDescription());
        values.put("card_image", s.getCardImageUrl());
        values.put("updated_at", s.getUpdatedAt());
        try{
            db.insert("dn_sponsors", null, values);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches on server_id and overwrites every column, including sponsor_type. A sponsor whose
     * type changed therefore moves to the new type in place.
     */
    public void updateSponsor(DNSponsor s){
        ContentValues values = new ContentValues();
        values.put("server_id", s.getServerId());
        values.put("sponsor_type", s.getSponsorType());
        values.put("name", s.getName());
        values.put("big_logo_url", s.getBigLogoUrl());
        values.put("small_logo_url", s.getSmallLogoUrl());
        values.put("landing_url", s.getLandingUrl());
        values.put("description", s.getDescription());
        values.put("card_image", s.getCardImageUrl());
        values.put("updated_at", s.getUpdatedAt());
        try {
            db.update("dn_sponsors", values, "server_id = ?", new String[]{String.valueOf(s.getServerId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches on sponsor_type and overwrites server_id as well, so the stored row takes on the
     * incoming sponsor's server identity.
     */
    public void updateSponsorBySponsorType(DNSponsor s){
        ContentValues values = new ContentValues();
        values.put("server_id", s.getServerId());
        values.put("sponsor_type", s.getSponsorType());
        values.put("name", s.getName());
        values.put("big_logo_url", s.getBigLogoUrl());
        values.put("small_logo_url", s.getSmallLogoUrl());
        values.put("landing_url", s.getLandingUrl());
        values.put("description", s.getDescription());
        values.put("card_image", s.getCardImageUrl());
        values.put("updated_at", s.getUpdatedAt());
        try {
            db.update("dn_sponsors", values, "sponsor_type = ?", new String[]{String.valueOf(s.getSponsorType())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when no sponsor of this type exists. If several rows share the type, only the
     * first one the cursor returns is read.
     */
    public DNSponsor getSponsorByType(int type){
        DNSponsor s = null;
        String selectQuery = "SELECT * FROM dn_sponsors" +
                " WHERE sponsor_type = " + type;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int serverIdIndex = cursor.getColumnIndex("server_id");
            int sponsorTypeIndex = cursor.getColumnIndex("sponsor_type");
            int nameIndex = cursor.getColumnIndex("name");
            int bigLogoUrlIndex = cursor.getColumnIndex("big_logo_url");
            int smallLogoUrlIndex = cursor.getColumnIndex("small_logo_url");
            int landingUrlIndex = cursor.getColumnIndex("landing_url");
            int descriptionIndex = cursor.getColumnIndex("description");
            int cardImageIndex = cursor.getColumnIndex("card_image");
            int updatedAtIndex = cursor.getColumnIndex("updated_at");

            s = new DNSponsor();
            s.setServerId(this.readIntByKey(cursor, serverIdIndex));
            s.setSponsorType(this.readIntByKey(cursor, sponsorTypeIndex));
            s.setName(this.readStringByKey(cursor, nameIndex));
            s.setBigLogoUrl(this.readStringByKey(cursor, bigLogoUrlIndex));
            s.setSmallLogoUrl(this.readStringByKey(cursor, smallLogoUrlIndex));
            s.setLandingUrl(this.readStringByKey(cursor, landingUrlIndex));
            s.setDescription(this.readStringByKey(cursor, descriptionIndex));
            s.setCardImageUrl(this.readStringByKey(cursor, cardImageIndex));
            s.setUpdatedAt(this.readLongByKey(cursor, updatedAtIndex));
        }
        cursor.close();
        return s;
    }
    /**
     * Counts join rows, not distinct events. An event that lists the same detail twice adds 2 to
     * the result.
     */
    public int getCountOfEventsByDetailOptionId(int detailId, int carId, long date, int excludedId){
            // Only events strictly after date are counted, and rows with method 3 are skipped. The
            // event with id excludedId is left out, so an event being edited does not count
            // itself.
            String selectQuery = "SELECT count(repair_detail_id)  FROM dn_events" +
                " INNER JOIN event_repair_details ON dn_events.action_id = event_repair_details.event_id" +
                " WHERE car_id = " + carId +
                " AND action_date > " + date +
                " AND repair_detail_id = " + detailId +
                " AND method != 3" +
                " AND dn_events.id !=" + excludedId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                // the aggregate query yields a single row holding the count
                return cursor.getInt(0);
            } else
                return 0;
        } finally {
            cursor.close();
        }
    }
    /**
     * Loads every event row just to count them; an empty table gives 0.
     */
    public int getCountOfEventsAllBy(){
        String selectQuery = "SELECT * FROM dn_events";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                return cursor.getCount();
            } else
                return 0;
        } finally {
            cursor.close();
        }
    }
    /**
     * Returns the highest run for the car across events and regulations, ignoring method 3 rows in
     * both. For example, events peaking at 120000 and regulations at 125000 give 125000. If the
     * car has neither, the result is 0.
     */
    public int getMaxRunFormEventsOrRegulations(int carId){
        int maxRun1=0;
        int maxRun2=0;
        // ORDER BY ... DESC LIMIT 1 returns the single largest value. SQLite sorts NULL lowest, so
        // a NULL run never wins while any real value exists.
        String selectQuery = "SELECT action_run" +
                " FROM dn_events WHERE car_id" +
                " = " + carId + " AND method !=3" +
                " ORDER BY action_run DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                maxRun1 = cursor.getInt(cursor.getColumnIndex("action_run"));
            }
        } finally {
            cursor.close();
        }
        // A second query on a separate cursor; the first cursor is already closed at this point.
        String selectQuery2 = "SELECT prev_execution_run" +
                " FROM dn_regulations WHERE car_id" +
                " = " + carId + " AND method !=3" +
                " ORDER BY prev_execution_run DESC LIMIT 1";
        Cursor cursor2 = db.rawQuery(selectQuery2, null);
        try{
            if (cursor2.moveToFirst()) {
                maxRun2 = cursor2.getInt(cursor2.getColumnIndex("prev_execution_run"));
            }
        } finally {
            cursor2.close();
        }
        return maxRun1>maxRun2?maxRun1:maxRun2;
    }
    /**
     * Returns true only when no event in dn_events has both this action type and this event type.
     */
    public boolean isLastOtherEvent(DNEvent event){
        String selectQuery = "SELECT *" +
                " FROM dn_events WHERE action_type_id" +
                " = " + event.getActionTypeId() + " AND event_type_id" +
                " = " + event.getEventTypeId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistUserCarWithCurrencyTypeOne(){
        String selectQuery = "SELECT *" +
                " FROM dn_user_cars WHERE currency_id" +
                " = 1" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }

    }
    /**
     * Deletes every row with this server id. Unlike the update methods it has no try/catch, so
     * exceptions reach the caller.
     */
    public void deleteSponsorByServerId(int serverId){
        db.delete("dn_sponsors", "server_id = ?",
                new String[]{ String.valueOf(serverId) });
    }
    /**
     * Each isExist* method below checks whether at least one row has the given key. Which handle
     * it queries (db or staticDB) depends on the table.
     */
    public boolean isExistCarBodyTypeById(int id){
        String selectQuery = "SELECT * FROM body_types" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogBodyTypeById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_body_type" +
                " WHERE body_type_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistColorById(int id){
        String selectQuery = "SELECT * FROM colors" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCarFuelById(int id){
        String selectQuery = "SELECT * FROM dn_car_fuel" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    /**
     * The key here is server_id, not the local id. Stations inserted by name all have server_id 0,
     * so passing 0 matches any of them.
     */
    public boolean isExistAZSStationById(int serverId){
        String selectQuery = "SELECT * FROM refueling" +
                " WHERE server_id = " + serverId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogMarkById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_mark" +
                " WHERE mark_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogModelById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_model" +
                " WHERE model_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCarFuellingTypeById(int id){
        String selectQuery = "SELECT * FROM fuel_types" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistRepairNodesById(int id){
        String selectQuery = "SELECT * FROM dn_car_repair_nodes" +
                " WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistRepairOptionsById(int id){
        String selectQuery = "SELECT * FROM dn_car_repair_options" +
                " WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistTransmissionById(int id){
        String selectQuery = "SELECT * FROM transmissions" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCurrencyById(int id){
        String selectQuery = "SELECT * FROM currencies" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public boolean isExistCatalogCarById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_car" +
                " WHERE catalog_car_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogGenerationById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_generation" +
                " WHERE generation_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogModificationById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_modification" +
                " WHERE modification_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistEventTypeById(int id){
        String selectQuery = "SELECT * FROM dn_car_event_type" +
                " WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public DNImage getImageByTypeAndId(int type, int id){
        DNImage image;
        String selectQuery = "SELECT * FROM images WHERE type=? AND item_id_server=? AND method != ?" ;
        String typeValue = String.valueOf(type);
        String itemIdValue = String.valueOf(id);
        String[] selectionArgs = new String[]{typeValue, itemIdValue};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        image = new DNImage();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
            image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
            image.setType(this.readIntByKey(cursor, typeIndex));
            image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
            image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
            image.setUrl(this.readStringByKey(cursor, urlIndex));
            image.setTitle(this.readStringByKey(cursor, titleIndex));
            image.setTop(this.readBooleanByKey(cursor, topIndex));
            image.setMethod(this.readIntByKey(cursor, methodIndex));
            cursor.close();
            return image;
        } else {
            cursor.close();
            return null;
        }

    }
    public ArrayList<DNImage> getAllImages(){
        ArrayList<DNImage> images;
        String selectQuery = "SELECT * FROM images" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        images = new ArrayList<>();
        // Column indexes are looked up once, before the loop, because every row of one cursor
        // shares the same layout.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            do {
                DNImage image = new DNImage();
                image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
                image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
                image.setType(this.readIntByKey(cursor, typeIndex));
                image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
                image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
                image.setUrl(this.readStringByKey(cursor, urlIndex));
                image.setTitle(this.readStringByKey(cursor, titleIndex));
                image.setTop(this.readBooleanByKey(cursor, topIndex));
                image.setMethod(this.readIntByKey(cursor, methodIndex));
                images.add(image);
            } while (cursor.moveToNext());
            cursor.close();
            return images;
        } else {
            cursor.close();
            return null;
        }
    }
    /**
     * Matches images linked to this event in any of three ways: by both ids, by local id only
     * (server id still 0), or by server id only (local id 0). For example, with actionId 42 and
     * localId 7, it matches (42,7), (0,7) and (42,0), but not (42,8). Rows with method 3 are
     * skipped. Returns null when nothing matches.
     */
    public ArrayList<DNImage> getImagesForEvent(DNEvent e){
        ArrayList<DNImage> images;
        String selectQuery = "SELECT * FROM images WHERE method !=? AND ((item_id_server=? AND " +
                "item_id_local = ?)" +
                " OR (item_id_server = 0 AND " +
                "item_id_local = ?)" +
                " OR (item_id_server=? AND " +
                "item_id_local = 0))";
        // Each ? binds one argument by position, so both ids appear twice in the argument array to
        // fill all five placeholders in order.
        String methodValue = String.valueOf(3);
        String itemIdValueServer = String.valueOf(e.getActionId());
        String itemIdValueLocal = String.valueOf(e.getLocalId());
        String itemIdValueLocal2 = String.valueOf(e.getLocalId());
        String itemIdValueServer2 = String.valueOf(e.getActionId());
        String[] selectionArgs = new String[]{methodValue, itemIdValueServer, itemIdValueLocal, itemIdValueLocal2, itemIdValueServer2};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            do {
                DNImage image = new DNImage();
                image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
                image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
                image.setType(this.readIntByKey(cursor, typeIndex));
                image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
                image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
                image.setUrl(this.readStringByKey(cursor, urlIndex));
                image.setTitle(this.readStringByKey(cursor, titleIndex));
                image.setTop(this.readBooleanByKey(cursor, topIndex));
                image.setMethod(this.readIntByKey(cursor, methodIndex));
                images.add(image);
            } while (cursor.moveToNext());
            cursor.close();
            return images;
        } else {
            cursor.close();
            return null;
        }
    }
    /**
     * Filters on the server-side item id only; item_id_local is not checked. Returns null when
     * nothing matches.
     */
    public ArrayList<DNImage> getImagesWithItemIdAndMethod(int id, int method){
        ArrayList<DNImage> images;
        String selectQuery = "SELECT * FROM images WHERE item_id_server=? AND " +
        "method = ?";
        String itemIdValue = String.valueOf(id);
        String methodIdValue = String.valueOf(method);
        String[] selectionArgs = new String[]{itemIdValue, methodIdValue};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            do {
                DNImage image = new DNImage();
                image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
                image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
                image.setType(this.readIntByKey(cursor, typeIndex));
                image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
                image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
                image.setUrl(this.readStringByKey(cursor, urlIndex));
                image.setTitle(this.readStringByKey(cursor, titleIndex));
                image.setTop(this.readBooleanByKey(cursor, topIndex));
                image.setMethod(this.readIntByKey(cursor, methodIndex));
                images.add(image);
            }  while (cursor.moveToNext());
            cursor.close();
            return images;
        } else {
            cursor.close();
            return null;
        }
    }
}
