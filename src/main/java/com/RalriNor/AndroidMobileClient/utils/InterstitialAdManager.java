/*
 * Counts app opens in Preferences and shows an interstitial on some of them unless IS_CAN_SHOW_ADS
 * is false. Whenever the stored count before this call is above 5 and a multiple of 5 (10, 15,
 * 20…), an ad is loaded and then shown as soon as it finishes loading.
 */
package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {

    private static int AD_START_UP_DELAY = 5;

    public void tryShowAd(final Context context) {

        boolean isCanShowAds = Preferences.getInstance(context).getBoolean("IS_CAN_SHOW_ADS", true);
        long appOpenCount = Preferences.getInstance(context).getLong("APP_OPEN_COUNT", 0);
        // The counter is saved before the check, so every call counts whether or not an ad is
        // shown.
        Preferences.getInstance(context).set("APP_OPEN_COUNT", appOpenCount + 1);

        if (isCanShowAds && appOpenCount > AD_START_UP_DELAY && appOpenCount % AD_START_UP_DELAY == 0) {

            final InterstitialAd interstitial = new InterstitialAd(context);

            interstitial.setAdUnitId(context.getString(R.string.ad_interstitial));


            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shown only on successful load; a failed load shows nothing.
                    interstitial.show();
                }
            });

        }
    }
}
