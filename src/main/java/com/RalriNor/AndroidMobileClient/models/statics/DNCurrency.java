package com.RalriNor.AndroidMobileClient.models.statics;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.io.Serializable;

/**
 * Currency row of currencies. It travels inside the Serializable DNCar.
 */
public class DNCurrency extends DNAbstractBaseModel implements Serializable {
    private int id;
    private String name;

    public DNCurrency(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The label shown next to prices: the stored currency name.
     */
    public String getCurrencySymbol() {
        return name;
    }
}
