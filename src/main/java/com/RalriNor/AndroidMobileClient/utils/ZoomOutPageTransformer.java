package com.RalriNor.AndroidMobileClient.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer  implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.75f;
    public static final float MIN_ALPHA = 1.0f;


    @Override
    public void transformPage(View view, float position) {
        // Position 0 is the centred page. For example, 0.1 gives 0.9, and from |position| 0.25 on
        // the scale stays at 0.75.
        float scaleFactor = Math.max(MIN_SCALE,1 - Math.abs(position));

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
    }
}
