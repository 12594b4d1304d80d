/*
 * Applies server-sent changes to local reference tables in SQLite. Each public update*Ref method
 * passes its list and a table id to initItemsForUpdateStatic, which sorts the items into create,
 * update and delete lists by their method code and an existence check. Inside one transaction,
 * updateStaticBySQLs then runs insert, update and delete passes using that table's SQL. The three
 * lists and the failure flag are fields of the single shared instance, and each pass reads
 * whatever lists the latest init built, so calls need to run one after another. Failed rows are
 * sent to Crashlytics and clear the flag, which callers read afterwards through
 * isCanSaveLastUpdateStaticTime.
 */
package com.RalriNor.AndroidMobileClient.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticUpdateBaseModel;
import com.RalriNor.AndroidMobileClient.utils.L;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/*
Note: This manager will be made for update static tables(in db) from request in server
 */
public class SyncStaticUpdateManager {

    private final String LOG_TAG = "SyncStaticUpdateManager";

    /**
     * Supplies both databases (getDb and getStaticDB) and the per-table existence checks used when
     * the items are sorted.
     */
    private DatabaseManager dbMng;

    /**
     * Holds the one instance that getInstance builds and hands out.
     */
    private static SyncStaticUpdateManager syncStaticUpdateManager;

    /**
     * Only the first call uses its argument to build the instance. Later calls return that same
     * instance and ignore the DatabaseManager they pass.
     */
    public static SyncStaticUpdateManager getInstance(DatabaseManager dbMng) {
        if (syncStaticUpdateManager == null) {
            syncStaticUpdateManager = new SyncStaticUpdateManager(dbMng);
        }
        return syncStaticUpdateManager;
    }

    /**
     * Rebuilt by initItemsForUpdateStatic on every update*Ref call and read by addNewStaticRows.
     * Each input item ends up in exactly one of these three lists.
     */
    private ArrayList<StaticUpdateBaseModel> itemsForCreate;
    private ArrayList<StaticUpdateBaseModel> itemsForUpdate;
    private ArrayList<StaticUpdateBaseModel> itemsForDelete;

    /**
     * Starts true, is set to false by any failed row or statement, and goes back to true once read
     * through isCanSaveLastUpdateStaticTime. One failure keeps it false until that read.
     */
    private boolean isNeedSaveTimeOfLastStaticUpdate = true;

    /**
     * Private so that the instance can only be obtained through getInstance.
     */
    private SyncStaticUpdateManager(DatabaseManager dbMng) {
        this.dbMng = dbMng;
    }

    /**
     * Sorts the items by method code. Codes 1 and 2 become an update if the id already exists for
     * tableId, and an insert otherwise. Any other code, including 0 or negative values, becomes a
     * delete, and deletes get no existence check. Example: items (method 1, id 5 present), (method
     * 2, id 7 absent) and (method 3, id 9) give update [5], create [7] and delete [9]. Every check
     * runs before any write, so all decisions reflect the database as it stood before this call.
     */
    private void initItemsForUpdateStatic(ArrayList<StaticUpdateBaseModel> items, int tableId) {
        this.itemsForCreate = new ArrayList<>();
        this.itemsForUpdate = new ArrayList<>();
        this.itemsForDelete = new ArrayList<>();

        // Each item with method 1 or 2 costs one existence query against the database.
        for (int i = 0; i < items.size(); i++) {
            StaticUpdateBaseModel tempItem = items.get(i);
            //Note: methods 1 and 2 are handled alike; any other method deletes the item
            if (tempItem.getMethod() == 1) {

                //Note: Check current item in db and add to processing by method
                if (isExistEntityInDataBaseByEntityIdAndTableId(tempItem.getId(), tableId))
                    //Note: Item already exist in db, just need update it
                    this.itemsForUpdate.add(tempItem);
                else
                    this.itemsForCreate.add(tempItem);
            } else if (tempItem.getMethod() == 2) {

                //Note: Check current item in db and add to processing by method
                if (isExistEntityInDataBaseByEntityIdAndTableId(tempItem.getId(), tableId))
                    //Note: Item already exist in db, just need update it
                    this.itemsForUpdate.add(tempItem);
                else
                    this.itemsForCreate.add(tempItem);
            } else this.itemsForDelete.add(tempItem);
        }
    }

