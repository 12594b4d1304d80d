package com.RalriNor.AndroidMobileClient.view.recycleview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromoSection;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.bumptech.glide.Glide;

/**
 * Header of a promotions section showing its deal of the day: picture, title, company and
 * economy. A tap on the card calls onCardClick, the button calls onAcceptClick.
 */
public class ProposeHeader extends LinearLayout {

    public interface OnHeaderLinksClickListener {
        void onCardClick();

        void onAcceptClick();
    }

    private OnHeaderLinksClickListener mListener;

    private final ImageView mImageView;
    private final ImageView mLogoView;
    private final TextView mTitleTextView;
    private final TextView mCompanyTextView;
    private final TextView mEconomyTextView;

    public ProposeHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.propose_header_layout, this);
        mImageView = (ImageView) findViewById(R.id.propose_header_image);
        mLogoView = (ImageView) findViewById(R.id.propose_header_logo);
        mTitleTextView = (TextView) findViewById(R.id.propose_header_title);
        mCompanyTextView = (TextView) findViewById(R.id.propose_header_company);
        mEconomyTextView = (TextView) findViewById(R.id.propose_header_economy);

        findViewById(R.id.propose_header_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCardClick();
                }
            }
        });
        findViewById(R.id.propose_header_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAcceptClick();
                }
            }
        });
    }

    /**
     * Shows the deal of the day of the section with this index in DNPromotionManager. A section
     * without one leaves the header empty.
     */
    public void setSectionID(int sectionId) {
        DNPromoSection section = DNPromotionManager.getInstance().getSectionByIndex(sectionId);
        DNPromotion deal = section.getDealOfTheDay();
        if (deal == null) {
            return;
        }
        mTitleTextView.setText(deal.getTitle());
        mCompanyTextView.setText(deal.getName());
        mEconomyTextView.setText(deal.getEconomy());
        Glide.with(mImageView).load(deal.getImageBigUrl()).error(R.drawable.place_holder16_9).into(mImageView);
        Glide.with(mLogoView).load(deal.getLogoUrl()).into(mLogoView);
    }

    public void setHeaderLinkClickListener(OnHeaderLinksClickListener listener) {
        mListener = listener;
    }
}
