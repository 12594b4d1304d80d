package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * Badge earned by the user; date is a Unix time in seconds.
 */
public class DNBadge extends DNAbstractBaseModel {
    private int badgeId;
    private String title;
    private String description;
    private int date;

    public DNBadge() {
    }

    /**
     * Reads one entry of the user's "badges" array.
     */
    public DNBadge(JSONObject jsonObject) {
        badgeId = intFromJson(jsonObject, "badge_id");
        title = stringFromJson(jsonObject, "title");
        description = stringFromJson(jsonObject, "description");
        date = intFromJson(jsonObject, "date");
    }

    public int getBadge_id() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
