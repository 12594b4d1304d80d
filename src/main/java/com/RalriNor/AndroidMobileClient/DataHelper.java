/*
 * Keeps the app's local data in one SQLite database: key/value settings, cars, events (repairs,
 * fuellings and other entries), acceleration test results, fuel types, a parts catalogue per car
 * and node, the repair details of each event, and reminders. The nested OpenHelper creates and
 * migrates the schema, and a DataHelper opens a writable connection as soon as it is built;
 * getInstance shares one instance through Main.dh. The other methods turn rows into Car, Event,
 * EventStatData and similar objects and back again. Events point at a car's local id, repair rows
 * at an event's local id, and parts at a car and node. A car_id or server_id of '0' or '' marks a
 * row the server has not numbered yet, and deleted='1' marks a soft deletion; the getters sort
 * rows into sets by these flags. Writing an event also creates, updates or removes its device
 * reminder through Utils.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

public class DataHelper {
	
	/**
	 * Output slot filled by getPartById: it holds the nodeId of the last part that call found, and
	 * a lookup that finds nothing leaves the old value in place. The event methods call
	 * getPartById on Main.dh, so the value lands on the shared instance.
	 */
	String getPartByIdNodeId;
	
    private static final String DATABASE_NAME = "ralrinor.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file and calls
     * onUpgrade when the stored one is lower. Raising it is how a schema change in onCreate
     * reaches existing installs, and the oldVersion checks in onUpgrade count on it only ever
     * going up.
     */
    private static final int DATABASE_VERSION = 35;
    /**
     * Table names shared by the schema code and every query below, so renaming one here renames it
     * everywhere. All columns except the integer keys and two event columns are TEXT, which is why
     * flags and numbers are compared as strings such as '0' and '1'.
     */
    private static final String SETTINGS_TABLE_NAME = "settings";
    private static final String CARS_TABLE_NAME = "dn_user_car";
    private static final String EVENTS_TABLE_NAME = "dn_events";
    private static final String ACC_TABLE_NAME = "acc_results"; 
    private static final String FUELS_TABLE_NAME = "acc_fuels";
    private static final String PARTS_TABLE_NAME = "dn_parts";
    private static final String USER_REPAIRS_TABLE_NAME = "dn_repairs";
    private static final String REMINDERS_TABLE_NAME = "reminders";

    /**
     * Application or activity context passed in by the caller; it is handed on to OpenHelper,
     * which needs it to read resource arrays during the version 34 upgrade.
     */
    private Context context;

    /**
     * Owns the schema. onCreate builds any missing tables, clear wipes and rebuilds them all, and
     * onUpgrade replays the column additions and data conversions for each version step the
     * installed database is missing.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * Held so that onUpgrade can reach the app resources (R.array.NodeIds and the per-node
         * part arrays) when it seeds the parts table.
         */
        Context context;

        /**
         * Passes a null CursorFactory, so the platform's default cursors are used for every query
         * on this database.
         */
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }
        
        /**
         * Each CREATE TABLE sits in its own try with the SQLException ignored. A table that
         * already exists therefore fails quietly and the rest are still created, which lets
         * onUpgrade and clear call this method on a partly built database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// settings
            try {
            	// Settings are free-form property/value pairs; setProperty keeps at most one row
            	// per property name by deleting before inserting.
            	db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY, " +
                	"property TEXT, value TEXT);");
            } catch (SQLException e) {}
            // автомобили
            try {
            	// id is the local key used throughout the app, while car_id holds the server's
            	// number for the car ('0' or '' until assigned). deleted is '0' or '1'.
            	// odometer_type_id defaults to '1' so rows written without it still carry a value.
            	db.execSQL("CREATE TABLE " + CARS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY," +
                	"car_id TEXT ,user_id TEXT,model_id TEXT,car_year TEXT,country_id TEXT" + 
                	",car_vin_code TEXT,body_type_id TEXT,transmission_id TEXT,fuel_id TEXT" + 
                	",car_volume_engine TEXT,car_run TEXT,car_month_run TEXT,car_description TEXT" + 
                	",car_fuel_consumption TEXT,car_preview_counter TEXT,car_buy_date TEXT" + 
                	",car_buy_run TEXT,currency_id TEXT,color_id TEXT,created TEXT" + 
                	",updated_at TEXT,deleted TEXT,mark_txt TEXT,model_txt TEXT,mark_id TEXT" + 
                	",mod_txt TEXT,mod_id TEXT,mod_type_id TEXT" + 
                	",odometer_type_id TEXT DEFAULT '1'" + 
                	");");
            } catch (SQLException e) {}
            // события
            try {
            	// car_id here holds the local cars.id, not the server car id: getEventFromDbById
            	// joins events.car_id to cars.id. action_date and action_run are declared INTEGER
            	// and are sorted and range-filtered as such, while every flag column defaults to
            	// '0'.
            	db.execSQL("CREATE TABLE " + EVENTS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY," +
                	"server_id TEXT ,car_id TEXT,action_type_id TEXT,action_date INTEGER" + 
                	",action_run INTEGER,repair_detail_option_id TEXT,repair_detail_title TEXT" + 
                	",repair_detail_vendor TEXT,repair_detail_model TEXT,repair_detail_price TEXT" + 
                	",repair_sto_name TEXT,repair_job_price TEXT,fuelling_type_id TEXT" + 
                	",fuelling_azs_id TEXT,fuelling_azs_title TEXT,fuelling_liters_amount TEXT" + 
                	",fuelling_liters_price TEXT,event_type_id TEXT,event_type_title TEXT" + 
                	",event_issuer TEXT,event_price_total TEXT,action_rating TEXT" + 
                	",action_public TEXT,action_note TEXT,repair_remind_run_chk TEXT" + 
                	",repair_remind_run TEXT,repair_remind_date_chk TEXT" + 
                	",repair_remind_date TEXT,event_remind_run TEXT" + 
                	", event_remind_date TEXT, created TEXT, updated_at TEXT ,deleted TEXT" + 
                	", full TEXT DEFAULT '0', forget TEXT DEFAULT '0', dtp TEXT DEFAULT '0', sync TEXT DEFAULT '0'" + 
                	");");
            } catch (SQLException e) {}
            //Результаты тестов по ускорению
            try {
            	// Acceleration test history: one row per run with its date and result text, read
            	// back in id order by getAccEventsFromDb.
            	db.execSQL("CREATE TABLE " + ACC_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY, " +
                	"test_date TEXT, result TEXT);");
            	
            } catch (SQLException e) {}
            // типы топлива
            try {
            	// fuelId is compared as text; fuelEventCreateIfNotExist dedupes on it, and on
            	// fuelName when fuelId is "0".
            	db.execSQL("CREATE TABLE " + FUELS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY, " +
                	"fuelName TEXT, fuelId TEXT);");
            } catch (SQLException e) {}
            
            try {
            	// One catalogue row per part per car and node. serverId is the part id that repair
            	// rows store in partId, and getPartById looks it up together with car_id.
            	db.execSQL("CREATE TABLE " + PARTS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY, " +
                	"partName TEXT, coef TEXT,car_id TEXT, serverId TEXT,nodeId TEXT);");
            	} catch (SQLException e) {}
            
            try {
            	// Holds the repair details of an event; eventId is the event's local id.
            	// saveRepair replaces all rows of one event at once.
            	db.execSQL("CREATE TABLE " + USER_REPAIRS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY,car_id TEXT,eventId TEXT, partId TEXT, repair_detail_title TEXT" +
                	", repair_detail_vendor TEXT, repair_detail_model TEXT, repair_detail_price TEXT);");
            	} catch (SQLException e) {}
            
            // reminders of AddReminder (version 35); onUpgrade creates it through onCreate
            try {
            	// Every column is TEXT; reminderValues fills all of them except id, and
            	// reminderUpdate matches rows on that local id.
            	db.execSQL("CREATE TABLE " + REMINDERS_TABLE_NAME + 
                	" (id INTEGER PRIMARY KEY, reminder_id TEXT, car_id TEXT, action_id TEXT, remind_on TEXT" +
                	", reminder_title TEXT, remind_run TEXT, remind_date TEXT, is_finished TEXT, is_sent TEXT" +
                	", reminder_comment TEXT, created_at TEXT, updated_at TEXT, deleted TEXT);");
            	} catch (SQLException e) {}
        }

       
        /**
         * Drops all eight tables and rebuilds them empty through onCreate, so settings are lost as
         * well as cars, events and parts. DROP TABLE IF EXISTS keeps it working when some tables
         * were never created.
         */
        public void clear(SQLiteDatabase db) {
        	db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CARS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ACC_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + FUELS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + PARTS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + USER_REPAIRS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + REMINDERS_TABLE_NAME);
            onCreate(db);
        }

        /**
         * Runs in order: onCreate for any tables added since the old version, then each block
         * whose version test passes. Starting from 31 runs the <32, <33 and <34 blocks; starting
         * from 33 runs only the <34 block. No block removes columns, so tables only grow.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Creates tables that did not exist in the old version, such as reminders, before the
        	// ALTER and UPDATE statements below touch the others. Tables that already exist fail
        	// quietly inside onCreate and keep their data.
        	onCreate(db);
        	
        	// Databases older than 30 lack the full and forget columns. These ALTERs run outside
        	// any try, so a failure here aborts the upgrade with an exception.
        	if (oldVersion < 30){
        		db.execSQL("ALTER TABLE " + EVENTS_TABLE_NAME + " ADD COLUMN full TEXT DEFAULT '0'");
        		db.execSQL("ALTER TABLE " + EVENTS_TABLE_NAME + " ADD COLUMN forget TEXT DEFAULT '0'");
        	}
        	
        	// Adds odometer_type_id with the same default '1' that onCreate gives new databases,
        	// so old cars read the same as new ones.
        	if (oldVersion < 32) {
        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN odometer_type_id TEXT DEFAULT '1'");
        	}
        	
        	if (oldVersion < 33) {
        		//add marks, models, marks_id
        		try {
	        		// All eight ALTERs share one try. If one throws, for example because the
	        		// column already exists, the ones after it are skipped, the error is logged,
	        		// and the upgrade carries on with the car conversion.
	        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN mark_txt TEXT DEFAULT ''");
	        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN model_txt TEXT DEFAULT ''");
	        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN mark_id TEXT DEFAULT ''");
	        		db.execSQL("ALTER TABLE " + EVENTS_TABLE_NAME + " ADD COLUMN dtp TEXT DEFAULT '0'");
	        		db.execSQL("ALTER TABLE " + EVENTS_TABLE_NAME + " ADD COLUMN sync TEXT DEFAULT '0'");
	        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN mod_txt TEXT DEFAULT ''");
	        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN mod_id TEXT DEFAULT ''");
	        		db.execSQL("ALTER TABLE " + CARS_TABLE_NAME + " ADD COLUMN mod_type_id TEXT DEFAULT ''");
        		} catch (Exception e) {
        			Log.e("Error adding new fields to tables, upgrate to v33 from " + oldVersion, Log.getStackTraceString(e));
        		}
        		
        		// convert cars
        		try {
            		// Visits every car that is not soft-deleted, so the mark and model text can be
            		// filled in from its stored model_id.
            		Cursor mCursor = db.query(true, CARS_TABLE_NAME, new String[]{"id", "mark_id", "model_id", "mark_txt", "model_txt"},
                    		"deleted='0'",
                    		null, null, null,
                    		null, null);
            		if (mCursor != null && mCursor.getCount() > 0) {
            			mCursor.moveToFirst();
            			do {
            				// Cars with an empty model_id are skipped and keep the '' defaults
            				// added above.
            				if (mCursor.getString(2).length() > 0) {
            					// Reads the returned array by position: [0] goes to mark_txt, [1]
            					// to model_txt and [2] to mark_id, all written to the row with the
            					// same local id.
            					String[] car = Utils.getMarkModelByModelId(mCursor.getString(2));
            					if (car != null){
                	            	ContentValues initialValues = new ContentValues();
                	            	initialValues.put("mark_txt", car[0]);
                	            	initialValues.put("model_txt", car[1]);
                	            	initialValues.put("mark_id", car[2]);
                	            	db.update(CARS_TABLE_NAME, initialValues, "id=" + mCursor.getInt(0), null);
            					} else {
                	            	// When the model id cannot be resolved, the car gets a fixed
                	            	// placeholder label and updated_at "0" instead of names, with
                	            	// model_txt and mark_id left empty.
                	            	ContentValues initialValues = new ContentValues();
                	            	initialValues.put("mark_txt", "Требуется синхронизация");
                	            	initialValues.put("model_txt", "");
                	            	initialValues.put("mark_id", "");
                	            	initialValues.put("updated_at", "0");
                	            	db.update(CARS_TABLE_NAME, initialValues, "id=" + mCursor.getInt(0), null);
            					}
            				}
                        } while (mCursor.moveToNext());
            		}
            		if (mCursor != null){
                		mCursor.close();
                	}
            	} catch (Exception e) {
            		Log.e("Error converting cars, upgrate to v33 from " + oldVersion, Log.getStackTraceString(e));
            	}
        	}
        	
        	// Seeds the parts catalogue for every car that is not soft-deleted, taking the node
        	// list and each node's parts from bundled resource arrays.
        	if (oldVersion < 34) {
        		// Repeats table creation; tables that already exist fail quietly, as in the first
        		// call.
        		onCreate(db);
        		
        		// fill parts for every car
        		Cursor mCursor = db.query(true, CARS_TABLE_NAME, new String[]{"id", "mark_id", "model_id", "mark_txt", "model_txt"},
                		"deleted='0'",
                		null, null, null,
                		null, null);
        		if (mCursor != null && mCursor.getCount() > 0) {
        			mCursor.moveToFirst();
        			do {
        				String car_id = mCursor.getString(0);
        				// Each entry of R.array.NodeIds names one node. Its three part arrays are
        				// looked up by a name built from the entry: node "5" resolves arrays
        				// PartIds5, PartNames5 and PartCoefs5.
        				for(String node_id : context.getResources().getStringArray(R.array.NodeIds)) {
        					int resid = context.getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/PartIds" + node_id, null, null);
        					String[] partIds = context.getResources().getStringArray(resid);
        					resid = context.getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/PartNames" + node_id, null, null);
        					String[] partNames = context.getResources().getStringArray(resid);
        					resid = context.getResources().getIdentifier("com.RalriNor.AndroidMobileClient:array/PartCoefs" + node_id, null, null);
        					String[] partCoefs = context.getResources().getStringArray(resid);
        					ArrayList<PartEntity> arr = new ArrayList<PartEntity>();
        					// The three arrays are read in parallel by index, so part i takes its
        					// id, name and coefficient from position i. Names and coefs need at
        					// least as many entries as ids.
        					for (int i=0; i < partIds.length; i++) {
        						arr.add(new PartEntity(partIds[i], partNames[i], partCoefs[i]));
        					}
        					
        					// parts
        					db.delete(PARTS_TABLE_NAME, "car_id=? AND nodeId=?", new String[]{car_id, node_id});
        					// The rows for this car and node were deleted first, so running the
        					// seed again replaces the set instead of adding duplicates; addParts
        					// follows the same replace-then-insert pattern.
        					for (PartEntity p : arr) {
	        	            	ContentValues initialValues = new ContentValues();
	        	            	initialValues.put("car_id", car_id);
	        	            	initialValues.put("nodeId", node_id);
	        	            	initialValues.put("serverId", p.id);
	        	            	initialValues.put("partName", p.partName);
	        	            	initialValues.put("coef", p.coef);
	        	            	db.insert(PARTS_TABLE_NAME, null, initialValues);
        	            	}
    	            	}
                    } while (mCursor.moveToNext());
                    mCursor.close();
                    // Leaves onUpgrade once the cursor has been walked and closed; the checks
                    // below only close a cursor that was empty or null.
                    return;
        		}
        		if (mCursor != null) {
        			mCursor.close();
        		}
        	}
        }
    }

   private OpenHelper openHelper;
   private SQLiteDatabase db;

   /**
    * getWritableDatabase opens the file, or creates it, and runs onCreate or onUpgrade before
    * returning, so any migration happens here on the calling thread. Every method below uses this
    * one connection.
    */
   public DataHelper(Context context) {
       this.context = context;
       this.openHelper = new OpenHelper(this.context);
       this.db = openHelper.getWritableDatabase();
   }

   /**
    * The shared helper Main.dh, opened here when a screen or the widget starts without Main.
    */
   public static DataHelper getInstance(Context context) {
	   // Lazily fills the static Main.dh, so the first caller's context builds the instance and
	   // later callers get the same one whatever context they pass.
	   if (Main.dh == null)
		   Main.dh = new DataHelper(context);
	   return Main.dh;
   }

   @Override
   protected void finalize() {
       db.close();
   }

   /**
    * Delete-then-insert keeps one row per property name, so setting "x" twice leaves one row whose
    * value is the latest. A null value is stored as null.
    */
   public void setProperty(String property, String value){
   		db.delete(SETTINGS_TABLE_NAME, "property=?", new String[]{String.valueOf(property)});
   		ContentValues initialValues = new ContentValues();
        initialValues.put("property", property);
        initialValues.put("value", value);
        db.insert(SETTINGS_TABLE_NAME, null, initialValues);
   }
   /**
    * Returns "" when the property was never set. A stored null comes back as null, because only a
    * missing row yields "".
    */
   public String getProperty(String property){
	   String s = "";
	   Cursor mCursor = db.query(true, SETTINGS_TABLE_NAME, new String[]{"value"},
               "property=?",
               new String[]{String.valueOf(property)}, null, null,
               null, null);
       if (mCursor != null && mCursor.getCount() > 0) {
    	   mCursor.moveToFirst();
    	   s = mCursor.getString(0);
       } 
       mCursor.close();
       return s;
   }
   ///////////////////////////////////////////////////////////////////
   //Cars
   public long carCreate(String car_id,String user_id,String model_id,String car_year,String country_id,String car_vin_code,String body_type_id,
			String transmission_id,String fuel_id,String car_volume_engine,String car_run,String car_month_run,String car_description,
			String car_fuel_consumption,String car_preview_counter,String car_buy_date,String car_buy_run,String currency_id,String color_id,
			String created,String updated_at, String odo,
			String selectedMarkName, String selectedModelName, String selectedMarkId, String modId, String modName, String modTypeId
			){
   	// Inserts a new car with deleted fixed at "0" and returns the local row id, or -1 if
   	// SQLiteDatabase.insert fails. car_id is stored as given, so passing "0" or "" puts the car in
   	// the getCarsFromDbWithEmptyCarId set.
   	ContentValues initialValues = new ContentValues();
       initialValues.put("car_id", car_id);
       initialValues.put("user_id", user_id);
       initialValues.put("model_id", model_id);
       initialValues.put("car_year", car_year);
       initialValues.put("country_id", country_id);
       
       initialValues.put("car_vin_code", car_vin_code);
       initialValues.put("body_type_id", body_type_id);
       initialValues.put("transmission_id", transmission_id);
       initialValues.put("fuel_id", fuel_id);
       initialValues.put("car_volume_engine", car_volume_engine);
       
       initialValues.put("car_run", car_run);
       initialValues.put("car_month_run", car_month_run);
       initialValues.put("car_description", car_description);
       initialValues.put("car_fuel_consumption", car_fuel_consumption);
       initialValues.put("car_preview_counter", car_preview_counter);
       
       initialValues.put("car_buy_date", car_buy_date);
       initialValues.put("car_buy_run", car_buy_run);
       initialValues.put("currency_id", currency_id);
       initialValues.put("color_id", color_id);
       initialValues.put("created", created);
       initialValues.put("updated_at", updated_at);
       initialValues.put("deleted", "0");
       
       initialValues.put("odometer_type_id", odo);
       
       initialValues.put("mark_txt", selectedMarkName);
       initialValues.put("model_txt", selectedModelName);
       initialValues.put("mark_id", selectedMarkId);
       
       initialValues.put("mod_id", modId);
       initialValues.put("mod_txt", modName);
       initialValues.put("mod_type_id", modTypeId);
       
       return db.insert(CARS_TABLE_NAME, null, initialValues);
   }
   
   /**
    * Overwrites every editable column of the car with this local id and returns true when a row
    * matched. car_id and created are left alone; carIdUpdate sets car_id separately.
    */
   public boolean carUpdate(int id,String user_id,String model_id,String car_year,String country_id,String car_vin_code,String body_type_id,
			String transmission_id,String fuel_id,String car_volume_engine,String car_run,String car_month_run,String car_description,
			String car_fuel_consumption,String car_preview_counter,String car_buy_date,String car_buy_run,String currency_id,String color_id,
			String updated_at, String odo,
			String selectedMarkName, String selectedModelName, String selectedMarkId, String modId, String modName, String modTypeId
			){
	   	ContentValues initialValues = new ContentValues();
	       initialValues.put("user_id", user_id);
	       initialValues.put("model_id", model_id);
	       initialValues.put("car_year", car_year);
	       initialValues.put("country_id", country_id);
	       initialValues.put("car_vin_code", car_vin_code);
	       initialValues.put("body_type_id", body_type_id);
	       initialValues.put("transmission_id", transmission_id);
	       initialValues.put("fuel_id", fuel_id);
	       initialValues.put("car_volume_engine", car_volume_engine);
	       
	       initialValues.put("car_run", car_run);
	       initialValues.put("car_month_run", car_month_run);
	       initialValues.put("car_description", car_description);
	       initialValues.put("car_fuel_consumption", car_fuel_consumption);
	       initialValues.put("car_preview_counter", car_preview_counter);
	       
	       initialValues.put("car_buy_date", car_buy_date);
	       initialValues.put("car_buy_run", car_buy_run);
	       initialValues.put("currency_id", currency_id);
	       initialValues.put("color_id", color_id);
	       initialValues.put("updated_at", updated_at);
	       // Writing "0" means editing a soft-deleted car brings it back into getCarsFromDb.
	       initialValues.put("deleted", "0");
	       
	       initialValues.put("odometer_type_id", odo);
	       
	       initialValues.put("mark_txt", selectedMarkName);
	       initialValues.put("model_txt", selectedModelName);
	       initialValues.put("mark_id", selectedMarkId);
	       initialValues.put("mod_id", modId);
	       initialValues.put("mod_txt", modName);
	       initialValues.put("mod_type_id", modTypeId);
	       
	       return db.update(CARS_TABLE_NAME, initialValues, "id="+id, null) > 0;
	   }
   
   /**
    * Stores the server's number for a car known by its local id, which moves it from the
    * empty-car_id set to the filled set.
    */
   public boolean carIdUpdate(int id,String car_id){
	   	ContentValues initialValues = new ContentValues();
	    initialValues.put("car_id", car_id);
	    return db.update(CARS_TABLE_NAME, initialValues, "id="+id, null) > 0;
   }
   
   public boolean carsCreatingFirstLogin(ArrayList<Car> cars) {
	   
	   return true;
   }
   
   /**
    * Returns the row's columns as strings in the order of the array below (user_id at 0, car_id at
    * 21, id at 22, mark_id at 26, mod_type_id at 29), or null when no car has that local id.
    * Callers read values by these positions.
    */
   public ArrayList<String> getCarFromDbById(int car_id){
		String where = "id="+car_id;
		String[] s = new String[]{
				"user_id",
				"model_id",
				"car_year",
				"country_id",
				"car_vin_code",
				
				"body_type_id",
				"transmission_id",
				"fuel_id",
				"car_volume_engine",
				"car_run",
				
				"car_month_run",
				"car_description",
				"car_fuel_consumption",
				"car_preview_counter",
				"car_buy_date",
				
				"car_buy_run",
				"currency_id",
				"color_id",
				"created",
				"updated_at",
				
				"deleted",
				"car_id",
				"id",
				
				"odometer_type_id",
				"mark_txt",
				"model_txt",
				"mark_id",
				
				"mod_id",
				"mod_txt",
				"mod_type_id"
				};
       Cursor mCursor = db.query(true, CARS_TABLE_NAME, s,
               where,
               null, null, null,
               null, null);
       ArrayList<String> ret = null;
       if (mCursor != null && mCursor.getCount() > 0) {
    	   mCursor.moveToFirst();
    	   int l = mCursor.getColumnCount();
    	   ret = new ArrayList<String>();
    	   for (int i=0;i<l;i++){
    		   ret.add(mCursor.getString(i));   
    	   }
       }
       mCursor.close();
       return ret;
	}
   /**
    * Same shape as the id lookup, but this column list has no mark_id, so mod_id sits at 26 and
    * mod_type_id at 28 instead of 27 and 29. The server id is bound as an argument, and null comes
    * back when there is no match.
    */
   public ArrayList<String> getCarFromDbByServerCarId(String server_car_id){
		String where = "car_id=?";
		String[] s = new String[]{
    			"user_id",
    			"model_id",
    			"car_year",
    			"country_id",
    			"car_vin_code",
    			
    			"body_type_id",
    			"transmission_id",
    			"fuel_id",
    			"car_volume_engine",
    			"car_run",
    			
    			"car_month_run",
    			"car_description",
    			"car_fuel_consumption",
    			"car_preview_counter",
    			"car_buy_date",
    			
    			"car_buy_run",
    			"currency_id",
    			"color_id",
    			"created",
    			"updated_at",
    			
    			"deleted",
    			"car_id",
    			"id",
    			
    			"odometer_type_id",
    			"mark_txt",
    			"model_txt",
    			"mod_id",
    			"mod_txt",
    			"mod_type_id"
    			};
		Cursor mCursor = db.query(true, CARS_TABLE_NAME, s,
               where,
               new String[]{String.valueOf(server_car_id)}, null, null,
               null, null);
       ArrayList<String> ret = null;
       if (mCursor != null && mCursor.getCount() > 0) {
    	   mCursor.moveToFirst();
    	   int l = mCursor.getColumnCount();
    	   ret = new ArrayList<String>();
    	   for (int i=0;i<l;i++){
    		   ret.add(mCursor.getString(i));   
    	   }
       }
       mCursor.close();
       return ret;
	}
   /**
    * Builds a Car from one row, or returns null when the id does not exist; the string id is bound
    * as a query argument.
    */
   public Car getCarFromDbById(String id) {
	   String where = "id=?";
	   Cursor mCursor = db.query(true, CARS_TABLE_NAME, 
   		   	new String[]{
				"id",
				"model_id",
				"car_year",
				"car_id",
				"currency_id",
				"fuel_id",
				"odometer_type_id",
				"mark_txt",
				"model_txt",
				"mark_id"
				},
           where,
           new String[]{String.valueOf(id)}, null, null,
           null, null);
	   Car car;
	   if (mCursor != null && mCursor.getCount() > 0){
		   mCursor.moveToFirst();
		   // Passes columns by position: id (0), mark_txt (7), model_txt (8), car_year (2), car_id
		   // (3), currency_id (4), fuel_id (5), odometer_type_id (6). Reordering the projection
		   // above shifts these indexes.
		   car = new Car(
				   mCursor.getInt(0),
		   		   mCursor.getString(7),
		   		   mCursor.getString(8),
		   		   mCursor.getString(2),
		   		   mCursor.getString(3),
		   		   mCursor.getString(4),
		   		   mCursor.getString(5),
		   		   mCursor.getString(6)
		   		);
		   mCursor.close();
	   } else {
		   mCursor.close();
		   car = null;
	   }
	   return car;
   }
   
   /**
    * Lists the cars that are not soft-deleted, with the same column-to-Car mapping as
    * getCarFromDbById. It returns null, not an empty list, when there are none, so callers must
    * check for null.
    */
   public ArrayList<Car> getCarsFromDb() {
		String where = "deleted='0'";
		Cursor mCursor = db.query(true, CARS_TABLE_NAME, 
    		   	new String[]{
    				"id",
    				"model_id",
    				"car_year",
    				"car_id",
    				"currency_id",
    				"fuel_id",
    				"odometer_type_id",
    				"mark_txt",
    				"model_txt",
    				"mark_id"
    				},
               where,
               null, null, null,
               null, null);
	   ArrayList<Car> list;
	   if (mCursor != null && mCursor.getCount() > 0) {
		   list = new ArrayList<Car>();
		   mCursor.moveToFirst();
		   do {
			   list.add(new Car(
					   mCursor.getInt(0),
			   		   mCursor.getString(7),
			   		   mCursor.getString(8),
			   		   mCursor.getString(2),
			   		   mCursor.getString(3),
			   		   mCursor.getString(4),
			   		   mCursor.getString(5),
			   		   mCursor.getString(6)
			   		));
           } while (mCursor.moveToNext());
		   mCursor.close();
	   } else {
		   mCursor.close();
		   list = null;
	   }
	   return list;
   }
   
   public ArrayList<Car> getCarsFromDbWithFilledCarId() {
		// In SQL a NULL car_id fails both <> tests and both = tests, so a car whose car_id is NULL
		// appears neither here nor in getCarsFromDbWithEmptyCarId.
		String where = "deleted='0' and car_id<>'0' and car_id<>''";
		Cursor mCursor = db.query(true, CARS_TABLE_NAME, 
    		   	new String[]{
    				"id",
    				"model_id",
    				"car_year",
    				"car_id",
    				"currency_id",
    				"fuel_id",
    				"odometer_type_id",
    				"mark_txt",
    				"model_txt"
    				},
               where,
               null, null, null,
               null, null);
	   ArrayList<Car> list;
	   if (mCursor != null && mCursor.getCount() > 0) {
		   list = new ArrayList<Car>();
		   mCursor.moveToFirst();
           do {
			   list.add(new Car(
					   mCursor.getInt(0),
			   		   mCursor.getString(7),
			   		   mCursor.getString(8),
			   		   mCursor.getString(2),
			   		   mCursor.getString(3),
			   		   mCursor.getString(4),
			   		   mCursor.getString(5),
			   		   mCursor.getString(6)
			   		));
           } while (mCursor.moveToNext());
		   mCursor.close();
	   } else {
		   mCursor.close();
		   list = null;
	   }
	   return list;
   }
   /**
    * Lists cars that are not soft-deleted and have no server id yet, returning null when there are
    * none.
    */
   public ArrayList<Car> getCarsFromDbWithEmptyCarId() {
		String where = "deleted='0' and(car_id='0' or car_id='')";
		Cursor mCursor = db.query(true, CARS_TABLE_NAME, 
    		   	new String[]{
    				"id",
    				"model_id",
    				"car_year",
    				"mark_txt",
    				"model_txt"
    				},
               where,
               null, null, null,
               null, null);
	   ArrayList<Car> list;
	   if (mCursor != null && mCursor.getCount() > 0) {
		   list = new ArrayList<Car>();
		   mCursor.moveToFirst();
           do {
        	   // Uses Car's four-argument constructor: local id, mark_txt, model_txt and car_year,
        	   // with no server or currency fields.
        	   list.add(new Car(mCursor.getInt(0),mCursor.getString(3),mCursor.getString(4),mCursor.getString(2)));
           } while (mCursor.moveToNext());
		   mCursor.close();
	   } else {
		   mCursor.close();
		   list = null;
	   }
	   return list;
   }
   /**
    * Returns null when there are none. Cars that were never given a server id are left out even
    * when deleted='1'.
    */
   public ArrayList<Car> getCarsFromDbDeleted() {
		// Soft-deleted cars whose car_id is neither '0' nor ''.
		String where = "deleted='1' and car_id<>'0' and car_id<>''";
		Cursor mCursor = db.query(true, CARS_TABLE_NAME, 
    		   	new String[]{
    				"id",
    				"model_id",
    				"car_year",
    				"mark_txt",
    				"model_txt"
    				},
               where,
               null, null, null,
               null, null);
	   ArrayList<Car> list;
	   if (mCursor != null && mCursor.getCount() > 0) {
		   list = new ArrayList<Car>();
		   mCursor.moveToFirst();
           do {
        	   list.add(new Car(mCursor.getInt(0),mCursor.getString(3),mCursor.getString(4),mCursor.getString(2)));
           } while (mCursor.moveToNext());
		   mCursor.close();
	   } else {
		   mCursor.close();
		   list = null;
	   }
	   return list;
   }
   /**
    * Soft delete by local id, which moves the car out of getCarsFromDb and, once it has a server
    * id, into getCarsFromDbDeleted. Returns the number of rows changed (0 when the id is unknown).
    */
   public int setDeletedCarFromDb(int id){
	   ContentValues initialValues = new ContentValues();
       initialValues.put("deleted", "1");
       return db.update(CARS_TABLE_NAME, initialValues, "id="+id, null);
   }
   /**
    * Hard delete by local car id (the argument is matched against cars.id and events.car_id). It
    * returns the number of car rows removed; parts rows for the car are not touched.
    */
   public int deletedCarFromDb(String car_id){
	   // Repair rows go first because the subquery finds them through the car's events; if the
	   // events were deleted first, repairs linked only by eventId would be left behind.
	   db.delete(USER_REPAIRS_TABLE_NAME, "car_id=? OR eventId IN (SELECT id FROM " + EVENTS_TABLE_NAME + " WHERE car_id=?)", new String[]{car_id, car_id});
	   db.delete(EVENTS_TABLE_NAME, "car_id=?", new String[]{car_id});
       return db.delete(CARS_TABLE_NAME, "id=?", new String[]{car_id});
   }
   /////////////////////////////////////////////////////////////////////////////////////////////////
   //event
   public boolean eventCreate(Activity act, String car_id,String server_id,String action_type_id,String action_date,
			String action_run,Stack<RepairEntity> repairs,String repair_sto_name,String repair_job_price,
			String fuelling_type_id,String fuelling_azs_id,String fuelling_azs_title,
			String fuelling_liters_amount,String fuelling_liters_price,
			String event_type_id,String event_type_title,String event_issuer,String event_price_total,
			String action_rating,String action_public,String action_note,
			String repair_remind_run_chk,String repair_remind_run,String repair_remind_date_chk,
			String repair_remind_date,String event_remind_run,String event_remind_date,String created,
			String updated_at,
			String full,
            String forget,
            String dtp
            ){
	   	// Inserts a locally entered event, saves its repair rows under the new id, then may create
	   	// a device reminder. The reminder title comes from the event type and the car label from
	   	// MainMenu.selectedCar, so a car must be selected when this runs.
	   	ContentValues initialValues = new ContentValues();
	    initialValues.put("car_id", car_id);
	    initialValues.put("server_id", server_id);
	    initialValues.put("action_type_id", action_type_id);
	    initialValues.put("action_date", action_date);
	    initialValues.put("action_run", action_run);
	    initialValues.put("repair_sto_name", repair_sto_name);
	    initialValues.put("repair_job_price", repair_job_price);
      
	    initialValues.put("fuelling_type_id", fuelling_type_id);
	    initialValues.put("fuelling_azs_id", fuelling_azs_id);
	    initialValues.put("fuelling_azs_title", fuelling_azs_title);
	    initialValues.put("fuelling_liters_amount", fuelling_liters_amount);
	    initialValues.put("fuelling_liters_price", fuelling_liters_price);
	    
	    initialValues.put("fuelling_liters_price", fuelling_liters_price);
	    initialValues.put("event_type_id", event_type_id);
	    initialValues.put("event_type_title", event_type_title);
	    initialValues.put("event_issuer", event_issuer);
	    initialValues.put("event_price_total", event_price_total);
	    
	    initialValues.put("action_rating", action_rating);
	    initialValues.put("action_public", action_public);
	    initialValues.put("action_note", action_note);
	    initialValues.put("repair_remind_run_chk", repair_remind_run_chk);
	    initialValues.put("repair_remind_run", repair_remind_run);
	    
	    initialValues.put("repair_remind_date_chk", repair_remind_date_chk);
	    initialValues.put("repair_remind_date", repair_remind_date);
	    initialValues.put("event_remind_run", event_remind_run);
	    initialValues.put("event_remind_date", event_remind_date);
	    initialValues.put("created", created);
	    
	    initialValues.put("updated_at", updated_at);
	    initialValues.put("deleted", "0");
	    initialValues.put("full", full);
        initialValues.put("forget", forget);
        initialValues.put("dtp", dtp);
	    
	    boolean ret;
	    // insertOrThrow raises SQLException instead of returning -1, and this call sits outside
	    // the try below, so an insert failure reaches the caller rather than returning false.
	    long id = db.insertOrThrow(EVENTS_TABLE_NAME, null, initialValues);
	    if (id != -1) {
	    	ret = true;
	    } else {
	    	ret = false;
	    }
	    // Repair rows are keyed by the new local event id as a string, such as "42", which is the
	    // key getRepairPartsById and deleteEventFromDb use later.
	    if (ret) {
	    	saveRepair(String.valueOf(id), repairs);	
	    }
	    
	    //NOTIFICATION
	    String title = "";
	    // For repairs (type "1") the title is the catalogue name of the first repair's part for
	    // this car. Stack.get(0) is the element pushed first, and an unknown part leaves the title
	    // empty, so no reminder is made.
	    if (action_type_id.equals("1")) { // repair
	    	if (ret && repairs != null && repairs.size() > 0){
    			PartEntity pe = Main.dh.getPartById(repairs.get(0).partId, car_id);
    			if (pe != null) {title = pe.partName;}
	    	}
	    } else if (action_type_id.equals("3")) { // other
			// For type "3" a known event_type_id takes the label at the same index in
			// R.array.OtherVals. Type "0", or an id not found (index -1), uses the typed
			// event_type_title instead.
			int index = Utils.getIndex2(R.array.OtherIds, event_type_id);
			if (event_type_id.equals("0") || index == -1) {
				title = event_type_title;
			} else {
				String[] s = act.getResources().getStringArray(R.array.OtherVals);
				if (index >= 0 && index < s.length) {
					title = s[index];
				}
			}
			
	    }
		// A reminder is only considered for inserted events with a non-empty title; other action
		// types keep "" and skip this block.
		if (title != null && title.length() > 0){
			if (ret) {
				try {
		    		String tlt;
		    		// A date reminder takes priority. It needs the check flag "1" and a date other
		    		// than the zero timestamp "0000-00-00 00:00:00", which is passed through
		    		// unchanged.
		    		if (repair_remind_date_chk.equals("1") && !repair_remind_date.equals("0000-00-00 00:00:00")) {
		    			Car car = MainMenu.selectedCar;
		    			tlt = car.mark + " " + car.model + " " + car.year;
		    			Utils.createReminder(act, tlt, title, String.valueOf(id), repair_remind_date);
		    		} else if (repair_remind_run_chk.equals("1") && repair_remind_run!= null && repair_remind_run.length() > 0 && !repair_remind_run.equals("0")) {
		    			Car car = MainMenu.selectedCar;
		    			tlt = car.mark + " " + car.model + " " + car.year;
		    			// For a run reminder, Utils.getMiddleRun for the selected car yields a
		    			// MiddleRet whose calcDateForFutureRun turns the parsed run into a date. A
		    			// null date creates no reminder; otherwise the date is formatted with
		    			// Utils.formatter.
		    			MiddleRet t = Utils.getMiddleRun(String.valueOf(MainMenu.selectedCar.id));
		    			try {
		    				// A run such as "15000" parses to 15000; text like "15 000" throws
		    				// NumberFormatException, which is swallowed, so no reminder is created
		    				// and the event is still saved.
		    				Date d = t.calcDateForFutureRun(Long.parseLong(repair_remind_run));
		    				if (d != null){
		    					Utils.createReminder(act, tlt, title, String.valueOf(id), Utils.formatter.format(d));
		    				}
		    			} catch (NumberFormatException e) {}
		    		}
		    	} catch (SQLException e) {
	    			System.out.print(e.toString());
	    		}
			}
		}
	    
	    return ret;
	}
   /**
    * Inserts an event received from the server. Unlike the local variant, it takes the car label
    * from carTitle, schedules from the event_remind_* fields rather than the repair_remind_* check
    * flags, and resolves the part with se.car_id.
    */
   public boolean eventCreate(Activity act, String carTitle, ServerEvent se){
		ContentValues initialValues = new ContentValues();
		    initialValues.put("car_id", se.car_id);
		    initialValues.put("server_id", se.server_id);
		    initialValues.put("action_type_id", se.action_type_id);
		    initialValues.put("action_date", se.action_date);
		    initialValues.put("action_run", se.action_run);
		    initialValues.put("repair_sto_name", se.repair_sto_name);
		    initialValues.put("repair_job_price", se.repair_job_price);
	      
		    initialValues.put("fuelling_type_id", se.fuelling_type_id);
		    initialValues.put("fuelling_azs_id", se.fuelling_azs_id);
		    initialValues.put("fuelling_azs_title", se.fuelling_azs_title);
		    initialValues.put("fuelling_liters_amount", se.fuelling_liters_amount);
		    initialValues.put("fuelling_liters_price", se.fuelling_liters_price);
		    
		    initialValues.put("fuelling_liters_price", se.fuelling_liters_price);
		    initialValues.put("event_type_id", se.event_type_id);
		    initialValues.put("event_type_title", se.event_type_title);
		    initialValues.put("event_issuer", se.event_issuer);
		    initialValues.put("event_price_total", se.event_price_total);
		    
		    initialValues.put("action_rating", se.action_rating);
		    initialValues.put("action_public", se.action_public);
		    initialValues.put("action_note", se.action_note);
		    initialValues.put("repair_remind_run_chk", se.repair_remind_run_chk);
		    initialValues.put("repair_remind_run", se.repair_remind_run);
		    
		    initialValues.put("repair_remind_date_chk", se.repair_remind_date_chk);
		    initialValues.put("repair_remind_date", se.repair_remind_date);
		    initialValues.put("event_remind_run", se.event_remind_run);
		    initialValues.put("event_remind_date", se.event_remind_date);
		    initialValues.put("created", se.created);
		    
		    initialValues.put("updated_at", se.updated_at);
		    initialValues.put("deleted", "0");
		    initialValues.put("full", se.full);
	        initialValues.put("forget", se.forget);
	        initialValues.put("dtp", se.dtp);
		    
		    boolean ret = false;
		    try {
			    // Here the insert is inside the try, so an SQLException is printed and the method
			    // returns false instead of throwing.
			    long id = db.insertOrThrow(EVENTS_TABLE_NAME, null, initialValues);
			    if (id != -1) {
			    	ret = true;
			    } else {
			    	ret = false;
			    }
			    if (ret) {
			    	saveRepair(String.valueOf(id), se.re);
				    
				    //NOTIFICATION
				    String title = "";
				    if (se.action_type_id.equals("1")) { // repair
				    	if (ret && se.re != null && se.re.size() > 0){
			    			PartEntity pe = Main.dh.getPartById(se.re.get(0).partId, se.car_id);
			    			if (pe != null) {title = pe.partName;}
				    	}
				    } else if (se.action_type_id.equals("3")) { // other
						int index = Utils.getIndex2(R.array.OtherIds, se.event_type_id);
						if (se.event_type_id.equals("0") || index == -1) {
							title = se.event_type_title;
						} else {
							String[] s = act.getResources().getStringArray(R.array.OtherVals);
							if (index >= 0 && index < s.length) {
								title = s[index];
							}
						}
						
				    }
					if (title != null && title.length() > 0){
			    		// The date wins when it is non-empty and not the zero timestamp; otherwise
			    		// a run other than "0" is turned into a date as in the local variant.
			    		if (se.event_remind_date != null && se.event_remind_date.length() > 0 && !se.event_remind_date.equals("0000-00-00 00:00:00")) {
			    			Utils.createReminder(act, carTitle, title, String.valueOf(id), se.event_remind_date);
			    		} else if (se.event_remind_run != null && se.event_remind_run.length() > 0 && !se.event_remind_run.equals("0")) {
			    			// Uses the event's own car id rather than MainMenu.selectedCar, so
			    			// server events for any car get their date from that car's data.
			    			MiddleRet t = Utils.getMiddleRun(String.valueOf(se.car_id));
			    			try {
			    				Date d = t.calcDateForFutureRun(Long.parseLong(se.event_remind_run));
			    				if (d != null){
			    					Utils.createReminder(act, carTitle, title, String.valueOf(id), Utils.formatter.format(d));
			    				}
			    			} catch (NumberFormatException e) {}
			    		}
					}
			    }
		    } catch (SQLException e) {
    			System.out.print(e.toString());
    		}
		    
		    return ret;
		}
	
   /**
    * Rewrites an event by local id, replaces its repair rows, and brings its reminder in line:
    * update it from the date or run, or delete it when neither applies. Unlike eventCreate it
    * stores the sync value passed in and leaves car_id, server_id and created unchanged.
    */
   public boolean eventUpdate(Activity act, int id, String action_type_id,String action_date,
			String action_run,Stack<RepairEntity> repairs,String repair_sto_name,String repair_job_price,
			String fuelling_type_id,String fuelling_azs_id,String fuelling_azs_title,
			String fuelling_liters_amount,String fuelling_liters_price,String event_type_id,String event_type_title,String event_issuer,String event_price_total,
			String action_rating,String action_public,String action_note,
			String repair_remind_run_chk,String repair_remind_run,String repair_remind_date_chk,
			String repair_remind_date,String event_remind_run,String event_remind_date,
			String updated_at,
			String full,
            String forget,
            String dtp,
            String sync
            ){
	   	ContentValues initialValues = new ContentValues();
	    initialValues.put("action_type_id", action_type_id);
	    initialValues.put("action_date", action_date);
	    initialValues.put("action_run", action_run);
	    initialValues.put("repair_sto_name", repair_sto_name);
	    initialValues.put("repair_job_price", repair_job_price);
      
	    initialValues.put("fuelling_type_id", fuelling_type_id);
	    initialValues.put("fuelling_azs_id", fuelling_azs_id);
	    initialValues.put("fuelling_azs_title", fuelling_azs_title);
	    initialValues.put("fuelling_liters_amount", fuelling_liters_amount);
	    initialValues.put("fuelling_liters_price", fuelling_liters_price);
	    
	    initialValues.put("event_type_id", event_type_id);
	    initialValues.put("event_type_title", event_type_title);
	    initialValues.put("event_issuer", event_issuer);
	    initialValues.put("event_price_total", event_price_total);
	    
	    initialValues.put("action_rating", action_rating);
	    initialValues.put("action_public", action_public);
	    initialValues.put("action_note", action_note);
	    initialValues.put("repair_remind_run_chk", repair_remind_run_chk);
	    initialValues.put("repair_remind_run", repair_remind_run);
	    
	    initialValues.put("repair_remind_date_chk", repair_remind_date_chk);
	    initialValues.put("repair_remind_date", repair_remind_date);
	    initialValues.put("event_remind_run", event_remind_run);
	    initialValues.put("event_remind_date", event_remind_date);
	    
	    initialValues.put("updated_at", updated_at);
	    initialValues.put("deleted", "0");
	    initialValues.put("full", full);
        initialValues.put("forget", forget);
        initialValues.put("dtp", dtp);
	    
        // The caller decides the sync flag here, while eventUpdate from the server always writes
        // "0".
        initialValues.put("sync", sync);
        
	    boolean ret;
	    // Matches on the local id built into the SQL; ret is false when no row has that id.
	    if (db.update(EVENTS_TABLE_NAME, initialValues, "id="+id, null) > 0){
	    	ret = true;
	    } else {
	    	ret = false;
	    }
    	// Runs even when the update matched no row, so repair rows are replaced for this id either
    	// way.
    	saveRepair(String.valueOf(id), repairs);
    	
    	//NOTIFICATION
	    String title = "";
	    if (action_type_id.equals("1")) { // repair
	    	if (ret && repairs != null && repairs.size() > 0){
    			// The part is looked up for MainMenu.selectedCar, so the event being edited must
    			// belong to the selected car for the title to resolve.
    			PartEntity pe = Main.dh.getPartById(repairs.get(0).partId, String.valueOf(MainMenu.selectedCar.id));
    			if (pe != null) {title = pe.partName;}
	    	}
	    } else if (action_type_id.equals("3")) { // other
			int index = Utils.getIndex2(R.array.OtherIds, event_type_id);
			if (event_type_id.equals("0") || index == -1) {
				title = event_type_title;
			} else {
				String[] s = act.getResources().getStringArray(R.array.OtherVals);
				if (index >= 0 && index < s.length) {
					title = s[index];
				}
			}
	    }
	    if (title != null && title.length() > 0){
    		String tlt;
    		// Calls Utils.updateReminder instead of createReminder; the reminder is keyed by the
    		// event's local id, as on create.
    		if (repair_remind_date_chk.equals("1") && !repair_remind_date.equals("0000-00-00 00:00:00")) {
    			Car car = MainMenu.selectedCar;
    			tlt = car.mark + " " + car.model + " " + car.year;
    			Utils.updateReminder(act, tlt, title, String.valueOf(id), repair_remind_date);
    		} else if (repair_remind_run_chk.equals("1") && repair_remind_run!= null && repair_remind_run.length() > 0 && !repair_remind_run.equals("0")) {
    			Car car = MainMenu.selectedCar;
    			tlt = car.mark + " " + car.model + " " + car.year;
    			MiddleRet t = Utils.getMiddleRun(String.valueOf(MainMenu.selectedCar.id));
    			try {
    				Date d = t.calcDateForFutureRun(Long.parseLong(repair_remind_run));
    				if (d != null){
    					Utils.updateReminder(act, tlt, title, String.valueOf(id), Utils.formatter.format(d));    					
    				}
    			} catch (NumberFormatException e) {}	
    		} else { // нет напоминания - удалить напоминание события
    			// Removes any existing reminder for this event, but only when a title was found;
    			// events with an empty title keep whatever reminder they had.
    			Utils.deleteReminderByDnEventId(act, String.valueOf(id));
    		}
		}
	    
	    return ret;
	}
   
   /**
    * Applies a server copy to the local row with the same server_id. id must be that row's local
    * id, because repair rows and the reminder are keyed by it, not by the server id.
    */
   public boolean eventUpdate(Activity act, String id, String carTitle, String car_id, ServerEvent se){
		ContentValues initialValues = new ContentValues();
		    initialValues.put("action_type_id", se.action_type_id);
		    initialValues.put("action_date", se.action_date);
		    initialValues.put("action_run", se.action_run);
		    initialValues.put("repair_sto_name", se.repair_sto_name);
		    initialValues.put("repair_job_price", se.repair_job_price);
	      
		    initialValues.put("fuelling_type_id", se.fuelling_type_id);
		    initialValues.put("fuelling_azs_id", se.fuelling_azs_id);
		    initialValues.put("fuelling_azs_title", se.fuelling_azs_title);
		    initialValues.put("fuelling_liters_amount", se.fuelling_liters_amount);
		    initialValues.put("fuelling_liters_price", se.fuelling_liters_price);
		    
		    initialValues.put("event_type_id", se.event_type_id);
		    initialValues.put("event_type_title", se.event_type_title);
		    initialValues.put("event_issuer", se.event_issuer);
		    initialValues.put("event_price_total", se.event_price_total);
		    
		    initialValues.put("action_rating", se.action_rating);
		    initialValues.put("action_public", se.action_public);
		    initialValues.put("action_note", se.action_note);
		    initialValues.put("repair_remind_run_chk", se.repair_remind_run_chk);
		    initialValues.put("repair_remind_run", se.repair_remind_run);
		    
		    initialValues.put("repair_remind_date_chk", se.repair_remind_date_chk);
		    initialValues.put("repair_remind_date", se.repair_remind_date);
		    initialValues.put("event_remind_run", se.event_remind_run);
		    initialValues.put("event_remind_date", se.event_remind_date);
		    
		    initialValues.put("updated_at", se.updated_at);
		    initialValues.put("deleted", "0");
		    initialValues.put("full", se.full);
	        initialValues.put("forget", se.forget);
	        initialValues.put("dtp", se.dtp);
		    
	        // A row just overwritten from the server is marked "0", the same value eventIdUpdate
	        // writes after an upload.
	        initialValues.put("sync", "0");
	        
		    boolean ret;
		    // Rows are found by server id, so when no local row carries se.server_id nothing is
		    // updated and the repair and reminder steps are skipped.
		    if (db.update(EVENTS_TABLE_NAME, initialValues, "server_id=?", new String[]{String.valueOf(se.server_id)}) > 0){
		    	ret = true;
		    } else {
		    	ret = false;
		    }
	    
		    if (ret){
			    // Repair rows are replaced under the id argument, not under a looked-up id, so a
			    // mismatched id would move repairs to another event.
			    saveRepair(String.valueOf(id), se.re);
			    
			    //NOTIFICATION
			    String title = "";
			    if (se.action_type_id.equals("1")) { // repair
			    	if (ret && se.re != null && se.re.size() > 0){
		    			PartEntity pe = Main.dh.getPartById(se.re.get(0).partId, car_id);
		    			if (pe != null) {title = pe.partName;}
			    	}
			    } else if (se.action_type_id.equals("3")) { // other
					int index = Utils.getIndex2(R.array.OtherIds, se.event_type_id);
					if (se.event_type_id.equals("0") || index == -1) {
						title = se.event_type_title;
					} else {
						String[] s = act.getResources().getStringArray(R.array.OtherVals);
						if (index >= 0 && index < s.length) {
							title = s[index];
						}
					}
			    }
			    if (title != null && title.length() > 0){
		    		if (se.event_remind_date != null && se.event_remind_date.length() > 0 && !se.event_remind_date.equals("0000-00-00 00:00:00")) {
		    			Utils.updateReminder(act, carTitle, title, String.valueOf(id), se.event_remind_date);
		    		} else if (se.event_remind_run != null && se.event_remind_run.length() > 0 && !se.event_remind_run.equals("0")) {
		    			// The run-based date uses the car_id argument, which callers must supply
		    			// as the id that getMiddleRun expects.
		    			MiddleRet t = Utils.getMiddleRun(car_id);
		    			try {
		    				Date d = t.calcDateForFutureRun(Long.parseLong(se.event_remind_run));
		    				if (d != null){
		    					Utils.updateReminder(act, carTitle, title, String.valueOf(id), Utils.formatter.format(d));
		    				}
		    			} catch (NumberFormatException e) {}	
		    		} else { // нет напоминания - удалить напоминание события
		    			Utils.deleteReminderByDnEventId(act, String.valueOf(id));
		    		}
				}   
		    }
		    return ret;
		}
   
   
   /**
    * Records the server's id for a local event after upload and resets sync to "0", which moves it
    * from the empty-server_id set to the filled set.
    */
   public boolean eventIdUpdate(int id,String server_id){
	   	ContentValues initialValues = new ContentValues();
	    initialValues.put("server_id", server_id);
	    initialValues.put("sync", "0");
	    return db.update(EVENTS_TABLE_NAME, initialValues, "id="+id, null) > 0;
   }
   /**
    * Sets the sync flag on the event with this server id; it returns false when no local row
    * carries that server id.
    */
   public boolean eventSyncUpdate(String server_id, String sync){
	   	ContentValues initialValues = new ContentValues();
	    initialValues.put("sync", sync);
	    return db.update(EVENTS_TABLE_NAME, initialValues, "server_id=?", new String[]{String.valueOf(server_id)}) > 0;
   }
   /**
    * Returns 38 strings for one event, or null when the id is unknown or its car_id matches no
    * car's local id. Positions follow the args array (repair detail option, title, vendor, model
    * and price at 4 to 8), and the car's server car_id is added at 37.
    */
   public ArrayList<String> getEventFromDbById(int event_id){

		String[] args = new String[]{
				"server_id", "action_type_id", "action_date", "action_run",
				"repair_detail_option_id", "repair_detail_title", "repair_detail_vendor", "repair_detail_model", "repair_detail_price",
				"repair_sto_name", "repair_job_price", 
				"fuelling_type_id", "fuelling_azs_id", "fuelling_azs_title", "fuelling_liters_amount", "fuelling_liters_price", 
				"event_type_id", "event_type_title", "event_issuer", "event_price_total",
				"action_rating", "action_public", "action_note", 
				"repair_remind_run_chk", "repair_remind_run", "repair_remind_date_chk", 
				"repair_remind_date", "event_remind_run", "event_remind_date", "created",
				"updated_at",
				"deleted",
				"id",
				"car_id",
				"full",
                "forget",
                "dtp"
				};
		// The inner join to the cars table means an event whose car row was hard-deleted is not
		// found at all.
		String where = "WHERE " + EVENTS_TABLE_NAME + ".id=" + event_id + " AND " + EVENTS_TABLE_NAME + ".car_id=" + CARS_TABLE_NAME + ".id";
		String raw = "SELECT ";
		for (int i = 0; i < args.length; i++) {
			raw = raw + EVENTS_TABLE_NAME + "." + args[i] + (i == args.length - 1 ? "" : ",");
		}
		// Adds the car's server id after the event columns, so index 33 holds the local car id and
		// index 37 the server car id.
		raw += "," + CARS_TABLE_NAME + ".car_id";
		raw = raw + " FROM " + EVENTS_TABLE_NAME + ", " + CARS_TABLE_NAME + "  " + where;
		Cursor mCursor = db.rawQuery(raw, null);
		ArrayList<String> ret = null;
		if (mCursor != null && mCursor.getCount() > 0) {
       	   	mCursor.moveToFirst();
       	   	ret = new ArrayList<String>();
       	   	for (int i=0; i < mCursor.getColumnCount(); i++){
       	   		// NULL columns become "", so callers never see null entries, only empty strings.
       	   		if (mCursor.getString(i) != null){
       	   			ret.add(mCursor.getString(i));
       	   		} else {
       	   			ret.add("");
       	   		}
          }
       }
       mCursor.close();
       return ret;
	}
   /**
    * Same column layout and join as getEventFromDbById, but it matches on server_id, bound as an
    * argument.
    */
   public ArrayList<String> getEventFromDbByServerId(String server_id){

		String[] args = new String[]{
				"server_id", "action_type_id", "action_date", "action_run",
				"repair_detail_option_id", "repair_detail_title", "repair_detail_vendor", "repair_detail_model", "repair_detail_price",
				"repair_sto_name", "repair_job_price", 
				"fuelling_type_id", "fuelling_azs_id", "fuelling_azs_title", "fuelling_liters_amount", "fuelling_liters_price", 
				"event_type_id", "event_type_title", "event_issuer", "event_price_total",
				"action_rating", "action_public", "action_note", 
				"repair_remind_run_chk", "repair_remind_run", "repair_remind_date_chk", 
				"repair_remind_date", "event_remind_run", "event_remind_date", "created",
				"updated_at",
				"deleted",
				"id",
				"car_id",
				"full",
                "forget",
                "dtp"
				};
		String where = "WHERE " + EVENTS_TABLE_NAME + ".server_id=? AND " + EVENTS_TABLE_NAME + ".car_id=" + CARS_TABLE_NAME + ".id";
		String raw = "SELECT ";
		for (int i = 0; i < args.length; i++) {
			raw = raw + EVENTS_TABLE_NAME + "." + args[i] + (i == args.length - 1 ? "" : ",");
		}
		raw += "," + CARS_TABLE_NAME + ".car_id";
		raw = raw + " FROM " + EVENTS_TABLE_NAME + ", " + CARS_TABLE_NAME + "  " + where;
		Cursor mCursor = db.rawQuery(raw, new String[]{String.valueOf(server_id)});
		ArrayList<String> ret = null;
		if (mCursor != null && mCursor.getCount() > 0) {
       	   	mCursor.moveToFirst();
       	   	ret = new ArrayList<String>();
       	   	for (int i=0; i < mCursor.getColumnCount(); i++){
       	   		if (mCursor.getString(i) != null){
       	   			ret.add(mCursor.getString(i));
       	   		} else {
       	   			ret.add("");
       	   		}
          }
       }
       mCursor.close();
       return ret;
	}
   /**
    * Lists one car's events that are not soft-deleted, with car_id being the local car id. It
    * returns null when there are none.
    */
   public ArrayList<Event> getEventsFromDb(String car_id, int sortBy) {
		String where = "deleted='0' and car_id=?";
		String sort = null;
		// 0 sorts newest date first, then by run, server id and local id to settle ties; 1 sorts
		// by highest run first. Any other value leaves sort null, so SQLite returns rows in no
		// guaranteed order.
		switch (sortBy) {
			case 0:
				sort = "action_date DESC,action_run DESC,server_id DESC,id DESC";
				break;
			case 1:
				sort = "action_run DESC,server_id DESC,id DESC ";
				break;
		}

		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"id",
					"action_date","action_run","server_id",
					"action_type_id",
					"repair_detail_option_id","repair_detail_title","repair_detail_vendor",
					"repair_detail_price",
					"fuelling_type_id",
					"fuelling_azs_id",
					"fuelling_azs_title",
					"fuelling_liters_price",
					"event_type_id", "event_type_title", "event_price_total",
					"fuelling_liters_amount", "event_issuer",
					"repair_sto_name",
					"sync"},    
	    		where,
	    		new String[]{String.valueOf(car_id)}, null, null,
	    		sort, null);
	    ArrayList<Event> events;
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	events = new ArrayList<Event>();
	        mCursor.moveToFirst();
	        do {
	        	String fuelPrice = "";
	        	try {
	        		// The fuelling total is liters price (column 12) times liters amount (column
	        		// 16): parsed values 45.0 and 40.0 give "1800.0". If parsing throws
	        		// NumberFormatException the value stays "".
	        		fuelPrice = String.valueOf(Utils.parseDouble(mCursor.getString(12)) * Utils.parseDouble(mCursor.getString(16)));
            	} catch (NumberFormatException e) {
            		}
	        	// The computed total takes the slot where the raw liters price would go, and
	        	// column 16 is skipped, so slots after 15 come from columns 17 to 19
	        	// (event_issuer, repair_sto_name, sync).
	        	events.add(
	        			new Event(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), 
	        					mCursor.getString(8), mCursor.getString(9), mCursor.getString(10), mCursor.getString(11), 
	        					fuelPrice, mCursor.getString(13), 
	        					mCursor.getString(14), mCursor.getString(15), 
	        					mCursor.getString(17), mCursor.getString(18), mCursor.getString(19)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        events = null;
	    }
	    return events;
   }
   /**
    * Every event that is not soft-deleted, for all cars, in no set order; it returns null when
    * there are none.
    */
   public ArrayList<Event> getEventsFromDb() {
		String where = "deleted='0'";
		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"id",
					"action_date","action_run","server_id",
					"action_type_id",
					"repair_detail_option_id","repair_detail_title","repair_detail_vendor",
					"repair_detail_price",
					"fuelling_type_id",
					"fuelling_azs_id",
					"fuelling_azs_title",
					"fuelling_liters_price",
					"event_type_id", "event_type_title", "event_price_total",
					"event_issuer",
					"repair_sto_name",
					"sync"},    
	    		where,
	    		null, null, null,
	    		null, null);
	    ArrayList<Event> list;
	    if (mCursor != null && mCursor.getCount() > 0) {
	        list = new ArrayList<Event>();
	        mCursor.moveToFirst();
	        do {
	        	// This projection has no liters amount, so slot 12 gets the raw per-liter price,
	        	// not the total that getEventsFromDb(car_id, sortBy) puts there. The same Event
	        	// field carries different values depending on which getter built it.
	        	list.add(
	        			new Event(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), 
	        					mCursor.getString(8), mCursor.getString(9), mCursor.getString(10), mCursor.getString(11), 
	        					mCursor.getString(12), mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
	        					mCursor.getString(16), mCursor.getString(17), mCursor.getString(18)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        list = null;
	    }
	    return list;
   }
   /**
    * Events already known to the server, all cars, returned in no set order; it returns null when
    * none match. A NULL server_id matches neither this set nor the empty one.
    */
   public ArrayList<Event> getEventsFromDbWithFilledServerId() {
		String where = "deleted='0' and server_id<>'0' and server_id<>''";
		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"id",
					"action_date","action_run","server_id",
					"action_type_id",
					"repair_detail_option_id","repair_detail_title","repair_detail_vendor",
					"repair_detail_price",
					"fuelling_type_id",
					"fuelling_azs_id",
					"fuelling_azs_title",
					"fuelling_liters_price",
					"event_type_id", "event_type_title", "event_price_total",
					"event_issuer",
					"repair_sto_name",
					"sync"},    
	    		where,
	    		null, null, null,
	    		null, null);
	    ArrayList<Event> list;
	    if (mCursor != null && mCursor.getCount() > 0) {
	        list = new ArrayList<Event>();
	        mCursor.moveToFirst();
	        do {
	        	list.add(
	        			new Event(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), 
	        					mCursor.getString(8), mCursor.getString(9), mCursor.getString(10), mCursor.getString(11), 
	        					mCursor.getString(12), mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
	        					mCursor.getString(16), mCursor.getString(17), mCursor.getString(18)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        list = null;
	    }
	    return list;
   }
   /**
    * Events that do not have a server id yet, oldest action_date first and then by local id, so
    * callers see them in the order they happened. It returns null when there are none.
    */
   public ArrayList<Event> getEventsFromDbWithEmptyServerId() {
		String where = "deleted='0' and (server_id='0' or server_id='')";
		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"id",
					"action_date","action_run","server_id",
					"action_type_id",
					"repair_detail_option_id","repair_detail_title","repair_detail_vendor",
					"repair_detail_price",
					"fuelling_type_id",
					"fuelling_azs_id",
					"fuelling_azs_title",
					"fuelling_liters_price",
					"event_type_id", "event_type_title", "event_price_total",
					"event_issuer",
					"repair_sto_name",
					"sync"},
	    		where,
	    		null, null, null,
	    		"action_date ASC,id ASC", null);
	    ArrayList<Event> list;
	    if (mCursor != null && mCursor.getCount() > 0) {
	        list = new ArrayList<Event>();
	        mCursor.moveToFirst();
	        do {
	        	list.add(
	        			new Event(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), 
	        					mCursor.getString(8), mCursor.getString(9), mCursor.getString(10), mCursor.getString(11), 
	        					
	        					mCursor.getString(12), mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
	        					
	        					mCursor.getString(16), mCursor.getString(17), mCursor.getString(18)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        list = null;
	    }
	    return list;
   }
   /**
    * Returns null when none match. Deleted events that never got a server id are left out.
    */
   public ArrayList<Event> getEventsFromDbDeleted() {
		// Soft-deleted events whose server_id is neither '0' nor ''.
		String where = "deleted='1' and server_id<>'0' and server_id<>''";
		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"id",
					"action_date","action_run","server_id",
					"action_type_id",
					"repair_detail_option_id","repair_detail_title","repair_detail_vendor",
					"repair_detail_price",
					"fuelling_type_id",
					"fuelling_azs_id",
					"fuelling_azs_title",
					"fuelling_liters_price",
					"event_type_id", "event_type_title", "event_price_total",
					"event_issuer",
					"repair_sto_name",
					"sync"},
	    		where,
	    		null, null, null,
	    		null, null);
	    ArrayList<Event> list;
	    if (mCursor != null && mCursor.getCount() > 0) {
	        list = new ArrayList<Event>();
	        mCursor.moveToFirst();
	        do {
	        	list.add(
	        			new Event(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), 
	        					mCursor.getString(8), mCursor.getString(9), mCursor.getString(10), mCursor.getString(11), 
	        					mCursor.getString(12), mCursor.getString(13), mCursor.getString(14), mCursor.getString(15), 
	        					
	        					mCursor.getString(16), mCursor.getString(17), mCursor.getString(18)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        list = null;
	    }
	    return list;
   }
   /**
    * Resets server_id to "0" for every event of the car with this local id, which moves them all
    * into the getEventsFromDbWithEmptyServerId set.
    */
   public int clearCarEventsIds(int id){
	   ContentValues initialValues = new ContentValues();
       initialValues.put("server_id", "0");
       return db.update(EVENTS_TABLE_NAME, initialValues, "car_id="+id, null);
   }
   /**
    * The device reminder is removed before the soft delete. It returns the number of rows updated,
    * 0 for an unknown id, in which case only the reminder call has any effect.
    */
   public int setDeletedEventFromDb(Activity act, int id){
	   ContentValues initialValues = new ContentValues();
       initialValues.put("deleted", "1");
       Utils.deleteReminderByDnEventId(act, String.valueOf(id));
       return db.update(EVENTS_TABLE_NAME, initialValues, "id="+id, null);
   }
   /**
    * Hard delete in this order: the reminder, then the repair rows keyed by eventId, then the
    * event row; it returns the number of event rows removed.
    */
   public int deleteEventFromDb(Activity act, String event_id){
	   Utils.deleteReminderByDnEventId(act, String.valueOf(event_id));
	   db.delete(USER_REPAIRS_TABLE_NAME, "eventId=?", new String[]{event_id});
       return db.delete(EVENTS_TABLE_NAME, "id=?", new String[]{event_id});
   }
   
    
   
    
   /**
    * Returns the car's events dated from after_date onward, highest run first, with the same
    * fuelling total and Event slots as getEventsFromDb(car_id, sortBy). It returns null when none
    * match.
    */
   public ArrayList<Event> getEventsRunFromDb(String car_id, String after_date) {
		String where = "deleted='0' and car_id=? and action_date >= ?";
		String sort = "action_run DESC, action_date DESC";

		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"id",
					"action_date","action_run","server_id",
					"action_type_id",
					"repair_detail_option_id","repair_detail_title","repair_detail_vendor",
					"repair_detail_price",
					"fuelling_type_id",
					"fuelling_azs_id",
					"fuelling_azs_title",
					"fuelling_liters_price",
					"event_type_id", "event_type_title", "event_price_total",
					"fuelling_liters_amount", "event_issuer",
					"repair_sto_name",
					"sync"},    
	    		where,
	    		new String[]{car_id, after_date}, null, null,
	    		sort, null);
	    ArrayList<Event> events;
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	events = new ArrayList<Event>();
	        mCursor.moveToFirst();
	        do {
	        	String fuelPrice = "";
	        	try {
	        		fuelPrice = String.valueOf(Utils.parseDouble(mCursor.getString(12)) * Utils.parseDouble(mCursor.getString(16)));
            	} catch (NumberFormatException e) {
            		}
	        	events.add(
	        			new Event(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), mCursor.getString(5), mCursor.getString(6), mCursor.getString(7), 
	        					mCursor.getString(8), mCursor.getString(9), mCursor.getString(10), mCursor.getString(11), 
	        					fuelPrice, mCursor.getString(13), 
	        					mCursor.getString(14), mCursor.getString(15), 
	        					mCursor.getString(17), mCursor.getString(18), mCursor.getString(19)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        events = null;
	    }
	    return events;
   }
   /**
    * Gathers the events between from_date and to_date inclusive, oldest first, for statistics. An
    * empty car_id covers every car and an empty event_type covers every action type; null is
    * returned when nothing matches.
    */
   public ArrayList<EventStatData> getEventsFromToDateFromDb(String car_id, String event_type, String from_date, String to_date) {
		String sort = "action_date ASC,action_run ASC,server_id ASC,id ASC";
		ArrayList<String> whereArgs = new ArrayList<String>();
		String evtype = "";
		if (event_type.length() > 0){
			evtype = " and action_type_id=?";
		}
		String carid = "";
		if (car_id.length() > 0){
			// Arguments must be added in placeholder order: car id, from date, to date, action
			// type. With car_id "" and event_type "2" the clause becomes "deleted='0' and
			// action_date >= ? and action_date <= ? and action_type_id=?" with arguments [from,
			// to, "2"].
			carid = " and car_id=?";
			whereArgs.add(car_id);
		}
		whereArgs.add(from_date);
		whereArgs.add(to_date);
		if (event_type.length() > 0){
			whereArgs.add(event_type);
		}
		Cursor mCursor = db.query(true, EVENTS_TABLE_NAME, 
	    		new String[]{
					"action_date","action_run",
					"action_type_id",
					"repair_detail_price","repair_job_price",
					"fuelling_type_id",
					"fuelling_liters_amount","fuelling_liters_price",
					"event_type_id", "event_price_total",
					"full", "forget"},
	    		"deleted='0'"+carid+" and action_date >= ? and action_date <= ?" + evtype,
	    		whereArgs.toArray(new String[whereArgs.size()]), null, null,
	    		sort, null);
	    ArrayList<EventStatData> events;
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	events = new ArrayList<EventStatData>();
	        mCursor.moveToFirst();
	        do {
	        	String fuelPrice = "";
	        	try {
	        		// Here the liters amount is column 6 and the price column 7; parsed values
	        		// 30.0 and 50.0 give "1500.0".
	        		fuelPrice = String.valueOf(Utils.parseDouble(mCursor.getString(6)) * Utils.parseDouble(mCursor.getString(7)));
            	} catch (NumberFormatException e) {
            		}
	        	String repairPriceTotal = "";
	        	try {
	        		// event_price_total is passed through a parse so the string is normalised:
	        		// "1500" becomes "1500.0", and a NumberFormatException leaves it "".
	        		repairPriceTotal = String.valueOf(Utils.parseDouble(mCursor.getString(9)));
            	} catch (NumberFormatException e) {
            		}
	        	// Argument order: date, run, action type, detail price, job price, normalised
	        	// total, fuelling type, fuelling total, event type id, raw total, liters amount,
	        	// full, forget.
	        	events.add(
	        			new EventStatData(
	        					mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), 
	        					mCursor.getString(4), 
	        					repairPriceTotal, mCursor.getString(5), fuelPrice,
	        					mCursor.getString(8), mCursor.getString(9),
	        					mCursor.getString(6), mCursor.getString(10), mCursor.getString(11) 
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        events = null;
	    }
	    return events;
  }
   /////////////////////////////////////////////////////////////////////////////////////////////////
  //accelerarion
   public boolean accEventCreate(String testDate, String testTime){

	    // Stores one acceleration test as text and returns true when insert did not return -1.
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("test_date", testDate);
        initialValues.put("result", testTime);
        
	    return db.insert(ACC_TABLE_NAME, null, initialValues) != -1;
	}
  /**
   * Returns every stored test in ascending id, or null when there are none.
   */
  public ArrayList<AccHstItem> getAccEventsFromDb() {
		Cursor mCursor = db.query(true, ACC_TABLE_NAME, 
	           new String[]{"id",
	           	"test_date", "result"},
	           null, null, null, null,
	           "id ASC", null);

		ArrayList<AccHstItem> list;
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	list = new ArrayList<AccHstItem>();
	        mCursor.moveToFirst();
	        do {
	        	list.add(
	        			new AccHstItem(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	        list = null;
	    }
	    return list;
  }
  /**
   * Deletes by local id and returns the number of rows removed, 0 if the id is unknown.
   */
  public int deletedAccEventFromDb(int id){
      return db.delete(ACC_TABLE_NAME, "id="+id, null);
  }
  
  /**
   * Adds a fuel type only if it is new and returns true only when a row was inserted. A non-"0"
   * fuelId is new when no row has that id. For fuelId "0" the name decides: calling ("Gas", "0")
   * twice inserts once, and the second call returns false.
   */
  public boolean fuelEventCreateIfNotExist(String fuelName, String fuelId){
	   ContentValues initialValues;
	   boolean insert = false;
	   boolean ret = false;
	   
	   final Cursor mCursor = db.query(true, FUELS_TABLE_NAME, 
	           new String[]{"id", "fuelName"},
	           "fuelId=?",
	           new String[]{String.valueOf(fuelId)}, null, null, null, null);
	   // No row with this fuelId at all means insert, for "0" as well as any other id.
	   if (mCursor == null || mCursor.getCount() == 0) { insert = true; } 
	   
	   if (!insert && fuelId.equals("0")) { // вставить только в том случае, если fuelName не найдено
		   mCursor.moveToFirst();
		   insert = true;
		   do {
			   // A row that has this fuelId and the same name cancels the insert; the loop stops
			   // at the first such row.
			   if (mCursor.getString(1).equals(fuelName)) {
				   insert = false;
				   break;
			   }
           } while (mCursor.moveToNext());
	   }
	   mCursor.close();
	    
	   if (insert){
		   initialValues = new ContentValues();
		   initialValues.put("fuelName", fuelName);
		   initialValues.put("fuelId", fuelId);
		   ret = db.insert(FUELS_TABLE_NAME, null, initialValues) != -1;
	   }
	   return ret;
	}
 /**
  * Unlike most getters here it returns an empty list, never null, when the table is empty.
  */
 public ArrayList<FuelHstItem> getFuelEventsFromDb() {
		Cursor mCursor = db.query(true, FUELS_TABLE_NAME, 
		           new String[]{"id", "fuelName", "fuelId"},
		           null,
		           null, null, null,
		           "id ASC", null);

		ArrayList<FuelHstItem> fuelEv = new ArrayList<FuelHstItem>();

		if (mCursor != null && mCursor.getCount() > 0) {
		    mCursor.moveToFirst();

	        do {
	        	fuelEv.add(
	        			new FuelHstItem(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2)
	        					));
	        } while (mCursor.moveToNext());
	        mCursor.close();
	    } else {
	    	mCursor.close();
	    }
	    return fuelEv;
 }
 ///////////////////////////////////////////////////////////////////////////////
 //PARTS
 public ArrayList<PartEntity> getPartsByNodeId(String nodeId, String car_id) {
	 	// Returns the parts stored for one car and node in id order, which is the order addParts
	 	// or the upgrade seed inserted them. It returns an empty list, not null, when none exist.
	 	String where = "car_id=? AND nodeId=?";
         Cursor mCursor = db.query(true, PARTS_TABLE_NAME, new String[]{"serverId", "partName", "coef"},
	             where,new String[]{car_id, nodeId}, null, null,
	             "id ASC", null);

         ArrayList<PartEntity> parts = new ArrayList<PartEntity>();

	 	 if (mCursor != null && mCursor.getCount() > 0) {
	 		 mCursor.moveToFirst();
	         do {
	        	 parts.add(new PartEntity(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2)));
	           } while (mCursor.moveToNext());
	         mCursor.close();
	     } else {
	     	mCursor.close();
	     }
	     return parts;
 }
 /**
  * Finds a part by its serverId within one car's catalogue and returns null for null or empty
  * arguments or no match. When several rows match, the lowest id wins, and its nodeId is copied
  * into getPartByIdNodeId.
  */
 public PartEntity getPartById(String partId, String car_id) {
	 if (partId == null || partId.length() == 0) {return null;}
	 if (car_id == null || car_id.length() == 0) {return null;}
	 	String where = "car_id=? AND serverId=?";
        Cursor mCursor = db.query(true, PARTS_TABLE_NAME, new String[]{"serverId", "partName", "coef", "nodeId"},
	             where,new String[]{car_id, partId}, null, null,
	             "id ASC", null);

        PartEntity entity = null;

	 	if (mCursor != null && mCursor.getCount() > 0) {
	 		mCursor.moveToFirst();
	        entity = new PartEntity(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2)); 
	        // This is the only place the field is written, so callers read it right after a
	        // non-null result from the same instance.
	        getPartByIdNodeId = mCursor.getString(3);
	        mCursor.close();
	    } else {
	    	mCursor.close();
	    }
	    return entity;
}
	/**
	 * Replaces the whole part list of one car and node: existing rows go first, then each part is
	 * inserted in list order. An empty list simply clears that node.
	 */
	public void addParts(String carId, String nodeId, ArrayList<PartEntity> parts) {
		db.delete(PARTS_TABLE_NAME, "car_id=? AND nodeId=?", new String[]{carId, nodeId});
		for (PartEntity p : parts) {
        	ContentValues initialValues = new ContentValues();
        	initialValues.put("car_id", carId);
        	initialValues.put("nodeId", nodeId);
        	initialValues.put("serverId", p.id);
        	initialValues.put("partName", p.partName);
        	initialValues.put("coef", p.coef);
        	db.insert(PARTS_TABLE_NAME, null, initialValues);
		}
	}
	
	/**
	 * Reads an event's repair rows in insertion order. When there are none, it builds a single
	 * entry from the detail columns on the event row itself.
	 */
	public Stack<RepairEntity> getRepairPartsById(String eventId) {
		Cursor mCursor = db.query(false, USER_REPAIRS_TABLE_NAME,
				new String[]{"partId", "repair_detail_title", "repair_detail_vendor", "repair_detail_model", "repair_detail_price"},
				"eventId=?",
				new String[]{eventId}, null, null, "id ASC", null);

		Stack<RepairEntity> parts = new Stack<RepairEntity>();

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			do {
				parts.add(new RepairEntity(mCursor.getString(0), mCursor.getString(1), mCursor.getString(2), mCursor.getString(3), mCursor.getString(4)));
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}
		// добавление запчасти из существующего события
		if (parts.size() == 0) {
			// eventId must be a decimal integer, or Integer.valueOf throws, and the event must
			// exist with a matching car row; otherwise getEventFromDbById returns null and the get
			// calls below fail.
			ArrayList<String> eventFromDb = getEventFromDbById(Integer.valueOf(eventId));
			// Takes positions 4 to 8 of the event row (option id, title, vendor, model, price). A
			// title equal to the fixed text compared here is replaced by "".
			parts.add(new RepairEntity(eventFromDb.get(4), eventFromDb.get(5).equals("Не поддерживается") ? "" : eventFromDb.get(5), eventFromDb.get(6), eventFromDb.get(7), eventFromDb.get(8)));
		}

		return parts;
	}
	/**
	 * Replaces every repair row of the event: old rows are deleted first, so a null or empty stack
	 * leaves the event with none. The car_id column is not written here, so these rows are found
	 * through eventId.
	 */
	public void saveRepair(String eventId, Stack<RepairEntity> parts) {
		db.delete(USER_REPAIRS_TABLE_NAME, "eventId=?", new String[]{eventId});
		if (parts != null && parts.size() != 0) {
			// A Stack iterates from the element pushed first to the last, so rows are stored, and
			// read back by getRepairPartsById, in push order.
			for (RepairEntity p : parts) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("eventId", eventId);
				initialValues.put("partId", p.partId);
				initialValues.put("repair_detail_title", p.repair_detail_title);
				initialValues.put("repair_detail_vendor", p.repair_detail_vendor);
				initialValues.put("repair_detail_model", p.repair_detail_model);
				initialValues.put("repair_detail_price", p.repair_detail_price);
				db.insert(USER_REPAIRS_TABLE_NAME, null, initialValues);
			}
		}
	}
    
    /**
     * Drops and rebuilds every table through OpenHelper.clear, leaving an empty database on the
     * same open connection.
     */
    public void changeUser(){
    	openHelper.clear(db);
    }
    
    /**
     * Stores a reminder of AddReminder; returns its row id, -1 on failure.
     */
    public long reminderCreate(Activity act, Reminder r){
    	return db.insert(REMINDERS_TABLE_NAME, null, reminderValues(r));
    }
    
    /**
     * Matches the reminder by its local id (r.id), not reminder_id, and returns true when a row
     * was changed.
     */
    public boolean reminderUpdate(Activity act, Reminder r){
    	return db.update(REMINDERS_TABLE_NAME, reminderValues(r), "id=?", new String[]{r.id}) > 0;
    }
    
    /**
     * Builds the column values shared by create and update, so both write the same fields. The
     * local id is never written, which leaves it to SQLite on insert and unchanged on update.
     */
    private ContentValues reminderValues(Reminder r){
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("reminder_id", r.reminder_id);
    	initialValues.put("car_id", r.car_id);
    	initialValues.put("action_id", r.action_id);
    	initialValues.put("remind_on", r.remind_on);
    	initialValues.put("reminder_title", r.reminder_title);
    	initialValues.put("remind_run", r.remind_run);
    	initialValues.put("remind_date", r.remind_date);
    	initialValues.put("is_finished", r.is_finished);
    	initialValues.put("is_sent", r.is_sent);
    	initialValues.put("reminder_comment", r.reminder_comment);
    	initialValues.put("created_at", r.created_at);
    	initialValues.put("updated_at", r.updated_at);
    	// A reminder whose deleted is null is stored as "0", so new reminders start out not
    	// deleted.
    	initialValues.put("deleted", r.deleted == null ? "0" : r.deleted);
    	return initialValues;
    }
}
