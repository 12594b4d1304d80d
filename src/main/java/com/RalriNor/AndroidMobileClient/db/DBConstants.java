/*
 * Names and SQL text for the app's local SQLite database: the database and schema version, table
 * and column names, and query, insert, migration and drop statements that other classes run.
 * Because every field of an interface is implicitly public static final, callers read these as
 * shared constants and never change them. Three kinds of query appear: fragments ending in "= " or
 * "=" that the caller completes by concatenating a value; statements with ? placeholders that the
 * caller binds in order; and statements with %d or %s that the caller fills through String.format.
 * The ALTER TABLE and UPDATE statements add columns to existing tables and then give old rows a
 * value.
 */
package com.RalriNor.AndroidMobileClient.db;

/**
 * Holds no methods, only constants; a class can implement this interface to use the names without
 * qualifying them.
 */
public interface DBConstants {

    /**
     * Integer schema version of the database named by DATABASE_NAME. The ALTER TABLE, backfill and
     * temporary-table statements further down change tables that already exist, so they belong
     * with this version rather than with CREATE statements for new installs.
     */
    final int DATABASE_VERSION = 39;
    final String DATABASE_NAME = "ralrinor_v2";
    /**
     * A separate file name from DATABASE_NAME, so the two can exist side by side as distinct
     * databases.
     */
    final String OLD_DATABASE_NAME = "ralrinor.db";
    final String STATIC_DATABASE_NAME = "static_db";
    /**
     * Separate from STATIC_DATABASE_NAME, so a database can be prepared under this name without
     * touching the one in use.
     */
    final String TEMP_STATIC_DATABASE_NAME = "temp_static_ralrinor_v2";
    final String USER_TABLE_NAME = "user";
    final String CARS_TABLE_NAME = "dn_user_cars";
    final String EVENTS_TABLE_NAME = "dn_events";
    final String USER_REPAIRS_TABLE_NAME = "dn_repairs";
    final String REMINDERS_TABLE_NAME = "dn_reminders";
    final String SETTINGS_TABLE_NAME = "settings";
    final String CAR_PHOTOS_TABLE_NAME = "dn_car_photos";

    final String REFUELING_TABLE_NAME = "refueling";
    final String DN_IMAGES_TABLE_NAME = "images";

    final String PROPERTY_USER_ID = "user_id";
    final String PROPERTY_LOGIN_OK = "loginOk";
    final String PROPERTY_LOGIN = "login";
    final String PROPERTY_PASS = "password";
    final String PROPERTY_USER_HASH_KEY = "hash_key";
    final String DB_VERSION = "db_version";
    /**
     * Flags are stored as the string "1", so a comparison must use this text rather than a boolean
     * or an int.
     */
    final String PROPERTY_TRUE = "1";
    final String USER_ID = "user_id";
    final String ID = "id";
    final String NAME = "name";
    final String RUS_NAME = "rus_name";
    final String CATEGORY = "category";
    final String METHOD = "method";
    final String STAGE = "stage";
    final String NODE_ID = "node_id";
    final String ACTION_NODE = "action_node";
    final String STATUS = "status";
    final String REGULATION_ID = "regulation_id";
    final String FREQUENCY_ON = "frequency_on";
    final String FREQUENCY_RUN = "frequency_run";
    final String FREQUENCY_DATE = "frequency_date";
    final String FREQUENCY_DATE_TYPE = "frequency_date_type";
    final String PREV_EXECUTION_DATE = "prev_execution_date";
    final String PREV_EXECUTION_RUN = "prev_execution_run";
    final String REMIND_STATUS = "remind_status";
    final String LOCAL_REMINDER_ID = "local_reminder_id";
    final String NOTIFICATION_ID = "notification_id";
    final String LAST_USAGE_TIME = "last_usage_time";

    final String COMMENT = "comment";
    final String MODEL_ID = "model_id";
    final String MODEL_NAME = "model_name";
    final String CATALOG_CAR_ID = "catalog_car_id";
    final String CAR_ID = "car_id";
    final String CAR_LOCAL_ID = "car_local_id";
    final String CAR_MARK_ID = "car_mark_id";
    final String CAR_MODEL_ID = "car_model_id";
    final String CAR_MODIFICATION_ID = "car_modification_id";
    final String CAR_TRANSMISSION_ID = "car_transmission_id";
    final String CAR_VOLUME_ENGINE = "car_volume_engine";
    final String CAR_RUN = "car_run";
    final String CAR_RUN_CHANGE_DATE = "car_run_change_date";
    final String CAR_BUY_RUN = "car_buy_run";
    final String CAR_MONTH_RUN = "car_month_run";
    final String CAR_STATE = "car_state";
    final String CAR_DESCRIPTION = "car_description";
    final String CAR_REVIEW_ACCESS = "car_review_access";
    final String CAR_REVIEW_COMFORT = "car_review_comfort";
    final String CAR_REVIEW_COMMENT = "car_review_comment";
    final String CAR_REVIEW_CONTROL = "car_review_control";
    final String CAR_REVIEW_QUALITY = "car_review_quality";
    final String CAR_REVIEW_RELIABILITY = "car_review_reliability";
    final String BODY_TYPE_TABLE_NAME = "dn_catalog_body_type";
    final String CAR_BODY_TYPE_ID = "car_body_type_id";
    final String CAR_FUEL_TYPES_TABLE_NAME = "dn_car_fuel";
    final String CAR_FUEL_TYPE_ID = "car_fuel_type_id";
    final String CAR_FUEL_UNINT_TYPE = "fuel_unit_type";
    final String CAR_VIN_CODE = "car_vin_code";
    final String EVENT_DETAIL_ID = "event_detail_id";
    final String EVENT_REPAIR_DETAILS_TABLE_NAME = "event_repair_details";
    final String EVENT_TYPE_TABLE_NAME = "event_type";
    /**
     * The explicit static changes nothing, since interface fields are static anyway; this is the
     * same event type table that SQL_SELECT_EVENT_TYPES and SQL_LOCALE_ADD_EVENT_TYPE use.
     */
    final static String EVENT_TYPES_NAME = "dn_car_event_type";
    final String REPAIR_DETAILS_TABLE_NAME = "dn_car_repair_options";
    final String REPAIR_NODES_TABLE_NAME = "dn_car_repair_nodes";
    final String FUEL_TYPES_TABLE_NAME = "fuel_types";
    /**
     * Same value as FUEL_TYPES_TABLE_NAME on the line above, so both name the one fuel_types
     * table.
     */
    final String FUEL_TYPE_TABLE_NAME = "fuel_types";
    final String ODOMETER_TYPE_ID = "odometer_type_id";
    final String AVATAR = "avatar";
    final String AVATAR_UPDATED_AT = "avatar_updated_at";
    /**
     * Same table as CARS_TABLE_NAME, and DN_REPAIRS_TABLE_NAME below repeats
     * USER_REPAIRS_TABLE_NAME; changing one of a pair without the other would split reads and
     * writes across two tables.
     */
    final String DN_USER_CARS_TABLE_NAME = "dn_user_cars";
    final String DN_REPAIRS_TABLE_NAME = "dn_repairs";
    final String COLORS_TABLE_NAME = "colors";
    final String NOTIFICATION_TABLE_NAME = "dn_notifications";
    final String TRANSMISSIONS_TABLE_NAME = "transmissions";
    final String REPAIR_DETAIL_ID = "repair_detail_id";

