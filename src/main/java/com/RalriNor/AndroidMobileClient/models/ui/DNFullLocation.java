/*
 * Holds a three-level location choice (country, region and city) and passes it between Android
 * components as a Parcelable. Each level keeps the DNPromoFilterLocation it came from plus a copy
 * of its id and name. updateLocation sends an incoming location to one level by its type code, and
 * the setters fill in those copies. The is*Selected checks and getTitle read only the copied ids
 * and names. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.RalriNor.AndroidMobileClient.models.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoFilterLocation;

public class DNFullLocation implements Parcelable {

    /**
     * An id of -1 with a null name marks a level as unselected, because the selection checks need
     * a positive id.
     */
    private long countryId = -1;
    private String countryName = null;
    private DNPromoFilterLocation country;

    private long regionId = -1;
    private String regionName = null;
    private DNPromoFilterLocation region;

    private long cityId = -1;
    private String cityName = null;
    private DNPromoFilterLocation city;

    public DNPromoFilterLocation getCountry() {
        return country;
    }

    /**
     * The argument must be non-null, since its name is read at once. Setting a country leaves any
     * region or city already stored unchanged.
     */
    public void setCountry(DNPromoFilterLocation country) {

        this.country = country;

        this.countryName = country.getLocationName();
        this.countryId = country.getLocationId();

    }

    public DNPromoFilterLocation getRegion() {
        return region;
    }

    public void setRegion(DNPromoFilterLocation region) {

        this.region = region;

        this.regionName = region.getLocationName();
        this.regionId = region.getLocationId();

    }

    public DNPromoFilterLocation getCity() {
        return city;
    }

    public void setCity(DNPromoFilterLocation city) {

        this.city = city;

        this.cityName = city.getLocationName();
        this.cityId = city.getLocationId();

    }

    public long getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public long getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * A level counts as selected only if its id is positive and its name has a non-whitespace
     * character. So a location with id 0 or a blank name is stored but ignored.
     */
    public boolean isCitySelected() {
        return this.cityId > 0 && this.cityName !=null && !this.cityName.trim().isEmpty();
    }

    public boolean isRegionSelected() {
        return this.regionId > 0 && this.regionName!=null && !this.regionName.trim().isEmpty();
    }

    public boolean isCountrySelected() {
        return this.getCountryId() > 0 && this.getCountryName()!=null && !this.getCountryName().trim().isEmpty();
    }

    /**
     * Joins the selected levels from country to city with ", " and trims each name. For example,
     * country "France", no region and city "Paris" gives "France, Paris". With nothing selected,
     * the result is defaultTitle.
     */
    public String getTitle(String defaultTitle) {
        String title = isCountrySelected() ? getCountryName().trim() : "";
        title = isRegionSelected() ? (title + (title.trim().isEmpty() ? "" : ", ") + getRegionName().trim()) : title;
        title = isCitySelected() ? (title + (title.trim().isEmpty() ? "" : ", ") + getCityName().trim()) : title;

        return !title.trim().isEmpty() ? title : defaultTitle;
    }

    public void updateLocation(DNPromoFilterLocation location) {

        if (location == null) return;

        // Type 3 is country, 2 is region and 1 is city. Any other type is ignored and changes
        // nothing.
        switch (location.getLocationType()) {
            case 3:
                this.setCountry(location);
                break;
            case 2:
                this.setRegion(location);
                break;
            case 1:
                this.setCity(location);
                break;
        }
    }

    public DNFullLocation() {

    }

    /**
     * Reads the id, name and location of each level, from country to city. This must match
     * writeToParcel's order, or values land in the wrong fields.
     */
    protected DNFullLocation(Parcel in) {
        countryId = in.readLong();
        countryName = in.readString();
        country = in.readParcelable(DNPromoFilterLocation.class.getClassLoader());
        regionId = in.readLong();
        regionName = in.readString();
        region = in.readParcelable(DNPromoFilterLocation.class.getClassLoader());
        cityId = in.readLong();
        cityName = in.readString();
        city = in.readParcelable(DNPromoFilterLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(countryId);
        dest.writeString(countryName);
        dest.writeParcelable(country, flags);
        dest.writeLong(regionId);
        dest.writeString(regionName);
        dest.writeParcelable(region, flags);
        dest.writeLong(cityId);
        dest.writeString(cityName);
        dest.writeParcelable(city, flags);
    }

    public static final Creator<DNFullLocation> CREATOR = new Creator<DNFullLocation>() {
        @Override
        public DNFullLocation createFromParcel(Parcel in) {
            return new DNFullLocation(in);
        }

        @Override
        public DNFullLocation[] newArray(int size) {
            return new DNFullLocation[size];
        }
    };
}
