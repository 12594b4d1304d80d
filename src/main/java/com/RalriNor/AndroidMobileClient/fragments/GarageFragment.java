/*
 * Hosts the garage tabs: a pager of child fragments from GaragePagerAdapter linked to a TabLayout,
 * plus an overlay pager for full-size images. The adapter receives this fragment's arguments and
 * this fragment as its splash-image listener, so child pages can call showSplashImage to open
 * photos over the tabs. Tab selections send an analytics screen name, and the pager can start on
 * the page given by the FRAGMENT_POSITION argument.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.CarsSplashAdapter;
import com.RalriNor.AndroidMobileClient.adapter.GaragePagerAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.view.listener.ShowSplashImageListener;
import com.RalriNor.AndroidMobileClient.view.photoview.HackyViewPager;
import com.RalriNor.AndroidMobileClient.view.widget.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class GarageFragment extends Fragment implements ShowSplashImageListener {

    private CustomViewPager vpPager;
    private GaragePagerAdapter mFragmentsAdapter;
    private TabLayout mTabLayout;
    /**
     * Overlay pager for full-size car photos, made visible only by showSplashImage.
     */
    private HackyViewPager mSplashImagesPager;
    private int currentPage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_garage, container, false);
        // Access the ViewPager from layout
        vpPager = (CustomViewPager) view.findViewById(R.id.garage_pager);
        // Uses the child fragment manager, so the pages are owned by this fragment rather than the
        // activity.
        mFragmentsAdapter =
                new GaragePagerAdapter(getChildFragmentManager(), getActivity(), this);
        mFragmentsAdapter.setArg(getArguments());
        vpPager.setAdapter(mFragmentsAdapter);

        if (getArguments() != null) {
            // A missing key reads as 0, the first page; values outside 0 to the page count are
            // ignored.
            int startPoint = getArguments().getInt("FRAGMENT_POSITION");
            if (startPoint >= 0 && startPoint <= mFragmentsAdapter.getCount()) {
                vpPager.setCurrentItem(startPoint);
            }
        }
        mTabLayout = (TabLayout) view.findViewById(R.id.home_tabs);
        mTabLayout.setupWithViewPager(vpPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0, 1 and 2 map to the car, statistics and history screen names; other
                // positions send nothing.
                currentPage = tab.getPosition();
                if (currentPage == 0) {
                    AnalyticsManager.getInstance().sendScreenTracking("CarFragment-");
                } else if(currentPage == 1) {
                    AnalyticsManager.getInstance().sendScreenTracking("StatisticFragment-");
                }else if(currentPage == 2){
                    AnalyticsManager.getInstance().sendScreenTracking("HistoryFragment-");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Removes every page listener, including the one setupWithViewPager added, then adds a
        // plain TabLayoutOnPageChangeListener so swipes still move the tab indicator.
        vpPager.clearOnPageChangeListeners();
        vpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        // Tapping a tab moves the pager to that position.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mSplashImagesPager = (HackyViewPager) view.findViewById(R.id.splash_images_pager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Delegates to the pager adapter.
     */
    public HistoryFragment getHistoryFragment() {
        return mFragmentsAdapter.getHistoryFragment();
    }

    @Override
    public void showSplashImage(ArrayList<DNImage> images,int position) {
        // Builds a new adapter on each call, reveals the overlay pager and jumps to the given
        // image position.
        mSplashImagesPager.setAdapter(new CarsSplashAdapter(getActivity(),images));
        mSplashImagesPager.setVisibility(View.VISIBLE);
        mSplashImagesPager.setCurrentItem(position);

    }
}
