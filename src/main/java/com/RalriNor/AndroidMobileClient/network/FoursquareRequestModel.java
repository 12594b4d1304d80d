/*
 * Builds a Foursquare v2 venue search URL from the fields set through the setters. getSearchURL
 * joins with "&" the credentials, the coordinates, the radius and the optional category and query
 * parts, then puts them after the base URL. A system property can replace the default host. A
 * location must be set before getSearchURL is called.
 */
package com.RalriNor.AndroidMobileClient.network;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class FoursquareRequestModel {

    private final  String FOURSQUARE_SEARCH_BASE_URL = System.getProperty("ralrinor.foursquare.base", "https://api.foursquare.com") + "/v2/venues/search?%s";

    private final  String FOURSQUARE_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    private final  String FOURSQUARE_CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
    private final  String FOURSQUARE_VERSION = "20130815";

    private final String FOURSQUARE_CREDENTIONAL_PART = "client_id=%s&client_secret=%s&v=%s";
    /**
     * Formatted with Locale.US, so the decimal separator is always a dot. %f keeps six decimals:
     * 48.85, 2.35 gives "ll=48.850000,2.350000".
     */
    private final String FOURSQUARE_LOCATION_PART = "ll=%f,%f";
    private final String FOURSQUARE_RADIUS_PART = "radius=%d";
    private final String FOURSQUARE_CATEGORY_PART = "categoryId=%s";
    private final String FOURSQUARE_QUERY_PART = "query=%s";

    private final String PARAMS_DELIMETER = "&";

    private Location location;
    private String placesIds;
    private int radius;
    private String categoryIds;

    private int mMinRadius = 1000;

    public String getSearchURL() {

        String queryParams = String.format(FOURSQUARE_CREDENTIONAL_PART, FOURSQUARE_CLIENT_ID, FOURSQUARE_CLIENT_SECRET, FOURSQUARE_VERSION);

        queryParams = queryParams + PARAMS_DELIMETER + String.format(Locale.US,FOURSQUARE_LOCATION_PART, location.getLatitude(), location.getLongitude());

        // setup search radius
        if (radius < mMinRadius) radius = mMinRadius;

        queryParams = queryParams + PARAMS_DELIMETER + String.format(Locale.US, FOURSQUARE_RADIUS_PART, radius);

        // setup categories
        if (categoryIds != null && categoryIds.length() > 0)
            queryParams = queryParams + PARAMS_DELIMETER + String.format(FOURSQUARE_CATEGORY_PART, categoryIds);

        //setup places
        try {
            // The search text is URL-encoded, so "coffee shop" becomes "query=coffee+shop". If
            // encoding fails, the query part is left out and the URL is still returned.
            if (placesIds != null && placesIds.length() > 0)
                queryParams = queryParams + PARAMS_DELIMETER + String.format(FOURSQUARE_QUERY_PART, URLEncoder.encode(placesIds, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return  String.format(FOURSQUARE_SEARCH_BASE_URL,queryParams);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPlacesIds() {
        return placesIds;
    }

    public void setPlacesIds(String placesIds) {
        this.placesIds = placesIds;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }
}
