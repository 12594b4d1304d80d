package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one event type (dn_car_event_type) row from a static-table update.
 */
public class StaticDnEventType extends StaticNameUpdateModel {

    public StaticDnEventType(JSONObject object) {
        super(object);
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnEventTypes(JSONArray models) {
        return updatesFrom(models, StaticDnEventType::new);
    }
}
