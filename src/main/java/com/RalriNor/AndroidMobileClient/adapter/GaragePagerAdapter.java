/*
 * Supplies the four tabs of a garage pager: a car page, a statistics page, a history page and a
 * schedule page, with titles from string resources. The car fragment is built once in the
 * constructor and the history fragment once on demand, so those two pages keep one instance each.
 * The statistics and schedule pages are new objects on each getItem call. A bundle handed to
 * setArg is attached only to schedule fragments created after that call.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.fragments.CarFragment;
import com.RalriNor.AndroidMobileClient.fragments.HistoryFragment;
import com.RalriNor.AndroidMobileClient.fragments.StatisticFragment;
import com.RalriNor.AndroidMobileClient.fragments.TOScheduleFragment;
import com.RalriNor.AndroidMobileClient.view.listener.ShowSplashImageListener;

public class GaragePagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the positions handled in getItem and getPageTitle, 0 to 3.
     */
    private static int PAGES_COUNT = 4;
    private Context mContext;
    private Bundle arg;
    private CarFragment mCarFragment;
    private HistoryFragment mHistoryFragment;
    private StatisticFragment mStatisticFragment;
    private int currentPage = 0;
    private ShowSplashImageListener mShowSplashListener;

    public GaragePagerAdapter(FragmentManager fm, Activity context, ShowSplashImageListener showSplashListener) {
        super(fm);
        mContext = context;
        mShowSplashListener = showSplashListener;
        // Created here so getItem(0) always returns this same instance, which carries the splash
        // listener.
        mCarFragment = (CarFragment)CarFragment.newInstance(showSplashListener);
    }

    /**
     * Read only when getItem(3) runs, and FragmentPagerAdapter calls getItem only for a page it
     * has not already created, so set this before the schedule page is first built.
     */
    public void setArg(Bundle v) {
        arg = v;
    }

    public HistoryFragment getHistoryFragment() {
        if (mHistoryFragment == null)
            mHistoryFragment = new HistoryFragment();

         return mHistoryFragment;
    }

    @Override
    public int getCount() {
        return PAGES_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        currentPage = position;

        switch (position) {
            case 0: {
                return mCarFragment;
            }
            case 1: {
                return new StatisticFragment();
            }
            case 2: {
                return getHistoryFragment();
            }
            case 3: {
                TOScheduleFragment fragment = new TOScheduleFragment();

                if (arg != null) {
                    fragment.setArguments(arg);
                }

                return fragment;
            }
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getResources().getString(R.string.car);
            case 1:
                return mContext.getResources().getString(R.string.statistic);
            case 2:
                return mContext.getResources().getString(R.string.history);
            case 3:
                return mContext.getResources().getString(R.string.car_actions);
            default:
                return null;
        }
    }
}