    final String SERVER_ID = "server_id";
    final String PHOTO = "photo";
    final String PHOTO_NAME = "photo_name";
    final String CITY_ID = "city_id";
    final String COUNTRY_ID = "country_id";
    final String CITY_NAME = "city_name";
    final String NUMBER_PHONE = "phone";
    /**
     * Same column as NUMBER_PHONE; both resolve to "phone".
     */
    final String PHONE = "phone";
    final String ARCHIVED = "archived";
    final String CURRENCY_ID = "currency_id";
    final String DESCRIPTION = "description";
    final String OPTION_ID = "option_id";
    final String OPTION_TITLE = "option_title";
    final String FUEL_ID = "fuel_id";
    final String FUEL_NAME = "fuel_name";
    final String PLACE_ID = "place_id";
    final String GEO_ID = "geo_id";
    final String LATITUDE = "latitude";
    final String LONGITUDE = "longitude";
    final String SELF_SERVICE = "self_service";
    final String BADGE_ID = "badge_id";
    /**
     * Starts with WHERE and has no leading space, so the text before it must end in a space:
     * "SELECT * FROM dn_events " + WHERE_CAR_ID + 5 gives "SELECT * FROM dn_events WHERE car_id =
     * 5".
     */
    final String WHERE_CAR_ID = "WHERE car_id = ";
    /**
     * Begins with a space, so it can follow a number directly, as in "... car_id = 5" + this.
     * ORDER_BY_ACTION_DATE_DESC adds a trailing space as well, which lets another clause such as
     * LIMIT_100 follow it.
     */
    final String ORDER_BY_ACTION_DATE = " ORDER BY action_date DESC";
    final String ORDER_BY_ACTION_DATE_DESC = " ORDER BY action_date DESC ";
    /**
     * Despite the name, this fragment also sorts newest first, so appending it returns only the
     * single most recent row by action_date. LIMIT_ASC_1 returns the oldest one instead.
     */
    final String LIMIT_1 = " ORDER BY action_date DESC LIMIT 1";
    final String LIMIT_100 = " LIMIT 100";
    final String LIMIT_ASC_1 = " ORDER BY action_date ASC LIMIT 1";
    /**
     * IF EXISTS makes these drops do nothing when the table is absent, so they can run before a
     * CREATE without raising an error on a fresh database.
     */
    final String SQL_DROP_IF_EXISTS_SPONSORS_TABLE = "DROP TABLE IF EXISTS dn_sponsors";
    final String SQL_DROP_IF_EXISTS_REGULATIONS_TABLE = "DROP TABLE IF EXISTS dn_regulations";
    final String SQL_DROP_TABLE_IF_EXIST_MODEL_TABLE = "DROP TABLE IF EXISTS 'dn_catalog_model'";
    final String SQL_DROP_TABLE_IF_EXIST_CATALOG_CAR_TABLE = "DROP TABLE IF EXISTS 'dn_catalog_car'";
    final String SQL_DROP_TABLE_IF_EXIST_MODIFICATION_TABLE = "DROP TABLE IF EXISTS 'dn_catalog_modification'";
    final String SQL_DROP_TABLE_IF_EXIST_GENERATION_TABLE = "DROP TABLE IF EXISTS 'dn_catalog_generation'";
    final String SQL_DROP_TABLE_IF_EXIST_MARK_TABLE = "DROP TABLE IF EXISTS 'dn_catalog_mark'";
    /**
     * First half of a query whose second half is SQL_GET_MAX_RUN_FROM_EVENTS_2. For car 7, first
     * half + 7 + second half gives "... WHERE car_id = 7 AND method !=3 ORDER BY action_run DESC
     * LIMIT 1", which returns the largest action_run among that car's events whose method is not
     * 3. It returns no row if the car has none.
     */
    final String SQL_GET_MAX_RUN_FROM_EVENTS = "SELECT action_run FROM dn_events WHERE car_id = ";
    final String SQL_GET_MAX_RUN_FROM_EVENTS_2 = " AND method !=3 ORDER BY action_run DESC LIMIT 1";
    /**
     * Joins each event to its repair detail rows through dn_events.action_id =
     * event_repair_details.event_id and counts non-null repair_detail_id values. The trailing
     * space lets the caller append a WHERE clause, for example with AND_CAR_ID and
     * AND_REPAIR_DETAIL, to count one detail for one car.
     */
    final String SQL_GET_COUNT_OF_REGULATIONS = "SELECT count(repair_detail_id)" +
            "  FROM dn_events INNER JOIN event_repair_details ON dn_events.action_id = event_repair_details.event_id ";
    /**
     * Same two-part pattern as the events version above. The caller puts the car id between this
     * and SQL_GET_MAX_RUN_FROM_REGULATIONS_2 to get the highest prev_execution_run of that car's
     * regulations whose method is not 3.
     */
    final String SQL_GET_MAX_RUN_FROM_REGULATIONS = "SELECT prev_execution_run FROM dn_regulations WHERE car_id = ";
    final String SQL_GET_MAX_RUN_FROM_REGULATIONS_2 = " AND method !=3 ORDER BY prev_execution_run DESC LIMIT 1";
    final String SQL_GET_USER = "SELECT * FROM user";
    final String SQL_GET_ALL_CARS_BY_USER_ID = "SELECT * FROM dn_user_cars WHERE user_id = ";
    final String SQL_SELECT_ALL_CAR_PHOTOS_BY_CAR_ID = "SELECT * FROM dn_car_photos WHERE car_id = ";
    final String SQL_SELECT_ALL_REGULATIONS_BY_CAR_ID = "SELECT * FROM dn_regulations WHERE car_id = ";
    final String SQL_SELECT_REGULATION_BY_LOCAL_ID = "SELECT * FROM dn_regulations WHERE id = ";
    final String SQL_SELECT_ALL_CARS_BY_CAR_ID = "SELECT * FROM dn_user_cars WHERE car_id = ";
    final String SQL_SELECT_ALL_EVENTS_BY_SERVER_ID = "SELECT * FROM dn_events WHERE action_id = ";
    // the caller appends the car id and closes the parenthesis
    final String SQL_SELECT_ALL_NOTIFICATIONS_BY_CAR = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = ";
    final String SQL_SELECT_ALL_CURRENCIES = "SELECT * FROM currencies";
    final String SQL_SELECT_ALL_REMINDERS_BY_SERVER_ID = "SELECT * FROM dn_reminders WHERE server_id = ";
    final String SQL_SELECT_ALL_GAS_STATIONS_BY_LAST_USAGE_TIME = "SELECT * FROM refueling ORDER BY last_usage_time DESC";
    /**
     * Placeholders are bound in order: the server item id first, then the method value.
     */
    final String SQL_SELECT_IMAGES_WITH_ITEM_ID = "SELECT * FROM images WHERE item_id_server=? AND method=?";
    final String SQL_SELECT_IMAGES_FOR_METHOD = "SELECT * FROM images WHERE method=?";
    /**
     * Three parameters in order: image type, server item id, and a method value to exclude.
     */
    final String SQL_SELECT_IMAGE_WITH_TYPE = "SELECT * FROM images WHERE type=? AND item_id_server=? AND method != ?";
    /**
     * Keyed on server_id, not on the local id column, so it removes every local row that shares
     * that server id.
     */
    final String SQL_DELETE_IMAGES = "DELETE FROM images WHERE server_id=?";
    /**
     * Takes five parameters in order: a method to exclude, server id, local id, local id, server
     * id. A row matches when both item ids match, when it has only the local id (server id 0), or
     * when it has only the server id (local id 0). With server 12 and local 3, rows (12,3), (0,3)
     * and (12,0) are returned and (12,5) is not.
     */
    final String SQL_SELECT_IMAGES_FOR_EVENT = "SELECT * FROM images WHERE method !=? AND ((item_id_server=? AND item_id_local = ?) OR (item_id_server = 0 AND item_id_local = ?) OR (item_id_server=? AND item_id_local = 0))";
    final String SQL_SELECT_IMAGES_FOR_CAR = "SELECT * FROM images WHERE item_id_server=? AND method != ?";
    final String SQL_SELECT_ALL_IMAGES = "SELECT * FROM images";
    /**
     * Takes nine parameters. The first eight are the new column values in the listed order, and
     * the ninth is the local id that selects the row.
     */
    final String SQL_UPDATE_IMAGES = "UPDATE images SET server_id=?, type=?, item_id_local=?, item_id_server=?, url=?, title=?, top=?, method=? WHERE id=?";
    /**
     * Omits id, so the AUTOINCREMENT key from SQL_CREATE_IMAGES_TABLE supplies it. The eight
     * values are bound in the order the columns are listed.
     */
    final String SQL_INSERT_IMAGES = "INSERT into images (server_id, type, item_id_local, item_id_server, url, title, top, method) values (?,?,?,?,?,?,?,?)";
    /**
     * IF NOT EXISTS lets this run on a database that already has the table without an error or
     * data loss.
     */
    final String SQL_CREATE_IMAGES_TABLE = "CREATE TABLE IF NOT EXISTS images \n" +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "server_id INTEGER, \n" +
            "type INTEGER, \n" +
            "item_id_local INTEGER, \n" +
            "item_id_server INTEGER, \n" +
            "url TEXT, \n" +
            "title TEXT, \n" +
            "top BOOL, \n" +
            " method INTEGER)";
    final String SQL_SELECT_LAST_EVENT_LIMIT_1 = "SELECT * FROM dn_events ORDER BY action_date DESC LIMIT 1";
    /**
     * Has two spaces before WHERE. The caller appends a car id and can then add
     * ORDER_BY_ACTION_DATE or LIMIT_1 to narrow the result.
     */
    final String SQL_SELECT_LAST_EVENT_WHERE_CAR_ID = "SELECT * FROM dn_events  WHERE car_id = ";

