/*
 * Shows one promotion section as a scrolling list, with an optional deal-of-the-day card on top
 * and a title made of the section name and its item count. onCreateView reads the section index
 * from the arguments and looks the section up in the shared DNPromotionManager. It then wraps
 * EconomyPageListAdapter in a header-capable adapter. The header card is added only when the
 * manager is not in favorites mode and the section has a deal. setTitle reads the adapter, the
 * section and the title view, so it runs last. onResume refreshes the list each time the page
 * comes back.
 */
package com.RalriNor.AndroidMobileClient.fragments.economies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.StockActivity;
import com.RalriNor.AndroidMobileClient.adapter.EconomyPageListAdapter;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoSection;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.view.recycleview.HeaderAndFooterRecyclerViewAdapter;
import com.RalriNor.AndroidMobileClient.view.recycleview.ProposeHeader;
import com.RalriNor.AndroidMobileClient.view.recycleview.RecyclerViewUtils;

/**
 * Страница раздела с акционными предложениями
 */
public class EconomyPageFragment extends Fragment {

    private EconomyPageListAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    private TextView mTitleTextView;

    /**
     * Shared singleton whose favorites mode decides both whether the header card is shown and
     * which title text is used.
     */
    DNPromotionManager promotionManager = DNPromotionManager.getInstance();
    private DNPromoSection sectionModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_economy_page, container, false);
        Bundle args = getArguments();
        // A missing key yields -1, which is passed unchanged to getSectionByIndex.
        int sectionIndex = args.getInt("ECO_FRAGMENT_ID", -1);

        sectionModel = promotionManager.getSectionByIndex(sectionIndex);

        // Any exception while building the list is printed and swallowed, and the inflated view is
        // still returned, possibly only partly set up.
        try {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
            Log.e("test", "test");
            mAdapter = new EconomyPageListAdapter(getActivity());
            mAdapter.setSectionIndex(sectionIndex);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
            mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
            // Clears any header first so that at most one deal card is attached before the check
            // below.
            RecyclerViewUtils.removeHeaderView(mRecyclerView);

            if (!DNPromotionManager.getInstance().isFavorite()) {

                // The deal is captured as final so the click listener can read its id later.
                final DNPromotion deal = sectionModel.getDealOfTheDay();
                if (deal != null) {
                    ProposeHeader headerView = new ProposeHeader(getActivity());
                    headerView.setSectionID(sectionIndex);
                    headerView.setHeaderLinkClickListener(new ProposeHeader.OnHeaderLinksClickListener() {
                        @Override
                        public void onCardClick() {
                            // The deal's id goes in the ECO_ITEM_ID extra so StockActivity opens
                            // that promotion.
                            Intent startStockIntent = new Intent(Constants.DNApplicationContext, StockActivity.class);
                            startStockIntent.putExtra("ECO_ITEM_ID", deal.getId());
                            startActivity(startStockIntent);
                        }

                        @Override
                        public void onAcceptClick() {
                            // nothing to do
                        }
                    });
                    RecyclerViewUtils.setHeaderView(mRecyclerView, headerView);
                }
            }
            // Refreshes the list so that the header change made above is shown.
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mTitleTextView = (TextView)view.findViewById(R.id.eco_page_title);
            setTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If onCreateView failed before mRecyclerView was set, this throws, and the error is
            // printed and ignored.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTitle() {
        // Favorites mode uses the fixed favorites string; otherwise the section's own name is
        // used.
        String sectionName1 = (promotionManager.isFavorite() ? getString(R.string.favorites) : sectionModel.getSectionName());
        int promotionCount = mAdapter.getItemCount();
        // The deal card sits in the header, outside mAdapter's count, so it is added by hand: 5
        // list items plus a deal gives "NAME (6)".
        if (!DNPromotionManager.getInstance().isFavorite() && sectionModel.getDealOfTheDay() != null) {
            promotionCount++;
        }
        sectionName1 = sectionName1.toUpperCase() + " (" + promotionCount + ")";
        mTitleTextView.setText(sectionName1);
    }
}
