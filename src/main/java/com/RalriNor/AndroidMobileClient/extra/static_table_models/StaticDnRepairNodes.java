package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one repair node (dn_car_repair_nodes) row from a static-table update.
 */
public class StaticDnRepairNodes extends StaticNameUpdateModel {

    public StaticDnRepairNodes(JSONObject object) {
        super(object);
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnRepairNodes(JSONArray models) {
        return updatesFrom(models, StaticDnRepairNodes::new);
    }
}
