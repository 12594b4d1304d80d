/*
 * Binds a list of notifications to RecyclerView rows showing title, formatted date and message,
 * with read status shown through fonts. The list is null until setDNNotifications supplies one,
 * and until then getItemCount reports zero. Tapping a row puts that notification's id and local id
 * into the Intent given to the constructor and starts it.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {
    private Context mContext;
    private Intent mIntent;
    private ArrayList<DNNotification> DNNotifications;

    public NotificationListAdapter(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    /**
     * Replaces the whole list and redraws every row; the adapter holds the caller's list object,
     * so later changes to it need another notify call to show.
     */
    public void setDNNotifications(ArrayList<DNNotification> notificationsArrayList) {
        DNNotifications = notificationsArrayList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notifications_list_item, parent, false);

        return new NotificationListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Status 1 sets all three texts in Roboto Light; any other status uses Roboto Medium for
        // title and date and the default typeface for the message. The font is loaded from assets
        // on every bind.
        if (DNNotifications.get(position).getStatus() == 1) {
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
            holder.titleText.setTypeface(myFont, Typeface.NORMAL);
            holder.notificationText.setTypeface(myFont, Typeface.NORMAL);
            holder.dateText.setTypeface(myFont, Typeface.NORMAL);
        } else {
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");
            holder.titleText.setTypeface(myFont, Typeface.NORMAL);
            holder.notificationText.setTypeface(null, Typeface.NORMAL);
            holder.dateText.setTypeface(myFont, Typeface.NORMAL);
        }

        holder.titleText.setText(DNNotifications.get(position).getTitle());
        holder.dateText.setText(Utils.dateStringFromTimeStamp(DNNotifications.get(position).getDate()));

        try {
            // Messages of 140 or more characters are cut to their first 139. A null message clears
            // the text view.
            if (DNNotifications.get(position).getMessage().length() >= 140)
                holder.notificationText.setText(DNNotifications.get(position).getMessage().substring(0, 139));
            else
                holder.notificationText.setText(DNNotifications.get(position).getMessage());
        } catch (NullPointerException ignored) {
            // Reached when getMessage returns null, since calling length on it throws.
            holder.notificationText.setText(null);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both extras go into the single shared Intent, replacing the values left by any
                // earlier tap, before it is started.
                mIntent.putExtra("notification_id", DNNotifications.get(position).getNotificationId());
                mIntent.putExtra("local_notification_id", DNNotifications.get(position).getLocalId());
                mContext.startActivity(mIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until setDNNotifications is called with a list.
        return DNNotifications != null ? DNNotifications.size() : 0;
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText, notificationText;
        View mView;
        LinearLayout cardLayout;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            cardLayout = (LinearLayout) mView.findViewById(R.id.card_layout);
            titleText = (TextView) mView.findViewById(R.id.title_text);
            dateText = (TextView) mView.findViewById(R.id.date_text);
            notificationText = (TextView) mView.findViewById(R.id.notification_text);
        }
    }
}
