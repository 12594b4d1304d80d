/*
 * Dashboard card that holds one native ad in a template view and keeps it hidden until an ad
 * arrives. The constructor reads the ad permission preference, starts a load through
 * NativeAdsUtils and registers itself for both outcomes. On success the view is shown with the
 * first loaded ad; on failure it is hidden and the show flag is turned off.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.NativeAdsUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdCard implements DashboardCardBasis, NativeAdsUtils.OnSuccessLoadListener, NativeAdsUtils.OnFailLoadListener {

    private View mView;
    private boolean canLoadAds;
    private TemplateView mAdView;
    private NativeAdsUtils mNavUtils;

    public AdCard(LayoutInflater inflater) {
        // A throwaway FrameLayout parent lets the layout's root params resolve without attaching
        // the view anywhere.
        mView = inflater.inflate(R.layout.dashboard_ad_card, new FrameLayout(inflater.getContext()), false);
        mAdView = mView.findViewById(R.id.my_template);
        // Stays hidden until onAdLoaded has a non-null ad to show.
        mView.setVisibility(View.GONE);

        // Defaults to false when the preference was never written, so the card reports itself as
        // not showable.
        canLoadAds = Preferences.getInstance(inflater.getContext()).getBoolean("IS_CAN_SHOW_ADS", false);
        mNavUtils = new NativeAdsUtils(canLoadAds);
        mNavUtils.prepare(0, 1, 1)
                .load(inflater.getContext(), inflater.getContext().getString(R.string.ad_native_new));

        mNavUtils.onSuccessLoad(this);
        mNavUtils.onFailLoadListener(this);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        return canLoadAds;
    }

    @Override
    public void onAdLoaded() {
        // Only slot 0 is read, and a null there leaves the card hidden.
        UnifiedNativeAd nativeAd = mNavUtils.getItem(0);
        if (nativeAd != null) {
            mView.setVisibility(View.VISIBLE);
            mAdView.setNativeAd(nativeAd);
        }
    }

    @Override
    public void onAdLoadFail() {
        // Clearing the flag makes isCanBeShowed report false from now on.
        canLoadAds = false;
        mView.setVisibility(View.GONE);
    }
}
