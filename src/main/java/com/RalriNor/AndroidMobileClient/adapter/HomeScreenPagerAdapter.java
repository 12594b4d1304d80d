/*
 * Supplies two dashboard pages, a reference dashboard at position 0 and an economy page at
 * position 1, each created fresh whenever the pager asks for it, and gives every tab a blank
 * title.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.RalriNor.AndroidMobileClient.fragments.RefDashboardFragment;
import com.RalriNor.AndroidMobileClient.fragments.economies.EconomyFragment;

public class HomeScreenPagerAdapter extends FragmentPagerAdapter {
    private int NUM_ITEMS = 2;

    public HomeScreenPagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen is moved to the resumed state; the others
        // stop at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RefDashboardFragment();
            case 1:
                return new EconomyFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
                return "";
            default:
                return null;
        }
    }
}
