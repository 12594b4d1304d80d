/*
 * Backs a ListView of reminders. Consecutive rows with the same days-to-finish bucket share one
 * section header, shown only on the first row of each run. Each row shows either a date (day,
 * short month name and, for far dates, a year) or a distance in thousands of km. Selection is kept
 * as a set of adapter positions, not reminder objects, and selected rows get a different card
 * background.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RemindersAdapter extends BaseAdapter {

    /**
     * Bucket ids returned by getTimeType. Each row compares its bucket with the previous row's
     * bucket to decide whether to show the header.
     */
    private final int TODAY = 1;

    private final int WEEK = 2;

    private final int MONTH = 3;

    private final int YEAR = 4;

    private final int OTHER = 5;

    private final int DAYS_TODAY = 1;

    private final int DAYS_WEEK = 7;

    private final int DAYS_MONTH = 31;

    private final int DAYS_YEAR = 365;

    private final int DAYS_OTHER = 366;

    /**
     * After construction this refers to the caller's own list, so remove() changes that list as
     * well.
     */
    private ArrayList<DNReminder> mList = new ArrayList<DNReminder>();

    /**
     * Holds positions rather than reminders, so removing an item does not shift these indexes to
     * follow their reminders.
     */
    private Set<Integer> mSelectedSet = new HashSet<Integer>();

    private String[] monthsShortNames;

    private LayoutInflater mLayoutInflater;

    private Context mContext;


    /**
     * The short month names are loaded once and indexed by month number minus one in getView.
     */
    public RemindersAdapter(Context context, ArrayList<DNReminder> list, int tabPosition) {

        mContext = context;
        mList = list;
        monthsShortNames = mContext.getResources().getStringArray(R.array.month_names_short);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Neither this nor selectItem/unselectItem notifies the list; the ListView redraws only after
     * notifyDataSetChanged, which clearSelection calls itself.
     */
    public void remove(int position) {
        mList.remove(position);

    }

    public void selectItem(Integer position) {
        mSelectedSet.add(position);
    }

    public void unselectItem(Integer position) {
        mSelectedSet.remove(position);
    }

    public void clearSelection() {
        mSelectedSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * The position serves as the id, so ids change when earlier items are removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem holder;



        // Standard holder pattern: the findViewById lookups run once per inflated row, and
        // recycled rows fetch the cached holder from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.reminder_list_item, null);
            holder = new ViewHolderItem();

            holder.afterText = (TextView) convertView.findViewById(R.id.after_text);
            holder.afterYearText = (TextView) convertView.findViewById(R.id.after_year_text);
            holder.afterValueText = (TextView) convertView.findViewById(R.id.after_value_text);
            holder.reminderTitle = (TextView) convertView.findViewById(R.id.reminder_title);
            holder.reminderComment = (TextView) convertView.findViewById(R.id.reminder_comment);
            holder.monthContainer = (RelativeLayout) convertView.findViewById(R.id.month_container);
            holder.monthText = (TextView) convertView.findViewById(R.id.month_text);
            holder.reminderItem = (LinearLayout) convertView.findViewById(R.id.reminder_card);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolderItem) convertView.getTag();
        }


        // Resets the year label that a recycled row may still show; the YEAR and OTHER cases turn
        // it back on when needed.
        holder.afterYearText.setVisibility(View.GONE);

        // Example: 5 days gives WEEK, and the "seven days" header is shown unless the previous row
        // is also WEEK. With an unsorted list the same header can appear more than once.
        int typeId = getTimeType(mList.get(position).getCountDaysForFinish());

        switch (typeId) {



            case TODAY:
                if (position > 0 && (getTimeType(mList.get(position - 1).getCountDaysForFinish()) == typeId)) {
                    holder.monthContainer.setVisibility(View.GONE);
                } else {
                    holder.monthContainer.setVisibility(View.VISIBLE);
                    holder.monthText.setText(R.string.soon_time);
                }
                break;
            case WEEK:
                if (position > 0 && (getTimeType(mList.get(position - 1).getCountDaysForFinish()) == typeId)) {
                    holder.monthContainer.setVisibility(View.GONE);
                } else {
                    holder.monthContainer.setVisibility(View.VISIBLE);
                    holder.monthText.setText(R.string.soon_time_seven_days);
                }
                break;
            case MONTH:
                if (position > 0 && (getTimeType(mList.get(position - 1).getCountDaysForFinish()) == typeId)) {
                    holder.monthContainer.setVisibility(View.GONE);
                } else {
                    holder.monthContainer.setVisibility(View.VISIBLE);
                    holder.monthText.setText(R.string.soon_time_thirty_days);
                }
                break;
            case YEAR:
                if (position > 0 && (getTimeType(mList.get(position - 1).getCountDaysForFinish()) == typeId)) {
                    holder.monthContainer.setVisibility(View.GONE);
                } else {
                    holder.monthContainer.setVisibility(View.VISIBLE);
                    holder.monthText.setText(R.string.soon_time_year);
                }

                // The year is shown only when the remind date falls in a later calendar year than
                // now, and it is written with a leading apostrophe.
                int currentYear = Utils.getPartOfDateFromTimestampByKey(Utils.getCurrentTimeStamp(),"year");
                int internalYear = Utils.getPartOfDateFromTimestampByKey(mList.get(position).getRemindDate(),"year");

                if (internalYear > currentYear) {
                    holder.afterYearText.setVisibility(View.VISIBLE);
                    holder.afterYearText.setText("'" + String.valueOf(internalYear));
                } else {
                    holder.afterYearText.setVisibility(View.GONE);
                    holder.afterYearText.setText("");
                }



                break;
            case OTHER:
                if (position > 0 && (getTimeType(mList.get(position - 1).getCountDaysForFinish()) == typeId)) {
                    holder.monthContainer.setVisibility(View.GONE);
                } else {
                    holder.monthContainer.setVisibility(View.VISIBLE);
                    holder.monthText.setText(R.string.soon_time_later);
                }

                // Rows in the OTHER bucket always show a year, taken from the reminder-specific
                // date helper.
                holder.afterYearText.setVisibility(View.VISIBLE);
                holder.afterYearText.setText("'" + String.valueOf(Utils.getPartOfDateFromTimestampByKeyForReminders(mList.get(position).getRemindDate(),"year")));

                break;
        }

        // A remindOn value of 1 means a date-based reminder; any other value is treated as
        // distance-based.
        if (mList.get(position).getRemindOn() == 1) {


            holder.afterValueText.setText(String.valueOf(Utils.getPartOfDateFromTimestampByKeyForReminders(mList.get(position).getRemindDate(),"day")));

            int remindMonth = Utils.getPartOfDateFromTimestampByKeyForReminders(mList.get(position).getRemindDate(),"month");
            // Months are 1-based, so month 1 reads index 0. A value outside 1..12 throws
            // ArrayIndexOutOfBoundsException.
            holder.afterText.setText(monthsShortNames[remindMonth-1].trim());

        } else {

            // Converts km to thousands and truncates, so 15999 becomes 15.999, shown as 15.
            holder.afterValueText.setText(String.valueOf((int)(mList.get(position).getRemindRun() * 1E-3)));

            holder.afterText.setText(parent.getContext().getResources().getString(R.string.thousand_km));
            // Distance reminders never show a year, even when the bucket switch above turned it
            // on.
            holder.afterYearText.setVisibility(View.GONE);
        }


        holder.reminderTitle.setText(mList.get(position).getReminderTitle());

        holder.reminderComment.setText(mList.get(position).getReminderComment());



        // Selection changes only the background. The unselected branch also makes the value and
        // label visible again.
        if (mSelectedSet.contains(position)) {

            holder.reminderItem.setBackgroundResource(R.drawable.reminder_background_select_card);
        } else {
            holder.reminderItem.setBackgroundResource(R.drawable.reminder_background_card);
            holder.afterValueText.setVisibility(View.VISIBLE);
            holder.afterText.setVisibility(View.VISIBLE);

        }



        return convertView;
    }

    /**
     * Days 0–3 give TODAY, 4–7 WEEK, 8–31 MONTH and 32–365 YEAR. Anything else, including negative
     * counts such as -2, gives OTHER.
     */
    private int getTimeType(int daysPast){

        if (daysPast >= 0 && daysPast <= 3) {
            return TODAY;
        } else if (daysPast > 3 && daysPast <= 7){

            return WEEK;
        } else if (daysPast > 7 && daysPast <= 31){

            return MONTH;
        } else if (daysPast > 31 && daysPast <= 365){

            return YEAR;
        } else {

            return OTHER;
        }

    }

    /**
     * Views looked up once per inflated row and stored in the row's tag.
     */
    private static class ViewHolderItem {
        RelativeLayout imageLayout;
        // Через сколько. Дней или тыс. км. это text
        TextView afterText;
        // Через сколько. Дней или тыс. км. это value
        TextView afterValueText;

        // Через сколько. Года
        TextView afterYearText;

        // Заголовок напоминания
        TextView reminderTitle;
        // Комментарей
        TextView reminderComment;

        RelativeLayout monthContainer;

        TextView monthText;

        LinearLayout reminderItem;
    }
}
