/*
 * Callback for a list item click, passing its index and a click counter.
 */
package com.RalriNor.AndroidMobileClient.view.listener;

public interface OnListItemClickListener {
    public void onItemClicked(int listItemIndex, int clickCounter);
}
