/*
 * Shows a horizontally paged strip of promotional deals, one per promotion section: the section's
 * deal of the day, or else its first item. The card registers with the `DNPromotionManager`
 * singleton when it is built. Each successful model update calls `updateUI`, which swaps in a new
 * `DealsAdapter` snapshot of the sections. Tapping a page opens `StockActivity` for that deal and
 * sends an analytics event. Tapping the card itself asks `DashboardActivity` to show home fragment
 * 1.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.StockActivity;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoSection;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class PromoForDealsCard implements DashboardCardBasis, DNPromotionManager.PromotionUpdateListener {

    private Context mContext;
    private View mView;
    private LayoutInflater mInflater;
    private ViewPager mPager;
    private DealsAdapter mAdapter;

    public PromoForDealsCard(Context context, LayoutInflater inflater) {
        this.mContext = context;
        this.mInflater = inflater;
        mView = inflater.inflate(R.layout.dashboard_promo_for_deals_item, null);
        Log.e("PromoCard", "ADD_LISTENER");
        // Registering before the first `updateUI` means later successful promotion updates rebuild
        // the pager.
        DNPromotionManager.getInstance().addPromoUpdaterListener(this);
        updateUI();
    }

    /**
     * Builds a new adapter each call, so the pages reflect the sections as they are at that
     * moment; the card's click listener is simply set again.
     */
    private void updateUI(){
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mAdapter = new DealsAdapter();
        mPager.setAdapter(mAdapter);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof DashboardActivity)
                    ((DashboardActivity) mContext).showFragmentInHomeNumber(1);
            }
        });

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.e("PromoCard", "DESTROY_LISTENER");
        DNPromotionManager.getInstance().removePromoUpdateListener(this);
        super.finalize();
    }

    /**
     * Start and failure notifications leave the pages as they are.
     */
    @Override
    public void onStartUpdateModel() {

    }

    @Override
    public void onSuccessUpdateModel() {
        updateUI();
    }

    @Override
    public void onFailureUpdateModel() {

    }

    @Override
    public boolean isCanBeShowed() {
        // The card is always offered, even when the adapter holds no deals.
        return true;
    }

    /**
     * Takes its deal list once, when constructed; later changes reach the pager only through a new
     * adapter.
     */
    private class DealsAdapter extends PagerAdapter{
        private ArrayList<DNPromotion> deals;
        public DealsAdapter(){
            ArrayList<DNPromoSection> sections = DNPromotionManager.getInstance().getSections();
            deals = new ArrayList<>();
            // A section with neither a deal of the day nor an item at index 0 adds nothing, so the
            // page count can be smaller than the section count.
            for (DNPromoSection section : sections){
                if(section.getDealOfTheDay() != null){
                    deals.add(section.getDealOfTheDay());
                }else {
                    DNPromotion promo = section.getItemByIndex(0);
                    if(promo != null) {
                        deals.add(promo);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return deals.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the view that `instantiateItem` returns.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = mInflater.inflate(R.layout.dashboard_promo_deal_pager_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.main_image);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView company = (TextView) view.findViewById(R.id.company);

            final DNPromotion deal = deals.get(position);
            if(deal != null) {
                title.setText(deal.getTitle());
                company.setText(deal.getName());
                // Glide loads the large image with a cross-fade and shows the 16:9 placeholder if
                // loading fails.
                Glide.with(image)
                        .load(deal.getImageBigUrl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(R.drawable.place_holder16_9)
                        .into(image);
            }
            // Left padding is 14 dp for the first page and 6 dp for the rest, converted to pixels
            // with rounding; at density 2.0 that is 14*2+0.5 = 28.5, truncated to 28, and 6*2+0.5
            // = 12.5, truncated to 12.
            int leftSpace = (position > 0)?6:14;
            leftSpace = (int) (leftSpace * mContext.getResources().getDisplayMetrics().density + 0.5f);
            view.setPadding(leftSpace, 0, 0, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deal's id travels to `StockActivity` under the `ECO_ITEM_ID` extra.
                    Intent i = new Intent(mContext, StockActivity.class);
                    i.putExtra("ECO_ITEM_ID", deal.getId());
                    mContext.startActivity(i);

                    // The event label has the form "id - title", for example "42 - Summer sale".
                    AnalyticsManager.getInstance().sendEvent("promo", "card_view",String.format("%d - %s",deal.getId(), deal.getTitle()));
                }
            });
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public float getPageWidth(int position) {
            // Very big screens are checked first, so they get 0.55 even if they also count as big;
            // big screens get 0.75 and all others 0.88, which leaves part of the next page
            // visible.
            if (Utils.isVeryBigScreen(mContext)) {
                return 0.55f;
            }
            return Utils.isBigScreen(mContext)? 0.75f:0.88f;
        }

        /**
         * Removes the page view that `instantiateItem` added to the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
