/*
 * Copies a bundled SQLite catalog database from the app's assets into the app's databases folder,
 * reads five of its catalog tables into memory, rebuilds the matching tables in the main database
 * that DatabaseManager provides, and then deletes the copy. startUpdateStatic runs this on a new
 * thread in a fixed order: copyTempDatabase, then StaticUpdater.startUpdate, then
 * deleteDatabaseFile, and it calls the callback's endUpdate at the end. StaticDatabaseHelper opens
 * the copied file by the same file name. StaticUpdater replaces each main table by filling a temp
 * table, then dropping the old table and renaming the temp one, all inside one transaction per
 * table. The manager is a lazily created singleton, so the first getInstance call fixes the
 * context and the callback that the updater uses.
 */
package com.RalriNor.AndroidMobileClient.extra;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.db.DBConstants;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.model.DnGeneration;
import com.RalriNor.AndroidMobileClient.models.statics.DNBodyType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarMark;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModelDN;
import com.RalriNor.AndroidMobileClient.models.statics.DNCatalogCar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StaticUpdateManager {
	
	/**
	 * Used to open the asset, resolve string resources and reach DatabaseManager; the
	 * StaticUpdater built in the constructor reads it when it is created.
	 */
	private Context mContext = null;
	/**
	 * Built once in the constructor and reused for every update that runs through the singleton.
	 */
	private StaticUpdater mUpdater;
	/**
	 * Absolute folder for the copied database, ending with a separator; the constructor sets it.
	 */
	private String LOCAL_TEMP_DATABASE_PATH = null;
	/**
	 * Shared instance that getInstance creates on its first call.
	 */
	private static StaticUpdateManager instance = null;	
	
    // SQL for the prepared insert statements
    private final String SQL_INSERT_CATALOG_MODEL
            = "INSERT INTO  temp_dn_catalog_model  ( model_id, mark_id, model_name ) VALUES ( ?, ?, ? )";
    
    /**
     * Binds seven placeholders, in column order, from the catalog_car_id, model_id, generation_id,
     * body_type_id, modification_id, begin_year and end_year getters of each DNCatalogCar.
     */
    private final String SQL_INSERT_CATALOG_CARS
    		= "INSERT INTO  temp_dn_catalog_car  ( catalog_car_id, model_id, generation_id, body_type_id, modification_id, begin_year, end_year) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
    
    /**
     * Placeholder 1 is bound with the mark id and placeholder 2 with the mark name in
     * updateCatalogMarkTable.
     */
    private final String SQL_INSERT_MARKS
	= "INSERT INTO  temp_dn_catalog_mark  ( mark_id, mark_name) VALUES ( ?, ? )";
    
    private final String SQL_INSERT_CATALOG_MODIFICATION
	= "INSERT INTO  temp_dn_catalog_modification  ( modification_id, modification_name) VALUES ( ?, ? )";
    
    
    /**
     * Takes the generation id and name; the ids come from the source rows, so AUTOINCREMENT on the
     * temp table does not renumber them.
     */
    private final String SQL_INSERT_CATALOG_GENERATION
	= "INSERT INTO  temp_dn_catalog_generation  ( generation_id, generation_name) VALUES ( ?, ? )";
    
    /**
     * Writes each body type's id and name into columns id and body_type_name.
     */
    private final String SQL_INSERT_CATALOG_BODY_TYPES
	= "INSERT INTO  temp_dn_catalog_body_type  ( id, body_type_name) VALUES ( ?, ? )";
    
    /**
     * Subfolder of the app data directory that holds the copied file.
     */
    private final String TEMP_FOLDER = "databases";
    
    /**
     * Private so that instances come only from getInstance.
     */
    private StaticUpdateManager(Context mContext, StaticUpdateCallback callback){
            // mContext must be assigned before mUpdater is built, because StaticUpdater's field
            // initializer creates a StaticDatabaseHelper from mContext at construction time.
            this.mContext = mContext;
            // The trailing separator lets file names be appended directly, as in dir +
            // "temp_static_ralrinor_v2".
            LOCAL_TEMP_DATABASE_PATH = mContext.getApplicationInfo().dataDir + File.separator + TEMP_FOLDER
			+ File.separator;

            mUpdater = new StaticUpdater(callback);
    }
    
    /**
     * Once the instance exists, later calls return it and ignore their arguments, so progress
     * messages keep going to the callback passed on the first call.
     */
    public static StaticUpdateManager getInstance(Context context, StaticUpdateCallback callback) {
		if (instance == null) {
			instance = new StaticUpdateManager(context, callback);
		}
		return instance;
	}
    
    /**
     * Returns at once; the work runs on a new thread, so the callback methods are invoked on that
     * thread rather than the caller's.
     */
    public static void startUpdateStatic(final Context context, final StaticUpdateCallback callback) {
    	Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {															
		    	// An exception from any step skips the steps after it, and execution still reaches
		    	// endUpdate.
		    	try {			    		
			        // copy temp database into local data/databases folder
			    	if (getInstance(context, callback).copyTempDatabase()) {
				    	// start update static data
			    		getInstance(context, callback).mUpdater.startUpdate();
			    		// delete db file
			    		getInstance(context, callback).deleteDatabaseFile();
			    	}
		    	} catch(Exception e) {
		    		e.getMessage();
		    		e.printStackTrace();
		    	}
		    	
		    	// Reached after success, after an exception, and also when the copy returned false
		    	// and no update ran.
		    	callback.endUpdate();
			}
    	});
    	thread.start();
    }
    
    /**
     * Returns true only after the whole asset stream has been written to the file; any exception
     * prints its trace and returns false.
     */
    private boolean copyTempDatabase() { 
        InputStream myInput = null; 
        FileOutputStream myOutput = null; 
        
        File dir = new File(LOCAL_TEMP_DATABASE_PATH);
 		// Creates the databases folder, and any missing parent folders, on a fresh install before
 		// the file is written.
 		if(!dir.exists()) {
 			dir.mkdirs();
 		}
         
        // This file name must match the name given to StaticDatabaseHelper so that the helper
        // opens this copy.
        File dbFile = new File(LOCAL_TEMP_DATABASE_PATH + "temp_static_ralrinor_v2");
        
        try { 
        	// A copy left by an earlier run is deleted and recreated, so the new asset is written
        	// into a new empty file.
        	if(!dbFile.exists()){
        		dbFile.createNewFile();
        	} else {
                dbFile.delete();
                dbFile.createNewFile();
            }
        	
        	// Opens the packaged database asset as a raw byte stream.
        	myInput = mContext.getAssets().open("ralrinor_v2");
            myOutput = new FileOutputStream(dbFile);

            // Copies in 2048-byte chunks and writes only the bytes read each time, so a final
            // partial chunk, for example 700 bytes, is not padded.
            byte[] buf = new byte[2048]; 
            int len; 
            while ((len = myInput.read(buf)) > 0) { 
                    myOutput.write(buf, 0, len); 
            } 
            // The streams are closed here and again in finally; the second close is wrapped in its
            // own try so that it cannot replace the method's result.
            myInput.close(); 
            myOutput.close(); 

       } catch (IOException e) { 
    	   e.printStackTrace();
    	   return false;
       } catch(Exception ex) {
    	   ex.printStackTrace();
    	   return false;
       } finally {
           // Each close has its own try, so a failure closing the input still lets the output be
           // closed.
           try { if (myInput != null) myInput.close(); } catch (IOException e) { }
           try { if (myOutput != null) myOutput.close(); } catch (IOException e) { }
       }
       return true;
     }     
    
    /**
     * Returns true when the copy is absent or was deleted, and false when delete fails or throws;
     * startUpdateStatic does not look at the result.
     */
    private boolean deleteDatabaseFile() {
    	File dbFile = new File(LOCAL_TEMP_DATABASE_PATH + "temp_static_ralrinor_v2");
            
        try { 
        	if(!dbFile.exists()){
        		return true;
        	} else {
               return dbFile.delete();
            }
       } catch (Exception ex) {
    	   return false;
       }  
     } 
    
    /**
     * Returns true for any stored version below 4: a stored 3 gives true and 4 or 5 gives false.
     * startUpdate stores 4 when it finishes.
     */
    public static boolean isNeedUpdateStatic(int DBTempVersion) {
        if(4 > DBTempVersion) return true;
        else return false;
    }

    /**
     * Opens the copied catalog file with its tables as shipped; the reader methods turn each table
     * into a list of model objects for StaticUpdater.
     */
    private class StaticDatabaseHelper extends SQLiteOpenHelper implements DBConstants {

            public StaticDatabaseHelper(Context context) {
                    // Opens the file by name with schema version 39; the empty onCreate and
                    // onUpgrade make no changes to the tables.
                    super(context, "temp_static_ralrinor_v2", null,  39);
            }
            
            
            /**
             * SQLiteOpenHelper caches the opened database, so each reader reuses one connection
             * until finish closes it.
             */
            public SQLiteDatabase getDatabase() {
            	return this.getReadableDatabase();
            }
            
            /**
             * Column indexes are looked up once before the loop; an empty table returns an empty
             * list, and the updater then skips that table.
             */
            public ArrayList<DNCarModelDN> getModelsList() {
            	ArrayList<DNCarModelDN> models = new ArrayList<DNCarModelDN>();
            	
            	final String SQL_QEURY_ALL_MODELS = "SELECT * FROM dn_catalog_model";            	
            	Cursor c = getDatabase().rawQuery(SQL_QEURY_ALL_MODELS, null);
            	if (c.moveToFirst()) {            		
            		int columnMarkId = c.getColumnIndex("mark_id");
            		int columnModelId = c.getColumnIndex("model_id");
            		int columnModelName = c.getColumnIndex("model_name");
            		
            		do {            			
            			DNCarModelDN model = new DNCarModelDN();
            			
            			model.setId(c.getInt(columnModelId));
            			model.setMarkId(c.getInt(columnMarkId));
            			model.setName(c.getString(columnModelName));
            			
            			models.add(model);
            		} while (c.moveToNext());
            	}
            	
            	c.close();
            	return models;
            }

            /**
             * Maps generation_id and generation_name of every row; an empty table gives an empty
             * list.
             */
            public ArrayList<DnGeneration> getGenerationsList() {
                ArrayList<DnGeneration> generations = new ArrayList<DnGeneration>();

                final String SQL_QEURY_ALL_GENERATIONS = "SELECT * FROM dn_catalog_generation";
                Cursor c = getDatabase().rawQuery(SQL_QEURY_ALL_GENERATIONS, null);

                if (c.moveToFirst()) {
                    int columnGenerationId = c.getColumnIndex("generation_id");
                    int columnGenerationName = c.getColumnIndex("generation_name");

                    do {
                        DnGeneration model = new DnGeneration();

                        model.setGenerationId(c.getInt(columnGenerationId));
                        model.setGenerationName(c.getString(columnGenerationName));

                        generations.add(model);
                    } while (c.moveToNext());
                }

                c.close();
                return generations;
            }

            public ArrayList<DNBodyType> getBodyTypesList() {
                ArrayList<DNBodyType> body_types = new ArrayList<DNBodyType>();

                // The source rows come from table body_types with columns id and name, which are
                // written to dn_catalog_body_type as id and body_type_name.
                final String SQL_QEURY_ALL_BODIES = "SELECT * FROM body_types";
                Cursor c = getDatabase().rawQuery(SQL_QEURY_ALL_BODIES, null);

                if (c.moveToFirst()) {
                    int columnBodyTypeId = c.getColumnIndex("id");
                    int columnBodyTypeName = c.getColumnIndex("name");

                    do {
                        DNBodyType bodyType = new DNBodyType();
                        bodyType.setId(c.getInt(columnBodyTypeId));
                        bodyType.setName(c.getString(columnBodyTypeName));

                        body_types.add(bodyType);
                    } while (c.moveToNext());
                }

                c.close();
                return body_types;
            }
            
            
            /**
             * The ORDER BY means marks reach the temp table in alphabetical order by name.
             */
            public ArrayList<DNCarMark> getMarksList() {
            	ArrayList<DNCarMark> marks = new ArrayList<DNCarMark>();
            	
            	final String SQL_QEURY_ALL_MARKS = "SELECT * FROM dn_catalog_mark ORDER BY mark_name ASC";            	
            	Cursor c = getDatabase().rawQuery(SQL_QEURY_ALL_MARKS, null);
            	if (c.moveToFirst()) {            		
            		int columnMarkId = c.getColumnIndex("mark_id");
            		int columnMarkName = c.getColumnIndex("mark_name");            		
            		
            		do {            			
            			DNCarMark mark = new DNCarMark();
            			
            			mark.setId(c.getInt(columnMarkId));            			
            			mark.setName(c.getString(columnMarkName));
            			
            			marks.add(mark);
            		} while (c.moveToNext());
            	}
            	
            	c.close();
            	return marks;
            }
            
            
            /**
             * Reads every catalog car row and logs how long the read took; the list is presized to
             * the cursor's row count before it is filled.
             */
            public ArrayList<DNCatalogCar> getCatalogCarDMs() {
            	
            	long time1 = System.nanoTime();
            	long time2 = 0;
            	
            	ArrayList<DNCatalogCar> cars = new ArrayList<DNCatalogCar>();
            	
            	final String SQL_QEURY_ALL_CARS = "SELECT * FROM dn_catalog_car";            	
            	Cursor c = getDatabase().rawQuery(SQL_QEURY_ALL_CARS, null);
            	if (c.moveToFirst()) {
            		
            		// The list is presized with the row count, for example 12000 rows, so the list
            		// does not have to grow while the rows are added.
            		cars = new ArrayList<DNCatalogCar>(c.getCount());
            		
            		int columnCatalogCarId = c.getColumnIndex("catalog_car_id");
            		int columnModelId = c.getColumnIndex("model_id");
            		int columnGenerationId = c.getColumnIndex("generation_id");
            		int columnBodyTypeId = c.getColumnIndex("body_type_id");
            		int columnModificationId = c.getColumnIndex("modification_id");
            		int columnBeginYear = c.getColumnIndex("begin_year");
            		int columnEndYear = c.getColumnIndex("end_year");
            		
            		
            		do {            			
            			DNCatalogCar car = new DNCatalogCar();
            			
            			car.setCatalogCarId(c.getInt(columnCatalogCarId));  
            			car.setModelId(c.getInt(columnModelId));
            			car.setGenerationId(c.getInt(columnGenerationId));
            			car.setBodyTypeId(c.getInt(columnBodyTypeId));
            			car.setModificationId(c.getInt(columnModificationId));
            			car.setBeginYear(c.getInt(columnBeginYear));
            			car.setEnd_year(c.getInt(columnEndYear));

            			cars.add(car);
            		} while (c.moveToNext());
            		
            	}
            	
            	c.close();
            	
            	time2 = System.nanoTime();
            	// Nanoseconds divided by 1000000 give whole milliseconds: 250400000 ns logs as 250
            	// ms.
            	Log.e("PERF", " duration = " + (time2-time1)/1000000 + " ms");
            	
            	return cars;
            }
            
            /**
             * Closes the cached database handle; any exception is printed and not rethrown.
             */
            public void finish() {
                try {
                        getDatabase().close();
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
            }
 
            /**
             * Calls the empty onCreate, so the database is left unchanged.
             */
            public void clear(SQLiteDatabase db) {
                    onCreate(db);
            }

            /**
             * Empty because the copied file already contains every table that the readers query.
             */
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            /**
             * Delegates to the empty onCreate, so a version change leaves the copied tables as
             * they are.
             */
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onCreate(db);
            }
            
    }
    
    /**
     * For each table, loads the rows from the copied database and rewrites that table in the main
     * database, reporting progress through the callback.
     */
    private class StaticUpdater implements DBConstants{
            /**
             * Created as soon as the updater is constructed, from the outer mContext, which must
             * already be set.
             */
            private StaticDatabaseHelper mHelper = new StaticDatabaseHelper(mContext);
            private StaticUpdateCallback callback;

            /**
             * Logs at error level under the tag "STATIC UPDATER".
             */
            private void logMsg(String msg) {
                Log.e("STATIC UPDATER", msg);
            }

            public StaticUpdater(StaticUpdateCallback callback) {
                this.callback = callback;
            }

            /**
             * Each table is written in its own transaction, so a failed table leaves the tables
             * committed before it in place. Write errors are caught inside each method, so the
             * version is still stored; an exception while reading the copy propagates and skips
             * the remaining steps and the version write.
             */
            public void startUpdate() {
                // ------- Car catalog --------- //
                updateCatalogCarTable();
                // ------- Car mark --------- //
                updateCatalogMarkTable();
                // ------- Car model --------- //
                updateCatalogModelTable();
                // ------ Car generation --------- //
                updateCatalogGenerationTable();
                // ------------Car body types ----------//
                updateBodyTypesTable();

                // ------- update version --------- //
                DatabaseManager.getInstance(mContext).setProperty("update_static_version", String.valueOf(4));

                // Closes the copy so that deleteDatabaseFile can remove it after this method
                // returns.
                mHelper.finish();
            }

            /**
             * Loads every catalog car from the copy and swaps it into dn_catalog_car through
             * temp_dn_catalog_car.
             */
            private void updateCatalogCarTable() {
            	callback.progressMessage(mContext.getString(R.string.updatig_catalog_with_cars));                
                
            	logMsg("updateCatalogCarTable() start");
            	ArrayList<DNCatalogCar> cars = mHelper.getCatalogCarDMs();
                // With no source rows, the method returns before opening a transaction, and the
                // existing dn_catalog_car stays as it is.
                if(cars == null || cars.isEmpty()){
                    return;
                }

            	logMsg("updateCatalogCarTable() 1");
            	// Writes go to the app's main database, not the copy that was just read.
            	SQLiteDatabase db = DatabaseManager.getInstance(mContext).getDb();
            	try {
                    // The drop, create, inserts, drop and rename take effect together only if
                    // setTransactionSuccessful is reached; otherwise endTransaction rolls them all
                    // back.
                    db.beginTransactionNonExclusive();

            		logMsg("updateCatalogCarTable() 2");
                    // Removes a temp table left by an earlier run that did not finish, so that
                    // CREATE TABLE does not fail.
                    final String SQL_DROP_TEMP_CARS_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_car'";
                    db.execSQL(SQL_DROP_TEMP_CARS_TABLE);
                    
                    final String SQL_CREATE_TEMP_CATALOG_CAR_TABLE =
                            "CREATE TABLE temp_dn_catalog_car (" +
                                        "catalog_car_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                        "model_id INTEGER KEY(11) NOT NULL, " +
                                         "generation_id INTEGER KEY(11) NOT NULL, " +
                                         "body_type_id INTEGER KEY(11) NOT NULL, " +
                                         "modification_id INTEGER KEY(11) NOT NULL, " +
                                         "begin_year INTEGER(11) NOT NULL, " +
                                         "end_year INTEGER(11) NOT NULL" +
                            "); " ;
                    db.execSQL(SQL_CREATE_TEMP_CATALOG_CAR_TABLE);

            		logMsg("updateCatalogCarTable() 3");
            		// Compiled once and reused for every row; clearBindings resets the parameters
            		// after each insert.
            		SQLiteStatement statement = db.compileStatement(SQL_INSERT_CATALOG_CARS);                	                	
                    for (int i = 0; i < cars.size(); i++) {
                            try {
                                    // The ids are bound explicitly, so the table's AUTOINCREMENT
                                    // does not renumber them and the source ids are kept.
                                    statement.bindLong(1, cars.get(i).getCatalogCarId());
                                    statement.bindLong(2, cars.get(i).getModelId());
                                    statement.bindLong(3, cars.get(i).getGenerationId());
                                    statement.bindLong(4,cars.get(i).getBodyTypeId());
                                    statement.bindLong(5,cars.get(i).getModificationId());
                                    statement.bindLong(6,cars.get(i).getBeginYear());
                                    statement.bindLong(7, cars.get(i).getEnd_year());

                                    statement.execute();
                                    statement.clearBindings();

                            } catch (Exception ex) {
                                    ex.getMessage();
                                    ex.printStackTrace();
                                    // This runs the bound statement again as a query. Any
                                    // exception it raises is caught here, so only this row
                                    // is skipped.
                                    try {
                                            logMsg(statement.simpleQueryForString());
                                    } catch (Exception qex) {
                                            qex.printStackTrace();
                                    }
                            }
                    }
                    statement.close();

                    //drop old and rename new car catalog table
                    final String SQL_DROP_TABLE_DRIVER_NOTES_CAR = "DROP TABLE dn_catalog_car";
                    final String SQL_RENAME_TEMP_CATALOG_CAR_TABLE = "ALTER TABLE temp_dn_catalog_car RENAME TO dn_catalog_car";
                    // DROP TABLE without IF EXISTS throws when dn_catalog_car is absent, and the
                    // outer catch then rolls back the whole table update.
                    db.execSQL(SQL_DROP_TABLE_DRIVER_NOTES_CAR);
                    db.execSQL(SQL_RENAME_TEMP_CATALOG_CAR_TABLE);


            		logMsg("updateCatalogCarTable() 6");
            		// Marks the transaction to commit when endTransaction runs in finally.
            		db.setTransactionSuccessful();
            		logMsg("updateCatalogCarTable() end");
            	} catch (Exception ex) {
            		ex.getMessage();
            		ex.printStackTrace();
            	} finally {
                    // Runs on both paths: it commits after success and rolls back after an
                    // exception.
                    db.endTransaction();
            	}
            }

            /**
             * Same temp-table swap as the car update, applied to dn_catalog_mark.
             */
            private void updateCatalogMarkTable() {
            	callback.progressMessage(mContext.getString(R.string.adding_new_marks));                
                
            	logMsg("updateCatalogMarkTable() start");
    	    	
            	ArrayList<DNCarMark> marks = mHelper.getMarksList();
                // An empty mark list leaves dn_catalog_mark untouched.
                if(marks == null || marks.isEmpty()){
                    return;
                }

            	logMsg("updateCatalogMarkTable() 1");
            	SQLiteDatabase db = DatabaseManager.getInstance(mContext).getDb();
            	try {
                    db.beginTransactionNonExclusive();
            		logMsg("updateCatalogMarkTable() 2");

                    final String SQL_DROP_TEMP_MARK_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_mark'";
                    db.execSQL(SQL_DROP_TEMP_MARK_TABLE);
                    
                    final String SQL_CREATE_TEMP_MARK_TABLE =
                       "CREATE TABLE temp_dn_catalog_mark (" +
                                       "mark_id int(11) NOT NULL, " +
                                       "mark_name varchar(100) NOT NULL, " +
                                       "PRIMARY KEY (mark_id)" +
                           ")";
                    db.execSQL(SQL_CREATE_TEMP_MARK_TABLE);

            		logMsg("updateCatalogMarkTable() 3");
                    // Marks are inserted in the name order given by getMarksList.
                    SQLiteStatement statement = db.compileStatement(SQL_INSERT_MARKS);
                    for (int i = 0; i < marks.size(); i++) {
                            try {
                                    statement.bindLong(1, marks.get(i).getId());
                                    statement.bindString(2, marks.get(i).getName());

                                    statement.execute();
                                    statement.clearBindings();
                            } catch (Exception ex) {
                                    ex.getMessage();
                                    ex.printStackTrace();
                                    try {
                                            // The query runs inside its own try, so a failing mark
                                            // row is logged and the loop goes on to the next row.
                                            logMsg(statement.simpleQueryForString());
                                    } catch (Exception qex) {
                                            qex.printStackTrace();
                                    }
                            }
                    }
                    statement.close();

                    final String SQL_DROP_TABLE_DRIVER_NOTES_MARK = "DROP TABLE dn_catalog_mark";
                    final String SQL_RENAME_TEMP_MARK_TABLE = "ALTER TABLE temp_dn_catalog_mark RENAME TO dn_catalog_mark";
                    db.execSQL(SQL_DROP_TABLE_DRIVER_NOTES_MARK);
                    db.execSQL(SQL_RENAME_TEMP_MARK_TABLE);

            		logMsg("updateCatalogMarkTable() 6");
            		db.setTransactionSuccessful();
            		logMsg("updateCatalogMarkTable() end");
            	} catch (Exception ex) {
            		ex.getMessage();
            		ex.printStackTrace();
            	} finally {
                    db.endTransaction();
            	}
            }
            
            /**
             * Same temp-table swap, applied to dn_catalog_model.
             */
            private void updateCatalogModelTable() {
            	callback.progressMessage(mContext.getString(R.string.adding_new_models));                
                
            	logMsg("updateCatalogModelTable() start");
    	    	
            	ArrayList<DNCarModelDN> models = mHelper.getModelsList();
                if(models == null || models.isEmpty()){
                    return;
                }

            	logMsg("updateCatalogModelTable() 1");
            	SQLiteDatabase db = DatabaseManager.getInstance(mContext).getDb();
            	try {
                    db.beginTransactionNonExclusive();
            		
            		logMsg("updateCatalogModelTable() 2");

                    final String SQL_DROP_TEMP_MARK_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_model'";
                    db.execSQL(SQL_DROP_TEMP_MARK_TABLE);

                    // The bracketed type names are quoted identifiers, which SQLite accepts as
                    // declared column types.
                    final String SQL_CREATE_TEMP_MODEL_TABLE
                            = "CREATE TABLE "
                            + "[temp_dn_catalog_model] ("
                            + "\n  [model_id] [INTEGER PRIMARY KEY AUTOINCREMENT] NOT NULL, "
                            + "\n  [mark_id] [INTEGER KEY] NOT NULL, "
                            + "\n  [model_name] [TEXT CHARACTER SET utf8] NOT NULL"
                    + ");";
                    db.execSQL(SQL_CREATE_TEMP_MODEL_TABLE);

            		logMsg("updateCatalogModelTable() 3");
                    SQLiteStatement statement = db.compileStatement(SQL_INSERT_CATALOG_MODEL);
                    for (int i = 0; i < models.size(); i++) {
                            try {
                                    statement.bindLong(1, models.get(i).getId());
                                    statement.bindLong(2, models.get(i).getMarkId());
                                    statement.bindString(3, models.get(i).getName());

                                    statement.execute();
                                    statement.clearBindings();
                            } catch (Exception ex) {
                                    ex.getMessage();
                                    ex.printStackTrace();
                                    // This query is not wrapped in its own try, so an exception it
                                    // throws leaves the loop, reaches the outer catch and rolls
                                    // back the model update.
                                    logMsg(statement.simpleQueryForString());
                            }
                    }
                    statement.close();

                    final String SQL_DROP_TABLE_DRIVER_NOTES_MODEL = "DROP TABLE dn_catalog_model";
                    final String SQL_RENAME_TEMP_MODEL_TABLE = "ALTER TABLE temp_dn_catalog_model RENAME TO dn_catalog_model";
                    db.execSQL(SQL_DROP_TABLE_DRIVER_NOTES_MODEL);
                    db.execSQL(SQL_RENAME_TEMP_MODEL_TABLE);

            		logMsg("updateCatalogModelTable() 6");
            		db.setTransactionSuccessful();
            		logMsg("updateCatalogModelTable() end");
            	} catch (Exception ex) {
            		ex.getMessage();
            		ex.printStackTrace();
            	} finally {
                    db.endTransaction();
            	}
            }

            /**
             * Same temp-table swap, applied to dn_catalog_generation.
             */
            private void updateCatalogGenerationTable() {
                callback.progressMessage(mContext.getString(R.string.adding_new_generations));

                logMsg("updateCatalogGenerationTable() start");

                ArrayList<DnGeneration> generations = mHelper.getGenerationsList();
                if (generations == null || generations.isEmpty()) {
                    return;
                }

                logMsg("updateCatalogGenerationTable() 1");
                SQLiteDatabase db = DatabaseManager.getInstance(mContext).getDb();
                try {
                    db.beginTransactionNonExclusive();

                    logMsg("updateCatalogGenerationTable() 2");
                    final String SQL_DROP_TEMP_GENERATION_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_generation'";
                    db.execSQL(SQL_DROP_TEMP_GENERATION_TABLE);

                    final String SQL_CREATE_TEMP_GENERATION_TABLE
                            = "CREATE TABLE "
                            + "[temp_dn_catalog_generation] ("
                            + "\n  [generation_id] [INTEGER PRIMARY KEY AUTOINCREMENT]"+"(11) NOT NULL, "
                            + "\n  [generation_name] [TEXT CHARACTER SET utf8]"+"(100) NOT NULL"
                    + ");\n\n";
                    db.execSQL(SQL_CREATE_TEMP_GENERATION_TABLE);

                    logMsg("updateCatalogGenerationTable() 3");
                    SQLiteStatement statement = db.compileStatement(SQL_INSERT_CATALOG_GENERATION);
                    for (int i = 0; i < generations.size(); i++) {
                            try {
                                statement.bindLong(1, generations.get(i).getGenerationId());
                                statement.bindString(2, generations.get(i).getGenerationName());

                                statement.execute();
                                statement.clearBindings();
                            } catch (Exception ex) {
                                    ex.getMessage();
                                    ex.printStackTrace();
                                    // As with models, an exception from this query ends the loop
                                    // and rolls back the generation update.
                                    logMsg(statement.simpleQueryForString());
                            }
                    }
                    statement.close();

                    final String SQL_DROP_TABLE_DRIVER_NOTES_MODEL = "DROP TABLE dn_catalog_generation";
                    final String SQL_RENAME_TEMP_GENERATION_TABLE = "ALTER TABLE temp_dn_catalog_generation RENAME TO dn_catalog_generation";
                    db.execSQL(SQL_DROP_TABLE_DRIVER_NOTES_MODEL);
                    db.execSQL(SQL_RENAME_TEMP_GENERATION_TABLE);

                    logMsg("updateCatalogGenerationTable() 6");
                    db.setTransactionSuccessful();
                    logMsg("updateCatalogGenerationTable() end");
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }

            /**
             * Same temp-table swap, applied to dn_catalog_body_type; the progress text is a string
             * literal, not a resource.
             */
            private void updateBodyTypesTable() {
                callback.progressMessage("Добавление новых кузовов...");

                logMsg("updateBodyTypesTable() start");

                ArrayList<DNBodyType> body_types = mHelper.getBodyTypesList();
                if (body_types == null || body_types.isEmpty()) {
                    return;
                }

                logMsg("updateBodyTypesTable() 1");
                SQLiteDatabase db = DatabaseManager.getInstance(mContext).getDb();
                try {
                    db.beginTransactionNonExclusive();

                    logMsg("updateBodyTypesTable() 2");
                    final String SQL_DROP_TEMP_BODY_TYPES_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_body_type'";
                    db.execSQL(SQL_DROP_TEMP_BODY_TYPES_TABLE);

                    final String SQL_CREATE_TEMP_BODY_TYPES_TABLE
                            = "CREATE TABLE "
                            + "[temp_dn_catalog_body_type] ("
                            + "\n  [id] [INTEGER PRIMARY KEY AUTOINCREMENT], "
                            + "\n  [body_type_name] [TEXT ]"+"(25) NOT NULL"
                    + ");\n\n";
                    db.execSQL(SQL_CREATE_TEMP_BODY_TYPES_TABLE);

                    logMsg("updateBodyTypesTable() 3");
                    SQLiteStatement statement = db.compileStatement(SQL_INSERT_CATALOG_BODY_TYPES);
                    for (int i = 0; i < body_types.size(); i++) {
                            try {
                                statement.bindLong(1, body_types.get(i).getId());
                                statement.bindString(2, body_types.get(i).getName());

                                statement.execute();
                                statement.clearBindings();
                            } catch (Exception ex) {
                                    ex.getMessage();
                                    ex.printStackTrace();
                                    // As with models, an exception from this query ends the loop
                                    // and rolls back the body type update.
                                    logMsg(statement.simpleQueryForString());
                            }
                    }
                    statement.close();

                    final String SQL_DROP_TABLE_DRIVER_NOTES_MODEL = "DROP TABLE dn_catalog_body_type";
                    final String SQL_RENAME_TEMP_BODY_TYPES_TABLE = "ALTER TABLE temp_dn_catalog_body_type RENAME TO dn_catalog_body_type";
                    // The old dn_catalog_body_type must exist, or the drop throws and the outer
                    // catch rolls back the update.
                    db.execSQL(SQL_DROP_TABLE_DRIVER_NOTES_MODEL);
                    db.execSQL(SQL_RENAME_TEMP_BODY_TYPES_TABLE);

                    logMsg("updateBodyTypesTable() 6");
                    db.setTransactionSuccessful();
                    logMsg("updateBodyTypesTable() end");
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                } finally {
                    // Commits only when setTransactionSuccessful ran; otherwise the main database
                    // keeps its earlier body type table.
                    db.endTransaction();
                }
            }

        }

}
