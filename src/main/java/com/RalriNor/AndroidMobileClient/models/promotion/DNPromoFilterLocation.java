/*
 * Describes one location a promotion filter can select, and sends it back through toJSON. It is
 * built either from a server JSON object or from a type, id and name picked in the app. It also
 * implements Parcelable so it can be passed between Android components. The parcel carries
 * promoCounter, which toJSON leaves out and no getter exposes.
 */
package com.RalriNor.AndroidMobileClient.models.promotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DNPromoFilterLocation extends DNAbstractBaseModel implements Parcelable {
    public static final String PROMO_FILTER_LOCATION_ID_KEY = "location_id";
    public static final String PROMO_FILTER_LOCATION_TYPE_KEY = "location_type_id";
    public static final String PROMO_FILTER_LOCATION_NAME_KEY = "location_name";
    public static final String PROMO_FILTER_PROMO_COUNTER_KEY = "promo_counter";

    // [START Filter data]
    private int locationType;
    private int locationId;
    private String locationName;
    private int promoCounter;
    // [END Filter data]

    public DNPromoFilterLocation(JSONObject jsonObject) {
        setLocationType(intFromJson(jsonObject, PROMO_FILTER_LOCATION_TYPE_KEY));
        setLocationId(intFromJson(jsonObject, PROMO_FILTER_LOCATION_ID_KEY));
        setLocationName(stringFromJson(jsonObject, PROMO_FILTER_LOCATION_NAME_KEY));
        // The counter is assigned directly because it has no setter; apart from the parcel
        // constructor, only writeToParcel reads it.
        promoCounter = intFromJson(jsonObject, PROMO_FILTER_PROMO_COUNTER_KEY);
    }

    public DNPromoFilterLocation(int locationType, int locationId, String locationName) {
        setLocationType(locationType);
        setLocationId(locationId);
        setLocationName(locationName);
        promoCounter = 0;
    }

    public JSONObject toJSON() {
        // Only type, id and name are written, and a null name makes put drop the "location_name"
        // key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PROMO_FILTER_LOCATION_TYPE_KEY, getLocationType());
            jsonObject.put(PROMO_FILTER_LOCATION_ID_KEY, getLocationId());
            jsonObject.put(PROMO_FILTER_LOCATION_NAME_KEY, getLocationName());
        } catch (JSONException ex) {
            // do nothing
        }
        return jsonObject;
    }

    // [START getter & setter]
    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
    // [END getter & setter]

    // [Parcelable]
    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in the order type, id, name, counter. The Parcel constructor must
        // read them in that same order, because a Parcel stores values by position, not by name.
        out.writeInt(locationType);
        out.writeInt(locationId);
        out.writeString(locationName);
        out.writeInt(promoCounter);
    }

    /**
     * The Android framework looks up this static CREATOR field by name to rebuild instances from a
     * parcel.
     */
    public static final Creator<DNPromoFilterLocation> CREATOR = new Creator<DNPromoFilterLocation>() {
        @Override
        public DNPromoFilterLocation createFromParcel(Parcel in) {
            return new DNPromoFilterLocation(in);
        }

        @Override
        public DNPromoFilterLocation[] newArray(int size) {
            return new DNPromoFilterLocation[size];
        }
    };

    protected DNPromoFilterLocation(Parcel in) {
        locationType = in.readInt();
        locationId = in.readInt();
        locationName = in.readString();
        promoCounter = in.readInt();
    }
    // [End Parcelable]
}
