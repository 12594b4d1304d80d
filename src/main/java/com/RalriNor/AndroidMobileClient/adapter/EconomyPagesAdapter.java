/*
 * Pages through the promotion sections, building one EconomyPageFragment per page. Each fragment
 * gets its page index as the "ECO_FRAGMENT_ID" argument. The page count is 1 in favorites mode and
 * otherwise the number of sections in DNPromotionManager. Page width depends on screen size, so
 * wide screens show about two pages side by side.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.RalriNor.AndroidMobileClient.fragments.economies.EconomyPageFragment;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class EconomyPagesAdapter extends FragmentPagerAdapter {


    private final float smallPageWidth = 0.95f;
    private final float bigPageWidth = 0.48f;

    private final int DASHBOARD_FRAGMENT = 0;
    private final int ECONOMY_FRAGMENT = 1;
    private final int NOTIFICATIONS_FRAGMENT = 2;

    private Context mContext;

    private DNPromotionManager promotionManager;

    public EconomyPagesAdapter(FragmentManager fm, Context context) {
        // With this behavior, only the visible page's fragment reaches the resumed state.
        // Neighbouring pages kept by the pager stay started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = context;
        promotionManager = DNPromotionManager.getInstance();
    }

    @Override
    public Fragment getItem(int i) {

        // Called only when the pager has no fragment yet for index i. The fragment reads its page
        // from this argument instead of taking a constructor parameter.
        Bundle bundle = new Bundle();

        Fragment fragment = new EconomyPageFragment();

        bundle.putInt("ECO_FRAGMENT_ID", i);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        // Fractions of the pager width. 0.48 fits two pages with a small gap on big screens, and
        // 0.95 shows one page with a sliver of the next.
        return Utils.isBigScreen(mContext) ? bigPageWidth : smallPageWidth;
    }

    @Override
    public int getCount() {
        return promotionManager.isFavorite() ? 1 : promotionManager.getSections().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }




}
