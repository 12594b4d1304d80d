/*
 * Forwards each ViewPager page selection to a PagesListenerView by passing the selected position
 * to its setCurrentPage method.
 */
package com.RalriNor.AndroidMobileClient.view.listener;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.view.widget.PagesListenerView;

public class IntroPageListener extends ViewPager.SimpleOnPageChangeListener {

    private PagesListenerView view;

    public IntroPageListener(PagesListenerView view) {
        this.view = view;
    }

    public void onPageSelected(int position) {
        view.setCurrentPage(position);
    }

}
