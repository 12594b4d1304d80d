package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one transmission (transmissions) row from a static-table update.
 */
public class StaticDnCatalogTransmission extends StaticNameUpdateModel {

    public StaticDnCatalogTransmission(JSONObject object) {
        super(object);
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnTransmissions(JSONArray models) {
        return updatesFrom(models, StaticDnCatalogTransmission::new);
    }
}
