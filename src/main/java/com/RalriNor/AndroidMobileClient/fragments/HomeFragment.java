/*
 * Hosts the home screen's swipeable pages with an icon tab strip, and keeps the activity's
 * toolbar, floating buttons and tab visibility in step with the selected page. onCreateView wires
 * the adapter to the tab layout, resets currentPage to 0 and styles the tabs. It then sets the
 * economy badge flag from a stored day number and may jump to a page passed in the arguments. The
 * page listener and onResume both call refreshTabStyle, which compares each tab index with
 * currentPage to choose the active icon, so currentPage must be updated before every restyle.
 * Badge counts come from preferences for tab 1 and from the database for tab 2.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.HomeScreenPagerAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.economies.EconomyFragment;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.TabIndicatorButton;
import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends Fragment {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private HomeScreenPagerAdapter mAdapter;

    /**
     * Index of the selected page: reset to 0 on each view creation and set in onPageSelected, and
     * the only input refreshTabStyle uses to decide which icon is active.
     */
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
        mAdapter = new HomeScreenPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mTabLayout = (TabLayout) rootView.findViewById(R.id.home_tabs);
        // The tabs are built from the adapter's pages, so this must follow setAdapter; they start
        // without custom views, which refreshTabStyle inflates.
        mTabLayout.setupWithViewPager(mViewPager);

        // Set before the first restyle so tab 0 is drawn active.
        currentPage = 0;

        // This runs before the badge flag below is rewritten, so the economy count shown now
        // reflects the previous stored value until the next restyle.
        refreshTabStyle();

        Preferences _pref = Preferences.getInstance(Constants.DNApplicationContext);

        // Day stored by the previous view creation; 0 when nothing was stored. Example: stored 14
        // and current 15 sets the flag to 1, and a second open on day 15 sets it back to 0.
        int save_day = _pref.getInt("CURRENT_DAY_FOR_ECONOMY_KEY", 0);
        int curr_day = Utils.getPartOfDateFromTimestampByKey(Utils.getCurrentTimeStamp(), "day");

        Log.e("FAKE_BADGE", String.format("save_day = %d, curr_day = %d", save_day, curr_day));

        // The economy badge is shown again on the first open of a new day
        if(curr_day == save_day)
            _pref.set("FAKE_ECONOMY_BADGE_KEY", 0);
        else
            _pref.set("FAKE_ECONOMY_BADGE_KEY", 1);

        // Saved after the comparison so the next creation compares against today.
        _pref.set("CURRENT_DAY_FOR_ECONOMY_KEY", curr_day);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated before restyling so the newly selected icon is activated and the others
                // deactivated.
                currentPage = position;

                refreshTabStyle();

                switch (position) {
                    case 0:
                        onDashboardFragmentSelected();
                        break;
                    case 1:
                        onEconomyFragmentSelected();
                        break;
                    // Any other position, including 2, only lets the activity choose
                    // floating-button visibility itself; the title and spinner are left as they
                    // were.
                    default:
                        ((DashboardActivity) getActivity()).autoTreatVisibilityForFABS();
                        break;
                }
            }
        });

        // A missing key gives -1 and no jump. The listener is already registered, so a jump to a
        // different page runs that page's handler.
        int fragmentPosition = getArguments().getInt("FRAGMENT_POSITION", -1);
        if (fragmentPosition >= 0) {
            // A failing jump is printed and ignored, so the view is still returned.
            try {
                mViewPager.setCurrentItem(getArguments().getInt("FRAGMENT_POSITION"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    /**
     * Restores the car spinner that the other page handlers hide, and reports the screen under the
     * dashboard fragment's class name.
     */
    private void onDashboardFragmentSelected() {
        ((DashboardActivity) getActivity()).showCarsSpinnerInToolBar();
        ((DashboardActivity) getActivity()).treatVisibilityForFABS(0, 0);
        ((DashboardActivity) getActivity()).treatTabVisibility(0, 0);

        AnalyticsManager.getInstance().sendScreenTracking(RefDashboardFragment.class.getName());
    }

    /**
     * The flag is cleared before it is read back, so visiting this page always sets the badge to 0
     * until the next new day.
     */
    private void onEconomyFragmentSelected() {
        Preferences _pref = Preferences.getInstance(Constants.DNApplicationContext);
        _pref.set("FAKE_ECONOMY_BADGE_KEY", 0);

        (((TabIndicatorButton) mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon))).setCount(_pref.getInt("FAKE_ECONOMY_BADGE_KEY", 0));


        ((DashboardActivity) getActivity()).hideCarsSpinnerInToolBar();
        ((DashboardActivity) getActivity()).setTitle(getActivity().getString(R.string.stock_title));
        ((DashboardActivity) getActivity()).treatVisibilityForFABS(0, 1);
        ((DashboardActivity) getActivity()).treatTabVisibility(0, 1);

        AnalyticsManager.getInstance().sendScreenTracking(EconomyFragment.class.getName());
    }

    /**
     * Same steps as the other handlers for the third page, with the orders title and a literal
     * tracking name.
     */
    private void onOrderPartsFragmentSelected() {
        ((DashboardActivity) getActivity()).hideCarsSpinnerInToolBar();
        ((DashboardActivity) getActivity()).setTitle(getActivity().getString(R.string.order_title));
        ((DashboardActivity) getActivity()).autoTreatVisibilityForFABS();
        ((DashboardActivity) getActivity()).treatTabVisibility(0, 2);

        AnalyticsManager.getInstance().sendScreenTracking("OrdersAnswerFragment");
    }

    /**
     * Restyling on return refreshes the order count from the database and the badge flag from
     * preferences.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshTabStyle();

        AnalyticsManager.getInstance().sendScreenTracking(HomeFragment.class.getName());
    }

    private void log(String message) {
        Log.e("HOME_FRAG", message);
    }

    /**
     * Every per-tab helper follows the same order: inflate the custom view only if missing, set
     * the count, set both drawables, then activate or deactivate by comparing with currentPage.
     * The dashboard tab's count is always 0.
     */
    private void refreshTabStyleForDashboardFragment(int position) {
        log("refreshTabStyle() - 3");
        if(mTabLayout.getTabAt(position).getCustomView() == null) {
            mTabLayout.getTabAt(position).setCustomView(R.layout.home_tab_layout);
        }
        log("refreshTabStyle() - 4");
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setCount(0);
        log("refreshTabStyle() - 5");
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setActiveResBackground(R.drawable.dashboard_ic_active);
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setNoActiveResBackground(R.drawable.dashboard_ic_no_active);

        log("refreshTabStyle() - 6");
        if(currentPage == position)
            ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).activate();
        else
            ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).deActivate();

        log("refreshTabStyle() - 7");
    }

    private void refreshTabStyleForEconomyFragment(int position) {

        if(mTabLayout.getTabAt(position).getCustomView() == null) {
            mTabLayout.getTabAt(position).setCustomView(R.layout.home_tab_layout);
        }

        Preferences _pref = Preferences.getInstance(Constants.DNApplicationContext);
        // Default 1, unlike the 0 used in onCreateView. Because the first restyle runs before the
        // flag is written, a first launch shows a badge of 1.
        int fake_badge = _pref.getInt("FAKE_ECONOMY_BADGE_KEY", 1);
        Log.e("FAKE_BADGE", String.format("fake_badge = %d", fake_badge));
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setCount(fake_badge);
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setActiveResBackground(R.drawable.economy_ic_active);
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setNoActiveResBackground(R.drawable.economy_ic_no_active);

        if(currentPage == position)
            ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).activate();
        else
            ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).deActivate();
    }

    private void refreshTabStyleForOrderPartsFragment(int position) {
        if(mTabLayout.getTabAt(position).getCustomView() == null) {
            mTabLayout.getTabAt(position).setCustomView(R.layout.home_tab_layout);
        }

        // Queried on every restyle, so the badge follows the database each time the page changes
        // or the fragment resumes.
        int count = DatabaseManager.getInstance(getActivity()).getCountOfOrdersNotifications();
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setCount(count);
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setActiveResBackground(R.drawable.orders_ic_active);
        ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).setNoActiveResBackground(R.drawable.orders_ic_no_active);

        if(currentPage == position)
            ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).activate();
        else
            ((TabIndicatorButton) (mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon))).deActivate();
    }

    private void refreshTabStyle() {
        log("refreshTabStyle() - 1");
        mTabLayout.getTabCount();
        // Only indexes 0 to 2 are styled; any further tab keeps its default look.
        for(int i = 0; i < mTabLayout.getTabCount(); ++i) {
            log("refreshTabStyle() - 2 - i:" + i);
            switch(i) {
                case 0:
                    refreshTabStyleForDashboardFragment(i);
                    break;
                case 1:
                    refreshTabStyleForEconomyFragment(i);
                    break;
                case 2:
                    refreshTabStyleForOrderPartsFragment(i);
                    break;
            }
        }

        // Requests a redraw after all tab views were changed.
        mTabLayout.invalidate();
    }
}
