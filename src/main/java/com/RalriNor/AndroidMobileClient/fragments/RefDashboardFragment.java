/*
 * Shows the dashboard as a vertical list of cards built by RefDashboardRecycleAdapter for the
 * current user and car. The action filter set up in onCreateView sends broadcast actions to
 * onReceivedAction, which refreshes either the whole adapter or only its statistics or last-event
 * card. An item click turns into a key through the adapter, and the key picks a garage page in
 * DashboardActivity. Creating the view also asks InterstitialAdManager to try to show an ad.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.RefDashboardRecycleAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.utils.InterstitialAdManager;
import com.RalriNor.AndroidMobileClient.utils.L;

public class RefDashboardFragment extends BaseFragment implements AdapterView.OnItemClickListener {


	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;

	private RefDashboardRecycleAdapter mRecycleAdapter;

	private CarStatistic statistics;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		initActionsIntentFilter("car_changed", "sync_completed", "statistics_sync_completed", "event_update", "update_content");
		View view = inflater.inflate(R.layout.fragment_ref_dashboard, container, false);
		// Statistics are fetched once per instance and only when a car is selected. The host must
		// be a DashboardActivity, or the cast fails.
		if (statistics == null && AppCore.getInstance().getCurrentCar() != null) {
			statistics = ((DashboardActivity) getActivity()).getStatisticsManager().getStatistics(AppCore.getInstance().getCurrentCarId());
		}

		mRecycleAdapter = new RefDashboardRecycleAdapter(getActivity(), AppCore.getInstance().getUser(), AppCore.getInstance().getCurrentCar());

		mRecyclerView = (RecyclerView) view.findViewById(R.id.dashboard_recycle_view);

		mLayoutManager = new LinearLayoutManager(getContext());
		((LinearLayoutManager)mLayoutManager).setAutoMeasureEnabled(false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setAdapter(mRecycleAdapter);

		new InterstitialAdManager().tryShowAd(getContext());

		return view;
	}

	/**
	 * Full refresh: the current car is read again before and after the pager and last-event
	 * updates, then the list is invalidated and statistics are refreshed last.
	 */
	private void updateContent(){
		L.smartLog();

		mRecycleAdapter.updateCurrentCar();
		mRecycleAdapter.updateNotificationsPager(AppCore.getInstance().getCurrentCar());
		mRecycleAdapter.updateLastEventCard();
		mRecycleAdapter.updateCurrentCar();
		mRecycleAdapter.notifyDataSetChanged();
		mRecycleAdapter.updateStatistics();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume that comes before onCreateView has built the adapter is skipped.
		if (mRecycleAdapter != null) {
			mRecycleAdapter.onResume();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// The key is the adapter's card type for that row, not the row index. Key 4 opens garage
		// page 2, keys 6 and 7 both open page 1, and any other key does nothing.
		int key = mRecycleAdapter.getKeyByPosition(position);
		switch (key){
			case 4:{
				((DashboardActivity) getActivity()).showFragmentInGarageByNumber(2);
				break;
			}
			case 6:{
				((DashboardActivity) getActivity()).showFragmentInGarageByNumber(1);
				break;
			}
			case 7:{
				((DashboardActivity) getActivity()).showFragmentInGarageByNumber(1);
				break;
			}
		}
	}

	@Override
	protected void onReceivedAction(Intent intent) {
		// sync_completed and update_content fall through to the same full refresh as car_changed,
		// while the two narrower actions touch one card each. Any action with no case is ignored.
		switch (intent.getAction()){
			case "car_changed":
				updateContent();
				break;
			case "statistics_sync_completed":
				mRecycleAdapter.updateStatistics();
				break;
			case "event_update":
				mRecycleAdapter.updateLastEventCard();
				break;
			case "sync_completed":
			case "update_content":
				updateContent();
				break;
		}
	}
}
