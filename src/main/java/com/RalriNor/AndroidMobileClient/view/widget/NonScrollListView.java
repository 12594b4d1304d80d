/*
 * A ListView that always measures itself tall enough for all its items and writes that height into
 * its layout params, so it never scrolls on its own.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the spec's size field beside the
        // two mode bits. AT_MOST with this size lets ListView add up the height of every child.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);

        // Expand to the full height of all items instead of scrolling
        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height makes the parent lay the list out at its full content
        // height.
        params.height = getMeasuredHeight();
    }
}
