/*
 * Builds a dashboard card that advertises the sponsor SponsorManager returns for type 0. The
 * constructor inflates the layout, binds the four widgets and then fills them through
 * updateContent. The card is filled only when a card image bitmap exists; otherwise its view is
 * hidden and isCanBeShowed reports false. Tapping the link text opens the sponsor's landing URL
 * with an ACTION_VIEW intent.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.extra.SponsorManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCardPartner;
import com.RalriNor.AndroidMobileClient.models.common.DNSponsor;

public class SponsorCard implements DashboardCardBasis {
    private Context mContext;
    private View mView;
    /**
     * Null whenever the last updateContent found no card image; the click listener and
     * isCanBeShowed both read it.
     */
    private DNCardPartner mCardPartner;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private TextView mLinkTextView;
    private ImageView mSponsorImageView;

    public SponsorCard(Context context, LayoutInflater layoutInflater) {
        mContext = context;
        // A null root means the layout root's own layout_ attributes are not applied at inflation;
        // the view gets its parameters when a parent adds it.
        mView = layoutInflater.inflate(R.layout.dashboard_partners_item, null);
        // initFields must run first, because updateContent writes into the widgets it looks up.
        initFields();
        updateContent();
    }

    private void initFields() {
        mTitleTextView = (TextView) mView.findViewById(R.id.dashboard_card_sponsor_title);
        mDescriptionTextView = (TextView) mView.findViewById(R.id.dashboard_card_sponsor_description);
        mLinkTextView = (TextView) mView.findViewById(R.id.dashboard_card_sponsor_link);
        mSponsorImageView = (ImageView) mView.findViewById(R.id.dashboard_card_sponsor_image);
    }

    public void updateContent() {
        SponsorManager.getInstance(mContext);
        // A null bitmap for argument 0 means there is no sponsor card, so the partner is cleared
        // and the view is hidden below.
        Bitmap bitmap = SponsorManager.getSponsorBitmapCardImage(0);
        if (bitmap != null) {
            // The empty-string partner only carries the sponsor. Whether it and its sponsor are
            // non-null is what isCanBeShowed reports.
            mCardPartner = new DNCardPartner("", "", "", "");
            mCardPartner.setDNSponsor(SponsorManager.getInstance(mContext).getSponsorByType(0));
        } else {
            mCardPartner = null;
        }

        if (mCardPartner != null && mCardPartner.getDNSponsor() != null) {
            DNSponsor sponsor = mCardPartner.getDNSponsor();
            if (sponsor != null) {
                mTitleTextView.setText(sponsor.getName());
                mDescriptionTextView.setText(sponsor.getDescription());

                // The bitmap is fetched again here. If this second lookup returns null, the card
                // is hidden, though the texts and the click listener are still set.
                Bitmap bitmap1 = SponsorManager.getSponsorBitmapCardImage(0);
                if (bitmap1 != null) {
                    mSponsorImageView.setImageBitmap(bitmap1);
                } else {
                    mView.setVisibility(View.GONE);
                }
                mLinkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read at click time through mCardPartner, so it follows
                        // whatever partner the latest updateContent stored. The intent goes to
                        // whichever app handles the URL's scheme.
                        String link = mCardPartner.getDNSponsor().getLandingUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(link);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                mView.setVisibility(View.GONE);
            }
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        // Logs at error level on every call.
        Log.e("SponsorCard", "getView()");
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        // Same condition updateContent uses before setting the texts and the link listener.
        return mCardPartner != null && mCardPartner.getDNSponsor() != null;
    }
}