    final String SQL_IS_LAST_EVENT = "SELECT * FROM dn_events WHERE action_type_id = ";
    /**
     * The column list names 32 columns and fixes the binding order: action_id is parameter 1 and
     * repair_job_price is parameter 32. Adding a column means adding it to the list and to the
     * placeholders at matching positions, or every later value shifts.
     */
    final String SQL_INSERT_EVENTS = "INSERT into dn_events ( action_id, action_type_id, action_title, action_run, action_date, action_rating,\n" +
            "action_public, action_node, action_price_total, car_id, action_remind_run, action_remind_date, updated_at, \n" +
            "fuelling_type_id, fuelling_azs_id, fuelling_liters_amount, fuelling_liters_price, fuelling_is_full_tank,\n" +
            "fuelling_is_forgot_prev, fuelling_azs_title, event_type_id, event_issuer, event_type_title,\n" +
            "remind_on, method, longitude, latitude, geo_id, repair_due_accident, action_price_total_rub, repair_sto_name, repair_job_price)\n" +
            " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    final String SQL_SELECT_ALL_EVENTS = "SELECT * FROM dn_events";

    final String SQL_SELECT_ALL_EVENTS_BY_ACTION_TYPE_ID = "SELECT * FROM dn_events WHERE action_type_id = ";
    final String SQL_SELECT_EVENT_BY_CAR_ID = "SELECT * FROM dn_events WHERE car_id = ";
    /**
     * Filled by String.format with a car id and then a date, both as integers. It returns the
     * earliest event strictly after that date. With car 2 and date 1000, an event at 1000 is
     * skipped and one at 1001 is returned.
     */
    final String SQL_SELECT_EVENT_BY_ACTION_DATE_BIGGER_THAN_DATE_LIMIT_ONE = "SELECT * FROM dn_events WHERE car_id = %d AND action_date > %d ORDER BY action_date ASC LIMIT 1";
    /**
     * Mirrors the previous query: it returns the latest event at or before the date. With car 2
     * and date 1000, an event dated exactly 1000 qualifies. Between them, the two queries cover
     * both sides of the date without returning the same row.
     */
    final String SQL_SELECT_EVENT_BY_ACTION_DATE_SMALLER_THAN_DATE_LIMIT_ONE = "SELECT * FROM dn_events WHERE car_id = %d AND action_date <= %d ORDER BY action_date DESC LIMIT 1";
    /**
     * Matches the name by exact text, so the literal must equal the stored name character for
     * character for any row to be deleted.
     */
    final String SQL_DELETE_NOT_FOUND_AT_LIST_GAS_STATION = "DELETE FROM refueling WHERE name = 'Нет в списке'";
    /**
     * Deletes event type rows whose id is 0, except the row with the name given in the literal,
     * which is kept.
     */
    public static final String SQL_DELETE_ALL_USERS_EVENT_TYPE = "DELETE FROM dn_car_event_type WHERE id = 0 AND name != 'Другое'";
    final String SQL_SELECT_SPONSOR_BY_SPONSOR_TYPE = "SELECT * FROM dn_sponsors WHERE sponsor_type = ";
    /**
     * Has no IF NOT EXISTS, so it fails if dn_sponsors is still present;
     * SQL_DROP_IF_EXISTS_SPONSORS_TABLE removes it first.
     */
    final String SQL_CREATE_SPONSORS_TABLE = "CREATE TABLE dn_sponsors (\n" +
            "  id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  server_id INTEGER, \n" +
            "  sponsor_type INTEGER, \n" +
            "  name TEXT, \n" +
            "  big_logo_url TEXT, \n" +
            "  small_logo_url TEXT, \n" +
            "  landing_url TEXT, \n" +
            "  description TEXT);";

