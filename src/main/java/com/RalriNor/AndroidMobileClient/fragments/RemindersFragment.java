/*
 * Shows the current car's upcoming reminders in a list and lets the user open, add or delete them.
 * updateList loads reminders from DatabaseManager, fills in their days to finish, drops those
 * matched by a regulation and sorts them. Each refresh copies that result into mFinalList, the one
 * list the adapter holds, and then notifies the adapter. A long click starts an action mode in
 * which taps toggle row positions in mSelectedSet, with mCount moving in step. The bucket button
 * then confirms and deletes those rows. Broadcasts for car change, sync and content update end any
 * selection and reload the list, and onResume reloads it too.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.ReminderActivity;
import com.RalriNor.AndroidMobileClient.adapter.RemindersAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The {@link RemindersFragment} allows you to work with reminders list
 */
public class RemindersFragment extends BaseFragment implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Filter codes stored in currFilter; FILTER_ALL is the starting value.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_DATE = 1;
    public static final int FILTER_MILEAGE = 2;

    /**
     * Request code given to startActivityForResult when ReminderActivity is opened to add a
     * reminder.
     */
    public static final int ON_REMINDER_CREATED = 0x7;

    /**
     * Static, so the chosen filter is shared by every instance and outlives recreation of the
     * fragment.
     */
    private static int currFilter = FILTER_ALL;
    
    private ListView listView;
    private RemindersAdapter mAdapter;
    /**
     * Working list that updateList rebuilds and returns; callers copy it into mFinalList.
     */
    private ArrayList<DNReminder> mList;
    /**
     * Backing list handed to RemindersAdapter; it is only cleared and refilled, never replaced, so
     * the adapter keeps seeing current rows.
     */
    private ArrayList<DNReminder> mFinalList = new ArrayList<DNReminder>();

    /**
     * Number of selected rows, shown as the action mode title and in counter; it goes up and down
     * with every change to mSelectedSet.
     */
    private int mCount = 0;
    private Menu menu;
    private ActionMode mActionMode;

    /**
     * Positions in mFinalList picked for deletion while mActionMode is active; they no longer
     * match once mFinalList is rebuilt, so a refresh ends the action mode first.
     */
    private Set<Integer> mSelectedSet = new HashSet<Integer>();

    private TextView counter;
    private ImageView bucketButton;
    private int currentRun;
    private View footerView;
    /**
     * Daily run passed to the adapter and to setForAllRemindersDaysForFinish; it is set only in
     * onCreateView and stays 0 when no car is current.
     */
    private int mDailyRun;

    public RemindersFragment() {
        mList = new ArrayList<DNReminder>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Subscribes to the three broadcast actions handled in onReceivedAction.
        initActionsIntentFilter("car_changed", "sync_completed", "update_content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);
        mFinalList.clear();
        mFinalList.addAll(updateList());

        DatabaseManager db = DatabaseManager.getInstance(getActivity());

        if (AppCore.getInstance().getCurrentCar() != null) {
            currentRun = AppCore.getInstance().getCurrentCar().getForecastRun(getActivity());
        	try {
			    // The property key is "day_run" plus the server car id, so id 12 reads
			    // "day_run12"; a missing or non-numeric value makes parseInt throw, and the value
			    // falls back to 33.
			    mDailyRun = Integer.parseInt(db.getProperty("day_run" + AppCore.getInstance().getCurrentCarId()));
    		} catch (Exception e) {
	    		mDailyRun = 33;
		    }            
        }
        
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_with_padding, null);

        listView = (ListView) view.findViewById(R.id.reminders_list);
        mAdapter = new RemindersAdapter(getActivity(), mFinalList, mDailyRun);

        // The footer is added as not selectable, so it gets no item clicks, and it sits after the
        // last reminder row.
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Picks either the empty placeholder or the list; updateContent recomputes this on every
        // refresh.
        if (mFinalList == null || mFinalList.size() == 0) {
            view.findViewById(R.id.reminders_empty_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.reminders_list).setVisibility(View.GONE);
        } else {
            // Remove from list deleted items
            Iterator<DNReminder> iterator = mFinalList.iterator();
            while (iterator.hasNext()) {
                DNReminder reminder = iterator.next();
                // Method 3 is the value actionDelete sets on reminders it deletes, so rows already
                // marked that way are dropped here.
                if (reminder.getMethod() == 3) {
                    iterator.remove();
                }
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAd();
    }

    @Override
    protected void onReceivedAction(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "car_changed":
            case "sync_completed":
            case "update_content":
                // Ending the action mode runs onDestroyActionMode, which clears mSelectedSet
                // before the reload changes the rows its positions point to.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                updateContent();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back, so reminders added or edited in
        // ReminderActivity show up on return.
        updateContent();
    }

    /**
     * Refills the adapter's list in place from updateList and switches between the placeholder and
     * the list.
     */
    private void updateContent() {
        mFinalList.clear();
        mFinalList.addAll(updateList());
        if(mFinalList.isEmpty()) {
            getView().findViewById(R.id.reminders_empty_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.reminders_list).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.reminders_empty_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.reminders_list).setVisibility(View.VISIBLE);
            // Only the non-empty branch notifies the adapter, since in the other branch the list
            // is hidden.
            if(mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getCurrFilter() {
        return currFilter;
    }

    public void setCurrFilter(int currFilter) {
        RemindersFragment.currFilter = currFilter;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reminders_list, menu);
        // Kept so updateMenu can change item visibility.
        this.menu = menu;

        updateMenu();
    }
    
    private void updateMenu() {
        if ((AppCore.getInstance().getCurrentCar() != null) 
        		&& (!AppCore.getInstance().getCurrentCar().isArchived())) {
	    	// The first menu item is shown only for a current car that is not archived.
	    	menu.getItem(0).setVisible(true);
        } else {
        	menu.getItem(0).setVisible(false);
        }          
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent i = new Intent(getActivity(), ReminderActivity.class);
            i.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
            i.putExtra("car_id_local", AppCore.getInstance().getCurrentCarIdLocal());
            i.putExtra("user_id", AppCore.getInstance().getUserId());
            // The add screen gets the current car's server and local ids and the user id; the list
            // refreshes through onResume when it closes.
            startActivityForResult(i, ON_REMINDER_CREATED);
        }
        // Returns the superclass result even after handling the add action.
        return super.onOptionsItemSelected(item);        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActionMode != null) {
            // Select item for delete if mode actionMode != null
            if (mSelectedSet.contains(position)) {
                mCount--;
                // invalidate calls onPrepareActionMode, which writes the changed mCount into the
                // title and the counter.
                mActionMode.invalidate();
                mSelectedSet.remove(position);
                mAdapter.unselectItem(position);
            } else {
                mCount++;
                mActionMode.invalidate();
                mSelectedSet.add(position);
                mAdapter.selectItem(position);
            }
            // Deselecting the last row ends selection mode; finish also runs onDestroyActionMode,
            // which resets mCount and the adapter's selection.
            if (mSelectedSet.isEmpty()) {
                mActionMode.finish();
                mActionMode = null;
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Intent i = new Intent(getActivity(), ReminderActivity.class);
            i.putExtra("open_event_mode", 2);
            // The position indexes mFinalList directly, as the footer comes after all rows;
            // open_event_mode 2 and the reminder's local id go to ReminderActivity.
            i.putExtra("id", mFinalList.get(position).getLocalId());
            i.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
            i.putExtra("car_id_local", AppCore.getInstance().getCurrentCarIdLocal());
            i.putExtra("user_id", AppCore.getInstance().getUserId());
            startActivity(i);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a long click outside selection mode starts it; during selection the long click
        // returns false and is not consumed.
        if (mActionMode == null) {
            // mCount is raised before the counter view exists, so the bucket layout opens showing
            // 1.
            mCount++;
            mActionMode = ((DashboardActivity)getActivity()).startSupportActionMode(mActionModeCallback);
            View v = getActivity().getLayoutInflater().inflate(R.layout.bucket, null);
            bucketButton = (ImageView) v.findViewById(R.id.delete_bucket);
            counter = (TextView) v.findViewById(R.id.count);
            counter.setText(mCount + "");
            bucketButton.setOnClickListener(this);
            // The inflated bucket layout is the action mode's custom view; its button goes through
            // onClick to actionDelete.
            mActionMode.setCustomView(v);
            mSelectedSet.add(position);
            mAdapter.selectItem(position);
            mAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the action mode's title and counter in step with mCount and clears all selection state
     * when the mode ends.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on each invalidate and refreshes both the title and the custom counter.
            mode.setTitle(mCount + "");
            if (counter != null) {
                counter.setText(mCount + "");
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch(item.getItemId()) {
                // action_delete is consumed without doing anything, as deletion goes through the
                // bucket button; any other item ends the mode.
                case R.id.action_delete:
                    return true;
                default:
                    mode.finish();
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets all selection state, however the mode ends.
            mActionMode = null;
            mCount = 0;
            mSelectedSet.clear();
            mAdapter.clearSelection();
        }
    };

    /**
     * Asks for confirmation, then removes the selected rows from the list, marks them deleted in
     * the database and queues a server delete for each.
     */
    private void actionDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle(R.string.alert_delete_event_title)
                .setMessage(R.string.alert_delete_event_message)
                .setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Snapshot so selected positions still resolve after mFinalList is rebuilt; rows
                // [A, B, C] with {1} selected leave mFinalList as [A, C], and B is handled in the
                // loop below.
                ArrayList<DNReminder> list = new ArrayList<DNReminder>(mFinalList);
                mFinalList.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (!mSelectedSet.contains(i))
                        mFinalList.add(list.get(i));
                }
                mCount = 0;
                mActionMode.invalidate();

                for (Integer x : mSelectedSet) {
                    // Each selected reminder gets method 3, is saved through updateReminder, and a
                    // delete request with its local id is queued on the app's IQ manager.
                    list.get(x).setMethod(3);
                    DatabaseManager.getInstance(getActivity()).updateReminder(list.get(x));
                    

                    ((RalriNorApp) getActivity().getApplication()).getIQManager().addRequest(
                        IQRequest.getReminderDeleteRequest(list.get(x).getLocalId()));
                    
                }
                // Selection is cleared before finish, so onDestroyActionMode has nothing left to
                // reset; any exception from finish is ignored.
                mSelectedSet.clear();
                mAdapter.clearSelection();
                if (mActionMode != null) {
                    try {
                        mActionMode.finish();
                    } catch (Exception e) {}
                }
                // Rebuilds mFinalList from the database and updates which view is shown.
                updateContent();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onClick(View v) {
        // Only the bucket button in the action mode view is handled.
        switch (v.getId()) {
            case R.id.delete_bucket:
                actionDelete();
                break;
        }
    }

    /**
     * Loads a banner ad into adView when the preferences allow it and shows the banner only while
     * an ad is loaded or opened.
     */
    private void initAd() {
        View view = getView();
        // Returns at once when there is no view yet.
        if (view == null)
            return;

        try {
            final AdView mAdView = (AdView) view.findViewById(R.id.adView);
            // Ads load only when the IS_CAN_SHOW_ADS preference is true; it defaults to false.
            if (Preferences.getInstance(getActivity()).getBoolean("IS_CAN_SHOW_ADS", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        mAdView.setVisibility(View.GONE);
                        // Retry loading on error code 3
                        if(i == 3) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                            // Reuses this listener, so a later failure with the same code retries
                            // again.
                            mAdView.setAdListener(this);
                        }

                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        mAdView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
                // Hidden right after loadAd; onAdLoaded or onAdOpened shows it.
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception during setup is printed and the ad is left as it was.
            e.printStackTrace();
        }

    }

    /**
     * Returns the reminders for the current car's forecast run, with days to finish filled in,
     * regulation matches removed and sorted; with no current car it returns an empty list.
     */
    private ArrayList<DNReminder> updateList() {
        if (AppCore.getInstance().getCurrentCar() != null) {
            int currentRun = 0;
            try {
                // If the forecast throws, currentRun stays 0.
                currentRun = AppCore.getInstance().getCurrentCar().getForecastRun(getActivity());
            } catch (Exception e) {

            }
            mList.clear();
            // Local cars are looked up by local id, others by server id.
            if (AppCore.getInstance().isCarLocal()) {
                mList.addAll(DatabaseManager.getInstance(getActivity()).getFurtherRemindersByCarId(AppCore.getInstance().getCurrentCarIdLocal(), currentRun));
            } else {
                mList.addAll(DatabaseManager.getInstance(getActivity()).getFurtherRemindersByCarId(AppCore.getInstance().getCurrentCarId(), currentRun));
            }

            // Uses whatever mDailyRun holds at the moment of the call.
            DNReminder.setForAllRemindersDaysForFinish(mList, currentRun, mDailyRun);
            // The list that comes back is the same object, trimmed in place.
            mList = removeAllTOReminders(mList);
            Collections.sort(mList, new DNReminder.RemindersComparator());
        } else {
            mList.clear();
        }
        return mList;
    }

    /**
     * Removes every reminder that has the same title as a regulation linked to it by local or
     * server reminder id.
     */
    private ArrayList<DNReminder> removeAllTOReminders(ArrayList<DNReminder> list){

        try {
            ArrayList<DNRegulation> regulationList = DatabaseManager.getInstance(getActivity()).getAllRegulations();

            for (int i = 0; i < list.size(); i++){
                DNReminder reminder = list.get(i);
                for (DNRegulation regulation : regulationList){
                    if (reminder.getLocalId() == regulation.getLocalReminderId() || reminder.getReminderId() == regulation.getReminderId()) {
                        if (reminder.getReminderTitle().equals(regulation.getOptionTitle())) {
                            list.remove(reminder);
                            // After each removal the scan restarts from index 0 by recursion, so n
                            // removals take n + 1 passes over the list.
                            return removeAllTOReminders(list);
                        }
                    }
                }
            }
        } catch (Exception e){
            // An exception, such as a null title, stops the scan, and the list comes back with the
            // removals made so far.
            e.printStackTrace();
        }

        return list;
    }
}
