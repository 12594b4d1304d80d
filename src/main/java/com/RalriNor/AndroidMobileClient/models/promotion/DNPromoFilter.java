/*
 * Parses a promotion filter from a server response into a list of locations and a list of category
 * ids, lets the UI swap the location, and writes it back as a request body through toJSON. The
 * read and write shapes differ. The constructor reads a single "user" location and an array of
 * category objects. toJSON wraps everything in a "filters" object, with the locations under
 * "location_ids" and the bare category ids under "promo_categories".
 */
package com.RalriNor.AndroidMobileClient.models.promotion;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNPromoFilter {
    public static final String PROMO_FILTER_KEY = "filters";
    public static final String PROMO_FILTER_USER_LOCATION_KEY = "user";
    public static final String PROMO_FILTER_LOCATIONS_KEY = "location_ids";
    public static final String PROMO_FILTER_CATEGORIES_KEY = "promo_categories";

    public static final int PROMO_CATEGORY_COUNT = 7;

    // [START Filter data]
    private ArrayList<DNPromoFilterLocation> filterLocations;
    private ArrayList<Integer> filterCategories;
    // [END Filter data]

    public DNPromoFilter(JSONObject jsonObject) {
        // With a null argument both lists stay null. If "user" is missing, the exception is logged
        // and both lists stay null. If only "promo_categories" is missing, the location list is
        // filled and the category list stays null.
        if (jsonObject != null) {
            try {
                // filter locations
                JSONObject jsonLocation = jsonObject.getJSONObject(PROMO_FILTER_USER_LOCATION_KEY);
                filterLocations = new ArrayList<>();
                filterLocations.add(new DNPromoFilterLocation(jsonLocation));

                // filter categories
                JSONArray jsonCatArray = jsonObject.getJSONArray(PROMO_FILTER_CATEGORIES_KEY);
                filterCategories = new ArrayList<>();
                for (int i = 0; i < jsonCatArray.length(); i++) {
                    JSONObject jsonObject1 = jsonCatArray.getJSONObject(i);
                    DNPromoFilterCategory cat = new DNPromoFilterCategory(jsonObject1);
                    // Only each category's getId() value is kept, so an array of two category
                    // objects whose ids are 3 and 5 becomes the list [3, 5].
                    filterCategories.add(cat.getId());
                }
            } catch (JSONException ex) {
                Log.i("Look", "Parse Promo filter", ex);
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject filterJSON = new JSONObject();
        JSONObject propertiesJSON = new JSONObject();
        JSONArray locations = new JSONArray();
        try {
            // Both lists must be non-null here. Iterating a null list throws NullPointerException,
            // which the JSONException handler does not catch.
            for (DNPromoFilterLocation location : getFilterLocations()) {
                locations.put(location.toJSON());
            }
            propertiesJSON.put(PROMO_FILTER_LOCATIONS_KEY, locations);
            JSONArray categories = new JSONArray();
            for (int categoryId : filterCategories) {
                categories.put(categoryId);
            }
            propertiesJSON.put(PROMO_FILTER_CATEGORIES_KEY, categories);
            filterJSON.put(PROMO_FILTER_KEY, propertiesJSON);
        } catch (JSONException ex) {
            // ignore it
        }
        return filterJSON;
    }

    // [START getter & setter]
    public ArrayList<DNPromoFilterLocation> getFilterLocations() {
        return filterLocations;
    }

    public void setFilterLocations(ArrayList<DNPromoFilterLocation> filterLocations) {
        this.filterLocations = filterLocations;
    }

    public DNPromoFilterLocation getPromoFilterLocationByIndex(int position) {
        return filterLocations.get(position);
    }

    /**
     * Заменяет текущие локации переданной
     *
     * @param filterLocation обьект, который нужно будет добавить
     */
    public void addFilterLocation(DNPromoFilterLocation filterLocation) {
        // Requires filterLocations to be non-null; after the call the list holds exactly the given
        // location and nothing else.
        filterLocations.clear();
        filterLocations.add(filterLocation);
    }

    public ArrayList<Integer> getFilterCategories() {
        return filterCategories;
    }

    public ArrayList<Integer> getFilterCategoriesOrEmpty() {
        // When the list is null, a new empty list is returned on each call and is not stored, so
        // items added to it are lost.
        return filterCategories == null ? new ArrayList<Integer>() : filterCategories;
    }

    public void setFilterCategories(ArrayList<Integer> filterCategories) {
        this.filterCategories = filterCategories;
    }
    // [END getter & setter]
}
