/*
 * Holds the one promotions model for the app: the active filter, the locations and categories to
 * choose from, the parsed promo sections and the user's favorites. It also tells registered
 * listeners when a load starts, succeeds or fails. initManager first restores the filter and
 * sections from JSON cached in Preferences. It then calls promoInit, which asks the server for a
 * fresh filter, sometimes with the device's last known location, and on success chains into
 * getPromoModel to fetch promotions for the filter's first location. Parsing a network response
 * writes its raw JSON back to Preferences so the next initManager can restore it; every path and
 * getter works on the same lists held by the single instance.
 */
package com.RalriNor.AndroidMobileClient.models.promotion;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.PermissionUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNPromotionManager {
    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static DNPromotionManager ourInstance;
    private static final String PROMO_PROMOS_KEY = "promos";
    public static final String PROMO_PROMO_CATEGORIES_KEY = "promo_categories";
    public static final String PROMO_PROMO_LOCATIONS_KEY = "promo_locations";
    /**
     * When a filter payload has this key, its object becomes the default location and replaces the
     * filter's own location list.
     */
    public static final String PROMO_USER_LOCATION = "user";

    /**
     * Replaced as a whole each time a promos payload parses without error; the getters hand out
     * this list itself, not a copy.
     */
    private ArrayList<DNPromoSection> sections;
    private ArrayList<DNPromoFilterLocation> locations;
    private ArrayList<DNPromoFilterCategory> categories;
    /**
     * Emptied on every successful promos parse, so favorites do not outlast a reload of the
     * sections.
     */
    private ArrayList<DNPromotion> favorites;
    private DNPromoFilterLocation mDefaultLocation;
    /**
     * Null until initFilterFromJson or setDNPromoFilter runs; getPromoModel and getPromoModelNew
     * read it without a null check, so one of those must come first.
     */
    private DNPromoFilter DNPromoFilter;
    private boolean isFavorite;

    /**
     * Codes passed to sendMessage; any value other than START or SUCCESS is delivered as a
     * failure.
     */
    private final int LISTENER_MESSAGE_START = 1;
    private final int LISTENER_MESSAGE_SUCCESS = 2;
    private final int LISTENER_MESSAGE_FAILURE = 3;

    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private ArrayList<PromotionUpdateListener> modelUpdaterListenerArray;

    private DNPromotionManager(){
        sections = new ArrayList<>();
        locations = new ArrayList<>();
        categories = new ArrayList<>();
        favorites = new ArrayList<>();

        modelUpdaterListenerArray = new ArrayList<>();
    }

    public static DNPromotionManager getInstance(){
        if(ourInstance == null){
            ourInstance = new DNPromotionManager();
        }
        return ourInstance;
    }

    public void initManager(){
        String serializedPromotionFilter = Preferences.getInstance(Constants.DNApplicationContext).getString("PROMO_FILTER_KEY", null);
        if (serializedPromotionFilter != null){
            try{
                JSONObject promoFilterJson = new JSONObject(serializedPromotionFilter);
                // Passing false keeps the cached JSON from being written back, and a malformed
                // cached promos payload is ignored instead of thrown.
                initFilterFromJson(promoFilterJson,false);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

        String serializedPromotionObject = Preferences.getInstance(Constants.DNApplicationContext).getString("PROMO_OBJECT_KEY", null);
        if (serializedPromotionObject != null){
            try{
                JSONObject promoObjectJson = new JSONObject(serializedPromotionObject);
                initPromosFromJson(promoObjectJson,false);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Runs even when the cache restored everything, so the cached model is only a placeholder
        // until the server answers.
        promoInit();
    }

    public void promoInit() {
        Location userLocation = null;
        // Holds the result of hasLocationPermission; the device location is read only when it is
        // true.
        boolean isNeedPermission = PermissionUtils.hasLocationPermission(Constants.DNApplicationContext);
        boolean isPromoFirstInit = Preferences.getInstance(Constants.DNApplicationContext).getBoolean("PROMO_FIRST_INIT", false);

        // PROMO_FIRST_INIT is stored in Preferences, so the location is sent on the first
        // qualifying call only and every later call sends null.
        if (!isPromoFirstInit && isNeedPermission){
            LocationManager locationManager = (LocationManager) Constants.DNApplicationContext.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // With enabledOnly false, getBestProvider may also pick a disabled provider;
            // getLastKnownLocation may then return null, and the request goes out with no
            // location.
            userLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            // Set whether or not a location was found, so no later call tries again.
            Preferences.getInstance(Constants.DNApplicationContext).set("PROMO_FIRST_INIT",true);
        }

        JSONObject userLocationJson = null;
        if (userLocation != null){
            try {
                userLocationJson = new JSONObject();
                userLocationJson.put("lat",userLocation.getLatitude());
                userLocationJson.put("lon",userLocation.getLongitude());
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

        NetworkManager.getInstance().promoInit(userLocationJson, new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Saves the new filter, then loads promotions; getPromoModel sends no message at
                // all when the filter lacks locations or categories, so listeners then hear
                // nothing.
                initFilterFromJson(response);
                getPromoModel();
            }

            @Override
            public void onError(int statusCode, String errorDescription) {
                // Sent without a preceding START, since promoInit never sends one.
                sendMessage(LISTENER_MESSAGE_FAILURE);
            }
        });
    }

    /**
     * Does nothing, not even START, unless the filter has at least one location and one category.
     */
    public void getPromoModel() {
        if (DNPromoFilter.getFilterLocations() != null && DNPromoFilter.getFilterLocations().size() != 0
                && DNPromoFilter.getFilterCategories() != null && DNPromoFilter.getFilterCategories().size() != 0){
            sendMessage(LISTENER_MESSAGE_START);

            // Only the first location is used; after a payload with a user entry this is the
            // default location.
            DNPromoFilterLocation filterLocation = DNPromoFilter.getFilterLocations().get(0);
            NetworkManager.getInstance().promoGetNew(DNPromoFilter.getFilterCategories(), filterLocation.getLocationId(), filterLocation.getLocationType(), new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        initPromosFromJson(response);
                        sendMessage(LISTENER_MESSAGE_SUCCESS);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        sendMessage(LISTENER_MESSAGE_FAILURE);
                    }
                }

                @Override
                public void onError(int statusCode, String errorDescription) {
                    sendMessage(LISTENER_MESSAGE_FAILURE);
                }
            });
        }
    }

    /**
     * Requests promotions for the first filter location, falling back to the
     * current user's city when the filter has no location.
     */
    public void getPromoModelNew(Context context) {
        // Unlike getPromoModel, START is always sent and the request is never skipped: no filter
        // locations falls back to the profile's city, and no categories sends an empty list.
        sendMessage(LISTENER_MESSAGE_START);

        DNPromoFilterLocation filterLocation;
        if (DNPromoFilter.getFilterLocations() == null || DNPromoFilter.getFilterLocations().isEmpty()){
            // Needs a current profile user in the database; the returned user is dereferenced
            // straight away.
            DNProfileUser user = DatabaseManager.getInstance(context).getCurrentProfileUser();

            filterLocation = new DNPromoFilterLocation(1,user.getCityId(),user.getCityName());
        }else {
            filterLocation = DNPromoFilter.getFilterLocations().get(0);
        }


        NetworkManager.getInstance().promoGetNew(DNPromoFilter.getFilterCategoriesOrEmpty(), filterLocation.getLocationId(), filterLocation.getLocationType(), new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A parse error comes back as IllegalStateException from initPromosFromJson
                    // and becomes a failure message here.
                    initPromosFromJson(response);
                    sendMessage(LISTENER_MESSAGE_SUCCESS);
                }
                catch (Exception e){
                    e.printStackTrace();
                    sendMessage(LISTENER_MESSAGE_FAILURE);
                }
            }

            @Override
            public void onError(int statusCode, String errorDescription) {
                sendMessage(LISTENER_MESSAGE_FAILURE);
            }
        });
    }

    public ArrayList<DNPromoSection> getSections() {
        return sections;
    }

    public void addSection(DNPromoSection section) {
        this.sections.add(section);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
     */
    public DNPromoSection getSectionByIndex(int index){
        return sections.get(index);
    }

    public void clearSections(){
        sections.clear();
    }

    public ArrayList<DNPromoFilterLocation> getLocations() {
        return locations;
    }

    /**
     * The network path: the payload is saved to Preferences as PROMO_FILTER_KEY.
     */
    public void initFilterFromJson(JSONObject data){
        initFilterFromJson(data,true);
    }

    private void initFilterFromJson(JSONObject data,boolean isSaveJson){
        // A JSONException ends parsing silently and keeps whatever was already applied; for
        // example, a payload without promo_categories still replaces the filter and the locations
        // but keeps the old categories.
        try {
            // The filter is replaced, and saved when asked, before the arrays below are read, so
            // these steps stand even if the arrays are missing.
            DNPromoFilter = new DNPromoFilter(data);

            if (isSaveJson) {
                Preferences.getInstance(Constants.DNApplicationContext).set("PROMO_FILTER_KEY", data.toString());
            }

            JSONArray promo_locations = data.getJSONArray(PROMO_PROMO_LOCATIONS_KEY);
            // Cleared only after getJSONArray succeeded, so a payload without promo_locations
            // leaves the old list untouched.
            clearLocations();
            int promo_locations_count = promo_locations.length();

            for (int locationsIndex = 0; locationsIndex < promo_locations_count; locationsIndex++) {
                addLocation(new DNPromoFilterLocation(promo_locations.getJSONObject(locationsIndex)));
            }

            JSONArray promo_categories = data.getJSONArray(PROMO_PROMO_CATEGORIES_KEY);
            clearCategories();

            int promo_categories_count =  promo_categories.length();
            for (int categoriesIndex = 0 ; categoriesIndex < promo_categories_count ; categoriesIndex++){
                addCategories(new DNPromoFilterCategory(promo_categories.getJSONObject(categoriesIndex)));
            }

            // The filter's locations become a one-element list holding the user location, while
            // this.locations keeps every entry from promo_locations.
            if (data.has(PROMO_USER_LOCATION)){
                mDefaultLocation = new DNPromoFilterLocation(data.getJSONObject(PROMO_USER_LOCATION));

                ArrayList<DNPromoFilterLocation> locations = new ArrayList<DNPromoFilterLocation>();
                locations.add(mDefaultLocation);
                DNPromoFilter.setFilterLocations(locations);
            }
        }
        catch (JSONException e) {
        }
    }

    public void initPromosFromJson(JSONObject data) {
        initPromosFromJson(data,true);
    }

    private void initPromosFromJson(JSONObject data, boolean isSaveJson) {

        try {
            // A payload without promos throws here, before any state changes.
            JSONArray promos = data.getJSONArray(PROMO_PROMOS_KEY);

            ArrayList<DNPromoSection> parsedSections = new ArrayList<>();

            int sectionCount = promos.length();
            for (int sectionIndex = 0 ; sectionIndex < sectionCount ; sectionIndex++){
                DNPromoSection section = new DNPromoSection(promos.getJSONObject(sectionIndex));

                ArrayList<DNPromotion> items = new ArrayList<>();
                // The same JSON object builds both the section and its one item, so each section
                // holds exactly one promotion.
                DNPromotion item = new DNPromotion(promos.getJSONObject(sectionIndex));

                items.add(item);
                section.setItems(items);
                parsedSections.add(section);
            }

            clearSections();
            // Favorites are wiped along with the sections on every successful parse.
            clearFavorites();
            sections.addAll(parsedSections);

            // Saved only after every entry parsed, so a payload that fails never replaces the
            // cache. The sections are likewise replaced only after every entry parsed.
            if (isSaveJson) {
                Preferences.getInstance(Constants.DNApplicationContext).set("PROMO_OBJECT_KEY", data.toString());
            }

        } catch (JSONException e) {
            // From the network (isSaveJson true) the error is rethrown unchecked so the callers'
            // catch reports failure; from the cache it is dropped, leaving the previous sections.
            if (isSaveJson) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Scans sections in order and returns the first match, or null when no section holds the id.
     */
    public DNPromotion getPromotionByID(int promoID){
        for (DNPromoSection section : sections){
            DNPromotion dealOfTheDay = section.getDealOfTheDay();
            // Each section's deal of the day is checked before its items, so if both share an id,
            // the deal wins.
            if (dealOfTheDay != null && dealOfTheDay.getId() == promoID){
                return dealOfTheDay;
            }

            for (DNPromotion promo : section.getItems()){
                if (promoID == promo.getId()){
                    return promo;
                }
            }
        }

        return null;
    }

    public void addLocation(DNPromoFilterLocation locations){
        this.locations.add(locations);
    }

    public DNPromoFilterLocation getLocationByIndex(int index){
        return locations.get(index);
    }

    public void clearLocations(){
        this.locations.clear();
    }

    public DNPromoFilter getDNPromoFilter() {
        return DNPromoFilter;
    }

    public void setDNPromoFilter(DNPromoFilter DNPromoFilter) {
        this.DNPromoFilter = DNPromoFilter;
    }

    public void addCategories(DNPromoFilterCategory categories){
        this.categories.add(categories);
    }

    public ArrayList<DNPromoFilterCategory> getCategories() {
        return categories;
    }

    public DNPromoFilterCategory getCategoryByIndex(int index){
        return categories.get(index);
    }

    public void setCategories(ArrayList<DNPromoFilterCategory> categories) {
        this.categories = categories;
    }

    public void clearCategories(){
        this.categories.clear();
    }

    public void addFavorite(DNPromotion favoritePromo){
        // The copy, not the caller's object, is stored, and only the copy gets dealOfDay set to
        // false.
        DNPromotion copyFavoritePromo = favoritePromo.copy();
        copyFavoritePromo.setDealOfDay(false);
        this.favorites.add(copyFavoritePromo);
    }

    public void removeFavorite(DNPromotion favorite){
        // Removes the first element equal to the argument by equals; the list holds copies made by
        // addFavorite.
        this.favorites.remove(favorite);
    }

    public void tryRemoveFavoriteByPromoId(int promoID){
        // Removes every favorite with the id, not just the first.
        for (int index = 0 ; index < favorites.size() ; index++){
            DNPromotion favoritePromo = favorites.get(index);
            if (promoID == favoritePromo.getId()){
                favorites.remove(index);
                // Steps back so the element that slid into this slot is checked; ids 5, 5, 7 with
                // promoID 5 remove both 5s and keep 7.
                index--;
            }
        }
    }

    public ArrayList<DNPromotion> getFavorites() {
        return favorites;
    }

    public DNPromotion getFavoriteByIndex(int index){
        return favorites.get(index);
    }

    public void clearFavorites(){
        this.favorites.clear();
    }

    /**
     * A single manager-wide flag that callers set and read; nothing else in this class uses it.
     */
    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * No duplicate check; see modelUpdaterListenerArray.
     */
    public void addPromoUpdaterListener(PromotionUpdateListener updateModelListener){
        modelUpdaterListenerArray.add(updateModelListener);
    }

    public void removePromoUpdateListener(PromotionUpdateListener updateModelListener){
        modelUpdaterListenerArray.remove(updateModelListener);
    }

    /**
     * getPromoModel and getPromoModelNew send START before SUCCESS or FAILURE, while promoInit's
     * error path sends FAILURE alone.
     */
    public interface PromotionUpdateListener{
        void onStartUpdateModel();
        void onSuccessUpdateModel();
        void onFailureUpdateModel();
    }

    /**
     * Null until a filter payload with a user entry has been parsed.
     */
    public DNPromoFilterLocation getDefaultLocation() {
        return mDefaultLocation;
    }

    /**
     * Loops over the live list, so a listener that adds or removes listeners from inside a
     * callback makes the loop throw ConcurrentModificationException.
     */
    private void sendMessage(int listenerType){
        for (PromotionUpdateListener listener : modelUpdaterListenerArray){
            switch (listenerType){
                case LISTENER_MESSAGE_START :
                    listener.onStartUpdateModel();
                    break;
                case LISTENER_MESSAGE_SUCCESS:
                    // Only success callbacks are guarded: an exception there is logged and the
                    // remaining listeners still run, but one thrown from start or failure stops
                    // the loop.
                    try {
                        listener.onSuccessUpdateModel();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    listener.onFailureUpdateModel();
                    break;
            }
        }
    }
}