    /**
     * No space after "=", which still forms valid SQL when a number is appended: "id =" + 9 gives
     * "id =9".
     */
    final String SQL_DELETE_REPAIR_BY_ID = "DELETE FROM dn_repairs WHERE id =";
    final String SQL_SELECT_ALL_MARKS = "SELECT * FROM dn_catalog_mark ORDER BY mark_name ASC";
    final String SQL_SELECT_MARK_BY_ID = "SELECT * FROM dn_catalog_mark WHERE mark_id = ";
    // the caller appends the model id and closes the parenthesis
    final String SQL_SELECT_MARK_BY_MODEL_ID = "select * from dn_catalog_mark where mark_id = (Select mark_id from dn_catalog_model where model_id = ";
    final String SQL_SELECT_MARK_BY_MARK_ID = "SELECT * FROM dn_catalog_mark WHERE mark_id = ";

    final String SQL_SELECT_ALL_MODELS = "SELECT * FROM dn_catalog_model";
    final String SQL_SELECT_ALL_GENERATIONS = "SELECT * FROM dn_catalog_generation";
    final String SQL_SELECT_GENERATION_BY_ID = "SELECT * FROM dn_catalog_generation WHERE generation_id = ";
    final String SQL_SELECT_MODEL_BY_ID = "SELECT * FROM dn_catalog_model WHERE model_id = ";
    final String SQL_SELECT_MODELS_BY_ID = "SELECT * FROM dn_catalog_model WHERE mark_id = ";
    final String SQL_SELECT_MODELS_BY_MODEL_ID = "SELECT * FROM dn_catalog_model WHERE model_id = ";
    final String SQL_SELECT_CATALOG_CAR_BY_ID = "SELECT * FROM dn_catalog_car WHERE catalog_car_id = ";
    final String SQL_SELECT_CATALOG_CAR_ALL = "SELECT * FROM dn_catalog_car";
    final String SQL_SELECT_MODIFICATION_BY_ID = "SELECT * FROM dn_catalog_modification WHERE modification_id = ";
    final String SQL_SELECT_CATALOG_BODY_TYPE_BY_ID = "SELECT * FROM dn_catalog_body_type WHERE body_type_id = ";
    /**
     * The caller appends a table name. This removes every row but keeps the table and its columns,
     * unlike the DROP statements.
     */
    final String SQL_DELETE_TABLE = "delete from ";

    /**
     * Filters on action_type_id, so it raises an SQL error when that column is missing. That error
     * tells the caller whether SQL_ADD_COLUMN_ACTION_TYPE_ID_IN_REGULATION_TABLE still has to run.
     */
    final String SQL_CHECK_REGULATION_TABLE_FOR_ACTION_TYPE_ID_COLUMN = "SELECT * FROM dn_regulations WHERE car_id = 1 AND action_type_id = 3";
    /**
     * Rows that already exist get NULL in a column added this way, which is why the SET ... = 0
     * statements below follow the ALTERs and give old rows a defined value.
     */
    final String SQL_ADD_COLUMN_ACTION_TYPE_ID_IN_REGULATION_TABLE = "ALTER TABLE dn_regulations ADD action_type_id INTEGER";

