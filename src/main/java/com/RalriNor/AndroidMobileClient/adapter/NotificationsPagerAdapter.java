/*
 * Supplies the notification screen's pager: a notifications list at position 0 and reminders at
 * position 1, with titles from resources, and getCount reports two pages. It keeps a reference to
 * the reminders fragment the pager actually shows, so callers can reach it through
 * getRemindersFragment. A schedule fragment and a one-shot argument bundle are handled for
 * position 3.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.fragments.NotificationsListFragment;
import com.RalriNor.AndroidMobileClient.fragments.RemindersFragment;
import com.RalriNor.AndroidMobileClient.fragments.TOScheduleFragment;

public class NotificationsPagerAdapter extends FragmentPagerAdapter {
    private int NUM_ITEMS = 2;
    private Context mContext;
    private RemindersFragment mRemindersFragment;
    private TOScheduleFragment mToScheduleFragment;
    private Bundle bundleForTOFragment;

    public NotificationsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        mContext = context;
    }

    public void setBundleForTOFragment(Bundle mBundleForTOFragment) {
        this.bundleForTOFragment = mBundleForTOFragment;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return new NotificationsListFragment();
            }
            case 1: {
                mRemindersFragment = new RemindersFragment();
                return mRemindersFragment;
            }
            case 3: {
                mToScheduleFragment = new TOScheduleFragment();

                if (bundleForTOFragment != null) {
                    mToScheduleFragment.setArguments(bundleForTOFragment);
                }

                // Clears the bundle after handing it over, so it reaches only the first schedule
                // fragment built after setBundleForTOFragment.
                bundleForTOFragment = null;

                return mToScheduleFragment;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter returns an existing fragment from the FragmentManager without
        // calling getItem, for example after the activity is recreated, so the reference is taken
        // here to match the fragment on screen.
        Object item = super.instantiateItem(container, position);
        if (position == 1) {
            mRemindersFragment = (RemindersFragment) item;
        }
        return item;
    }

    /**
     * Null until position 1 has been instantiated.
     */
    public RemindersFragment getRemindersFragment() {
        return mRemindersFragment;
    }

    /**
     * Null until getItem(3) has run.
     */
    public TOScheduleFragment getmToScheduleFragment() {
        return mToScheduleFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getResources().getString(R.string.notifications);
            case 1:
                return mContext.getResources().getString(R.string.reminders);
            case 3:
                return mContext.getResources().getString(R.string.to_schedule);
            default:
                return null;
        }
    }
}