    /**
     * Routes the existence check to the DatabaseManager method for the given table id. Ids with no
     * case, such as 7, 11 or 14, return false. For those ids every method 1 or 2 item would become
     * an insert. Every id that the update*Ref methods pass has a case here.
     */
    private boolean isExistEntityInDataBaseByEntityIdAndTableId(int itemsId, int tableId) {
        switch (tableId) {
            case 1:
                return dbMng.isExistCarBodyTypeById(itemsId);
            case 2:
                return dbMng.isExistColorById(itemsId);
            case 3:
                return dbMng.isExistEventTypeById(itemsId);
            case 4:
                return dbMng.isExistCarFuelById(itemsId);
            case 5:
                return dbMng.isExistAZSStationById(itemsId);
            case 6:
                return dbMng.isExistCarFuellingTypeById(itemsId);
            case 8:
                return dbMng.isExistRepairNodesById(itemsId);
            case 9:
                return dbMng.isExistRepairOptionsById(itemsId);
            case 10:
                return dbMng.isExistTransmissionById(itemsId);
            case 13:
                return dbMng.isExistCurrencyById(itemsId);
            case 18:
                return dbMng.isExistCatalogMarkById(itemsId);
            case 19:
                return dbMng.isExistCatalogModelById(itemsId);
            case 20:
                return dbMng.isExistCatalogBodyTypeById(itemsId);
            case 21:
                return dbMng.isExistCatalogGenerationById(itemsId);
            case 22:
                return dbMng.isExistCatalogModificationById(itemsId);
            case 23:
                return dbMng.isExistCatalogCarById(itemsId);
        }
        return false;
    }

