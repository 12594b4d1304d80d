/*
 * Hosts the notification pages as tabs: onCreateView inflates the layout, builds the pager adapter
 * on the child fragment manager, and can pass it a regulation item type from the arguments. It
 * then reports each selected page to analytics and links the tab strip to the pager. The first
 * page shown comes from the FRAGMENT_POSITION argument when there are arguments, otherwise it is
 * page 0. getRemindersFragment delegates to the adapter, so it needs onCreateView to have run
 * first.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.NotificationsPagerAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.view.widget.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public class NotificationsPageFragment extends Fragment {

	private TabLayout mTabLayout;
	private NotificationsPagerAdapter mFragmentsAdapter;
	private CustomViewPager vpPager;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_notifications, container,
				false);

		vpPager = (CustomViewPager) view.findViewById(R.id.notifications_pager);
		mFragmentsAdapter = new NotificationsPagerAdapter(
				getChildFragmentManager(), getActivity());

		// The item type is forwarded only when the flag is set, and is repacked with that flag in
		// a new bundle, before setAdapter is called.
		if (getArguments() != null
				&& getArguments().getBoolean("IS_ITEM_TYPE_EXIST")) {
			int item_type = getArguments().getInt("regulation_item_type");
			Bundle args = new Bundle();
			args.putInt("regulation_item_type", item_type);
			args.putBoolean("IS_ITEM_TYPE_EXIST", true);
			mFragmentsAdapter.setBundleForTOFragment(args);
		}
		vpPager.setAdapter(mFragmentsAdapter);
		vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				// Positions follow tab order; a position above 2 sends no tracking.
				if (pos == 0) {
					AnalyticsManager.getInstance().sendScreenTracking(
							"NotificationsListFragment-");
				} else if (pos == 1) {
					AnalyticsManager.getInstance().sendScreenTracking(
							"TOScheduleFragment-");
				} else if (pos == 2) {
					AnalyticsManager.getInstance().sendScreenTracking(
							"RemindersFragment-");
				}
			}
		});

		// If the arguments have no FRAGMENT_POSITION, getInt returns 0. Only 0 or 1 moves the
		// pager, so a stored 2 leaves it on its default page.
		if (getArguments() != null) {
			setCurrentPosition();
		} else {
			vpPager.setCurrentItem(0);
		}

		mTabLayout = (TabLayout) view.findViewById(R.id.home_tabs);
		mTabLayout.setupWithViewPager(vpPager);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void setCurrentPosition() {
		if (getArguments() != null) {
			int fragmentPosition = getArguments().getInt("FRAGMENT_POSITION");
			if (fragmentPosition == 1 || fragmentPosition == 0) {
				vpPager.setCurrentItem(fragmentPosition);
			}
		}
	}
	
	
	public RemindersFragment getRemindersFragment(){
		return mFragmentsAdapter.getRemindersFragment();
	}

}
