/*
 * Parses fuel consumption statistics into three maps keyed by the integers listed in summs.keys:
 * fuel types per key, totals per key and fuel id, and data rows per key and fuel id. Under each
 * key, fuel id 0 holds the "all" entry. Nested lookups use the key and the fuel id written as
 * decimal strings, and only the fuel ids listed in that key's types are read. Each stage depends
 * on the stages before it, because keys drives every loop and fuelTypes drives the per-fuel
 * lookups.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNFuelConsumptionStatistics extends DNAbstractBaseModel {

    /**
     * Keys are kept in JSON order, and every map below is filled only for these keys.
     */
    private ArrayList<Integer> keys = new ArrayList<>();
    private HashMap<Integer, ArrayList<DNFuelTypeItem>> fuelTypes = new HashMap<>();
    /**
     * The inner map is keyed by fuel id, with 0 reserved for the "all" total.
     */
    private HashMap<Integer, HashMap<Integer, DNFuelTotalItem>> fuelTotals = new HashMap<>();
    private HashMap<Integer, HashMap<Integer, ArrayList<DNFuelDataItem>>> fuelDatas = new HashMap<>();

    /**
     * Read from the top-level "default" key and not checked against keys.
     */
    private int defaultKey;
    private int percent;

    public int getPercent() {
        return percent;
    }

    public ArrayList<Integer> getKeys() {
        return keys;
    }

    /**
     * Returns null for a key with no fuel types, for example when its ftypes array was empty or
     * missing.
     */
    public ArrayList<DNFuelTypeItem> getFuelsItems (Integer key) throws NullPointerException {
        return Objects.requireNonNull(fuelTypes).get(key);
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    /**
     * The caller must pass a key that has a totals entry; otherwise the first get returns null and
     * the second throws NullPointerException. An unknown fuel id only returns null, and 0 selects
     * the all total.
     */
    public DNFuelTotalItem getFuelTotal (Integer key, Integer fuelItemId) throws NullPointerException {
        return Objects.requireNonNull(fuelTotals).get(key).get(fuelItemId);
    }

    /**
     * Unlike getFuelTotal, any failure of the nested lookup is swallowed, so an unknown key or
     * fuel id yields null. Pass 0 to get the all rows.
     */
    public ArrayList<DNFuelDataItem> getFuelData (Integer key, Integer fuelItemId) throws NullPointerException {
        Objects.requireNonNull(fuelDatas);
        ArrayList<DNFuelDataItem> result = null;
        try {
            result = fuelDatas.get(key).get(fuelItemId);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Worked case: default 5, summs.keys [5], ftypes {"5":[type with id 7]}, total
     * {"5":{"7":{..},"all":{..}},"percent":40} and data {"5":{"7":[..],"all":[..]}} give keys [5],
     * fuelTypes {5:[type 7]}, fuelTotals {5:{7,0}}, percent 40 and fuelDatas {5:{7,0}}.
     */
    public DNFuelConsumptionStatistics(JSONObject data) {
        // Default Key
        defaultKey = intFromJson(data, "default");

        // Keys
        JSONObject summs = objectFromJson(data, "summs");
        if (summs != null) {
            JSONArray keysJSONArray = arrayFromJson(summs, "keys");
            if (keysJSONArray != null) {
                try {
                    // A non-integer element stops the loop, and keys keeps the values read before
                    // it.
                    for (int i = 0; i < keysJSONArray.length(); i++) {
                        keys.add(new Integer(keysJSONArray.getInt(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Fuels
                JSONObject types = objectFromJson(summs, "ftypes");
                if (fuelTypes != null) {
                    for (Integer key : keys) {
                        JSONArray jsonArr = arrayFromJson(types, key.toString());
                        // A key whose array is missing or empty gets no fuelTypes entry, so the
                        // later loops treat it as an empty list.
                        if (jsonArr != null && jsonArr.length() > 0) {
                            ArrayList<DNFuelTypeItem> typeArray = new ArrayList<>();
                            try {
                                // If one element fails, the items read before it are still stored
                                // for this key.
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    typeArray.add(new DNFuelTypeItem(jsonArr.getJSONObject(i)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            fuelTypes.put(key, typeArray);
                        }
                    }

                    // Fuel Totals
                    JSONObject totals = objectFromJson(summs, "total");
                    if (totals != null) {
                        for (Integer key : keys) {
                            JSONObject jsonTotals = objectFromJson(totals, key.toString());
                            if (jsonTotals != null) {
                                HashMap<Integer, DNFuelTotalItem> hashMap = new HashMap<>();

                                // Only the fuel ids in this key's types are looked up; any other
                                // entries of the totals object are ignored.
                                for (DNFuelTypeItem type : fuelTypes.containsKey(key) ? fuelTypes.get(key) : new ArrayList<DNFuelTypeItem>()) {
                                    Integer fuelId = new Integer(type.getId());
                                    JSONObject totalByFuelIdObj = objectFromJson(jsonTotals, fuelId.toString());
                                    if (totalByFuelIdObj != null) {
                                        hashMap.put(fuelId, new DNFuelTotalItem(totalByFuelIdObj));
                                    }
                                }

                                JSONObject totalAllObj = objectFromJson(jsonTotals, "all");
                                if (totalAllObj != null) {
                                    DNFuelTotalItem totalItem = new DNFuelTotalItem(totalAllObj);
                                    // Put after the loop, so it replaces the entry of any fuel
                                    // type whose id is 0.
                                    hashMap.put(new Integer(0), totalItem);
                                }
                                fuelTotals.put(key, hashMap);
                            }
                        }

                        // Percent
                        percent = intFromJson(totals, "percent");
                    }

                    // Fuel Data
                    JSONObject dataObj = objectFromJson(data, "data");
                    if (dataObj != null) {
                        for (Integer key : keys) {
                            JSONObject dataByKey = objectFromJson(dataObj, key.toString());
                            if (dataByKey != null) {
                                HashMap<Integer, ArrayList<DNFuelDataItem>> hashMap = new HashMap<>();
                                for (DNFuelTypeItem type : fuelTypes.containsKey(key) ? fuelTypes.get(key) : new ArrayList<DNFuelTypeItem>()) {
                                    Integer fuelId = new Integer(type.getId());
                                    try {
                                        // A missing array or a bad element throws before the put,
                                        // so that fuel id gets no rows at all, unlike fuel types,
                                        // which keep a partial list.
                                        JSONArray typeArrayJSON = dataByKey.getJSONArray(fuelId.toString());

                                        ArrayList<DNFuelDataItem> typeArray = new ArrayList<>();
                                        for (int i = 0; i < typeArrayJSON.length(); i++) {
                                            typeArray.add(new DNFuelDataItem(typeArrayJSON.getJSONObject(i)));
                                        }
                                        hashMap.put(fuelId, typeArray);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    // The same rule applies to the all rows, which are stored
                                    // under 0.
                                    JSONArray allArrayJSON = dataByKey.getJSONArray("all");

                                    ArrayList<DNFuelDataItem> allArray = new ArrayList<>();
                                    for (int i = 0; i < allArrayJSON.length(); i++) {
                                        allArray.add(new DNFuelDataItem(allArrayJSON.getJSONObject(i)));
                                    }
                                    hashMap.put(new Integer(0), allArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                fuelDatas.put(key, hashMap);
                            }

                        }
                    }

                }
            }
        }
    }
}
