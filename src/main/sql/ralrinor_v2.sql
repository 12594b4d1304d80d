-- User database "ralrinor_v2" (db/SQLiteHelper), bundled as assets/ralrinor_v2 and copied into
-- databases/ by StartSplashScreenActivity on first start. The build makes the asset from this file
-- with the sqlite3 tool (pom.xml, execution "bundled-databases").
-- Tables and columns are the ones DatabaseManager, DatabaseUpdateManager and
-- SyncStaticUpdateManager read and write. The schema already holds every step of
-- DatabaseUpdateManager up to 66, so settings.db_version is 66 and no migration step runs on it.
-- user_version 39 is SQLiteHelper's DATABASE_VERSION, so the helper neither creates nor upgrades it.
PRAGMA user_version = 39;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE settings (
  property TEXT,
  value TEXT);

CREATE TABLE user (
  id INTEGER PRIMARY KEY,
  server_id INTEGER DEFAULT 0,
  name TEXT,
  email TEXT,
  phone TEXT,
  avatar TEXT,
  avatar_updated_at INTEGER DEFAULT 0,
  stage INTEGER DEFAULT 0,
  score INTEGER DEFAULT 0,
  self_service INTEGER DEFAULT 0,
  city_id INTEGER DEFAULT 0,
  city_name TEXT,
  updated_at INTEGER DEFAULT 0,
  country_id INTEGER DEFAULT 0,
  place_id INTEGER DEFAULT 0);

CREATE TABLE dn_user_cars (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  car_id INTEGER DEFAULT 0,
  user_id INTEGER DEFAULT 0,
  car_state INTEGER DEFAULT 0,
  car_mark_id INTEGER DEFAULT 0,
  car_model_id INTEGER DEFAULT 0,
  car_modification_id INTEGER DEFAULT 0,
  catalog_car_id INTEGER DEFAULT 0,
  car_year INTEGER DEFAULT 0,
  buy_date INTEGER DEFAULT 0,
  color_id INTEGER DEFAULT 0,
  car_fuel_type_id INTEGER DEFAULT 0,
  car_body_type_id INTEGER DEFAULT 0,
  car_transmission_id INTEGER DEFAULT 0,
  car_volume_engine INTEGER DEFAULT 0,
  car_vin_code TEXT,
  car_review_comfort INTEGER DEFAULT 0,
  car_review_quality INTEGER DEFAULT 0,
  car_review_access INTEGER DEFAULT 0,
  car_review_control INTEGER DEFAULT 0,
  car_review_reliability INTEGER DEFAULT 0,
  car_review_comment TEXT,
  car_description TEXT,
  car_run INTEGER DEFAULT 0,
  car_month_run INTEGER DEFAULT 0,
  car_buy_run INTEGER DEFAULT 0,
  currency_id INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  odometer_type_id INTEGER DEFAULT 0,
  archived INTEGER DEFAULT 0,
  method INTEGER DEFAULT 0,
  car_run_change_date INTEGER DEFAULT 0,
  fuel_unit_type INTEGER DEFAULT 0);

CREATE TABLE dn_events (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  action_id INTEGER DEFAULT 0,
  action_type_id INTEGER DEFAULT 0,
  action_title TEXT,
  action_run INTEGER DEFAULT 0,
  action_date INTEGER DEFAULT 0,
  action_rating REAL DEFAULT 0,
  action_public INTEGER DEFAULT 0,
  action_node TEXT,
  action_price_total REAL DEFAULT 0,
  action_price_total_rub REAL DEFAULT 0,
  action_remind_run INTEGER DEFAULT 0,
  action_remind_date INTEGER DEFAULT 0,
  car_id INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  fuelling_type_id INTEGER DEFAULT 0,
  fuelling_azs_id INTEGER DEFAULT 0,
  fuelling_azs_title TEXT,
  fuelling_liters_amount REAL DEFAULT 0,
  fuelling_liters_price REAL DEFAULT 0,
  fuelling_is_full_tank INTEGER DEFAULT 0,
  fuelling_is_forgot_prev INTEGER DEFAULT 0,
  event_issuer TEXT,
  event_type_title TEXT,
  event_type_id INTEGER DEFAULT 0,
  remind_on INTEGER DEFAULT 0,
  method INTEGER DEFAULT 0,
  longitude REAL DEFAULT 0,
  latitude REAL DEFAULT 0,
  geo_id INTEGER DEFAULT 0,
  repair_job_price REAL DEFAULT 0,
  repair_sto_name TEXT,
  repair_due_accident INTEGER DEFAULT 0);

CREATE TABLE dn_repairs (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  event_id INTEGER DEFAULT 0,
  event_detail_id INTEGER DEFAULT 0,
  repair_detail_option_id INTEGER DEFAULT 0,
  repair_detail_option_title TEXT,
  repair_detail_title TEXT,
  repair_detail_vendor TEXT,
  repair_detail_model TEXT,
  repair_detail_price REAL DEFAULT 0,
  repair_detail_id INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  method INTEGER DEFAULT 0);

CREATE TABLE event_repair_details (
  event_id INTEGER DEFAULT 0,
  repair_detail_id INTEGER DEFAULT 0);

CREATE TABLE dn_reminders (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  server_id INTEGER DEFAULT 0,
  car_id INTEGER DEFAULT 0,
  action_id INTEGER DEFAULT 0,
  remind_on INTEGER DEFAULT 0,
  reminder_title TEXT,
  remind_run INTEGER DEFAULT 0,
  remind_date INTEGER DEFAULT 0,
  is_finished INTEGER DEFAULT 0,
  reminder_comment TEXT,
  updated_at INTEGER DEFAULT 0,
  method INTEGER DEFAULT 0,
  notification_id INTEGER DEFAULT 0);

