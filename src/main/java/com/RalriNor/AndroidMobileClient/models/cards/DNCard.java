package com.RalriNor.AndroidMobileClient.models.cards;

/**
 * Base of the dashboard and history cards: every card has a title.
 */
public class DNCard {
    protected String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
