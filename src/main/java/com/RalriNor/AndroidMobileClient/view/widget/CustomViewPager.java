/*
 * A ViewPager that leaves horizontal drags to any HorizontalListView under the touch point, so
 * such a list scrolls its own items instead of the pager turning the page.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager's own canScroll walks down to the child under the touch and calls this
        // override for it, so returning true here makes the pager treat the list as scrollable in
        // direction dx and not intercept the drag, whatever the list's scroll position.
        if (v instanceof HorizontalListView) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
