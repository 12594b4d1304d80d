package com.RalriNor.AndroidMobileClient.models.cards;

/**
 * Dashboard card of the current car's latest event. type is the card's label, actionTypeId the
 * event's type (1 repair, 2 fuelling, 3 other, 4 tuning).
 */
public class DNCardLastEvent extends DNCard {
    private String date;
    private String info;
    private String link;
    private String type;
    private int actionTypeId;

    public DNCardLastEvent(String date, String title, String info, String link, String type, int actionTypeId) {
        this.date = date;
        this.title = title;
        this.info = info;
        this.link = link;
        this.type = type;
        this.actionTypeId = actionTypeId;
    }

    public String getDate() {
        return date;
    }

    public String getInfo() {
        return info;
    }

    public String getType() {
        return type;
    }

    public int getActionTypeId() {
        return actionTypeId;
    }
}
