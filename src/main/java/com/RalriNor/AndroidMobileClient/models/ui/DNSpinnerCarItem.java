package com.RalriNor.AndroidMobileClient.models.ui;

/**
 * Item type of the car spinners; the adapters draw the cars themselves, so it carries no data.
 */
public class DNSpinnerCarItem {
}
