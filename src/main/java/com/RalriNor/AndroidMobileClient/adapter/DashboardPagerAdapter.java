/*
 * Shows the current car's notifications as ViewPager pages, each with the title and at most the
 * first 140 characters of the message. Pages are scaled to 75% when Utils.canUseNewAPI is true.
 * Tapping a page opens NotificationActivity with the notification, car and reminder ids, and marks
 * an unread notification as read. The tap also removes that notification from the shared list,
 * hides the pager once the list is empty, and notifies the adapter. getItemPosition returns
 * POSITION_NONE, so that refresh rebuilds every page and the positions captured by new click
 * listeners match the shortened list.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.NotificationActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

public class DashboardPagerAdapter extends PagerAdapter {

    /**
     * Supplies the layout inflater and starts NotificationActivity.
     */
    private Activity context;


    private ViewPager viewPager;

    private final String LOG_TAG = "-- PAGER_ADAPTER";

    /**
     * The caller's list object; removing an item on tap changes the caller's list as well.
     */
    private ArrayList<DNNotification> DNNotifications;

    private DNCar mCurrentDNCar;

    /**
     * Reassigned in every instantiateItem and read only within that call.
     */
    private DNNotification tempDNNotification;


    /**
     * Leaves every field null; getCount then returns 0, so no page is built.
     */
    public DashboardPagerAdapter() {

    }

    public DashboardPagerAdapter(Activity context, ArrayList<DNNotification> DNNotifications, ViewPager viewPager, DNCar currentDNCar) {
        this.context = context;
        this.DNNotifications = DNNotifications;
        this.viewPager = viewPager;
        this.mCurrentDNCar = currentDNCar;

    }

    @Override
    public int getCount() {
        if(DNNotifications ==null){
            return 0;
        }
        return DNNotifications.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The cast requires the root of dashboard_pager_item to be a LinearLayout.
     */
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, final int position) {
        Log.e(LOG_TAG, "instantiateItem() - position = " + position);

        View itemView = context.getLayoutInflater().inflate(R.layout.dashboard_pager_item, null);

        tempDNNotification = DNNotifications.get(position);
        Log.e(LOG_TAG, "_1");
        ((TextView) itemView.findViewById(R.id.header)).setText(tempDNNotification.getTitle());

        if (tempDNNotification.getMessage() != null){
            // Example: a 200-character message shows characters 0 to 139, a message of 140 or
            // fewer is shown whole, and a null message leaves the layout's own text.
            if(tempDNNotification.getMessage().length() > 140){
                ((TextView) itemView.findViewById(R.id.text)).setText(tempDNNotification.getMessage().substring(0, 140));
            } else {
                ((TextView) itemView.findViewById(R.id.text)).setText(tempDNNotification.getMessage());
            }
        }
        Log.e(LOG_TAG, "_2");

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The position was captured when the page was built and stays correct only
                    // because each removal is followed by a full rebuild.
                    Intent intent = new Intent(context, NotificationActivity.class);
                    intent.putExtra("notification_id", DNNotifications.get(position).getNotificationId());
                    intent.putExtra("local_notification_id", DNNotifications.get(position).getLocalId());
                    intent.putExtra("car_name", mCurrentDNCar.getCarName());
                    intent.putExtra("car_id", mCurrentDNCar.getCarId());
                    intent.putExtra("reminder_id", DNNotifications.get(position).getReminderId());


                    // mark as read, opened from the activity
                    if (DNNotifications.get(position).getStatus() != 1) {
                        DNNotifications.get(position).setStatus(1);
                        DNNotifications.get(position).setMethod(2);
                    }
                    // Removed after the extras are read, since those reads go through the same
                    // index.
                    DNNotifications.remove(position);
                    // Hides the pager once the last notification is gone.
                    if(DNNotifications.size() == 0)
                        viewPager.setVisibility(View.GONE);
                    context.startActivity(intent);

                }catch(Exception e){
                    // Any failure above, such as a null current car, stops the remaining steps and
                    // is only logged.
                    Log.e(LOG_TAG, "Could not open notification", e);
                }
                // Runs even when the block above threw, since the exception is only logged.
                notifyDataSetChanged();
            }
        });
        Log.e(LOG_TAG, "_3");
        // Shrinks each page to 75% on both axes and keeps it fully opaque, only when canUseNewAPI
        // returns true.
        if (Utils.canUseNewAPI()){
            itemView.setScaleX(0.75f);
            itemView.setScaleY(0.75f);
            itemView.setAlpha(1);
        }
        ((ViewPager) container).addView(itemView, 0);
        return itemView;
    }
}