    final String SQL_CHECK_REGULATION_TABLE_FOR_METHOD_COLUMN = "SELECT * FROM dn_regulations WHERE car_id = 1 AND method = 3";
    final String SQL_ADD_COLUMN_METHOD_IN_REGULATION_TABLE = "ALTER TABLE dn_regulations ADD method INTEGER";
    final String SQL_ADD_COLUMN_FREQUENCY_DATE_TYPE_IN_REGULATION_TABLE = "ALTER TABLE dn_regulations ADD frequency_date_type INTEGER";
    final String SQL_ADD_COLUMN_NOTIFICATION_ID_IN_REMINDERS_TABLE = "ALTER TABLE dn_reminders ADD notification_id INTEGER";
    final String SQL_ADD_COLUMN_LOCAL_REMINDER_ID_IN_REGULATION_TABLE = "ALTER TABLE dn_regulations ADD local_reminder_id INTEGER";
    /**
     * Updates every reminder row, because there is no WHERE clause. It is meant to follow the
     * ALTER that adds the column, since the column must exist first.
     */
    final String SQL_SET_ALL_LOCAL_REMINDER_ID_TO_0 = "UPDATE dn_reminders SET local_reminder_id = 0";
    final String SQL_SET_ALL_NOTIFICATION_ID_TO_0 = "UPDATE dn_reminders SET notification_id = 0";
    final String SQL_SET_AS_0_LOCAL_REMINDER_ID_IN_REGULATION_TABLE = "UPDATE dn_regulations SET local_reminder_id = 0";
    final String SQL_SET_AS_0_FREQUENCY_DATE_TYPE_IN_REGULATION_TABLE = "UPDATE dn_regulations SET frequency_date_type = 0";
    /**
     * Holds the full current column set, including action_type_id, method and local_reminder_id as
     * well as the other columns the ALTERs above add. A freshly created table therefore needs none
     * of those migrations, but frequency_date_type is not part of it.
     */
    final String SQL_CREATE_REGULATIONS_TABLE = "CREATE TABLE dn_regulations (\n" +
            "  id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  regulation_id INTEGER, \n" +
            "  car_id INTEGER, \n" +
            "  action_type_id INTEGER, \n" +
            "  option_id INTEGER, \n" +
            "  option_title TEXT, \n" +
            "  status INTEGER, \n" +
            "  frequency_on TEXT, \n" +
            "  frequency_run INTEGER, \n" +
            "  frequency_date TEXT, \n" +
            "  prev_execution_date INTEGER, \n" +
            "  prev_execution_run INTEGER, \n" +
            "  remind_status INTEGER, \n" +
            "  remind_on TEXT, \n" +
            "  remind_run INTEGER, \n" +
            "  remind_date INTEGER, \n" +
            "  reminder_id INTEGER, \n" +
            "  comment TEXT, \n" +
            "  updated_at INTEGER, \n" +
            "  method INTEGER);\n";
// notifications
    final String AND_ORDER_NOTIFICATION_TYPE = " AND (notification_type = 2 OR notification_type = 3)";
    final String AND_STANDART_NOTIFICATION_TYPE = " AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4)";
    /**
     * Each of these three updates renames one fuel_types row chosen by fixed id, so it has an
     * effect only if rows with those ids exist.
     */
    final String SQL_UPDATE_FUEL_TYPE_PREMIUM_DT = "UPDATE fuel_types SET name = '+' WHERE id = 9";
    final String SQL_UPDATE_FUEL_TYPE_LPG = "UPDATE fuel_types SET name = 'LPG' WHERE id = 2";
    final String SQL_UPDATE_FUEL_TYPE_95 = "UPDATE fuel_types SET name = 'АИ-95+' WHERE id = 7";

    /**
     * These inserts take explicit ids from the caller, with ? placeholders in the column order
     * shown, so the local ids match whatever source supplies them.
     */
    final String SQL_LOCALE_ADD_BODY_TYPE = "INSERT INTO body_types (id, name) VALUES ( ?, ? )";
    final String SQL_LOCALE_ADD_REPAIR_NODE = "INSERT INTO dn_car_repair_nodes (id, name) VALUES ( ?, ? )";
    final String SQL_LOCALE_ADD_REPAIR_DETAIL = "INSERT INTO dn_car_repair_options (id, node_id, name) VALUES ( ?, ?, ? )";
    final String SQL_LOCALE_ADD_COLOR = "INSERT INTO colors (id, name) VALUES ( ?, ? )";
    final String SQL_LOCALE_ADD_EVENT_TYPE = "INSERT INTO dn_car_event_type (id, name) VALUES ( ?, ? )";
    final String SQL_LOCALE_ADD_FUEL_TYPE = "INSERT INTO fuel_types (id, category, name) VALUES ( ?, ?, ? )";
    /**
     * Gives server_id, name and last_usage_time in that order. The local id comes from the table
     * itself, unlike the other inserts here, which take id explicitly.
     */
    final String SQL_LOCALE_ADD_FUELING_GAS_STATIONS = "INSERT INTO refueling (server_id, name, last_usage_time) VALUES ( ?, ?, ? )";
    final String SQL_LOCALE_ADD_TRANSMISSIONS = "INSERT INTO transmissions (id, name) VALUES ( ?, ? )";
    /**
     * Binds fuel_id and fuel_name, while SQL_SELECT_CAR_FUEL_BY_ID looks rows up by an id column,
     * not by fuel_id.
     */
    final String SQL_LOCALE_ADD_CAR_FUEL_TYPE = "INSERT INTO dn_car_fuel (fuel_id, fuel_name) VALUES ( ?, ? )";
    /**
     * Like the other "= " fragments below, the caller appends the id as text; a string value would
     * also need SQL quotes around it.
     */
    final String SQL_SELECT_CAR_BODY_TYPE_BY_ID = "SELECT * FROM body_types WHERE id = ";
    final String SQL_SELECT_NOTIFICATION_BY_ID = "SELECT * FROM dn_notifications WHERE notification_id = ";
    final String SQL_SELECT_NOTIFICATIONS_BY_STATUS_ID = "SELECT * FROM dn_notifications WHERE status = ";
    final String SQL_SELECT_ALL_REPAIR_OPTIONS_BY_NODE_ID = "SELECT * FROM repair_options WHERE node_id = ";

    final String SQL_SELECT_COLOR_BY_ID = "SELECT * FROM colors WHERE id = ";
    final String SQL_SELECT_COLORS = "SELECT * FROM colors";
    final String SQL_SELECT_EVENT_BY_LOCAL_ID = "SELECT * FROM dn_events WHERE id = ";
    final String SQL_SELECT_EVENT_TYPES = "SELECT * FROM dn_car_event_type ";
    final String SQL_SELECT_EVENT_TYPE_BY_ID = "SELECT * FROM dn_car_event_type WHERE id = ";
    final String SQL_SELECT_FUEL_TYPE_BY_ID = "SELECT * FROM fuel_types WHERE id=";
    final String SQL_SELECT_ALL_REPAIR_OPTIONS = "SELECT * FROM repair_options ORDER BY name ASC";
    final String SQL_SELECT_REPAIR_OPTIONS_BY_ID = "SELECT * FROM dn_car_repair_options WHERE id = ";

