package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import com.RalriNor.AndroidMobileClient.core.Result;
import com.RalriNor.AndroidMobileClient.models.DNSyncLocalStaticData;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Reads and writes image rows in db, and replaces whole lookup tables in db or staticDB from
 * synced static data.
 */
public class DatabaseManager extends Observable implements DBConstants {

    private SQLiteDatabase db;
    private SQLiteDatabase staticDB;
    private Handler uiHandler;

    /**
     * Rows are matched on method only, whatever their type or owning item.
     */
    public ArrayList<DNImage> getImagesByMethod(int method) {
        String selectSQL = "SELECT * FROM images WHERE method=?";
        String[] args = new String[1];
        args[0] = String.valueOf(method);
        Cursor c = db.rawQuery(selectSQL, args);
        ArrayList<DNImage> images = new ArrayList<>();
        // An empty result returns null here, while getImagesForCar returns an empty list. Callers
        // must check for null.
        if (c.moveToFirst()) {
            int idkolumna = c.getColumnIndex("id");
            int idServerKolumna = c.getColumnIndex("server_id");
            int typeKoumna = c.getColumnIndex("type");
            int itemLocalKolumna = c.getColumnIndex("item_id_local");
            int iremServErkolumna = c.getColumnIndex("item_id_server");
            int urlKolumna = c.getColumnIndex("url");
            int titleKolumna = c.getColumnIndex("title");
            int topKolumna = c.getColumnIndex("top");
            int methodKoumna = c.getColumnIndex("method");
            do {
                DNImage dnImage = new DNImage();
                dnImage.setImageIdLocal(readIntByKey(c, idkolumna));
                dnImage.setImageIdServer(readIntByKey(c, idServerKolumna));
                dnImage.setType(readIntByKey(c, typeKoumna));
                dnImage.setItemIdLocal(readIntByKey(c, itemLocalKolumna));
                dnImage.setItemIdServer(readIntByKey(c, iremServErkolumna));
                dnImage.setUrl(readStringByKey(c, urlKolumna));
                dnImage.setTitle(readStringByKey(c, titleKolumna));
                dnImage.setTop(readBooleanByKey(c, topKolumna));
                dnImage.setMethod(readIntByKey(c, methodKoumna));
                images.add(dnImage);
            } while (c.moveToNext());
            // The cursor is closed on both branches before returning.
            c.close();

        }else {
            c.close();
            return null;
        }


        return images;
    }
    public ArrayList<DNImage> getImagesForCar(int carId) {

            String selectSQL = "SELECT * FROM images WHERE item_id_server=? AND method != ?";
            String[] args = new String[2];
            args[0] = String.valueOf(carId);
            // Rows whose method is 3 are left out here and in getImageForAvatar.
            // getImagesByMethod(3) still returns them.
            args[1] = String.valueOf(3);
            Cursor c = db.rawQuery(selectSQL, args);
            ArrayList<DNImage> images = new ArrayList<>();
            if (c.moveToFirst()) {
                int idkolumna = c.getColumnIndex("id");
                int idServerKolumna = c.getColumnIndex("server_id");
                int typeKoumna = c.getColumnIndex("type");
                int itemLocalKolumna = c.getColumnIndex("item_id_local");
                int iremServErkolumna = c.getColumnIndex("item_id_server");
                int urlKolumna = c.getColumnIndex("url");
                int titleKolumna = c.getColumnIndex("title");
                int topKolumna = c.getColumnIndex("top");
                int methodKoumna = c.getColumnIndex("method");
                do {
                    DNImage dnImage = new DNImage();
                    dnImage.setImageIdLocal(readIntByKey(c, idkolumna));
                    dnImage.setImageIdServer(readIntByKey(c, idServerKolumna));
                    dnImage.setType(readIntByKey(c, typeKoumna));
                    dnImage.setItemIdLocal(readIntByKey(c, itemLocalKolumna));
                    dnImage.setItemIdServer(readIntByKey(c, iremServErkolumna));
                    dnImage.setUrl(readStringByKey(c, urlKolumna));
                    dnImage.setTitle(readStringByKey(c, titleKolumna));
                    dnImage.setTop(readBooleanByKey(c, topKolumna));
                    dnImage.setMethod(readIntByKey(c, methodKoumna));
                    images.add(dnImage);
                } while (c.moveToNext());

            }
            // Always closed, and the list is returned even when no row matched.
            c.close();
            return images;

    }

