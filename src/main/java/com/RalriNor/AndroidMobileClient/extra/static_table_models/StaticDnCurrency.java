package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one currency (currencies) row from a static-table update.
 */
public class StaticDnCurrency extends StaticNameUpdateModel {

    public StaticDnCurrency(JSONObject object) {
        super(object);
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnCurrencies(JSONArray models) {
        return updatesFrom(models, StaticDnCurrency::new);
    }
}
