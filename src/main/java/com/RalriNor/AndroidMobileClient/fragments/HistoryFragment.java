/*
 * Shows the current car's event history (refills, repairs, tuning and other events) as a list read
 * from the local database on a background task, then narrows it by a category popup and by the
 * search view's text. Exactly one of three detached views (blank, progress, content) sits inside
 * fragment_parent at a time, and the show methods swap them. A long press starts an action mode
 * whose selection lives in mSelectedSet, mCount and the adapter together; the delete bucket opens
 * a confirmation that deletes one or many events locally and reports synced ones to the server.
 * Resume, car changes and broadcast actions clear mCardList and call updateContent, which either
 * starts a load or rebuilds the filtered list.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.OtherEventActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RefillActivityMaterial;
import com.RalriNor.AndroidMobileClient.RepairTuneActivity;
import com.RalriNor.AndroidMobileClient.adapter.HistoryAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardHistory;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.utils.NativeAdsUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the popup rows and the delete bucket, the long-click listener
 * that starts selection, and the search query listener; the list's short clicks go to an anonymous
 * listener with the same logic as onItemClick.
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener,
                                                             AdapterView.OnItemLongClickListener,
                                SearchView.OnQueryTextListener,
                                AdapterView.OnItemClickListener{
    private ListView            mHistoryList;
    private HistoryAdapter      mHistAdapter;
    private View                mParentView;
    private View                footerView;
    private View                mBlankView;
    private View                mProgressView;
    private View                mContentView;
    private DatabaseManager     mDatabaseManager;
    /**
     * Full history of the current car as returned by GetHistoryCardAsync; clearing it is how
     * callers force updateContent to reload from the database.
     */
    private ArrayList<DNCardHistory> mCardList;
    /**
     * Cleared and refilled in place by doFilter rather than replaced; this instance is what
     * createAndSetAdapter and updateContent hand to the adapter.
     */
    private ArrayList<DNCardHistory> mFilteredCardsList;
    /**
     * Non-null only while the multi-select action mode is active; both click handlers branch on
     * it, and onDestroyActionMode sets it back to null.
     */
    private ActionMode          mActionMode;
    private ImageView bucketButton;
    /**
     * Count label inside the action mode's custom view; stays null until the first long press
     * inflates that view, so onPrepareActionMode checks it.
     */
    private TextView counter;
    private SearchView mSearchView;

    private RelativeLayout allLayout;
    private RelativeLayout refillLayout;
    private RelativeLayout repairLayout;
    private RelativeLayout tuneLayout;
    private RelativeLayout otherLayout;

    private ImageView allArrow;
    private ImageView refillArrow;
    private ImageView repairArrow;
    private ImageView tuneArrow;
    private ImageView otherArrow;

    private TextView allText;
    private TextView refillText;
    private TextView repairText;
    private TextView tuneText;
    private TextView otherText;

    /**
     * Category filter dropdown built once in createPopup and shown under the action_sort menu
     * item.
     */
    private PopupWindow popupHistoryFilter;

    /**
     * Compared directly with DNCardHistory.getCategory in doFilter, so each non-zero FILTER_
     * constant doubles as a category code (1 repair, 2 refill, 3 other, 4 tune), while 0 means no
     * category test.
     */
    private int currFilter = 0;
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REPAIRS = 1;
    public static final int FILTER_REFILLS = 2;
    public static final int FILTER_OTHER = 3;
    public static final int FILTER_TUNE = 4;

    /**
     * Holds ListView positions, not card ids. getCardsToRemove and setPreviousIcon look these
     * positions up in the adapter's shown list. The set is emptied with the adapter's selection
     * whenever action mode ends.
     */
    private Set<Integer> mSelectedSet = new HashSet<>();
    /**
     * Most recently started load, kept so onDestroyView can cancel it.
     */
    private GetHistoryCardAsync getHistoryCardAsync;

    /**
     * The cast requires the host to be DashboardActivity; the database manager fetched here is
     * needed by updateContent and the load task, which run only after attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mDatabaseManager = ((DashboardActivity) getActivity()).getDatabaseManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu, so neither the search view
        // nor the sort item would appear.
        setHasOptionsMenu(true);
        currFilter = FILTER_ALL;
        // Both lists are created once per fragment instance; later code only clears and refills
        // them, so references held elsewhere keep seeing current contents.
        mCardList = new ArrayList<>();
        mFilteredCardsList = new ArrayList<>();
        // These action names are the ones onReceivedAction switches on.
        initActionsIntentFilter("car_changed", "sync_completed",
                                "update_content");
    }

    /**
     * The blank, progress and content views are inflated with no parent so clearParent and the
     * show methods can freely detach and re-attach them under fragment_parent. Order matters: the
     * list and footer must exist before createAndSetAdapter, and the native ads helper is created
     * even when ads are off because updateContent calls it unconditionally.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_parent_view, container, false);
        mBlankView = inflater.inflate(R.layout.blank_screen_layout, null);
        setBlankView();
        mProgressView = inflater.inflate(R.layout.progress_view, null);
        mContentView = inflater.inflate(R.layout.fragment_history_content, null);
        mHistoryList = mContentView.findViewById(R.id.history_list);
        mHistoryList.setDivider(null);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_with_padding, null);

        createAndSetAdapter();
        createPopup(inflater);

        // Missing preference counts as false, which turns off banner loading and is passed into
        // NativeAdsUtils.
        boolean needShowAds = Preferences.getInstance(getActivity()).getBoolean("IS_CAN_SHOW_ADS", false);
        mNativeAdUtil = new NativeAdsUtils(needShowAds);
        if(needShowAds){
            AdView adView = mParentView.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            // The banner block is shown only when an ad loads or opens, and hidden again when it
            // closes, fails to load or sends the user out of the app.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    mParentView.findViewById(R.id.ads_block).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mParentView.findViewById(R.id.ads_block).setVisibility(View.VISIBLE);
                }
            });
        }
        // Runs right after the listener is set, so the block starts hidden whether or not ads are
        // enabled and becomes visible only through a later onAdLoaded or onAdOpened callback.
        mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
        return mParentView;
    }


    /**
     * Fills the detached blank view with the info image and the no-history message shown by
     * showBlankView.
     */
    private void setBlankView() {
        ImageView img = mBlankView.findViewById(R.id.blank_screen_image);
        img.setImageResource(R.drawable.dn_1_img_info);
        TextView text = mBlankView.findViewById(R.id.blank_screen_text);
        text.setText(R.string.alert_no_history);
    }

    private NativeAdsUtils mNativeAdUtil;
    private static final int ADS_STEP = 10;

    /**
     * The footer is added before setAdapter, and as not selectable, so it only adds padding below
     * the last card. With no header view, a data row's ListView position equals its adapter
     * position, which the selection code and getItem lookups rely on.
     */
    private void createAndSetAdapter(){
        mHistAdapter = new HistoryAdapter(getActivity(), mFilteredCardsList,
                                      AppCore.getInstance().getCurrentCarId(), currFilter);
        mHistoryList.addFooterView(footerView, null, false);
        mHistoryList.setAdapter(mHistAdapter);
        mHistoryList.setTextFilterEnabled(true);
        mHistoryList.setOnItemLongClickListener(this);
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In action mode a tap toggles the row: mCount changes first and invalidate makes
                // onPrepareActionMode rewrite the title and counter, then the row background and
                // icon flip, and the position is added to or removed from both mSelectedSet and
                // the adapter's selection so the two stay in step.
                if(mActionMode != null) {
                    if(mSelectedSet.contains(position)) {
                        mCount--;
                        mActionMode.invalidate();
                        view.findViewById(R.id.history_list_element_layout)
                                .setBackgroundResource(R.drawable.background_history_card); //"selected" -> "not selected"
                        setPreviousIcon(view, position);                                    //"check" -> "icon" fo event
                        mSelectedSet.remove(position);
                        mHistAdapter.unselectItem(position);
                    } else {
                        mCount++;
                        mActionMode.invalidate();
                        view.findViewById(R.id.history_list_element_layout)
                                .setBackgroundResource(R.drawable.background_history_selected_card); //"not selected" -> "selected"
                        view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_check);        // icon -> check
                        mSelectedSet.add(position);
                        mHistAdapter.selectItem(position);
                    }
                } else {
                    // Outside action mode the tapped card's category picks the editor: 2 opens the
                    // refill screen, 1 and 4 both open RepairTuneActivity told apart by
                    // ACTIVITY_TYPE, 3 opens the other-event screen, and any other value opens
                    // nothing. Each intent carries open_event_mode 2 and the card's local event
                    // id.
                    Log.d("ON_ITEM_CLICK", "position - " + String.valueOf(position));
                    int category = ((DNCardHistory) mHistAdapter.getItem(position)).getCategory();
                    if(category == 2){
                        DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), RefillActivityMaterial.class);
                        intent.putExtra("open_event_mode", 2);
                        intent.putExtra("local_id", history.getLocalEventId());
                        startActivity(intent);

                    } else if(category == 1){
                        DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), RepairTuneActivity.class);
                        intent.putExtra("local_id", history.getLocalEventId());
                        intent.putExtra("open_event_mode", 2);
                        intent.putExtra("ACTIVITY_TYPE", "REPAIR");
                        startActivity(intent);

                    } else if(category == 4){
                        DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), RepairTuneActivity.class);
                        intent.putExtra("local_id", history.getLocalEventId());
                        intent.putExtra("open_event_mode", 2);
                        intent.putExtra("ACTIVITY_TYPE", "TUNE");
                        startActivity(intent);

                    } else if(category == 3){
                        DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), OtherEventActivity.class);
                        intent.putExtra("open_event_mode", 2);
                        intent.putExtra("local_id", history.getLocalEventId());
                        startActivity(intent);

                    }
                }
            }
        });
    }

    /**
     * Every row of the popup sends its clicks to this fragment's onClick; the arrow and text views
     * are kept so the setFilterPopup methods can mark the active filter.
     */
    private void createPopup(LayoutInflater inflater){
        View popupViewHistoryFilter = inflater.inflate(R.layout.menu_history_sort_layout, null, true);

        allLayout = popupViewHistoryFilter.findViewById(R.id.all_layout);
        refillLayout = popupViewHistoryFilter.findViewById(R.id.refill_layout);
        repairLayout = popupViewHistoryFilter.findViewById(R.id.repair_layout);
        tuneLayout = popupViewHistoryFilter.findViewById(R.id.tune_layout);
        otherLayout = popupViewHistoryFilter.findViewById(R.id.other_layout);

        allArrow = popupViewHistoryFilter.findViewById(R.id.all_arrow);
        refillArrow = popupViewHistoryFilter.findViewById(R.id.refill_arrow);
        repairArrow = popupViewHistoryFilter.findViewById(R.id.repair_arrow);
        tuneArrow = popupViewHistoryFilter.findViewById(R.id.tune_arrow);
        otherArrow = popupViewHistoryFilter.findViewById(R.id.other_arrow);

        allText = popupViewHistoryFilter.findViewById(R.id.all_text);
        refillText = popupViewHistoryFilter.findViewById(R.id.refill_text);
        repairText = popupViewHistoryFilter.findViewById(R.id.repair_text);
        tuneText = popupViewHistoryFilter.findViewById(R.id.tune_text);
        otherText = popupViewHistoryFilter.findViewById(R.id.other_text);

        allLayout.setOnClickListener(this);
        refillLayout.setOnClickListener(this);
        repairLayout.setOnClickListener(this);
        tuneLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        // The popup is given no size, so setWindowLayoutMode lets it wrap its content; it is
        // touchable and accepts outside touches but is not made focusable here.
        popupHistoryFilter = new PopupWindow(popupViewHistoryFilter);
        popupHistoryFilter.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupHistoryFilter.setOutsideTouchable(true);
        popupHistoryFilter.setTouchable(true);
    }

    /**
     * Detaches all three state views so the next show method can add exactly one; removing a view
     * that is already attached elsewhere would otherwise make addView throw. Any exception here is
     * printed and ignored.
     */
    private void clearParent(){
        try {
            if (mBlankView.getParent() != null)
                ((ViewManager) mBlankView.getParent()).removeView(mBlankView);
            if (mProgressView.getParent() != null)
                ((ViewManager) mProgressView.getParent()).removeView(mProgressView);
            if (mContentView.getParent() != null)
                ((ViewManager) mContentView.getParent()).removeView(mContentView);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Inflates the history menu and recolors the search field's text and hint to white; the
     * lookups go through appcompat's search_plate and search_src_text ids, and styling is skipped
     * if either is absent.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.car_history, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search1);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        mSearchView.setQueryHint(getString(R.string.search_hint));

        View v = mSearchView.findViewById(R.id.search_plate);
        if(v != null) {
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)v.findViewById(R.id.search_src_text);
            if(searchAutoComplete != null) {
                searchAutoComplete.setTextColor(getResources().getColor(R.color.white));
                searchAutoComplete.setHintTextColor(getResources().getColor(R.color.white));
            }
        }
        setupSearchView(searchViewItem);
    }

    /**
     * The sort item toggles the filter popup under the toolbar's action_sort view; every item
     * still falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.action_sort){
            if(popupHistoryFilter.isShowing()){
                hidePopup();
            } else {
                popupHistoryFilter.showAsDropDown(getActivity().findViewById(R.id.action_sort));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the popup when the fragment stops, so it is not left showing over a screen that is
     * going away; onPause does the same earlier in teardown.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(popupHistoryFilter.isShowing()){
            hidePopup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(popupHistoryFilter.isShowing()){
            hidePopup();
        }
    }

    /**
     * The menu item argument is not used; only the query listener is attached.
     */
    private void setupSearchView(MenuItem searchItem) {
        mSearchView.setOnQueryTextListener(this);
    }

    /**
     * Each keystroke is handed to the adapter's filter, which narrows whatever mFilteredCardsList
     * currently holds; returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mHistAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     * Returning false leaves submit handling to the SearchView's default behavior, since filtering
     * already happened while typing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Same toggle-or-open logic as the anonymous listener attached in createAndSetAdapter, with
     * identical category-to-screen mapping.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mActionMode != null) {
            if(mSelectedSet.contains(position)) {
                mCount--;
                mActionMode.invalidate();
                view.findViewById(R.id.history_list_element_layout).setBackgroundResource(R.drawable.background_history_card); //"selected" -> "not selected"
                setPreviousIcon(view, position);                                    //"check" -> "icon" fo event
                mSelectedSet.remove(position);
                mHistAdapter.unselectItem(position);
            } else {
                mCount++;
                mActionMode.invalidate();
                view.findViewById(R.id.history_list_element_layout).setBackgroundResource(R.drawable.background_history_selected_card); //"not selected" -> "selected"
                view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_check);                     // icon -> check
                mSelectedSet.add(position);
                mHistAdapter.selectItem(position);
            }
        } else {
            Log.d("ON_ITEM_CLICK", "position - " + String.valueOf(position));
            int category = ((DNCardHistory) mHistAdapter.getItem(position)).getCategory();
            if(category == 2){
                DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), RefillActivityMaterial.class);
                intent.putExtra("open_event_mode", 2);
                intent.putExtra("local_id", history.getLocalEventId());
                startActivity(intent);

            } else if(category == 1){
                DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), RepairTuneActivity.class);
                intent.putExtra("local_id", history.getLocalEventId());
                intent.putExtra("open_event_mode", 2);
                intent.putExtra("ACTIVITY_TYPE", "REPAIR");
                startActivity(intent);

            } else if(category == 4){
                DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), RepairTuneActivity.class);
                intent.putExtra("local_id", history.getLocalEventId());
                intent.putExtra("open_event_mode", 2);
                intent.putExtra("ACTIVITY_TYPE", "TUNE");
                startActivity(intent);

            } else if(category == 3){
                DNCardHistory history = (DNCardHistory) mHistAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), OtherEventActivity.class);
                intent.putExtra("open_event_mode", 2);
                intent.putExtra("local_id", history.getLocalEventId());
                startActivity(intent);

            }
        }
    }

    /**
     * Restores the category icon after a card is unselected, looking the card up in the shown
     * (filtered or searched) list by the given position.
     */
    private void setPreviousIcon(View view, int position){
        DNCardHistory card = (DNCardHistory) mHistAdapter.getItem(position);
        // A category outside 1 to 4 leaves the check icon in place after unselecting.
        if(card.getCategory() == 2) {
            view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_fuel);
        } else if(card.getCategory() == 1) {
            view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_repair);
        } else if(card.getCategory() == 3) {
            view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_misc);
        } else if(card.getCategory() == 4) {
            view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_tuning);
        }
    }

    /**
     * Number of rows currently selected; shown as the action mode title and in the counter view,
     * and reset to 0 when the mode is destroyed or after a delete.
     */
    private int mCount = 0;
    /**
     * Only the first long press starts the action mode; while a mode is active it returns false,
     * so the long press is not consumed and selection continues through taps. mCount is raised
     * before the mode starts so the title shows 1, and the counter text is set directly because
     * the counter view did not exist when the mode first prepared.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(mActionMode == null) {
            mCount++;
            mActionMode = ((DashboardActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            View bucketCustomView = getActivity().getLayoutInflater().inflate(R.layout.bucket, null);
            bucketButton = bucketCustomView.findViewById(R.id.delete_bucket);
            counter = bucketCustomView.findViewById(R.id.count);
            counter.setText("" + mCount);
            bucketButton.setOnClickListener(this);
            mActionMode.setCustomView(bucketCustomView);
            view.findViewById(R.id.history_list_element_layout).setBackgroundResource(R.drawable.background_history_selected_card); //"not selected" -> "selected"
            view.findViewById(R.id.history_elem_icon).setBackgroundResource(R.drawable.dn_12_ic_list_check);                        // icon -> check
            mSelectedSet.add(position);
            mHistAdapter.selectItem(position);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback for the selection mode; the mode's title and counter both mirror mCount.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        // Called on start and on every invalidate; returning false tells the framework the menu
        // itself was not changed.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("" + mCount);
            if(counter != null)
                counter.setText("" + mCount);
            return false;
        }

        // action_delete is consumed without doing anything here, because deletion runs through the
        // bucket view's click and tryDelete; any other item ends the mode.
        @Override
        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    return true;
                default:
                    mode.finish();
                    return false;
            }
        }

        // Runs however the mode ends (back, clearMenu, actionSort or after a delete) and resets
        // every piece of selection state, so code that finishes the mode gets a clean selection
        // without clearing it again.
        @Override
        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            mCount = 0;
            mSelectedSet.clear();
            mHistAdapter.clearSelection();
        }
    };

    /**
     * Finishing the mode triggers onDestroyActionMode, which clears mCount, mSelectedSet and the
     * adapter's selection; nothing happens when no mode is active.
     */
    public void clearMenu(){
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    /**
     * Stores the chosen FILTER_ value and rebuilds the shown list with an adapter refresh.
     */
    public void setCurrFilter(int filterMode) {
        currFilter = filterMode;
        doFilter(true);
    }

    /**
     * Rebuilds mFilteredCardsList from mCardList in original order. Example: categories [2, 1, 2,
     * 3] with currFilter 2 keep the first and third cards; with FILTER_ALL all four are copied.
     * updateContent passes false because it refreshes the adapter itself afterwards.
     */
    private void doFilter(boolean refresh) {
        mFilteredCardsList.clear();
        if (currFilter == FILTER_ALL) {
            for(int i = 0; i < mCardList.size(); i++){
                mFilteredCardsList.add(mCardList.get(i));
            }
        } else {
            for(int i = 0; i < mCardList.size(); i++){
                if(mCardList.get(i).getCategory() == currFilter){
                    mFilteredCardsList.add(mCardList.get(i));
                }
            }
        }
        if (refresh) {
            mHistAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns selected positions into cards by asking the adapter for its item at each position, so
     * the result follows the list as currently shown; the HashSet gives no particular order, and
     * an empty selection yields an empty list.
     */
    private ArrayList<DNCardHistory> getCardsToRemove(){
        ArrayList<DNCardHistory> deletingList = new ArrayList<>();
        for(int ind : mSelectedSet){
            deletingList.add((DNCardHistory) mHistAdapter.getItem(ind));
        }
        return deletingList;
    }

    /**
     * Drops the previous car's cards so updateContent reloads for the new current car.
     */
    public void changeCar(){
        hidePopup();
        mCardList.clear();
        updateContent();
    }

    /**
     * "update_content" and "sync_completed" only refresh, reusing mCardList if it is still filled;
     * "car_changed" clears it first so the new car's cards are read from the database.
     */
    @Override
    protected void onReceivedAction(Intent intent) {
        switch (intent.getAction()) {
            case "car_changed":
                changeCar();
                break;
            case "update_content":
            case "sync_completed":
				updateContent();
                break;
        }
    }

    /**
     * Clearing the list here means every resume rereads the database, picking up events added or
     * edited in the screens opened from this list.
     */
    @Override
    public void onResume() {
        super.onResume();
        mCardList.clear();
        updateContent();
    }

    /**
     * Has three outcomes: no current car shows the blank view; an empty mCardList shows the blank
     * view when the database count for the car is zero, otherwise shows progress and starts
     * GetHistoryCardAsync; a filled mCardList is filtered and shown. The load task's onPostExecute
     * fills mCardList and calls back here, so the second pass takes the filled branch.
     */
    private void updateContent(){
        if(AppCore.getInstance().getCurrentCar() != null){
            mHistAdapter.setCurrentDNCar(AppCore.getInstance().getCurrentCar());
            if(mCardList == null || mCardList.isEmpty()) {
                int count = mDatabaseManager.getAllHistoryCardsCountById(AppCore.getInstance().getCurrentCarId());
                if(count > 0){
                    showProgressView();
                    getHistoryCardAsync = new GetHistoryCardAsync();
                    getHistoryCardAsync.execute();
                } else {
                    showBlankView();
                }
            } else {
                doFilter(false);
                if(!mFilteredCardsList.isEmpty()){
                    // The list is only handed over when the filter matched something; when it
                    // matched nothing the content view is still shown, not the blank view.
                    mHistAdapter.setList(mFilteredCardsList);
                }
                // Native ads are prepared from the full card count, not the filtered one, and a
                // successful load refreshes the adapter so ad rows appear without reloading cards.
                mNativeAdUtil.prepare(2, 5, mCardList.size()).load(getContext(), getString(R.string.ad_native_new));
                mNativeAdUtil.onSuccessLoad(new NativeAdsUtils.OnSuccessLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        mHistAdapter.notifyDataSetChanged();
                    }
                });

                mHistAdapter.setNativeAdsManager(mNativeAdUtil);
                mHistAdapter.notifyDataSetChanged();
                showContentView();
            }
        } else {
            showBlankView();
        }
    }

    /**
     * Each show method detaches all state views first and then adds its own, so fragment_parent
     * never holds two at once; showContentView also refreshes the adapter after attaching.
     */
    private void showBlankView(){
        clearParent();
        ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mBlankView);
        mParentView.invalidate();
    }

    private void showProgressView(){
        clearParent();
        ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mProgressView);
        mParentView.invalidate();
    }

    private void showContentView(){
        clearParent();
        ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mContentView);
        mParentView.invalidate();
        mHistAdapter.notifyDataSetChanged();
    }

    /**
     * Confirmation cannot be dismissed by back or an outside tap. The selection is read only when
     * OK is pressed: one card goes to tryDeleteOneEvent, which does its own refresh; any other
     * count, including zero, goes to tryDeleteEvents followed by a reload and a full selection
     * reset here.
     */
    private void tryDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        builder.setTitle(R.string.alert_delete_event_title)
                .setMessage(R.string.alert_delete_event_message)
                .setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<DNCardHistory> deletingList = new ArrayList<>(getCardsToRemove());
                if(deletingList.size() == 1){
                    tryDeleteOneEvent(deletingList.get(0));
                    dialog.cancel();
                } else {
                    tryDeleteEvents();
                    // Local event rows have already changed at this point, so the current car's
                    // values are recomputed from the database before the list is reloaded.
                    AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(DatabaseManager.getInstance(getActivity()));
                    mFilteredCardsList.clear();
                    mCardList.clear();
                    updateContent();
                    mCount = 0;
                    // clearMenu ends the mode, whose destroy callback already resets selection;
                    // the explicit resets after it cover the case where no mode was active.
                    clearMenu();
                    mSelectedSet.clear();
                    mHistAdapter.clearSelection();
                    mHistAdapter.notifyDataSetChanged();
                    mHistoryList.invalidate();
                    if(mActionMode != null)
                        mActionMode.finish();

                    dialog.cancel();
                }
            }
        });
        // Cancel ends the selection mode, which clears every selected row through
        // onDestroyActionMode.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mActionMode.finish();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Opening the popup first ends any selection, because filtering rebuilds the list and the
     * stored positions would then point at different cards. Any exception thrown on this path is
     * printed and the popup stays closed.
     */
    private void actionSort () {
        if(popupHistoryFilter.isShowing()){
            hidePopup();
        } else {
            try {
                mCount = 0;
                mActionMode.invalidate();
                mActionMode.finish();
                mSelectedSet.clear();
                mHistAdapter.clearSelection();
                popupHistoryFilter.showAsDropDown(getActivity().findViewById(R.id.action_sort), 10, 0);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each setFilterPopup method bolds only its own row text, shows only its own arrow, applies
     * its filter and closes the popup; the four others follow the same steps with their own row.
     */
    private void setFilterPopupAll(){
        allText.setTypeface(null, Typeface.BOLD);
        otherText.setTypeface(null, Typeface.NORMAL);
        refillText.setTypeface(null, Typeface.NORMAL);
        repairText.setTypeface(null, Typeface.NORMAL);
        tuneText.setTypeface(null, Typeface.NORMAL);

        allArrow.setVisibility(View.VISIBLE);
        refillArrow.setVisibility(View.GONE);
        repairArrow.setVisibility(View.GONE);
        tuneArrow.setVisibility(View.GONE);
        otherArrow.setVisibility(View.GONE);

        setCurrFilter(FILTER_ALL);
        hidePopup();

    }

    /**
     * FILTER_REFILLS is 2, the refill category code checked in doFilter.
     */
    private void setFilterPopupRefill(){

        otherText.setTypeface(null, Typeface.NORMAL);
        refillText.setTypeface(null, Typeface.BOLD);
        allText.setTypeface(null, Typeface.NORMAL);
        repairText.setTypeface(null, Typeface.NORMAL);
        tuneText.setTypeface(null, Typeface.NORMAL);

        allArrow.setVisibility(View.GONE);
        refillArrow.setVisibility(View.VISIBLE);
        repairArrow.setVisibility(View.GONE);
        tuneArrow.setVisibility(View.GONE);
        otherArrow.setVisibility(View.GONE);
        setCurrFilter(FILTER_REFILLS);
        hidePopup();
    }

    private void setFilterPopupRepair(){

        otherText.setTypeface(null, Typeface.NORMAL);
        refillText.setTypeface(null, Typeface.NORMAL);
        allText.setTypeface(null, Typeface.NORMAL);
        repairText.setTypeface(null, Typeface.BOLD);
        tuneText.setTypeface(null, Typeface.NORMAL);

        allArrow.setVisibility(View.GONE);
        refillArrow.setVisibility(View.GONE);
        repairArrow.setVisibility(View.VISIBLE);
        tuneArrow.setVisibility(View.GONE);
        otherArrow.setVisibility(View.GONE);
        setCurrFilter(FILTER_REPAIRS);
        hidePopup();
    }

    private void setFilterPopupTune(){

        otherText.setTypeface(null, Typeface.NORMAL);
        refillText.setTypeface(null, Typeface.NORMAL);
        allText.setTypeface(null, Typeface.NORMAL);
        repairText.setTypeface(null, Typeface.NORMAL);
        tuneText.setTypeface(null, Typeface.BOLD);

        allArrow.setVisibility(View.GONE);
        refillArrow.setVisibility(View.GONE);
        repairArrow.setVisibility(View.GONE);
        otherArrow.setVisibility(View.GONE);
        tuneArrow.setVisibility(View.VISIBLE);
        setCurrFilter(FILTER_TUNE);
        hidePopup();
    }

    private void setFilterPopupOther(){

        otherText.setTypeface(null, Typeface.BOLD);
        refillText.setTypeface(null, Typeface.NORMAL);
        allText.setTypeface(null, Typeface.NORMAL);
        repairText.setTypeface(null, Typeface.NORMAL);
        tuneText.setTypeface(null, Typeface.NORMAL);

        allArrow.setVisibility(View.GONE);
        refillArrow.setVisibility(View.GONE);
        repairArrow.setVisibility(View.GONE);
        tuneArrow.setVisibility(View.GONE);
        otherArrow.setVisibility(View.VISIBLE);
        setCurrFilter(FILTER_OTHER);

        hidePopup();
    }

    /**
     * Single dispatcher for the popup rows, the delete bucket built in onItemLongClick and the
     * action_sort id; other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_sort:
                actionSort ();
                break;
            case R.id.all_layout:
                setFilterPopupAll();
                break;
            case R.id.refill_layout:
                setFilterPopupRefill();
                break;
            case R.id.repair_layout:
                setFilterPopupRepair();
                break;
            case R.id.tune_layout:
                setFilterPopupTune();
                break;
            case R.id.other_layout:
                setFilterPopupOther();
                break;
            case R.id.delete_bucket:
                tryDelete();
                break;
        }
    }

    /**
     * Reads the car's cards off the main thread; onPostExecute then runs on the main thread, so
     * replacing mCardList and calling updateContent there touches views safely from the UI thread.
     */
    private class GetHistoryCardAsync extends AsyncTask<Void, Void, ArrayList<DNCardHistory>>{

        @Override
        protected ArrayList<DNCardHistory> doInBackground(Void... params) {
            long nStart = System.nanoTime();
            ArrayList<DNCardHistory> list = new ArrayList<>();

            // With no current car the empty list is returned, and updateContent then shows the
            // blank view.
            if(AppCore.getInstance().getCurrentCar() != null)
                list = mDatabaseManager.getAllHistoryCardsByCarId(AppCore.getInstance().getCurrentCarId());

            long nEnd = System.nanoTime();
            return list;
        }

        /**
         * Replaces the contents of mCardList instead of the reference, since the fragment's other
         * code clears and reads this same list instance.
         */
        @Override
        protected void onPostExecute(ArrayList<DNCardHistory> dnCardHistories) {
            super.onPostExecute(dnCardHistories);

            mCardList.clear();
            mCardList.addAll(dnCardHistories);
            updateContent();

        }
    }

    /**
     * Builds a DNEvent from the card with method 3 and the current car id. When the card's method
     * is 1 the event and its repairs are removed from the database outright; otherwise the event
     * row is updated to the new method and timestamp, its repairs are deleted, statistics are
     * recomputed, and when online a delete request is queued and the sync progress bar is shown.
     * Any exception is printed and the remaining steps are skipped.
     */
    private void tryDeleteOneEvent(DNCardHistory cardHistory){
        try {
            DNEvent dnEvent = new DNEvent();
            dnEvent.setLocalId(cardHistory.getLocalEventId());
            dnEvent.setActionId(cardHistory.getEventId());
            dnEvent.setMethod(3);
            dnEvent.setCarId(AppCore.getInstance().getCurrentCarId());

            try {
                // Timestamp is local time plus the stored "shift" property plus 5; for example
                // current time 1000 with shift "30" gives 1035. A missing or non-numeric shift
                // makes parseLong throw.
                String shiftStr = DatabaseManager.getInstance(getActivity()).getProperty("shift");
                dnEvent.setUpdatedAt(Utils.getCurrentTimeStamp() + Long.parseLong(shiftStr) + 5L);
            } catch (Exception e){
                // no usable server time shift stored: fall back to local time
                dnEvent.setUpdatedAt(Utils.getCurrentTimeStamp());
            }

            if(cardHistory.getMethod() == 1){
                DatabaseManager.getInstance(getActivity()).deleteEvent(dnEvent);
                DatabaseManager.getInstance(getActivity()).deleteRepairsByEventId(dnEvent.getLocalId());
                mCount = 0;
                clearMenu();
                mSelectedSet.clear();
                mHistAdapter.clearSelection();
                AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(DatabaseManager.getInstance(getActivity()));
                mFilteredCardsList.clear();
                mCardList.clear();
                updateContent();
            } else {
                DatabaseManager.getInstance(getActivity()).updateEvent(dnEvent);
                DatabaseManager.getInstance(getActivity()).deleteRepairsByEventId(dnEvent.getLocalId());
                AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(DatabaseManager.getInstance(getActivity()));
                AppCore.getInstance().updateStatisticsForCurrentCar();
                mFilteredCardsList.clear();
                mCardList.clear();
                updateContent();
                mCount = 0;
                mActionMode.invalidate();
                mActionMode.finish();
                mSelectedSet.clear();
                mHistAdapter.clearSelection();
                // Offline, the event stays in the database with method 3 and no request is queued
                // from here.
                if(Utils.isOnline(getActivity())) {

                    ((RalriNorApp) getActivity().getApplication()).getIQManager().addRequest(IQRequest.getEventDeleteRequest(dnEvent.getLocalId()));
                    ((DashboardActivity) getActivity()).showSyncProgressBar();
                    Preferences.getInstance(getActivity()).set("is_need_show_progress_bar", true);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Each selected card's event is reloaded by local id. An event whose action id is 0 is deleted
     * locally; every other one is set to method 3 with a shifted timestamp, saved, and collected
     * for a server call. Repairs are deleted in both cases. When online and at least one event was
     * collected, one batch request is sent and the collected rows are deleted only after it
     * succeeds.
     */
    private void tryDeleteEvents() {
        ArrayList<DNCardHistory> deletingList = new ArrayList<>(getCardsToRemove());
        DatabaseManager dbMan = DatabaseManager.getInstance(getActivity());
        final ArrayList<DNEvent> eventsForDelete = new ArrayList<>();
        for(int i = 0; i < deletingList.size(); i++){
            DNEvent dnEvent =  DatabaseManager.getInstance(getActivity()).getEventByLocalId(deletingList.get(i).getLocalEventId());
            if(dnEvent.getActionId() == 0) {
                DatabaseManager.getInstance(getActivity()).deleteEvent(dnEvent);
                dbMan.deleteRepairsByEventId(dnEvent.getLocalId());
            } else {
                dnEvent.setMethod(3);
                dnEvent.setCarId(AppCore.getInstance().getCurrentCarId());

                try {
                    // Same timestamp rule as in tryDeleteOneEvent: current time plus the stored
                    // shift plus 5, or plain current time if the shift cannot be parsed.
                    String shiftStr = DatabaseManager.getInstance(getActivity()).getProperty("shift");
                    dnEvent.setUpdatedAt(Utils.getCurrentTimeStamp() + Long.parseLong(shiftStr) + 5L);
                } catch (Exception e){
                    // no usable server time shift stored: fall back to local time
                    dnEvent.setUpdatedAt(Utils.getCurrentTimeStamp());
                }

                eventsForDelete.add(dnEvent);
                DatabaseManager.getInstance(getContext()).updateEvent(dnEvent);
                dbMan.deleteRepairsByEventId(dnEvent.getLocalId());
            }
        }
        if(Utils.isOnline(getActivity())) {
            if(!eventsForDelete.isEmpty()) {
                // Request body lists every collected action id, e.g. {"action_ids": [12, 15]} for
                // two synced events.
                JSONObject params = new JSONObject();
                JSONArray actionIds = new JSONArray();
                for (DNEvent event : eventsForDelete) {
                    actionIds.put(event.getActionId());
                }
                try {
                    params.put("action_ids", actionIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((DashboardActivity)getActivity()).startWaitDialogForMe();
                // The car id comes from the first collected event; all of them were given the
                // current car id above, so one request covers the batch.
                NetworkManager.getInstance().deleteEvents(params, eventsForDelete.get(0).getCarId(), new NetworkHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject responseJson) {
                        // After the server confirms, the rows already marked with method 3 are
                        // removed locally, then the car values and statistics are recomputed.
                        for (DNEvent event : eventsForDelete) {
                            DatabaseManager.getInstance(getActivity()).deleteEvent(event);
                        }
                        AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(DatabaseManager.getInstance(getActivity()));
                        ((DashboardActivity) getActivity()).stopWaitDialogForMe();
                        AppCore.getInstance().updateStatisticsForCurrentCar();
                    }

                    // On failure the collected rows stay in the database with method 3; only the
                    // car values are recomputed and the wait dialog is closed.
                    @Override
                    public void onError(int statusCode, String errorCode) {
                        AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(DatabaseManager.getInstance(getActivity()));
                        ((DashboardActivity) getActivity()).stopWaitDialogForMe();
                    }
                });
            }
        }
    }

    /**
     * cancel(false) lets a running database read finish but stops AsyncTask from calling
     * onPostExecute afterwards, so a late result does not touch destroyed views; the native ads
     * helper is released as well.
     */
    @Override
    public void onDestroyView() {
        if(mNativeAdUtil != null)
            mNativeAdUtil.onDestroy();
        if(getHistoryCardAsync != null)
            getHistoryCardAsync.cancel(false);

        super.onDestroyView();
    }

    /**
     * Can be called whether or not the popup is showing; any exception from dismiss is swallowed.
     */
    public void hidePopup(){
        try {
            popupHistoryFilter.dismiss();
        } catch (Exception ex){

        }
    }
}