    /**
     * Compiles the insert SQL once and reuses the statement for each row, with the model binding
     * its own values. The inner catch keeps one bad row from stopping the rest, and the row is
     * reported and the flag cleared. The outer catch covers a failure to compile the statement.
     * Nothing runs when the create list is empty.
     */
    private void addNewStaticRows(SQLiteDatabase db, String SQL_INSERT_SQL) {
        if (!this.itemsForCreate.isEmpty()) {
            try {
                SQLiteStatement stmt = db.compileStatement(SQL_INSERT_SQL);
                for (int i = 0; i < this.itemsForCreate.size(); i++) {
                    try {
                        StaticUpdateBaseModel currentItemForCreate = this.itemsForCreate.get(i);
                        // The model must bind exactly the placeholders in this table's insert SQL,
                        // for example two for colors (id, name) or seven for dn_catalog_car.
                        currentItemForCreate.bindSqlStatementsForCreate(stmt);
                        stmt.execute();
                        // Clearing after each row stops values from one row carrying over into the
                        // next row's execute.
                        stmt.clearBindings();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        isNeedSaveTimeOfLastStaticUpdate = false;
                        e.printStackTrace();
                        L.smartLog(e.getMessage());
                    }
                }
                stmt.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                isNeedSaveTimeOfLastStaticUpdate = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same compile-once and per-row try pattern as the insert pass, applied to
     * itemsForUpdate. Here the empty check sits inside the outer try.
     */
    private void updateStaticRows(SQLiteDatabase db, String SQL_UPDATE_SQL) {
        try {
            if (!this.itemsForUpdate.isEmpty()) {
                SQLiteStatement stmt = db.compileStatement(SQL_UPDATE_SQL);
                for (int i = 0; i < this.itemsForUpdate.size(); i++) {
                    try {
                        StaticUpdateBaseModel currentItemForUpdate = this.itemsForUpdate.get(i);
                        // Every update SQL sets the id column and also filters on it, so the
                        // binding fills one more slot than the insert does. Example: currencies
                        // needs id, name and then id again (three slots), and dn_catalog_car needs
                        // seven SET values plus the WHERE id (eight slots).
                        currentItemForUpdate.bindSqlStatementsForUpdate(stmt);
                        stmt.execute();
                        stmt.clearBindings();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        isNeedSaveTimeOfLastStaticUpdate = false;
                        L.smartLog(e.getMessage());
                    }
                }
                stmt.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            isNeedSaveTimeOfLastStaticUpdate = false;
            e.printStackTrace();
        }
    }

    /**
     * Runs the same pattern over itemsForDelete. Each delete SQL has a single placeholder, the
     * row's key, and a key with no matching row deletes nothing without throwing.
     */
    private void deleteStaticRows(SQLiteDatabase db, String SQL_DELETE_SQL) {
        try {
            if (!this.itemsForDelete.isEmpty()) {
                SQLiteStatement stmt = db.compileStatement(SQL_DELETE_SQL);
                for (int i = 0; i < this.itemsForDelete.size(); i++) {
                    try {
                        StaticUpdateBaseModel currentItemForDelete = this.itemsForDelete.get(i);
                        // Fills only the key placeholder, which is id, mark_id, server_id and so
                        // on, depending on the table.
                        currentItemForDelete.binSqlStatmentForDelete(stmt);
                        stmt.execute();
                        stmt.clearBindings();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        isNeedSaveTimeOfLastStaticUpdate = false;
                        L.smartLog(e.getMessage());
                    }
                }
                stmt.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            isNeedSaveTimeOfLastStaticUpdate = false;
            e.printStackTrace();
        }
    }

    /**
     * Runs the passes in a fixed order: inserts, then updates, then deletes. Order matters when
     * one id appears twice in the input. Example: id 9 absent, with items (method 1, id 9) and
     * (method 3, id 9): the insert adds the row and the delete then removes it. In the reverse
     * order the row would be left behind.
     */
    private void updateStaticBySQLs(SQLiteDatabase db, String SQL_INSERT_SQL, String SQL_UPDATE_SQL,
                                    String SQL_DELETE_SQL) {
        addNewStaticRows(db, SQL_INSERT_SQL);
        updateStaticRows(db, SQL_UPDATE_SQL);
        deleteStaticRows(db, SQL_DELETE_SQL);
    }

    /**
     * True only if no insert, update or delete has failed in any table since the previous read.
     * Reading it resets the flag, so reading it once after the whole run of update*Ref calls
     * covers all of them.
     */
    public boolean isCanSaveLastUpdateStaticTime() {
        boolean canSave = this.isNeedSaveTimeOfLastStaticUpdate;
        this.isNeedSaveTimeOfLastStaticUpdate = true;
        return canSave;
    }

    /**
     * The marks table in the static database is checked through table id 18. The insert has two
     * placeholders, and the update has three (new mark_id, mark_name, old mark_id).
     */
    private final String SQL_INSERT_CATALOG_MARKS_REF = "INSERT INTO dn_catalog_mark ( mark_id, mark_name) VALUES ( ?, ? )";

    private final String SQL_UPDATE_CATALOG_MARKS_REF = "UPDATE dn_catalog_mark SET mark_id = ?, mark_name = ? WHERE mark_id = ?";

    private final String SQL_DELETE_CATALOG_MARKS_REF = "DELETE FROM dn_catalog_mark WHERE mark_id = ?";

    /**
     * Does nothing beyond the START log when the list is null or empty, so END is logged only when
     * work was done.
     */
    public void updateCatalogMarksRef(ArrayList<StaticUpdateBaseModel> catalogMarks) {
        Log.e(LOG_TAG, "updateCatalogMarks() --- START ");
        if (catalogMarks != null && !catalogMarks.isEmpty()) {
            initItemsForUpdateStatic(catalogMarks, 18);
            // Catalog tables, event types and repair nodes and options use getStaticDB.
            // Currencies, fuel types, car fuels, general body types, transmissions, colors and
            // refueling use getDb.
            SQLiteDatabase db = this.dbMng.getStaticDB();
            // Groups all three passes into one transaction, so their writes are committed together
            // at endTransaction.
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CATALOG_MARKS_REF, SQL_UPDATE_CATALOG_MARKS_REF,
                    SQL_DELETE_CATALOG_MARKS_REF);
            // Always reached, because every pass catches its own exceptions. Rows that succeeded
            // are therefore committed even when others failed, and the cleared flag is the only
            // sign of those failures.
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCatalogMarks() --- END ");
        }
    }

    /**
     * Currencies live in the main database and use table id 13 for existence checks.
     */
    private final String SQL_INSERT_CURRENCIES_REF = "INSERT INTO currencies ( id, name) VALUES ( ?, ? )";

    private final String SQL_UPDATE_CURRENCIES_REF = "UPDATE currencies SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_CURRENCIES_REF = "DELETE FROM currencies WHERE id = ?";

    public void updateCurrenciesRef(ArrayList<StaticUpdateBaseModel> currencies) {
        Log.e(LOG_TAG, "updateCurrenciesRef() --- START ");
        if (currencies != null && !currencies.isEmpty()) {
            initItemsForUpdateStatic(currencies, 13);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CURRENCIES_REF, SQL_UPDATE_CURRENCIES_REF,
                    SQL_DELETE_CURRENCIES_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCurrenciesRef() --- END ");
        }
    }

    /**
     * The fuel_types table is checked through table id 6 (isExistCarFuellingTypeById), unlike
     * dn_car_fuel, which uses id 4.
     */
    private final String SQL_INSERT_FUELLING_TYPES_REF = "INSERT INTO fuel_types ( id, name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_FUELLING_TYPES_REF = "UPDATE fuel_types SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_FUELLING_TYPES_REF = "DELETE FROM fuel_types WHERE id = ?";

    public void updateCarFuellingTypesRef(ArrayList<StaticUpdateBaseModel> carFuellingTypes) {
        Log.e(LOG_TAG, "updateCarFuellingTypes() --- START ");
        if (carFuellingTypes != null && !carFuellingTypes.isEmpty()) {
            initItemsForUpdateStatic(carFuellingTypes, 6);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_FUELLING_TYPES_REF, SQL_UPDATE_FUELLING_TYPES_REF,
                    SQL_DELETE_FUELLING_TYPES_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCarFuellingTypes() --- END ");
        }
    }

    /**
     * dn_car_fuel keys on fuel_id. Its update binds fuel_id, fuel_name and then fuel_id for the
     * WHERE clause.
     */
    private final String SQL_INSERT_CAR_FUEL_REF = "INSERT INTO dn_car_fuel ( fuel_id, fuel_name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_CAR_FUEL_REF = "UPDATE dn_car_fuel SET fuel_id = ?, fuel_name = ? WHERE fuel_id = ?";

    private final String SQL_DELETE_CAR_FUEL_REF = "DELETE FROM dn_car_fuel WHERE fuel_id = ?";


    public void updateCarFuelsRef(ArrayList<StaticUpdateBaseModel> carFuels) {
        Log.e(LOG_TAG, "updateCarFuels() --- START ");
        if (carFuels != null && !carFuels.isEmpty()) {
            initItemsForUpdateStatic(carFuels, 4);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CAR_FUEL_REF, SQL_UPDATE_CAR_FUEL_REF,
                    SQL_DELETE_CAR_FUEL_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCarFuels() --- END ");
        }
    }

    /**
     * Catalog car rows carry model, generation, body type and modification ids plus a year range.
     * The insert has seven placeholders and the update eight.
     */
    private final String SQL_INSERT_CATALOG_CAR_REF = "INSERT INTO dn_catalog_car (catalog_car_id, model_id, generation_id, body_type_id, modification_id, begin_year, end_year) VALUES (?, ?, ?, ?, ?, ?, ?)";

    private final String SQL_UPDATE_CATALOG_CAR_REF = "UPDATE dn_catalog_car SET catalog_car_id = ?, model_id = ?, generation_id = ?, body_type_id = ?, modification_id = ?, begin_year = ?, end_year = ? WHERE catalog_car_id = ?";

    private final String SQL_DELETE_CATALOG_CAR_REF = "DELETE FROM dn_catalog_car WHERE catalog_car_id = ?";

    /**
     * Writes to the static database using table id 23, whose check is isExistCatalogCarById.
     */
    public void updateCatalogCarsRef(ArrayList<StaticUpdateBaseModel> catalogCars) {
        Log.e(LOG_TAG, "updateCatalogCars() --- START ");
        if (catalogCars != null && !catalogCars.isEmpty()) {
            initItemsForUpdateStatic(catalogCars, 23);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CATALOG_CAR_REF, SQL_UPDATE_CATALOG_CAR_REF,
                    SQL_DELETE_CATALOG_CAR_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCatalogCars() --- END ");
        }
    }

    /**
     * Modifications keyed on modification_id are checked through table id 22.
     */
    private final String SQL_INSERT_CATALOG_MODIFICATIONS_REF = "INSERT INTO dn_catalog_modification ( modification_id, modification_name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_CATALOG_MODIFICATIONS_REF = "UPDATE dn_catalog_modification SET modification_id = ?, modification_name = ? WHERE modification_id = ?";

    private final String SQL_DELETE_CATALOG_MODIFICATIONS_REF = "DELETE FROM dn_catalog_modification WHERE modification_id = ?";

    public void updateCatalogModificationsRef(ArrayList<StaticUpdateBaseModel> catalogModifications) {
        Log.e(LOG_TAG, "updateCatalogModifications() --- START ");
        if (catalogModifications != null && !catalogModifications.isEmpty()) {
            initItemsForUpdateStatic(catalogModifications, 22);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CATALOG_MODIFICATIONS_REF, SQL_UPDATE_CATALOG_MODIFICATIONS_REF,
                    SQL_DELETE_CATALOG_MODIFICATIONS_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCatalogModifications() --- END ");
        }
    }

    /**
     * Generations keyed on generation_id are checked through table id 21.
     */
    private final String SQL_INSERT_CATALOG_GENERATIONS_REF = "INSERT INTO dn_catalog_generation ( generation_id, generation_name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_CATALOG_GENERATIONS_REF = "UPDATE dn_catalog_generation SET generation_id = ?, generation_name = ? WHERE generation_id = ?";

    private final String SQL_DELETE_CATALOG_GENERATIONS_REF = "DELETE FROM dn_catalog_generation WHERE generation_id = ?";

    public void updateCatalogGenerationsRef(ArrayList<StaticUpdateBaseModel> catalogGenerations) {
        Log.e(LOG_TAG, "updateCatalogGenerations() --- START ");
        if (catalogGenerations != null && !catalogGenerations.isEmpty()) {
            initItemsForUpdateStatic(catalogGenerations, 21);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CATALOG_GENERATIONS_REF, SQL_UPDATE_CATALOG_GENERATIONS_REF,
                    SQL_DELETE_CATALOG_GENERATIONS_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCatalogGenerations() --- END ");
        }
    }

    /**
     * These SQL constants serve updateCatalogBodyTypesRef (static database, table id 20).
     */
    private final String SQL_INSERT_CATALOG_BODY_TYPES_REF = "INSERT INTO dn_catalog_body_type ( body_type_id, body_type_name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_CATALOG_BODY_TYPES_REF = "UPDATE dn_catalog_body_type SET body_type_id = ?, body_type_name = ? WHERE body_type_id = ?";

    private final String SQL_DELETE_CATALOG_BODY_TYPES_REF = "DELETE FROM dn_catalog_body_type WHERE body_type_id = ?";

    /**
     * These SQL constants serve updateBodyTypesRef (main database, table id 1), a separate table
     * from dn_catalog_body_type.
     */
    private final String SQL_INSERT_GENERAL_BODY_TYPES_REF = "INSERT INTO body_types ( id, name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_GENERAL_BODY_TYPES_REF = "UPDATE body_types SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_GENERAL_BODY_TYPES_REF = "DELETE FROM body_types WHERE id = ?";

    /**
     * Writes the general body_types table, with existence checked through isExistCarBodyTypeById.
     */
    public void updateBodyTypesRef(ArrayList<StaticUpdateBaseModel> bodyTypes) {
        Log.e(LOG_TAG, "updateBodyTypesRef() --- START ");
        if (bodyTypes != null && !bodyTypes.isEmpty()) {
            initItemsForUpdateStatic(bodyTypes, 1);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_GENERAL_BODY_TYPES_REF, SQL_UPDATE_GENERAL_BODY_TYPES_REF,
                    SQL_DELETE_GENERAL_BODY_TYPES_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateBodyTypesRef() --- END ");
        }
    }

    /**
     * Writes dn_catalog_body_type in the static database, with existence checked through
     * isExistCatalogBodyTypeById.
     */
    public void updateCatalogBodyTypesRef(ArrayList<StaticUpdateBaseModel> catalogBodyTypes) {
        Log.e(LOG_TAG, "updateCatalogBodyTypesRef() --- START ");
        if (catalogBodyTypes != null && !catalogBodyTypes.isEmpty()) {
            initItemsForUpdateStatic(catalogBodyTypes, 20);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CATALOG_BODY_TYPES_REF, SQL_UPDATE_CATALOG_BODY_TYPES_REF,
                    SQL_DELETE_CATALOG_BODY_TYPES_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCatalogBodyTypesRef() --- END ");
        }
    }

    /**
     * Models carry their mark_id. The insert binds three values, and the update binds four
     * (model_id, mark_id, model_name, then model_id for the WHERE clause).
     */
    private final String SQL_INSERT_CATALOG_MODELS_REF = "INSERT INTO dn_catalog_model ( model_id, mark_id, model_name  ) VALUES ( ?, ?, ? )";

    private final String SQL_UPDATE_CATALOG_MODELS_REF = "UPDATE dn_catalog_model SET model_id = ?, mark_id = ?, model_name = ? WHERE model_id = ?";

    private final String SQL_DELETE_CATALOG_MODELS_REF = "DELETE FROM dn_catalog_model WHERE model_id = ?";

    /**
     * Writes to the static database using table id 19.
     */
    public void updateCatalogModelRef(ArrayList<StaticUpdateBaseModel> catalogModels) {
        Log.e(LOG_TAG, "updateCatalogModel() --- START");
        if (catalogModels != null && !catalogModels.isEmpty()) {
            initItemsForUpdateStatic(catalogModels, 19);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_CATALOG_MODELS_REF, SQL_UPDATE_CATALOG_MODELS_REF,
                    SQL_DELETE_CATALOG_MODELS_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "syncStaticTablesRequestToServer() --- END ");
        }
    }

    /**
     * The transmissions table in the main database is checked through table id 10.
     */
    private final String SQL_INSERT_TRANSMISSIONS_REF = "INSERT INTO transmissions ( id, name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_TRANSMISSIONS_REF = "UPDATE transmissions SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_TRANSMISSIONS_REF = "DELETE FROM transmissions WHERE id = ?";

    /**
     * Writes to the main database despite the Catalog prefix in its name.
     */
    public void updateCatalogTransmissionsRef(ArrayList<StaticUpdateBaseModel> catalogTransmissions) {
        Log.e(LOG_TAG, "updateCatalogTransmissionsRef() --- START");
        if (catalogTransmissions != null && !catalogTransmissions.isEmpty()) {
            initItemsForUpdateStatic(catalogTransmissions, 10);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_TRANSMISSIONS_REF, SQL_UPDATE_TRANSMISSIONS_REF,
                    SQL_DELETE_TRANSMISSIONS_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateCatalogTransmissionsRef() --- END ");
        }
    }

    /**
     * The colors table in the main database is checked through table id 2.
     */
    private final String SQL_INSERT_COLORS_REF = "INSERT INTO colors ( id, name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_COLORS_REF = "UPDATE colors SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_COLORS_REF = "DELETE FROM colors WHERE id = ?";

    public void updateColorsRef(ArrayList<StaticUpdateBaseModel> colors) {
        Log.e(LOG_TAG, "updateColorsRef() --- START");
        if (colors != null && !colors.isEmpty()) {
            initItemsForUpdateStatic(colors, 2);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_COLORS_REF, SQL_UPDATE_COLORS_REF,
                    SQL_DELETE_COLORS_REF);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateColorsRef() --- END ");
        }
    }

    /**
     * The dn_car_event_type rows are checked through table id 3 and written to the static
     * database.
     */
    private final String SQL_INSERT_EVENT_TYPES = "INSERT INTO dn_car_event_type ( id, name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_EVENT_TYPES = "UPDATE dn_car_event_type SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_EVENT_TYPES = "DELETE FROM dn_car_event_type WHERE id = ?";

    public void updateEventTypesRef(ArrayList<StaticUpdateBaseModel> eventsTypes) {
        Log.e(LOG_TAG, "updateEventTypesRef() --- START");
        if (eventsTypes != null && !eventsTypes.isEmpty()) {
            initItemsForUpdateStatic(eventsTypes, 3);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_EVENT_TYPES, SQL_UPDATE_EVENT_TYPES,
                    SQL_DELETE_EVENT_TYPES);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateEventTypesRef() --- END ");
        }
    }

    /**
     * Refueling rows key on server_id rather than id and also store last_usage_time. The update
     * therefore binds four values: server_id, name, last_usage_time, then server_id for the WHERE
     * clause.
     */
    private final String SQL_INSERT_AZS = "INSERT INTO refueling ( server_id, name, last_usage_time ) VALUES ( ?, ?, ?)";

    private final String SQL_UPDATE_AZS = "UPDATE refueling SET server_id = ?, name = ?, last_usage_time = ? WHERE server_id = ?";

    private final String SQL_DELETE_AZS = "DELETE FROM refueling WHERE server_id = ?";

    /**
     * Writes to the main database using table id 5, whose check is isExistAZSStationById.
     */
    public void updateAZSRef(ArrayList<StaticUpdateBaseModel> AZS) {
        Log.e(LOG_TAG, "updateAZSRef() --- START");
        if (AZS != null && !AZS.isEmpty()) {
            initItemsForUpdateStatic(AZS, 5);
            SQLiteDatabase db = this.dbMng.getDb();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_AZS, SQL_UPDATE_AZS,
                    SQL_DELETE_AZS);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateAZSRef() --- END ");
        }
    }

