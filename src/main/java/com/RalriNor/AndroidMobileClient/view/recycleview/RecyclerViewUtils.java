package com.RalriNor.AndroidMobileClient.view.recycleview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Header helpers for a RecyclerView whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewUtils {

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).setHeaderView(view);
    }

    public static void removeHeaderView(RecyclerView recyclerView) {
        ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).removeHeaderView();
    }
}