    final String SQL_SELECT_REPAIR_NODES_BY_ID = "SELECT * FROM dn_car_repair_nodes WHERE id = ";
    final String SQL_SELECT_REPAIRS_BY_EVENT_ID = "SELECT * FROM dn_repairs WHERE event_id = ";
    /**
     * Returns only the highest id currently in the table, which is the most recently assigned one.
     * An empty table yields no row at all, not zero.
     */
    final String SQL_GET_NEXT_ID_FOR_CARS = "SELECT id FROM dn_user_cars ORDER BY id DESC LIMIT 1";
    final String SQL_GET_NEXT_ID_FOR_EVENTS = "SELECT id FROM dn_events ORDER BY id DESC LIMIT 1";
    final String SQL_GET_NEXT_ID_FOR_REMINDERS = "SELECT id FROM dn_reminders ORDER BY id DESC LIMIT 1";
    final String SQL_GET_NEXT_ID_FOR_NOTIFICATIONS = "SELECT id FROM dn_notifications ORDER BY id DESC LIMIT 1";
    final String SQL_SELECT_FUELLING_TYPE_BY_ID = "SELECT * FROM fuel_types WHERE id = ";
    final String SQL_SELECT_REPAIRS = "SELECT * FROM dn_repairs";
    final String SQL_SELECT_AZS_BY_ID = "SELECT * FROM refueling WHERE server_id = ";
    final String SQL_SELECT_REMINDER_BY_ID = "SELECT * FROM dn_reminders WHERE id = ";
    final String SQL_SELECT_REMINDER_BY_SERVER_ID = "SELECT * FROM dn_reminders WHERE server_id = ";
    final String SQL_SELECT_REMINDERS = "SELECT * FROM dn_reminders";
    final String SQL_SELECT_REMINDERS_BY_CAR_ID = "SELECT * FROM dn_reminders WHERE car_id = ";
    final String SQL_GET_CAR_BY_ID = "SELECT * FROM dn_user_cars WHERE id = ";
    final String SQL_SELECT_BODY_TYPES = "SELECT * FROM body_types";
    final String SQL_SELECT_FUEL_TYPES = "SELECT * FROM fuel_types";
    final String SQL_SELECT_CAR_FUEL_BY_ID = "SELECT * FROM dn_car_fuel WHERE id = ";
    final String SQL_SELECT_CAR_FUEL = "SELECT * FROM dn_car_fuel";
    final String SQL_SELECT_BADGES = "SELECT * FROM badges";
    final String SQL_SELECT_BADGE_BY_BADGE_ID = "SELECT * FROM badges WHERE badge_id = ";
    final String SQL_SELECT_TRANSMISSION_TYPES = "SELECT * FROM transmissions";
    final String SQL_SELECT_TRANSMISSION_BY_ID = "SELECT * FROM transmissions WHERE id = ";
    final String SQL_SELECT_ALL_NODES = "SELECT * FROM dn_car_repair_nodes ORDER BY name ASC";
    final String SQL_SELECT_ALL_NOTIFICATIONS = "SELECT * FROM dn_notifications";
    final String SQL_SELECT_NOTIFICATION_BY_LOCAL_ID = "SELECT * FROM dn_notifications WHERE id = ";
    final String SQL_SELECT_NOTIFICATION_BY_NOTIFICATION_ID = "SELECT * FROM dn_notifications WHERE notification_id = ";
    final String SQL_SELECT_REGULATION_BY_OPTION_ID = "SELECT * FROM dn_regulations WHERE option_id = ";
    final String SQL_SELECT_CURRENCY_BY_ID = "SELECT * FROM currencies WHERE id = ";
    /**
     * Same text as SQL_SELECT_CURRENCY_BY_ID except that it has no space after "=", which makes no
     * difference to the query.
     */
    final String SQL_SELECT_CURRENCY_NAME_BY_ID = "SELECT * FROM currencies WHERE id =";
    final String SQL_SELECT_ALL_REGULATIONS = "SELECT * FROM dn_regulations";
    /**
     * Combined after a WHERE clause, the two year fragments select rows whose production range
     * contains a given year. Appending " AND end_year>= 2010 AND begin_year<= 2010" keeps a range
     * 2005-2012 and drops 2011-2015.
     */
    final String SQL_AND_END_YEAR = " AND end_year>= ";
    final String SQL_AND_BEGIN_YEAR = " AND begin_year<= ";
    final String AND_ACTION_TYPE_ID = " AND action_type_id = ";
    final String AND_CAR_ID = " AND car_id = ";
    final String AND_ACTION_DATE_BIGGER = " AND action_date > ";
    final String AND_EVENT_TYPE_ID = " AND event_type_id = ";
    final String AND_REPAIR_DETAIL = " AND repair_detail_id = ";
    /**
     * Excludes rows with method 3. The two-part max-run queries above apply the same filter.
     */
    final String AND_METHOD_NOT_DELETE = " AND method != 3";

    final String BADGES_TABLE_NAME = "badges";
    final String DATE = "date";
    final String TITLE = "title";
    final String SCORE = "score";
    final String EMAIL = "email";
    final String REGULATIONS_TABLE_NAME = "dn_regulations";
    final String SPONSORS_TABLE_NAME = "dn_sponsors";
    /**
     * The KEY_ constants below are column names used to read and write event, car, reminder and
     * repair rows; several repeat column names already in the lists above.
     */
    final String KEY_ACTION_TITLE = "action_title";
    final String KEY_ACTION_NODE = "action_node";
    final String KEY_ACTION_PRICE_TOTAL = "action_price_total";
    final String KEY_ACTION_RUN = "action_run";
    final String KEY_ACTION_REMIND_RUN = "action_remind_run";
    final String KEY_MARK_ID = "mark_id";
    final String KEY_CAR_ID = "car_id";
    final String KEY_AVATAR_UPDATED_AT = "avatar_updated_at";
    final String KEY_ACTION_ID = "action_id";
    final String KEY_CAR_BODY_TYPE_ID = "car_body_type_id";
    final String KEY_COLOR_ID = "color_id";
    final String KEY_CAR_VIN_CODE = "car_vin_code";
    final String KEY_ACTION_DATE = "action_date";
    final String KEY_UPDATED_AT = "updated_at";
    final String KEY_FUELLING_TYPE_ID = "fuelling_type_id";
    final String KEY_FUELLING_AZS_ID = "fuelling_azs_id";
    final String KEY_ACTION_PUBLIC = "action_public";
    final String KEY_REMIND_ON = "remind_on";
    final String KEY_ACTION_PRICE_TOTAL_RUB = "action_price_total_rub";
    final String KEY_REPAIR_DUE_ACCIDENT = "repair_due_accident";
    final String KEY_REPAIR_STO_NAME = "repair_sto_name";
    final String KEY_REPAIR_JOB_PRICE = "repair_job_price";
    final String KEY_REMINDER_ID = "reminder_id";
    final String KEY_EVENT_ID = "event_id";

