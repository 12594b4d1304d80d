package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoFilterLocation;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches promo locations per level: countries under key 0, regions and cities under the id passed
 * to getRegions or getCities.
 */
public class PromoLocationHelper {
    private HashMap<Integer,List<DNPromoFilterLocation>> countryHash = new HashMap<>();
    private HashMap<Integer,List<DNPromoFilterLocation>> regionHash = new HashMap<>();
    private HashMap<Integer,List<DNPromoFilterLocation>> cityHash = new HashMap<>();

    private static PromoLocationHelper instance;

    /**
     * The context argument is not used. One shared instance is created on the first call and kept
     * for the process.
     */
    public static PromoLocationHelper getInstance(Context context) {
        if(instance == null) {
            instance = new PromoLocationHelper();
        }
        return instance;
    }

    private PromoLocationHelper() {
    }

    public void getCountries(ResultCallBack callBack) {
        // Countries are read from DNPromotionManager once. If getLocations() returned null, the
        // map is still non-empty, so null is returned from then on.
        if(!countryHash.isEmpty()) {
             callBack.onResult(countryHash.get(0),null);
        } else {
            List<DNPromoFilterLocation> list =  DNPromotionManager.getInstance().getLocations();
            countryHash.put(0,list);
            callBack.onResult(list,null);
        }
    }

    /**
     * Synchronous form of the callback version above, sharing the same key-0 cache.
     */
    public List<DNPromoFilterLocation> getCountries() {
        if(!countryHash.isEmpty()) {
            return countryHash.get(0);
        }else {
            List<DNPromoFilterLocation> list =  DNPromotionManager.getInstance().getLocations();
            countryHash.put(0,list);
            return list;
        }
    }

    public void getRegions(int id, ResultCallBack callBack) {
        List<DNPromoFilterLocation> regions = null;
        if(regionHash.containsKey(id)) {
            regions = regionHash.get(id);
        }
        if(regions == null) {
            regions = new ArrayList<>(0);
        }
        // An empty cached list counts as missing, so an empty region list is fetched again on
        // every call.
        if(!regions.isEmpty()) {
            callBack.onResult(regions, null);
        } else {
            NetworkManager.getInstance().getPromoRegions(id, new NetworkHandler() {
                @Override
                public void onSuccess(int code, JSONObject response) {
                    List<DNPromoFilterLocation> regions = new ArrayList<>();
                    // Any JSONException discards the partial list and reports the error, and
                    // nothing is cached for this id.
                    try {
                        JSONArray array = response.getJSONArray("promo_locations");
                        for(int i=0;i<array.length();i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            regions.add(new DNPromoFilterLocation(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onResult(null,e);
                        return;
                    }
                    // The list is cached only after every element parsed, so a later call never
                    // sees a half-filled list.
                    regionHash.put(id,regions);
                    callBack.onResult(regions,null);
                }

                @Override
                public void onError(int code, String response) {
                    // The server text becomes the error message and the HTTP code is dropped.
                    callBack.onResult(null,new Throwable(response));
                }
            });
        }


    }
    public void getCities(int id, ResultCallBack callBack) {

        // Same rules as getRegions: missing or empty entries trigger a fetch, and only fully
        // parsed lists are cached.
        List<DNPromoFilterLocation> cities = cityHash.get(id);
        if(cities == null) {
            cities = new ArrayList<>(0);
        }
        if(!cities.isEmpty()) {
            callBack.onResult(cities, null);
        } else {
            NetworkManager.getInstance().getPromoCities(id, new NetworkHandler() {
                @Override
                public void onSuccess(int code, JSONObject response) {
                    List<DNPromoFilterLocation> cities = new ArrayList<>();
                    try {
                        JSONArray array = response.getJSONArray("promo_locations");
                        for(int i=0;i<array.length();i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            cities.add(new DNPromoFilterLocation(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onResult(null,e);
                        return;
                    }
                    cityHash.put(id,cities);
                    callBack.onResult(cities,null);
                }

                @Override
                public void onError(int code, String response) {
                    callBack.onResult(null,new Throwable(response));
                }
            });
        }
    }

    /**
     * On failure locations is null and error is set. On success error is null.
     */
    public interface ResultCallBack {
        void onResult(List<DNPromoFilterLocation> locations, Throwable error);
    }
}
