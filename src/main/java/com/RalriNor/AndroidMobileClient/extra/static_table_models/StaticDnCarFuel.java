package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one car fuel (dn_car_fuel, keyed by fuel_id) row from a static-table update.
 */
public class StaticDnCarFuel extends StaticNameUpdateModel {

    public StaticDnCarFuel(JSONObject object) {
        super(object);
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnCarFuels(JSONArray models) {
        return updatesFrom(models, StaticDnCarFuel::new);
    }
}