    final String KEY_EVENT_TYPE_ID = "event_type_id";

    final String KEY_ACTION_REMIND_DATE = "action_remind_date";
    final String KEY_REMIND_RUN = "remind_run";
    final String KEY_REMIND_DATE = "remind_date";

    final String KEY_ACTION_TYPE_ID = "action_type_id";
    final String KEY_ACTION_RATING = "action_rating";
    final String KEY_FUELLING_LITERS_AMOUNT = "fuelling_liters_amount";
    final String KEY_FUELLING_LITERS_PRICE = "fuelling_liters_price";
    final String KEY_FUELLING_IS_FULL_TANK = "fuelling_is_full_tank";

    final String KEY_FUELLING_IS_FORGOT_PREV = "fuelling_is_forgot_prev";
    final String KEY_FUELLING_AZS_TITLE = "fuelling_azs_title";
    final String KEY_EVENT_ISSUER = "event_issuer";
    final String KEY_IS_FINISHED = "is_finished";
    final String KEY_REPAIR_DETAIL_TITLE = "repair_detail_title";
    final String KEY_REPAIR_DETAIL_VENDOR = "repair_detail_vendor";
    final String KEY_REPAIR_DETAIL_PRICE = "repair_detail_price";
    final String KEY_REPAIR_DETAIL_MODEL = "repair_detail_model";

    final String KEY_REPAIR_DETAIL_OPTION_TITLE = "repair_detail_option_title";
    final String KEY_REPAIR_DETAIL_OPTION_ID = "repair_detail_option_id";
    final String KEY_BUY_DATE = "buy_date";
    final String KEY_CAR_YEAR = "car_year";

    final String KEY_REMINDER_COMMENT = "reminder_comment";
    final String KEY_REMINDER_TITLE = "reminder_title";

    /**
     * Creates the temp_ copies of the catalog tables. The matching SQL_DROP_TABLE_IF_EXIST_TEMP_
     * statements below remove them, and without that a second CREATE of the same name fails
     * because there is no IF NOT EXISTS.
     */
    public static final String SQL_CREATE_TEMP_MODELS_TABLE = "CREATE TABLE [temp_dn_catalog_model] (\n" +
            "  [model_id] [INTEGER PRIMARY KEY AUTOINCREMENT] NOT NULL, \n" +
            "  [mark_id] [INTEGER KEY] NOT NULL, \n" +
            "  [model_name] [TEXT CHARACTER SET utf8] NOT NULL);";

    /**
     * Stores ids only; names are found through the mark, model, generation, body type and
     * modification tables.
     */
    public static final String SQL_CREATE_TEMP_CATALOG_CAR_TABLE = "CREATE TABLE temp_dn_catalog_car (catalog_car_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, model_id INTEGER KEY(11) NOT NULL, generation_id INTEGER KEY(11) NOT NULL, body_type_id INTEGER KEY(11) NOT NULL, modification_id INTEGER KEY(11) NOT NULL, begin_year INTEGER(11) NOT NULL, end_year INTEGER(11) NOT NULL); ";

    public static final String SQL_CREATE_TEMP_MARKS_TABLE = "CREATE TABLE temp_dn_catalog_mark (mark_id int(11) NOT NULL, mark_name varchar(100) NOT NULL, PRIMARY KEY (mark_id))";

    public static final String SQL_CREATE_TEMP_GENERATIONS_TABLE = "CREATE TABLE [temp_dn_catalog_generation] (\n" +
            "  [generation_id] [INTEGER PRIMARY KEY AUTOINCREMENT](11) NOT NULL, \n" +
            "  [generation_name] [TEXT CHARACTER SET utf8](100) NOT NULL);\n\n";

    public static final String SQL_CREATE_TEMP_BODY_TYPES_TABLE = "CREATE TABLE [temp_dn_catalog_body_type] (\n" +
            "  [id] [INTEGER PRIMARY KEY AUTOINCREMENT], \n" +
            "  [body_type_name] [TEXT ](25) NOT NULL);\n\n";

    public static final String SQL_GET_CAR_BY_CAR_ID = "SELECT * FROM dn_user_cars WHERE car_id = ";
    /**
     * IF EXISTS lets these cleanup drops run whether or not an earlier step created the temp
     * tables.
     */
    public static final String SQL_DROP_TABLE_IF_EXIST_TEMP_CATALOG_CAR_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_car'";
    public static final String SQL_DROP_TABLE_IF_EXIST_TEMP_MARKS_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_mark'";
    public static final String SQL_DROP_TABLE_IF_EXIST_TEMP_GENERATIONS_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_generation'";
    public static final String SQL_DROP_TABLE_IF_EXIST_TEMP_MODELS_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_model'";
    public static final String SQL_DROP_TABLE_IF_EXIST_TEMP_BODY_TYPES_TABLE = "DROP TABLE IF EXISTS 'temp_dn_catalog_body_type'";
    /**
     * Unlike SQL_DROP_IF_EXISTS_REGULATIONS_TABLE, this raises an error when dn_regulations does
     * not exist, so it should run only when the table is known to be present.
     */
    public static final String SQL_DROP_REGULATIONS_TABLE = "DROP TABLE dn_regulations";
    /**
     * The caller appends a catalog_car_id. Each scalar subquery looks up one display name by id,
     * so a missing generation, body type or modification gives NULL for that column rather than
     * dropping the row.
     */
    public static final String SQL_SELECT_MODIFICATIONS_BY_CATALOG_ID = "SELECT catalog_car_id, generation_id, modification_id, body_type_id,\n" +
            "    (SELECT generation_name FROM dn_catalog_generation WHERE generation_id=dn_catalog_car.generation_id) AS generation_name,\n" +
            "    (SELECT body_type_name FROM dn_catalog_body_type WHERE body_type_id=dn_catalog_car.body_type_id) AS body_type_name,\n" +
            "    (SELECT modification_name FROM dn_catalog_modification WHERE modification_id=dn_catalog_car.modification_id) AS modification_name\n" +
            "    FROM dn_catalog_car WHERE catalog_car_id=";

