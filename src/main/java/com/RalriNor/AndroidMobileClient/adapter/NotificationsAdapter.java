/*
 * Binds a list of notifications to ListView rows showing title, formatted date and message, with
 * read status shown through fonts and no tap handling. Rows are recycled: a view passed back in
 * keeps its ViewHolderItem in its tag, so lookups by id run only when a row is first inflated.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, which must not be null since getCount and getView use it
     * directly.
     */
    private ArrayList<DNNotification> mList = new ArrayList<>();
    private Context mContext;

    public NotificationsAdapter(Context context, ArrayList<DNNotification> list) {
        mList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        // A null convertView means there is no row to reuse, so one is inflated and its views are
        // cached in a holder stored as the tag; a reused row returns that holder through getTag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.notifications_list_item, null);

            viewHolder = new ViewHolderItem();
            viewHolder.cardLayout = (LinearLayout) convertView.findViewById(R.id.card_layout);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            viewHolder.notificationText = (TextView) convertView.findViewById(R.id.notification_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // Status 1 uses Roboto Light for all three texts; other values use Roboto Medium for title
        // and date and the default typeface for the message. Each call reads the font asset again.
        if (mList.get(position).getStatus() == 1) {
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Light.ttf");
            viewHolder.titleText.setTypeface(myFont, Typeface.NORMAL);
            viewHolder.notificationText.setTypeface(myFont, Typeface.NORMAL);
            viewHolder.dateText.setTypeface(myFont, Typeface.NORMAL);
        } else {
            Typeface myFont = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Medium.ttf");
            viewHolder.titleText.setTypeface(myFont, Typeface.NORMAL);
            viewHolder.notificationText.setTypeface(null, Typeface.NORMAL);
            viewHolder.dateText.setTypeface(myFont, Typeface.NORMAL);
        }

        viewHolder.titleText.setText(mList.get(position).getTitle());
        viewHolder.dateText.setText(Utils.dateStringFromTimeStamp(mList.get(position).getDate()));

        try {
            // At 140 characters or more only the first 139 are shown. A null message clears the
            // text.
            if (mList.get(position).getMessage().length() >= 140)
                viewHolder.notificationText.setText(mList.get(position).getMessage().substring(0, 139));
            else
                viewHolder.notificationText.setText(mList.get(position).getMessage());
        } catch (NullPointerException ignored) {
            // Reached when getMessage returns null; the empty string clears text left over from a
            // recycled row.
            viewHolder.notificationText.setText("");
        }

        return convertView;
    }

    /**
     * Per-row cache of the views found in the inflated layout.
     */
    private static class ViewHolderItem {
        LinearLayout cardLayout;
        TextView titleText, dateText, notificationText;
    }
}
