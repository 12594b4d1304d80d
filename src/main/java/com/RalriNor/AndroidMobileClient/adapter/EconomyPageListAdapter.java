/*
 * Shows the promotion cards of one section, or of the favorites list when the promotion manager is
 * in favorites mode, as a RecyclerView list. The item count and each bound card both ask the
 * manager's isFavorite() flag which source to read, so both stay on the same list. A card shows
 * the title, the economy text, a large image and a logo, and a tap opens StockActivity for that
 * promotion. updateScrollY tracks the host's scroll offset and rebinds every card, with the
 * current alpha, only when the offset crosses ALPHA_HEIGHT.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.StockActivity;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoSection;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.bumptech.glide.Glide;

/**
 * Adapter for the promotion cards of a single section, or of the favorites.
 */

public class EconomyPageListAdapter extends RecyclerView.Adapter {

    /**
     * Index passed to the manager's getSectionByIndex in setSectionIndex.
     */
    private int sectionIndex;
    private final float fullAlpha = 1.0f;
    private final float blackoutAlpha = 1.0f;
    /**
     * Scroll offset in pixels at which updateScrollY flips isAfterBlackOutLine.
     */
    private static final int ALPHA_HEIGHT = 200;

    /**
     * Set only by setSectionIndex. Outside favorites mode, getItemCount and onBindViewHolder read
     * it, so setSectionIndex must run before the list is laid out.
     */
    private DNPromoSection section;

    private DNPromotionManager promotionManager;

    private int scrollY = 0;

    /**
     * Applied to every card's root view on each bind. It changes only through showBlackout and
     * hideBlackOut.
     */
    private float alpha = 1.0f;

    private Context mContext;

    /**
     * True once the scroll offset has reached ALPHA_HEIGHT. It lets updateScrollY rebind only when
     * the offset crosses the line, not on every scroll event.
     */
    private boolean isAfterBlackOutLine = false;

    private LayoutInflater mLayoutInflater;

    public EconomyPageListAdapter(Context context) {

        this.mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;

        promotionManager = DNPromotionManager.getInstance();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.propose_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DNPromotion item;
        // The same flag decides the count in getItemCount, so position always falls within the
        // list read here.
        if (promotionManager.isFavorite()){
            item = promotionManager.getFavoriteByIndex(position);
        } else {
            item = (DNPromotion) section.getItems().get(position);
        }

        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.titleTextView.setText(item.getTitle());
        viewHolder.mCircleTitleTextView.setText(item.getEconomy());

        // The placeholder is set before Glide starts loading, so a recycled card does not show the
        // previous item's image while the new one loads.
        viewHolder.imageView.setImageResource(R.drawable.place_holder16_9);
        Glide.with(viewHolder.imageView).load(item.getImageBigUrl()).error(R.drawable.place_holder16_9).into(viewHolder.imageView);
        Glide.with(viewHolder.logo).load(item.getLogoUrl()).into(viewHolder.logo);

        ViewHolder vh = (ViewHolder)holder;
        vh.mView.setAlpha(alpha);
        // The listener captures this bind's item, so a recycled holder opens the promotion it
        // currently shows.
        vh.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, StockActivity.class);
                intent.putExtra("ECO_ITEM_ID", item.getId());
                mContext.startActivity(intent);
                // The label joins id and title, for example id 42 and title "Sale" give "42 -
                // Sale".
                AnalyticsManager.getInstance().sendEvent("promo",
                        "card_view",
                        String.format("%d - %s",item.getId(), item.getTitle()));
            }
        });
    }

    /**
     * Triggers a rebind only on a crossing. For example, going from 150 to 250 sets the flag and
     * calls hideBlackOut, going on to 300 does nothing, and going back to 120 clears the flag and
     * calls showBlackout.
     */
    public void updateScrollY(int i){
        scrollY = i;
        if (scrollY >= ALPHA_HEIGHT){
            if (!isAfterBlackOutLine){
                isAfterBlackOutLine = true;
                hideBlackOut();
            }

        } else if (isAfterBlackOutLine) {
            isAfterBlackOutLine = false;
            showBlackout();
        }

    }

    private void showBlackout(){
        alpha = fullAlpha;
        notifyDataSetChanged();
    }

    private void hideBlackOut(){
        alpha = fullAlpha;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return promotionManager.isFavorite() ? promotionManager.getFavorites().size() : section.getItems().size();
    }

    public void setSectionIndex(int sectionIndex){
        this.sectionIndex = sectionIndex;
        this.section = DNPromotionManager.getInstance().getSectionByIndex(this.sectionIndex);
    }

    private class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView logo;
        private ImageView imageView;
        private TextView titleTextView;
        private View mView;
        private LinearLayout mContainer;

        private View mBlueCircle;
        private TextView mCircleTitleTextView;
        private TextView mCircleSubTitleTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.logo_image_view);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            mView = itemView;
            titleTextView = (TextView) itemView.findViewById(R.id.header_title_text);
            mContainer = (LinearLayout) itemView.findViewById(R.id.container);

            mBlueCircle = itemView.findViewById(R.id.circle);
            mCircleTitleTextView = (TextView) itemView.findViewById(R.id.circle_title);
            mCircleSubTitleTextView = (TextView) itemView.findViewById(R.id.circle_sub_title);
        }
    }


}