    public DNImage getImageForAvatar() {

            // Only the first matching row is read. Any other rows of type 1 for the same user are
            // ignored.
            String selectSQL = "SELECT * FROM images WHERE type=? AND item_id_server=? AND method != ?";
            String[] args = new String[3];
            args[0] = String.valueOf(1);
            // Avatar rows are matched on item_id_server equal to the current user's id, not on
            // item_id_local.
            args[1] = String.valueOf(getCurrentUser().getUserId());
            args[2] = String.valueOf(3);
            Cursor c = db.rawQuery(selectSQL, args);
            // The object is created before the query result is known, but callers only see it when
            // a row was found. Otherwise null is returned.
            DNImage dnImage = new DNImage();
            if (c.moveToFirst()) {
                int idkolumna = c.getColumnIndex("id");
                int idServerKolumna = c.getColumnIndex("server_id");
                int typeKoumna = c.getColumnIndex("type");
                int itemLocalKolumna = c.getColumnIndex("item_id_local");
                int iremServErkolumna = c.getColumnIndex("item_id_server");
                int urlKolumna = c.getColumnIndex("url");
                int titleKolumna = c.getColumnIndex("title");
                int topKolumna = c.getColumnIndex("top");
                int methodKoumna = c.getColumnIndex("method");

                    dnImage.setImageIdLocal(readIntByKey(c, idkolumna));
                    dnImage.setImageIdServer(readIntByKey(c, idServerKolumna));
                    dnImage.setType(readIntByKey(c, typeKoumna));
                    dnImage.setItemIdLocal(readIntByKey(c, itemLocalKolumna));
                    dnImage.setItemIdServer(readIntByKey(c, iremServErkolumna));
                    dnImage.setUrl(readStringByKey(c, urlKolumna));
                    dnImage.setTitle(readStringByKey(c, titleKolumna));
                    dnImage.setTop(readBooleanByKey(c, topKolumna));
                    dnImage.setMethod(readIntByKey(c, methodKoumna));

            }else {
                c.close();
                return null;
            }
            c.close();
        return dnImage;
    }

