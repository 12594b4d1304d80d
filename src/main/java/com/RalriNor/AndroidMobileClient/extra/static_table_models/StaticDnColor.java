package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one car colour (colors) row from a static-table update.
 */
public class StaticDnColor extends StaticNameUpdateModel {

    public StaticDnColor(JSONObject object) {
        super(object);
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForCarColors(JSONArray models) {
        return updatesFrom(models, StaticDnColor::new);
    }
}
