/*
 * Parses a server response of static reference-table updates into lists of rows keyed by numeric
 * table id. The constructor walks the "static" array, and initTablesUpdatesFromJson routes each
 * entry by its "table_id" to a helper. That helper hands the entry's "data" array to the matching
 * model parser and stores the returned list. Callers then read one table's rows with
 * getUpdateDataByTableId, or call isEmpty to learn whether anything was parsed. Parse errors are
 * printed and swallowed, so construction always succeeds, possibly with only some tables filled.
 */
package com.RalriNor.AndroidMobileClient.extra;

import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnAZS;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCarFuel;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCarFuellingType;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogBodyType;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogCar;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogGeneration;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogMark;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogModel;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogModification;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCatalogTransmission;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnColor;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnCurrency;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnEventType;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnRepairNodes;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticDnRepairOptions;
import com.RalriNor.AndroidMobileClient.extra.static_table_models.StaticUpdateBaseModel;
import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticUpdateTables extends DNAbstractBaseModel {
    /**
     * Keys are the table_id values from the response, and each value is the list one model parser
     * built from that entry's "data" array. Only one list is kept per id, so a repeated id in the
     * response replaces the earlier list.
     */
    private HashMap<Integer, ArrayList<StaticUpdateBaseModel>> tablesHashMap = new HashMap<>();


    /**
     * Expects an object with a "static" array of entries shaped like {"table_id": n, "data":
     * [...]}. A missing "static" array leaves the map empty. An exception escaping the loop, such
     * as an element that is not an object, stops parsing at that element, while the tables stored
     * before it stay.
     */
    public StaticUpdateTables(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("static");
            for(int i = 0; i < jsonArray.length(); i++) {
                initTablesUpdatesFromJson(jsonArray.getJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True when no table was stored. That includes a response without a "static" array, and one
     * whose entries all failed to parse or carried ids outside the handled set.
     */
    public boolean isEmpty() {
        return tablesHashMap.isEmpty();
    }


    /**
     * A missing or unreadable "table_id" leaves tableId at -1, which matches no case, so the entry
     * is dropped silently. Ids with no case, such as 7, 11, 12 or 14 to 17, are dropped the same
     * way.
     */
    private void initTablesUpdatesFromJson(JSONObject jsonObject) {
        int tableId = -1;
        try {
            tableId = jsonObject.getInt("table_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (tableId) {
            case 1:
                initCatalogBodyTypesTableUpdates(jsonObject);
                break;
            case 2:
                initCatalogCarColorsTableUpdates(jsonObject);
                break;
            case 3:
                initCatalogEventTypesTableUpdates(jsonObject);
                break;
            case 4:
                initCarFuelTableUpdates(jsonObject);
                break;
            case 5:
                initAZSStationsTableUpdates(jsonObject);
                break;
            case 6:
                initCarFuellingTypesTableUpdates(jsonObject);
                break;
            case 8:
                initRepairNodesTableUpdates(jsonObject);
                break;
            case 9:
                initRepairOptionsTableUpdates(jsonObject);
                break;
            case 10:
                initTransmissionsTableUpdates(jsonObject);
                break;
            case 13:
                initCurrenciesTableUpdates(jsonObject);
                break;
            case 18:
                initCatalogMarksTableUpdates(jsonObject);
                break;
            case 19:
                initCatalogModelTableUpdates(jsonObject);
                break;
            // Id 20 and id 1 both reach helpers that call the same body-type parser, but each
            // stores its result under its own id.
            case 20:
                initCatalogBodyTypeTableUpdates(jsonObject);
                break;
            case 21:
                initCatalogGenerationTableUpdates(jsonObject);
                break;
            case 22:
                initCatalogModificationTableUpdates(jsonObject);
                break;
            case 23:
                initCatalogCarTableUpdates(jsonObject);
                break;

        }
    }


    /**
     * Returns null when the id was never in the response, failed to parse or has no case in the
     * switch, so callers must null-check the result.
     */
    public ArrayList<StaticUpdateBaseModel> getUpdateDataByTableId(int tableId) {
        // tablesHashMap is assigned at its declaration and never reassigned in this class, so this
        // check passes whenever the method is reached.
        if (tablesHashMap != null) {
            return tablesHashMap.get(tableId);
        }
        return null;
    }


     /**
      * The helpers below all follow one pattern: re-read "table_id", pass the "data" array to one
      * model parser, and store the returned list under that id. A missing "data" array throws
      * JSONException before put runs, so nothing is stored for that id and the rest of the map is
      * unchanged.
      */
     private void initCatalogBodyTypeTableUpdates(JSONObject jsonObject){
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogBodyType.getUpdatesForDnCatalogBodyTypes(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void initCarFuelTableUpdates(JSONObject jsonObject){
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCarFuel.getUpdatesForDnCarFuels(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initAZSStationsTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnAZS.getUpdatesForDnAZSStations(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCurrenciesTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCurrency.getUpdatesForDnCurrencies(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCarFuellingTypesTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCarFuellingType.getUpdatesForDnCarFuellings(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initRepairNodesTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnRepairNodes.getUpdatesForDnRepairNodes(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initRepairOptionsTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnRepairOptions.getUpdatesForDnRepairOptions(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initTransmissionsTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogTransmission.getUpdatesForDnTransmissions(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCatalogMarksTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogMark.getUpdatesForDnCarFuels(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves id 23, the last case in the switch.
     */
    private void initCatalogCarTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogCar.getUpdatesForDnCatalogCar(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCatalogGenerationTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogGeneration.getDnCatalogGenerationUpdates(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCatalogModelTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogModel.getDnCatalogModelUpdates(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves id 1 and uses the same parser as the id 20 helper above.
     */
    private void initCatalogBodyTypesTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogBodyType.getUpdatesForDnCatalogBodyTypes(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCatalogCarColorsTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnColor.getUpdatesForCarColors(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initCatalogEventTypesTableUpdates(JSONObject jsonObject) {
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnEventType.getUpdatesForDnEventTypes(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves id 22. As in the other helpers, a JSONException here leaves id 22 without an entry,
     * so getUpdateDataByTableId(22) returns null.
     */
    private void  initCatalogModificationTableUpdates(JSONObject jsonObject){
        try {
            int tableId = jsonObject.getInt("table_id");
            tablesHashMap.put(tableId, StaticDnCatalogModification.getDnCatalogModificationUpdates(jsonObject.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }





}
