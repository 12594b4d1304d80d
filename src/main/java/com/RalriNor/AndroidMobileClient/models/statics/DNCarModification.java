/*
 * A plain data holder for one car modification: ids and names for its body type, generation and
 * modification, plus a catalog car id, on top of DNAbstractBaseModel. Fields are set and read only
 * through setters and getters, none of which check or change the values.
 */
package com.RalriNor.AndroidMobileClient.models.statics;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

public class DNCarModification extends DNAbstractBaseModel {
    /**
     * Each int id starts at 0 and each name at null until its setter is called, so a fresh
     * instance cannot tell an unset id from an id of 0.
     */
    private int bodyTypeId;
    private int catalogCarId;
    private String bodyTypeName;
    private int generationId;
    private String generationName;
    private String modificationName;
    private int modificationId;

    public int getBodyTypeId() {
        return bodyTypeId;
    }

    public void setBodyTypeId(int bodyTypeId) {
        this.bodyTypeId = bodyTypeId;
    }

    public String getBodyTypeName() {
        return bodyTypeName;
    }

    public void setBodyTypeName(String bodyTypeName) {
        this.bodyTypeName = bodyTypeName;
    }

    public int getGenerationId() {
        return generationId;
    }

    public void setGenerationId(int generationId) {
        this.generationId = generationId;
    }

    public String getGenerationName() {
        return generationName;
    }

    public void setGenerationName(String generationName) {
        this.generationName = generationName;
    }

    public int getCatalogCarId() {
        return catalogCarId;
    }

    public void setCatalogCarId(int catalogCarId) {
        this.catalogCarId = catalogCarId;
    }

    public String getModificationName() {
        return modificationName;
    }

    public void setModificationName(String modificationName) {
        this.modificationName = modificationName;
    }

    public int getModificationId() {
        return modificationId;
    }

    public void setModificationId(int modificationId) {
        this.modificationId = modificationId;
    }
}