    /**
     * insert() returns -1 when it fails, and rowids start at 1, so true means a row was stored.
     * Exceptions are printed and reported as false.
     */
    public boolean insertImage(DNImage dnImage) {
        ContentValues cv = new ContentValues();

        cv.put("server_id",dnImage.getImageIdServer() );
        cv.put("type",dnImage.getType() );
        cv.put("item_id_local",dnImage.getItemIdLocal() );
        cv.put("item_id_server",dnImage.getItemIdServer() );
        cv.put("url",dnImage.getUrl() );
        cv.put("title",dnImage.getTitle() );
        cv.put("top",dnImage.isTop() );
        cv.put("method",dnImage.getMethod() );

        try {
            // The new local id is only checked here and is not copied back into dnImage.
            long id = db.insert("images", null, cv);
            return id > 0;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All rows are written in one transaction with one compiled statement, so they commit
     * together. beginTransactionNonExclusive takes an IMMEDIATE lock rather than an EXCLUSIVE one.
     */
    public boolean insertImages(ArrayList<DNImage> images) {
        db.beginTransactionNonExclusive();
        SQLiteStatement insertImages = db.compileStatement("INSERT into images (" +
                "server_id, " +
                "type, " +
                "item_id_local, " +
                "item_id_server, " +
                "url, " +
                "title, " +
                "top, " +
                "method) values " +
                "(" +
                "?,?,?,?,?,?,?,?" +
                ")");
        for (DNImage dnImage: images) {
            try {
                String [] args = new String[8];
                args[0] = String.valueOf(dnImage.getImageIdServer());
                args[1] = String.valueOf(dnImage.getType());
                args[2] = String.valueOf(dnImage.getItemIdLocal());
                args[3] = String.valueOf(dnImage.getItemIdServer());
                args[4] = dnImage.getUrl();
                args[5] = dnImage.getTitle();
                // This column is bound through String.valueOf, while insertImage passes the
                // boolean through ContentValues.
                args[6] = String.valueOf(dnImage.isTop());
                args[7] = String.valueOf(dnImage.getMethod());
                insertImages.bindAllArgsAsStrings(args);
                insertImages.execute();
                // Bindings are cleared so the reused statement starts empty for the next image.
                insertImages.clearBindings();
            } catch (Exception e) {
                // A failed row ends the transaction without marking it successful, so every row
                // inserted earlier in this call is rolled back as well. A null url or title also
                // lands here, because binding a null string throws.
                db.endTransaction();
                return false;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * update() returns the number of rows changed, not an id. False means no row has that local id
     * or the update threw.
     */
    public boolean updateImage(DNImage dnImage) {
        ContentValues cv = new ContentValues();
        cv.put("server_id", dnImage.getImageIdServer());
        cv.put("type", dnImage.getType());
        cv.put("item_id_local", dnImage.getItemIdLocal());
        cv.put("item_id_server", dnImage.getItemIdServer());
        cv.put("url", dnImage.getUrl());
        cv.put("title", dnImage.getTitle());
        cv.put("top", dnImage.isTop());
        cv.put("method", dnImage.getMethod());
        try {
            // The row is located by local id, so an image read from this table can be updated even
            // before it has a server id.
            long id = db.update("images", cv, "id=?", new String[] {String.valueOf(dnImage.getImageIdLocal())});
            return id > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The update runs on a new thread, and the result is posted to uiHandler. result.onResult is
     * therefore called on the handler's thread with true or false, never with an exception.
     */
    public void updateImageAsync(final DNImage img, final Result<Boolean> result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ret =  updateImage(img);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(ret);
                    }
                });
            }
        }).start();

    }
    /**
     * Each image is matched by its local id, bound as the ninth argument after the eight SET
     * values.
     */
    public boolean updateImages(ArrayList<DNImage> images) {
        db.beginTransactionNonExclusive();
        SQLiteStatement updateImages = db.compileStatement("UPDATE images SET " +
                "server_id=?, " +
                "type=?, " +
                "item_id_local=?, " +
                "item_id_server=?, " +
                "url=?, " +
                "title=?, " +
                "top=?, " +
                "method=? " +
                "WHERE id=?");
        for (DNImage dnImage : images) {
            try {
                String [] args = new String[9];
                args[0] = String.valueOf(dnImage.getImageIdServer());
                args[1] = String.valueOf(dnImage.getType());
                args[2] = String.valueOf(dnImage.getItemIdLocal());
                args[3] = String.valueOf(dnImage.getItemIdServer());
                args[4] = dnImage.getUrl();
                args[5] = dnImage.getTitle();
                args[6] = String.valueOf(dnImage.isTop());
                args[7] = String.valueOf(dnImage.getMethod());
                args[8] = String.valueOf(dnImage.getImageIdLocal());
                updateImages.bindAllArgsAsStrings(args);
                updateImages.execute();
                updateImages.clearBindings();
            } catch (Exception e) {
                // Same all-or-nothing rule as insertImages: one failing row rolls back every
                // update already made in this call, and false is returned.
                db.endTransaction();
                return false;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }
    /**
     * Synced images are deleted by server id, which removes every row sharing that server id. A
     * server id of 0 falls back to the local id.
     */
    public void deleteImage(DNImage dnImage) {
        if (dnImage.getImageIdServer() != 0) {
            db.delete("images", "server_id=? ", new String[]{String.valueOf(dnImage.getImageIdServer())});
        } else {
            // not synced yet: remove by local id
            db.delete("images", "id=? ", new String[]{String.valueOf(dnImage.getImageIdLocal())});
        }
    }

    public void deleteImages(ArrayList<DNImage> images) {
        db.beginTransactionNonExclusive();
        // Unlike deleteImage, there is no fallback to the local id. An image whose server id is 0
        // matches every row whose server_id is 0.
        SQLiteStatement deleteImages = db.compileStatement("DELETE FROM images WHERE server_id=?");
        for (DNImage dnImage : images) {
            try {
                deleteImages.bindString(1, String.valueOf(dnImage.getImageIdServer()));
                deleteImages.execute();
                deleteImages.clearBindings();
            } catch (Exception e) {
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateLocaleForBodyTypes(DNSyncLocalStaticData dnSyncLocalStaticData) {
        // This local variable shadows the db field for the rest of the method.
        SQLiteDatabase db = getDb();

        try {
            db.beginTransactionNonExclusive();

            // The whole table is replaced inside one transaction. If anything outside the per-row
            // catch throws, the outer catch ends the transaction without success, and this DELETE
            // is undone along with the inserts.
            db.execSQL(String.format("DELETE FROM %s", "body_types"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO body_types (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            // getBodyTypes() is called again for every bound value. An empty list leaves the table
            // empty after the DELETE.
            for (int i = 0; i < dnSyncLocalStaticData.getBodyTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getBodyTypes().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getBodyTypes().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForColors(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();

        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "colors"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO colors (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getColors().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getColors().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getColors().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForEventTypes(DNSyncLocalStaticData dnSyncLocalStaticData) {
        // Event types, repair nodes and repair details are written to staticDB. The other lookup
        // tables go through getDb().
        SQLiteDatabase db = staticDB;

        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "dn_car_event_type"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_event_type (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getEventTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getEventTypes().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getEventTypes().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForFuelingGasStations(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();

        try {
            db.beginTransactionNonExclusive();

            // Gas stations are stored by server_id together with their last usage time. No id
            // column is bound.
            db.execSQL(String.format("DELETE FROM %s", "refueling"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO refueling (" +
                    "server_id, " +
                    "name, " +
                    "last_usage_time" +
                    ") VALUES ( ?, ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getGasStationModels().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getGasStationModels().get(i).getServerId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getGasStationModels().get(i).getName());
                    insertBody.bindLong(3, dnSyncLocalStaticData.getGasStationModels().get(i).getLastUsageTime());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }
    public void updateLocaleForRepairNodes(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = staticDB;

        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "dn_car_repair_nodes"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_repair_nodes (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getRepairNodes().size(); i++) {
                try {
                    // getId() is unboxed here, so a null id throws and only that row is skipped.
                    insertBody.bindLong(1, dnSyncLocalStaticData.getRepairNodes().get(i).getId().intValue());
                    insertBody.bindString(2, dnSyncLocalStaticData.getRepairNodes().get(i).getNode());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }
    public void updateLocaleForRepairDetails(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = staticDB;

        try {
            db.beginTransactionNonExclusive();

            // Repair options keep their node_id, so they stay linked to rows written by
            // updateLocaleForRepairNodes in the same staticDB.
            db.execSQL(String.format("DELETE FROM %s", "dn_car_repair_options"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_repair_options (" +
                    "id, " +
                    "node_id, " +
                    "name" +
                    ") VALUES ( ?, ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getRepairDetails().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getRepairDetails().get(i).getId());
                    insertBody.bindLong(2, dnSyncLocalStaticData.getRepairDetails().get(i).getNodeId());
                    insertBody.bindString(3, dnSyncLocalStaticData.getRepairDetails().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForTransmissions(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();
        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "transmissions"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO transmissions (" +
                    "id, " +
                    "name)" +
                    " VALUES ( ?, ? )");
            for (int i = 0; i < dnSyncLocalStaticData.getTransmissions().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getTransmissions().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getTransmissions().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();
            db.endTransaction();
        }
    }

    public void updateLocaleForFuelType(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();
        try {
            db.beginTransactionNonExclusive();

            // Fuel types store a category as well as a name. A null category makes bindString
            // throw, and that row is skipped.
            db.execSQL(String.format("DELETE FROM %s", "fuel_types"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO fuel_types (" +
                    "id, " +
                    "category, " +
                    "name)" +
                    " VALUES ( ?, ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getFuelTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getFuelTypes().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getFuelTypes().get(i).getCategory());
                    insertBody.bindString(3, dnSyncLocalStaticData.getFuelTypes().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();
            db.endTransaction();
        }
    }

    public void updateLocaleForCarFuelType(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();
        try {
            db.beginTransactionNonExclusive();

            // This table uses fuel_id and fuel_name columns instead of id and name.
            db.execSQL(String.format("DELETE FROM %s", "dn_car_fuel"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_fuel (" +
                    "fuel_id, " +
                    "fuel_name)" +
                    " VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getCarFuelTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getCarFuelTypes().get(i).getFuelId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getCarFuelTypes().get(i).getFuelName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception exp) {
            exp.printStackTrace();
            db.endTransaction();
        }
    }

    public void addAllCarPhotos(DNProfileUser user) {}
}
