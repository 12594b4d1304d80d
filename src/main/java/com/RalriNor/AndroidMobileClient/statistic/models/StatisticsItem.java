/*
 * Pairs guest and owner DNStatisticItemEntity values, which are set only through the setters; both
 * constructors leave them null and do not read the JSONObject.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONObject;

public class StatisticsItem {

    private int percent;

    private DNStatisticItemEntity guest;
    private DNStatisticItemEntity owner;

    public StatisticsItem() {
    }

    public StatisticsItem(JSONObject jsonObject){

    }

    public DNStatisticItemEntity getGuest() {
        return guest;
    }

    public void setGuest(DNStatisticItemEntity guest) {
        this.guest = guest;
    }

    public DNStatisticItemEntity getOwner() {
        return owner;
    }

    public void setOwner(DNStatisticItemEntity owner) {
        this.owner = owner;
    }
}
