/*
 * Shows a swipeable pager of notifications on the dashboard. The list comes from `DatabaseManager`
 * each time it is asked for, without caching. The constructor and `updateContent` each build a
 * fresh `DashboardPagerAdapter`. That adapter takes the context cast to `DashboardActivity`, the
 * pager and the current car, so the context must be that activity.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.DashboardPagerAdapter;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.ZoomOutPageTransformer;

import java.util.ArrayList;

public class NotificationPagerCard implements DashboardCardBasis {

    private Context mContext;
    private DNCar  mCurrentDNCar;
    private View mView;
    private ViewPager mViewPager;
    private DashboardPagerAdapter mAdapter;


    public NotificationPagerCard(Context context, LayoutInflater inflater, DNCar car){
        this.mContext = context;
        mView = inflater.inflate(R.layout.dashboard_pager, null);
        mViewPager = (ViewPager) mView.findViewById(R.id.dashboard_pager);

        // The page margin, the limit of two offscreen pages and the zoom-out transformer are
        // applied only when `Utils.canUseNewAPI` returns true; otherwise the pager keeps its
        // defaults.
        if(Utils.canUseNewAPI()){
            mViewPager.setPageMargin(mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_pager_card_antimargin));
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        }

        mCurrentDNCar = car;
        mAdapter = new DashboardPagerAdapter((DashboardActivity) mContext,
                getNoReadNotifications(),
                mViewPager,
                mCurrentDNCar);
        mViewPager.setAdapter(mAdapter);

    }

    /**
     * Queries the database on every call with the status arguments 0 and 1 and returns the list as
     * given.
     */
    private ArrayList<DNNotification> getNoReadNotifications(){
        DatabaseManager manager = DatabaseManager.getInstance(mContext);
        ArrayList<DNNotification> notificationsNoRead = manager.getNotificationsByStatus(0, 1);
        return notificationsNoRead;
    }


    /**
     * Replaces the adapter instead of updating the old one, so the pager is rebuilt from a fresh
     * database read for the new car.
     */
    public void updateContent(DNCar car){
        this.mCurrentDNCar = car;
        mAdapter = new DashboardPagerAdapter((DashboardActivity) mContext,
                getNoReadNotifications(),
                mViewPager,
                mCurrentDNCar);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mView.invalidate();
    };


    @Override
    public View getView() {
        Log.e("NotificationPageAdapter", "getView()");
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        // A null or empty list hides the card; each check is a new database query.
        if ((getNoReadNotifications()== null )|| (getNoReadNotifications().isEmpty()) ) return false;
        return true;
    }
}
