/*
 * Lists a car's maintenance regulations in a ListView and reloads them from DatabaseManager on
 * resume and whenever one of four broadcast actions arrives. updateContent chooses which
 * regulations to load from the fragment arguments and sorts them through a TreeSet. It then gives
 * each one a node icon, drops those with method 3, and hands the result and a fresh native ad
 * helper to TOScheduleAdapter. The adapter is built once in onCreateView around mActions, so each
 * reload clears and refills that same list and then calls notifyDataSetChanged. A banner ad and an
 * options menu with an add action sit alongside the list.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegulationActivity;
import com.RalriNor.AndroidMobileClient.adapter.TOScheduleAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.utils.NativeAdsUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class TOScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener {
  private View parent;
  /**
   * Shared with TOScheduleAdapter, which receives this very instance in onCreateView; assigning a
   * new list here would leave the adapter showing the old one.
   */
  private ArrayList<DNRegulation> mActions = new ArrayList<>();
  private ListView mListView;
  private Menu menu;
  /**
   * Stays null when the host is not a DashboardActivity; it is passed on to the adapter and to
   * getForecastRun.
   */
  private DashboardActivity mActivity;
  private View footerView;

  private TOScheduleAdapter mTOAdapter;

  private final int ADS_STEP = 5;
  private NativeAdsUtils mAdUtil;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof DashboardActivity) {
      mActivity = (DashboardActivity) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // These are the four actions onReceivedAction answers, each with a full reload.
    initActionsIntentFilter("car_changed", "last_event_updated", "sync_completed", "update_content");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    parent = inflater.inflate(R.layout.fragment_to, container, false);

    mListView = (ListView) parent.findViewById(R.id.to_list);
    mListView.setDivider(null);

    // Built before any data is loaded; mActions is still empty here and is filled by
    // updateContent, which onResume calls.
    mTOAdapter = new TOScheduleAdapter(mActions, mActivity,
            AppCore.getInstance().getCurrentCar());

    // Inflated with no parent and added before setAdapter, so it pads the end of the list.
    footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_with_padding, null);
    mListView.addFooterView(footerView);
    mListView.setAdapter(mTOAdapter);


    /*Banner ad*/
    try {
      final AdView mAdView = (AdView) parent.findViewById(R.id.adView);
      // The banner is requested only when the preference is present and true; an absent preference
      // counts as false here.
      if (Preferences.getInstance(getActivity()).getBoolean("IS_CAN_SHOW_ADS", false)) {
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The view is hidden right after this listener is set and stays hidden until onAdLoaded or
        // onAdOpened shows it; closing, leaving the app or failing to load hides it again.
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
            // Only the no-fill error triggers a fresh request, which reuses this same listener;
            // other error codes leave the banner hidden.
            if (i == AdRequest.ERROR_CODE_NO_FILL) {
              AdRequest adRequest = new AdRequest.Builder().build();
              mAdView.loadAd(adRequest);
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
        mAdView.setVisibility(View.GONE);
      } else {
        mAdView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return parent;
  }

  private void updateContent() {
    // Filtered mode needs arguments with IS_ITEM_TYPE_EXIST true and a current car; otherwise the
    // else branch shows all of the car's regulations.
    if(getArguments() != null && getArguments().getBoolean("IS_ITEM_TYPE_EXIST", false) && AppCore.getInstance().getCurrentCar() != null) {
      if (getArguments().getBoolean("IS_ITEM_TYPE_EXIST")) {
        // getInt yields 0 when the key is absent, which falls into the node branch. Example: type
        // 4 loads getAllRegulationsByNodeId(carId, 4), while type 12 loads
        // getAllRegulationsByActionTypeId(carId, 3) with no use of the 12.
        int actionTypeId = getArguments().getInt("regulation_item_type");
        if(actionTypeId <= 9){
          this.mActions.clear();
          this.mActions.addAll(DatabaseManager.getInstance(getActivity()).getAllRegulationsByNodeId(AppCore.getInstance().getCurrentCarId(), actionTypeId));
        }else{
          this.mActions.clear();
          this.mActions.addAll(DatabaseManager.getInstance(getActivity()).getAllRegulationsByActionTypeId(AppCore.getInstance().getCurrentCarId(), 3));
        }
        // Sorting is skipped for an empty list, so the forecast run is not queried for nothing.
        if(!mActions.isEmpty()){
          ArrayList<DNRegulation> sortedList = sortTOByPercentPriority();
          this.mActions.clear();
          this.mActions.addAll(sortedList);
        }
      }
    }else{
      // Cleared first so that a missing car or a null database result leaves the list empty rather
      // than stale.
      this.mActions.clear();
      /*содержимое тайм-офов*/
      if(AppCore.getInstance().getCurrentCar() != null) {
        ArrayList<DNRegulation> currentTimeOffs = DatabaseManager.getInstance(getActivity()).getAllRegulationsByCarId(AppCore.getInstance().getCurrentCarId(), false);
        if (currentTimeOffs != null) {
          this.mActions.clear();
          this.mActions.addAll(currentTimeOffs);
          ArrayList<DNRegulation> sortedList = sortTOByPercentPriority();
          this.mActions.clear();
          this.mActions.addAll(sortedList);
        }
      }
    }

    // The emptiness check runs before entries with method 3 are removed, so it is repeated after
    // filtering.
    if (mActions == null || mActions.isEmpty()) {
      mListView.setVisibility(View.GONE);
      parent.findViewById(R.id.to_empty_layout).setVisibility(View.VISIBLE);
    } else {
      mListView.setVisibility(View.VISIBLE);
      parent.findViewById(R.id.to_empty_layout).setVisibility(View.GONE);
      // Icons are set on every loaded regulation, including those about to be dropped for method
      // 3.
      setActionsTypeIcons(mActions, DatabaseManager.getInstance(getActivity()));
      if (!mActions.isEmpty()) {
        ArrayList<DNRegulation> regulationsForAdapter = new ArrayList<>();
        for (DNRegulation dnRegulation : mActions) {
          if(dnRegulation.getMethod() != 3){
            regulationsForAdapter.add(dnRegulation);
          }
        }
        mActions.clear();
        mActions.addAll(regulationsForAdapter);
        if (mActions.isEmpty()) {
          mListView.setVisibility(View.GONE);
          parent.findViewById(R.id.to_empty_layout).setVisibility(View.VISIBLE);
        }
        // Here an absent preference counts as true.
        boolean canShowAds = Preferences.getInstance(getActivity()).getBoolean("IS_CAN_SHOW_ADS", true);
        // The previous helper is destroyed before a new one replaces it, so each reload keeps a
        // single live helper.
        if (mAdUtil != null) mAdUtil.onDestroy();
        mAdUtil = new NativeAdsUtils(canShowAds);
        // Sized from the list after the method 3 filter.
        mAdUtil.prepare(2, 1000, mActions.size())
                .load(getActivity(), getString(R.string.ad_native_new));
        // Native ads can arrive after the list is already shown; this redraws the list when they
        // do.
        mAdUtil.onSuccessLoad(new NativeAdsUtils.OnSuccessLoadListener() {
          @Override
          public void onAdLoaded() {
            mTOAdapter.notifyDataSetChanged();
          }
        });
        mTOAdapter.setAdUtil(mAdUtil);
        mTOAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Returns mActions in natural DNRegulation order and needs a current car, which both call sites
   * check first. The run is stored through the static setter before any insert, so every
   * comparison made while filling the set comes after it. Elements that compare as equal are kept
   * only once, so the result can be shorter than mActions.
   */
  private ArrayList<DNRegulation> sortTOByPercentPriority() {
    int runNow = AppCore.getInstance().getCurrentCar().getForecastRun(mActivity);
    // odometer type 2 is miles, converted to kilometres
    if (AppCore.getInstance().getCurrentCar().getOdometerType() == 2) {
      runNow = (int) Math.round(runNow * Constants.MILE_VS_KM);
    }

    DNRegulation.setCurrRun(runNow);
    Set<DNRegulation> sortedSet = new TreeSet<>();

    for (DNRegulation currentTimeOff : mActions) {
      sortedSet.add(currentTimeOff);
    }
    ArrayList<DNRegulation> result = new ArrayList<>(sortedSet);

    return result;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  /**
   * Each registered action reloads the list the same way; any other action is ignored.
   */
  @Override
  protected void onReceivedAction(Intent intent) {

    String action = intent.getAction();

    switch (action) {
      case "car_changed":
        updateContent();
        break;
      case "last_event_updated":
        updateContent();
        break;
      case "sync_completed":
        updateContent();
        break;
      case "update_content":
        updateContent();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.to_schedule, menu);
    this.menu = menu;

    updateMenu();
  }

  /**
   * Item 0 is the first entry from to_schedule; it is hidden when there is no current car or the
   * car is archived. It is called only from onCreateOptionsMenu, so visibility changes when the
   * menu is rebuilt.
   */
  private void updateMenu() {
    if (AppCore.getInstance().getCurrentCar() == null || AppCore.getInstance().getCurrentCar().isArchived()) {
      menu.getItem(0).setVisible(false);
    } else {
      menu.getItem(0).setVisible(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int i = item.getItemId();
    // Opens RegulationActivity for the current car; the item is still passed to super, whose
    // return value is used.
    if (i == R.id.action_add) {
      Intent intent = new Intent(getActivity(), RegulationActivity.class);
      intent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
      getActivity().startActivity(intent);
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    updateContent();
  }

  /**
   * Maps each regulation's repair-detail node id to an icon. Ids 4 and 9 and any id outside 1 to
   * 10 share the repair icon; for example, a regulation whose option id resolves to node 1 gets
   * the oil icon. A null or empty list returns at once.
   */
  private void setActionsTypeIcons(ArrayList<DNRegulation> actionsList, DatabaseManager manager) {
    if (actionsList == null || actionsList.isEmpty()) {
      return;
    }
    for (DNRegulation regulation : actionsList) {
      switch (manager.getRepairDetailByDetailId(regulation.getOptionId()).getNodeId()) {
        case 7:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_accumbig);
          break;

        case 6:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_brakesbig);
          break;

        case 4:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_repairbig);
          break;

        case 9:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_repairbig);
          break;

        case 1:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_oilbig);
          break;

        case 3:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_exhaust);
          break;

        case 8:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_interior);
          break;

        case 5:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_shassis);
          break;

        case 2:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_waterbig);
          break;
        case 10:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_wheel_big);
          break;
        default:
          regulation.setTypeIcon(R.drawable.dn_17_ms_ic_repairbig);
          break;
      }
    }
  }

  /**
   * Releases the native ad helper before the view goes; updateContent builds a new one on the next
   * resume.
   */
  @Override
  public void onDestroyView() {
    if (mAdUtil != null) mAdUtil.onDestroy();
    super.onDestroyView();
  }
}
