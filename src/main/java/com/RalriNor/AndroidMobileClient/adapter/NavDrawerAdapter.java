/*
 * Fills a navigation drawer list whose row 0 is a profile header and whose later rows show the
 * drawer items, so list position p maps to item p - 1. The header shows the current user's name,
 * avatar and profile fill progress from AppCore, and it routes taps to the HeaderClickListener.
 * Item rows show a title, an icon and a counter that appears only on the envelope rows. Selection
 * and the notification count are plain fields read at the next getView. Every row is inflated anew
 * rather than recycled, so each call starts from the layout's defaults.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.ui.DNNavDrawerItem;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.ProfileView;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<DNNavDrawerItem> mItems;

    private int selectedItem;

    /**
     * Only stored; the new count shows once the list calls getView again.
     */
    public void setCountOfNotifications(int countOfNotifications) {
        this.countOfNotifications = countOfNotifications;
    }

    private int countOfNotifications;
    private ProfileView currentProfileView;
    private HeaderClickListener headerClickListener;

    public NavDrawerAdapter(Activity context, ArrayList<DNNavDrawerItem> nav_items) {
        mContext = context;
        mItems = nav_items;
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    @Override
    public int getCount() {
        // One extra row for the header at position 0.
        return (mItems.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing item; every other position is shifted down by one.
        if (position == 0)
            return null;
        return mItems.get(position - 1);
    }

    public void setSelectedItem(int item) {
        // Converts an item index to a list position by adding one for the header; for example,
        // setSelectedItem(2) makes row 3, which shows item 2, the bold one.
        selectedItem = item;
        selectedItem++;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (position == 0) {

            // Drawer header
            convertView = mLayoutInflater.inflate(R.layout.drawer_profile_item, parent, false);
            ProfileView profileView = (ProfileView) convertView.findViewById(R.id.profile_view);
            currentProfileView = profileView;
            TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
            TextView status = (TextView) convertView.findViewById(R.id.profile_status);

            // If getUser returns null, the name and progress blocks below fall into their catch
            // branches, giving "---" and progress 0.
            DNProfileUser DNProfileUser = AppCore.getInstance().getUser();

            // Set UserData Name
            try {
                nameText.setText(DNProfileUser.getUserName());
            } catch (Exception e) {
                nameText.setText("---");
            }

            // Set Avatar
            Bitmap avatarBmp = Utils.getAvatar(mContext);
            if (avatarBmp != null) {
                profileView.setProfileBmp(avatarBmp);
            } else {
                profileView.setProfileBmp(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dn_6_img_emptyphoto));
            }

            // Set Click Listener
            convertView.findViewById(R.id.info_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setHeaderClickListener must
                    // run before the header can be tapped.
                    headerClickListener.onHeaderClicked();
                }
            });

            // Set Profile Progress
            try {
                profileView.setProgress(DNProfileUser.getFillPercentage());
                // Below 100 percent the status reads the profile_status text plus the value, so 60
                // gives "<profile_status> 60%", and the fill button opens the profile. At 100 or
                // more both are hidden and the avatar takes the tap instead.
                if (DNProfileUser.getFillPercentage() < 100) {
                    status.setText(mContext.getResources().getString(R.string.profile_status) + " " + DNProfileUser.getFillPercentage() + "%");
                    convertView.findViewById(R.id.fill_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.fill_button)
                                headerClickListener.onHeaderClicked();
                        }
                    });
                } else {
                    status.setVisibility(View.GONE);
                    convertView.findViewById(R.id.fill_button).setVisibility(View.GONE);
                    profileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            headerClickListener.onHeaderClicked();
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure reading the user, such as a null user, shows empty progress and
                // still lets the avatar open the profile.
                profileView.setProgress(0);
                profileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headerClickListener.onHeaderClicked();
                    }
                });
            }
        } else {
            // Navigation Item
            convertView = mLayoutInflater.inflate(R.layout.drawer_list_item, null);
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
            txtTitle.setText(mItems.get(position - 1).getTitle());

            if (mItems.get(position - 1).getCounterVisibility())
                txtCount.setText(mItems.get(position - 1).getCount());
            else
                txtCount.setVisibility(View.GONE);

            // selectedItem already includes the header offset, so it compares directly with the
            // list position.
            if (position == selectedItem) {
                txtTitle.setTypeface(null, Typeface.BOLD);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.title_text_size));
                txtTitle.setTextColor(mContext.getResources().getColor(R.color.speedometer_text_white));
                imgIcon.setImageResource(mItems.get(position - 1).getIconSelected());
            } else {
                // A freshly inflated row already has the layout's default size and colour, so only
                // typeface and icon need setting here.
                txtTitle.setTypeface(null, Typeface.NORMAL);
                imgIcon.setImageResource(mItems.get(position - 1).getIcon());
            }

            // Decides the counter's final visibility for every item row. Rows whose normal icon is
            // either envelope drawable show countOfNotifications when it is not zero. All other
            // rows hide the counter with INVISIBLE, which keeps its space.
            if (mItems.get(position - 1).getIcon() == R.drawable.dn_10_ic_menu_envelope_off || mItems.get(position - 1).getIcon() == R.drawable.dn_10_ic_menu_envelope) {
                if (countOfNotifications == 0)
                    txtCount.setVisibility(View.INVISIBLE);
                else {
                    txtCount.setVisibility(View.VISIBLE);
                    txtCount.setText(String.valueOf(countOfNotifications));
                }
            } else
                txtCount.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public interface HeaderClickListener {
        void onHeaderClicked();
    }
}