    /**
     * Same lookups as the previous query but filtered by model_id, so it can return one row per
     * catalog car of that model. Unlike that query, it does not return modification_id itself.
     */
    public static final String SQL_SELECT_MODIFICATIONS_BY_MODEL_ID = "SELECT catalog_car_id, generation_id, body_type_id,\n" +
            "    (SELECT generation_name FROM dn_catalog_generation WHERE generation_id=dn_catalog_car.generation_id) AS generation_name,\n" +
            "    (SELECT body_type_name FROM dn_catalog_body_type WHERE body_type_id=dn_catalog_car.body_type_id) AS body_type_name,\n" +
            "    (SELECT modification_name FROM dn_catalog_modification WHERE modification_id=dn_catalog_car.modification_id) AS modification_name\n" +
            "    FROM dn_catalog_car WHERE model_id=";
    public static final String SQL_ADD_COLUMN_DESCRIPTION_IN_NOTIFICATIONS_TABLE = "ALTER TABLE dn_notifications ADD description TEXT";
    public static final String SQL_ADD_COLUMN_NOTIFICATION_TYPE_IN_DN_NOTIFICATIONS_TABLE = "ALTER TABLE dn_notifications ADD notification_type INTEGER";
    /**
     * Must run before SQL_UPDATE_COLUMN_OPTION_ID_IN_DN_CAR_REPAIR_OPTIONS, which copies each
     * row's id into the new column so that option_id starts out equal to id.
     */
    public static final String SQL_ADD_COLUMN_OPTION_ID_IN_DN_CAR_REPAIR_OPTIONS_TABLE = "ALTER TABLE dn_car_repair_options ADD option_id INTEGER";
    public static final String SQL_UPDATE_COLUMN_OPTION_ID_IN_DN_CAR_REPAIR_OPTIONS = "UPDATE dn_car_repair_options SET option_id = id";
    /**
     * Sets every row to type 0. SQL_SET_HTML_NOTIFICATION_TYPE runs after it, so its WHERE clause
     * decides which rows end up as type 1.
     */
    public static final String SQL_SET_DEFAULT_NOTIFICATION_TYPE = "UPDATE dn_notifications SET notification_type = 0";
    public static final String SQL_SET_HTML_NOTIFICATION_TYPE = "UPDATE dn_notifications SET notification_type = 1 WHERE source_html != null OR source_html != \"\"";
    public static final String SQL_ADD_COLUMN_LAST_USAGE_TIME_IN_FUELING_TABLE = "ALTER TABLE refueling ADD last_usage_time INTEGER";
    /**
     * Alters event_type, while SQL_SET_ALL_EVENT_TYPES_LAST_USAGE_TIME_0 updates
     * dn_car_event_type, so each affects a different table.
     */
    public static final String SQL_ADD_COLUMN_LAST_USAGE_TIME_IN_EVENT_TYPE_TABLE = "ALTER TABLE event_type ADD last_usage_time INTEGER";
    public static final String SQL_SET_ALL_FUELLING_STATIONS_LAST_USAGE_TIME_0 = "UPDATE refueling SET last_usage_time = 0";
    public static final String SQL_SET_ALL_EVENT_TYPES_LAST_USAGE_TIME_0 = "UPDATE dn_car_event_type SET last_usage_time = 0";
    public static final String SQL_ADD_COLUMN_CAR_FUEL_UNIT_TYPE_IN_DN_USER_CARS_TABLE = "ALTER TABLE dn_user_cars ADD fuel_unit_type INTEGER";
    public static final String SQL_ADD_COLUMN_CARD_IMAGE_IN_SPONSORS_TABLE = "ALTER TABLE dn_sponsors ADD card_image TEXT";
    public static final String SQL_ADD_COLUMN_UPDATED_AT_IMAGE_IN_SPONSORS_TABLE = "ALTER TABLE dn_sponsors ADD updated_at INTEGER";
    public static final String SQL_ADD_COLUMN_INTERNAL_ID_IN_NOTIFICATIONS_TABLE = "ALTER TABLE dn_notifications ADD internal_id INTEGER";
    public static final String SQL_SET_ALL_INTERNAL_ID_0 = "UPDATE dn_notifications SET internal_id = 0";
    public static final String SQL_ADD_COLUMN_LOCAL_REMINDER_ID_IN_NOTIFICATIONS_TABLE = "ALTER TABLE dn_notifications ADD local_reminder_id INTEGER";
    /**
     * Filled through String.format with a table name. It deletes all rows, like SQL_DELETE_TABLE
     * but in format form.
     */
    public final static String SQL_LOCALE_DELETE_FROM = "DELETE FROM %s";
    /**
     * These two reset method to 0 for every reminder or event, since there is no WHERE clause.
     */
    public static final String UPDATE_ALL_REMINDERS_AND_SET_METHOD_NONE = "UPDATE dn_reminders SET method = 0";
    public static final String UPDATE_ALL_EVENTS_AND_SET_METHOD_NONE = "UPDATE dn_events SET method = 0";
    public static final String SQL_ADD_COLUMN_CAR_RUN_CHANGE_DATE_IN_DN_USER_CARS_TABLE = "ALTER TABLE dn_user_cars ADD car_run_change_date INTEGER";
    /**
     * The caller appends a time value. Every car row gets that same value, because there is no
     * WHERE clause.
     */
    public static final String SQL_SET_CURRENT_TIME_CAR_RUN_CHANGE_DATE_IN_DN_USER_CARS_TABLE = "UPDATE dn_user_cars SET car_run_change_date = ";
    public static final String SQL_ADD_COLUMN_TOP_IN_PHOTO_TABLE = "ALTER TABLE dn_car_photos ADD top INTEGER";
    /**
     * Must run before SQL_SET_ALL_SOURCE_HTML_TO_0, which puts an empty string in the new column
     * for all existing rows.
     */
    public static final String SQL_ADD_SOURCE_HTML_IN_NOTIFICATION_TABLE = "ALTER TABLE dn_notifications ADD source_html TEXT";
    public static final String SQL_SET_ALL_SOURCE_HTML_TO_0 = "UPDATE dn_notifications SET source_html = ''";
    /**
     * Uses fixed id 7 in the transmissions table that SQL_LOCALE_ADD_TRANSMISSIONS also fills with
     * explicit ids.
     */
    public static final String SQL_ADD_ROBOTIC_TRANSMISSIONS = "INSERT INTO transmissions (id, name) VALUES (7, \"Роботизированная\")";
}