    /**
     * Repair nodes are checked through table id 8 and written to the static database.
     */
    private final String SQL_INSERT_REPAIR_NODES = "INSERT INTO dn_car_repair_nodes ( id, name ) VALUES ( ?, ? )";

    private final String SQL_UPDATE_REPAIR_NODES = "UPDATE dn_car_repair_nodes SET id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_REPAIR_NODES = "DELETE FROM dn_car_repair_nodes WHERE id = ?";

    public void updateRepairNodesRef(ArrayList<StaticUpdateBaseModel> repairNodes) {
        Log.e(LOG_TAG, "updateRepairNodesRef() --- START");

        if (repairNodes != null && !repairNodes.isEmpty()) {
            initItemsForUpdateStatic(repairNodes, 8);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_REPAIR_NODES, SQL_UPDATE_REPAIR_NODES,
                    SQL_DELETE_REPAIR_NODES);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateRepairNodesRef() --- END ");
        }
    }

    /**
     * Repair options also store node_id. The insert has three placeholders and the update four.
     */
    private final String SQL_INSERT_REPAIR_OPTIONS = "INSERT INTO dn_car_repair_options ( id, node_id, name) VALUES ( ?, ?, ? )";

    private final String SQL_UPDATE_REPAIR_OPTIONS = "UPDATE dn_car_repair_options SET id = ?, node_id = ?, name = ? WHERE id = ?";

    private final String SQL_DELETE_REPAIR_OPTIONS = "DELETE FROM dn_car_repair_options WHERE id = ?";

    /**
     * Writes to the static database using table id 9, whose check is isExistRepairOptionsById.
     */
    public void updateRepairOptionsRef(ArrayList<StaticUpdateBaseModel> repairOptions) {
        Log.e(LOG_TAG, "updateRepairOptionsRef() --- START");
        if (repairOptions != null && !repairOptions.isEmpty()) {
            initItemsForUpdateStatic(repairOptions, 9);
            SQLiteDatabase db = this.dbMng.getStaticDB();
            db.beginTransactionNonExclusive();
            updateStaticBySQLs(db, SQL_INSERT_REPAIR_OPTIONS, SQL_UPDATE_REPAIR_OPTIONS,
                    SQL_DELETE_REPAIR_OPTIONS);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.e(LOG_TAG, "updateRepairOptionsRef() --- END ");
        }
    }


}
