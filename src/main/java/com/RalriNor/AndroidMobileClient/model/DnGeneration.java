package com.RalriNor.AndroidMobileClient.model;

/**
 * Catalog generation row of dn_catalog_generation.
 */
public class DnGeneration {
    private int generationId;
    private String generationName;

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
}
