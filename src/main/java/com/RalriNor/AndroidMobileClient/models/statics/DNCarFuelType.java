package com.RalriNor.AndroidMobileClient.models.statics;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

/**
 * Car fuel row of dn_car_fuel.
 */
public class DNCarFuelType extends DNAbstractBaseModel {
    private int fuelId;
    private String fuelName;

    public int getFuelId() {
        return fuelId;
    }

    public void setFuelId(int fuelId) {
        this.fuelId = fuelId;
    }

    public String getFuelName() {
        return fuelName;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }
}