-- as DatabaseUpdateManager step 49 creates it, with step 51's columns
CREATE TABLE dn_regulations (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  regulation_id INTEGER,
  car_id INTEGER,
  action_type_id INTEGER,
  option_id INTEGER,
  option_title TEXT,
  status INTEGER,
  frequency_on TEXT,
  frequency_run INTEGER,
  frequency_date TEXT,
  prev_execution_date INTEGER,
  prev_execution_run INTEGER,
  remind_status INTEGER,
  remind_on TEXT,
  remind_run INTEGER,
  remind_date INTEGER,
  reminder_id INTEGER,
  comment TEXT,
  updated_at INTEGER,
  method INTEGER,
  local_reminder_id INTEGER DEFAULT 0,
  frequency_date_type INTEGER DEFAULT 0);

CREATE TABLE dn_notifications (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  notification_id INTEGER DEFAULT 0,
  user_id INTEGER DEFAULT 0,
  car_id INTEGER DEFAULT 0,
  title TEXT,
  message TEXT,
  date INTEGER DEFAULT 0,
  status INTEGER DEFAULT 0,
  method INTEGER DEFAULT 0,
  notification_action_type INTEGER DEFAULT 0,
  notification_action_value TEXT,
  reminder_id INTEGER DEFAULT 0,
  static_id INTEGER DEFAULT 0,
  updated_at INTEGER DEFAULT 0,
  source_html TEXT DEFAULT '',
  local_reminder_id INTEGER DEFAULT 0,
  description TEXT,
  notification_type INTEGER DEFAULT 0,
  internal_id INTEGER DEFAULT 0);

CREATE TABLE badges (
  badge_id INTEGER,
  title TEXT,
  description TEXT,
  date INTEGER DEFAULT 0);

CREATE TABLE dn_car_photos (
  car_id INTEGER,
  photo_name TEXT,
  photo TEXT,
  top INTEGER DEFAULT 0,
  UNIQUE (car_id, photo_name));

-- as DatabaseManager.createNotExistingTables creates it
CREATE TABLE images (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  server_id INTEGER,
  type INTEGER,
  item_id_local INTEGER,
  item_id_server INTEGER,
  url TEXT,
  title TEXT,
  top BOOL,
  method INTEGER);

-- as DatabaseUpdateManager step 49 creates it
CREATE TABLE dn_sponsors (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  server_id INTEGER,
  sponsor_type INTEGER,
  name TEXT,
  big_logo_url TEXT,
  small_logo_url TEXT,
  landing_url TEXT,
  description TEXT,
  card_image TEXT,
  updated_at INTEGER);

-- Reference tables kept in this database (static tables 1, 2, 4, 5, 6, 10 and 13 of the sync)
CREATE TABLE currencies (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE colors (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE transmissions (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE body_types (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE fuel_types (id INTEGER PRIMARY KEY, category TEXT, name TEXT);
CREATE TABLE dn_car_fuel (fuel_id INTEGER, fuel_name TEXT);
CREATE TABLE refueling (server_id INTEGER DEFAULT 0, name TEXT, last_usage_time INTEGER DEFAULT 0);
-- last use of the other-expense types (updateLastUsageTimeInEventTypeTable*, step 39)
CREATE TABLE event_type (id INTEGER DEFAULT 0, name TEXT, last_usage_time INTEGER DEFAULT 0);

INSERT INTO currencies (id, name) VALUES
  (1, 'RUB'), (2, 'USD'), (3, 'EUR');

INSERT INTO colors (id, name) VALUES
  (1, 'White'), (2, 'Black'), (3, 'Silver'), (4, 'Grey'), (5, 'Red'), (6, 'Blue'), (7, 'Green');

-- 7 is the row DatabaseUpdateManager step 66 adds
INSERT INTO transmissions (id, name) VALUES
  (1, 'Manual'), (2, 'Automatic'), (3, 'CVT'), (4, 'Semi-automatic'), (5, 'Dual-clutch'),
  (6, 'Other'), (7, 'Robotized');

INSERT INTO body_types (id, name) VALUES
  (1, 'Sedan'), (2, 'Hatchback'), (3, 'Wagon'), (4, 'SUV'), (5, 'Coupe'), (6, 'Minivan'),
  (7, 'Pickup');

-- Kinds of fuel offered at a refuelling; RefillActivityMaterial orders ids 1..10.
-- 2 is named as step 59 names it.
INSERT INTO fuel_types (id, category, name) VALUES
  (1, 'Petrol', '92'), (2, 'Gas', 'LPG'), (3, 'Petrol', '80'), (4, 'Petrol', '98'),
  (5, 'Petrol', '100'), (6, 'Petrol', '95'), (7, 'Petrol', '95+'), (8, 'Diesel', 'DT'),
  (9, 'Diesel', 'DT+'), (10, 'Gas', 'CNG');

-- Fuel of a car (dn_user_cars.car_fuel_type_id)
INSERT INTO dn_car_fuel (fuel_id, fuel_name) VALUES
  (1, 'Petrol'), (2, 'Diesel'), (3, 'Other'), (4, 'Electric'), (5, 'Petrol and gas');

INSERT INTO refueling (server_id, name, last_usage_time) VALUES
  (1, 'City Fuel', 0), (2, 'Highway Station', 0), (3, 'North Gas', 0), (4, 'Lakeside Fuel', 0);

INSERT INTO settings (property, value) VALUES
  ('db_version', '66'),
  ('shift', '0');
