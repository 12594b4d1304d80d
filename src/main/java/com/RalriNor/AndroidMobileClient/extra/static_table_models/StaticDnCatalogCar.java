/*
 * Represents one row linking a catalog car id to model, generation, body type and modification ids
 * plus a begin and end year, all read as integers from JSON. The static factory parses a JSONArray
 * into rows and returns null if any element fails. Unlike its sibling classes, its bind methods do
 * not call the base class, so they never bind the inherited id. Instead, catalogCarId fills
 * parameter 1, and the other six ints follow in declaration order.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCatalogCar extends StaticUpdateBaseModel {

    /**
     * This is the key these bind methods use. It comes from "catalog_car_id", not from the
     * inherited id, which the constructor still reads from "id".
     */
    private int catalogCarId;
    private int modelId;
    private int generationId;
    private int bodyTypeId;
    private int modificationId;
    private int beginYear;
    private int endYear;

    /**
     * Each of the seven keys becomes 0 when it is missing or not numeric, so an element such as
     * {"catalog_car_id": 4} yields a row with every other field 0.
     */
    public StaticDnCatalogCar(JSONObject jsonData) {
        super(jsonData);
        this.catalogCarId = intFromJson(jsonData, "catalog_car_id");
        this.modelId = intFromJson(jsonData, "model_id");
        this.generationId = intFromJson(jsonData, "generation_id");
        this.bodyTypeId = intFromJson(jsonData, "body_type_id");
        this.modificationId = intFromJson(jsonData, "modification_id");
        this.beginYear = intFromJson(jsonData, "begin_year");
        this.endYear = intFromJson(jsonData, "end_year");
    }

    public int getCatalogCarId() {
        return catalogCarId;
    }

    public void setCatalogCarId(int catalogCarId) {
        this.catalogCarId = catalogCarId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getGenerationId() {
        return generationId;
    }

    public void setGenerationId(int generationId) {
        this.generationId = generationId;
    }

    public int getBodyTypeId() {
        return bodyTypeId;
    }

    public void setBodyTypeId(int bodyTypeId) {
        this.bodyTypeId = bodyTypeId;
    }

    public int getModificationId() {
        return modificationId;
    }

    public void setModificationId(int modificationId) {
        this.modificationId = modificationId;
    }

    public int getBeginYear() {
        return beginYear;
    }

    public void setBeginYear(int beginYear) {
        this.beginYear = beginYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /**
     * Returns inside the try, so the list only escapes when every element parsed as a JSON object;
     * a null array or a non-object element gives null after Crashlytics records the exception.
     */
    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnCatalogCar(JSONArray availableModels) {
        try {
            ArrayList<StaticUpdateBaseModel> updateBaseModels = new ArrayList<>();
            for (int i = 0; i < availableModels.length(); i++) {
                StaticDnCatalogCar model = new StaticDnCatalogCar(availableModels.getJSONObject(i));
                updateBaseModels.add(model);
            }
            return updateBaseModels;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    public void bindSqlStatementsForCreate(SQLiteStatement stmt) {
        // Parameters 1 to 7 are catalogCarId, modelId, generationId, bodyTypeId, modificationId,
        // beginYear and endYear, so the create statement needs seven placeholders in that order.
        stmt.bindLong(1, this.getCatalogCarId());
        stmt.bindLong(2, this.getModelId());
        stmt.bindLong(3, this.getGenerationId());
        stmt.bindLong(4, this.getBodyTypeId());
        stmt.bindLong(5, this.getModificationId());
        stmt.bindLong(6, this.getBeginYear());
        stmt.bindLong(7, this.getEndYear());
    }

    @Override
    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        stmt.bindLong(1, this.getCatalogCarId());
        stmt.bindLong(2, this.getModelId());
        stmt.bindLong(3, this.getGenerationId());
        stmt.bindLong(4, this.getBodyTypeId());
        stmt.bindLong(5, this.getModificationId());
        stmt.bindLong(6, this.getBeginYear());
        stmt.bindLong(7, this.getEndYear());
        // The eighth parameter repeats catalogCarId, so the update statement's last placeholder
        // receives the row key. The delete binding is inherited and still binds the id read from
        // "id".
        stmt.bindLong(8, this.getCatalogCarId());
    }
}
