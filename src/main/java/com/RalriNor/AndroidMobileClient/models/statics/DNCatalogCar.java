/*
 * A plain data holder for one catalog car entry, keeping its generation, body type, model and
 * modification ids and the years it begins and ends, on top of DNAbstractBaseModel. Getters and
 * setters only pass values through.
 */
package com.RalriNor.AndroidMobileClient.models.statics;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

public class DNCatalogCar extends DNAbstractBaseModel {

    private int generationId;

    private int catalogCarId;
    /**
     * The years start at 0 until set, and the setters accept any int, so nothing here keeps
     * beginYear at or before end_year.
     */
    private int beginYear;
    private int bodyTypeId;

    private int end_year;
    private int modelId;
    private int modificationId;

    public int getGenerationId() {
        return generationId;
    }

    public void setGenerationId(int generationId) {
        this.generationId = generationId;
    }

    public int getCatalogCarId() {
        return catalogCarId;
    }

    public void setCatalogCarId(int catalogCarId) {
        this.catalogCarId = catalogCarId;
    }

    public int getBeginYear() {
        return beginYear;
    }

    public void setBeginYear(int beginYear) {
        this.beginYear = beginYear;
    }

    public int getBodyTypeId() {
        return bodyTypeId;
    }

    public void setBodyTypeId(int bodyTypeId) {
        this.bodyTypeId = bodyTypeId;
    }

    public int getEnd_year() {
        return end_year;
    }

    public void setEnd_year(int end_year) {
        this.end_year = end_year;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getModificationId() {
        return modificationId;
    }

    public void setModificationId(int modificationId) {
        this.modificationId = modificationId;
    }
}
