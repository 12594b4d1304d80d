-- Catalog database "static_db" (db/SQLiteHelperStaticDB), bundled as assets/static_db and copied
-- into databases/ by StartSplashScreenActivity (then update_static_version = 4 in ralrinor_v2).
-- The build makes the asset from this file with the sqlite3 tool (pom.xml, execution
-- "bundled-databases"). Tables and columns are the ones DatabaseManager (staticDB) and
-- SyncStaticUpdateManager (static tables 3, 8, 9, 18..23) read and write.
-- user_version 39 is SQLiteHelperStaticDB's DATABASE_VERSION.
PRAGMA user_version = 39;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE dn_catalog_mark (
  mark_id INTEGER PRIMARY KEY,
  mark_name TEXT NOT NULL);

CREATE TABLE dn_catalog_model (
  model_id INTEGER PRIMARY KEY,
  mark_id INTEGER NOT NULL,
  model_name TEXT NOT NULL);

CREATE TABLE dn_catalog_generation (
  generation_id INTEGER PRIMARY KEY,
  generation_name TEXT NOT NULL);

CREATE TABLE dn_catalog_modification (
  modification_id INTEGER PRIMARY KEY,
  modification_name TEXT NOT NULL);

CREATE TABLE dn_catalog_body_type (
  body_type_id INTEGER PRIMARY KEY,
  body_type_name TEXT NOT NULL);

CREATE TABLE dn_catalog_car (
  catalog_car_id INTEGER PRIMARY KEY,
  model_id INTEGER NOT NULL,
  generation_id INTEGER NOT NULL,
  body_type_id INTEGER NOT NULL,
  modification_id INTEGER NOT NULL,
  begin_year INTEGER NOT NULL,
  end_year INTEGER NOT NULL);

-- Types of other expenses. Rows with id 0 are added by the user, except the one named
-- 'Другое' ("Other"), which DatabaseManager.clearDataBase keeps.
CREATE TABLE dn_car_event_type (
  id INTEGER DEFAULT 0,
  name TEXT,
  last_usage_time INTEGER DEFAULT 0);

CREATE TABLE dn_car_repair_nodes (
  id INTEGER PRIMARY KEY,
  name TEXT);

CREATE TABLE dn_car_repair_options (
  id INTEGER PRIMARY KEY,
  node_id INTEGER,
  name TEXT);

INSERT INTO dn_catalog_mark (mark_id, mark_name) VALUES
  (1, 'Toyota'), (2, 'Honda'), (3, 'Ford');

INSERT INTO dn_catalog_model (model_id, mark_id, model_name) VALUES
  (1, 1, 'Corolla'), (2, 1, 'Camry'), (3, 2, 'Civic'), (4, 3, 'Focus');

INSERT INTO dn_catalog_generation (generation_id, generation_name) VALUES
  (1, 'X'), (2, 'XI'), (3, 'VII'), (4, 'IX'), (5, 'III');

INSERT INTO dn_catalog_modification (modification_id, modification_name) VALUES
  (1, '1.6 MT'), (2, '1.6 AT'), (3, '2.5 AT'), (4, '1.8 MT'), (5, '2.0 AT');

INSERT INTO dn_catalog_body_type (body_type_id, body_type_name) VALUES
  (1, 'Sedan'), (2, 'Hatchback'), (3, 'Wagon');

INSERT INTO dn_catalog_car (catalog_car_id, model_id, generation_id, body_type_id, modification_id, begin_year, end_year) VALUES
  (1, 1, 1, 1, 1, 2006, 2013),
  (2, 1, 2, 1, 2, 2013, 2019),
  (3, 1, 2, 2, 1, 2013, 2019),
  (4, 2, 3, 1, 3, 2017, 2023),
  (5, 3, 4, 2, 4, 2011, 2016),
  (6, 4, 5, 3, 5, 2011, 2019);

INSERT INTO dn_car_event_type (id, name, last_usage_time) VALUES
  (1, 'Parking', 0), (2, 'Tax', 0), (3, 'Insurance', 0), (4, 'Fine', 0), (5, 'Car wash', 0),
  (0, 'Другое', 0);

INSERT INTO dn_car_repair_nodes (id, name) VALUES
  (1, 'Engine'), (2, 'Brakes'), (3, 'Suspension'), (4, 'Electrical');

INSERT INTO dn_car_repair_options (id, node_id, name) VALUES
  (1, 1, 'Engine oil'), (2, 1, 'Oil filter'), (3, 1, 'Air filter'), (4, 2, 'Brake pads'),
  (5, 2, 'Brake fluid'), (6, 3, 'Shock absorbers'), (7, 4, 'Battery');
