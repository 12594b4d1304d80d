package com.RalriNor.AndroidMobileClient.models.ui;

/**
 * One row of the navigation drawer: a title, its icon and the icon shown while selected. The
 * counter is hidden unless set visible.
 */
public class DNNavDrawerItem {
    private String title;
    private int icon;
    private int iconSelected;
    private String count = "0";
    private boolean isCounterVisible = false;

    public DNNavDrawerItem(String title, int icon, int iconSelected) {
        this.title = title;
        this.icon = icon;
        this.iconSelected = iconSelected;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public String getCount() {
        return count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
