/*
 * Holds the answers of an insurance request form and turns them into one flat JSON object through
 * toJson. The answers are numeric type codes, car make and model ids, and a few strings. Callers
 * fill the fields through the setters in any order and then call toJson. The object keeps no link
 * to the JSON it builds, so a later setter call only shows up in a fresh toJson result. carType
 * cannot be set and is always sent with its initial value.
 */
package com.RalriNor.AndroidMobileClient.models.insurance;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DNInsurance extends DNAbstractBaseModel {
    /**
     * The JSON key names differ from the field names: insurancePersonType goes out as
     * "insurant_type" and insurancePolicyType as "insurance_type", so renaming one side does not
     * rename the other.
     */
    private static final String INSURANCE_PERSON_TYPE_KEY = "insurant_type";
    private static final String INSURANCE_POLICY_TYPE_KEY = "insurance_type";
    private static final String INSURANCE_DRIVER_STAGE_TYPE_KEY = "driver_stage";
    private static final String INSURANCE_DRIVER_AGE_TYPE_KEY = "driver_age";
    private static final String INSURANCE_MARK_ID_KEY = "mark_id";
    private static final String INSURANCE_MODEL_ID_KEY = "model_id";
    private static final String INSURANCE_ENGINE_VOL_TYPE_KEY = "engine_volume";
    private static final String INSURANCE_PHONE_NUMBER_KEY = "phone_number";
    private static final String INSURANCE_REGISTER_DATE_KEY = "car_registration_date";
    private static final String INSURANCE_PERSON_CITY_KEY = "city";
    private static final String INSURANCE_CAR_TYPE_KEY = "car_type";

    private int insurancePersonType;
    private int insurancePolicyType;
    private int driverStageType;
    private int driverAgeType;
    private int engineVolumetype;
    private int carMarkId;
    private int carModelId;
    private String phoneNumber;
    private String carRegistrationDate;
    /**
     * Only this initializer assigns carType and the field is private, so every toJson result
     * carries car_type 1.
     */
    private int carType = 1;
    private String cityName;

    public int getInsurancePersonType() {
        return insurancePersonType;
    }

    public void setInsurancePersonType(int insurancePersonType) {
        this.insurancePersonType = insurancePersonType;
    }

    public int getInsurancePolicyType() {
        return insurancePolicyType;
    }

    public void setInsurancePolicyType(int insurancePolicyType) {
        this.insurancePolicyType = insurancePolicyType;
    }

    public int getDriverStageType() {
        return driverStageType;
    }

    public void setDriverStageType(int driverStageType) {
        this.driverStageType = driverStageType;
    }

    public int getDriverAgeType() {
        return driverAgeType;
    }

    public void setDriverAgeType(int driverAgeType) {
        this.driverAgeType = driverAgeType;
    }

    public int getEngineVolumetype() {
        return engineVolumetype;
    }

    public void setEngineVolumetype(int engineVolumetype) {
        this.engineVolumetype = engineVolumetype;
    }

    public void setCarMarkId(int carMarkId) {
        this.carMarkId = carMarkId;
    }

    public void setCarModelId(int carModelId) {
        this.carModelId = carModelId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCarRegistrationDate(String carRegistrationDate) {
        this.carRegistrationDate = carRegistrationDate;
    }

    @Override
    public JSONObject toJson() {
        // Each field is written under its key from the constants above. Int fields are always
        // present and are 0 when never set. A null String value makes JSONObject.put drop that key
        // instead of writing null, so an unset phone number, city or registration date is missing
        // from the result.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(INSURANCE_PERSON_TYPE_KEY, insurancePersonType);
            jsonObject.put(INSURANCE_POLICY_TYPE_KEY, insurancePolicyType);
            jsonObject.put(INSURANCE_DRIVER_STAGE_TYPE_KEY, driverStageType);
            jsonObject.put(INSURANCE_DRIVER_AGE_TYPE_KEY, driverAgeType);
            jsonObject.put(INSURANCE_ENGINE_VOL_TYPE_KEY, engineVolumetype);
            jsonObject.put(INSURANCE_PHONE_NUMBER_KEY, phoneNumber);
            jsonObject.put(INSURANCE_PERSON_CITY_KEY, cityName);
            jsonObject.put(INSURANCE_MARK_ID_KEY, carMarkId);
            jsonObject.put(INSURANCE_MODEL_ID_KEY, carModelId);
            jsonObject.put(INSURANCE_REGISTER_DATE_KEY, carRegistrationDate);
            jsonObject.put(INSURANCE_CAR_TYPE_KEY, carType);
        } catch (JSONException ignored) { }
        return jsonObject;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
