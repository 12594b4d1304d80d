/*
 * Loads a batch of native ads and maps list positions to them. prepare works out how many ads a
 * list of the given size needs and returns a Loader. Loader.load destroys the previous ads and
 * requests that many new ones. getItem then tells which ad, if any, belongs at a position. Ads
 * arrive one at a time into adsList, so getItem can return null until the first one lands.
 */
package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAdsUtils {

    public interface OnFailLoadListener {
        void onAdLoadFail();
    }

    public interface OnSuccessLoadListener {
        void onAdLoaded();
    }

    // count of ads in the list
    private int mAdCount = 0;

    // period in the list
    private int mPeriod = 6;

    // first ad position in the list
    private int mFirstPosition = 4;

    // items count in the list
    private int mTotalItemsCount = 0;

    /**
     * When false, prepare always returns a Loader that does nothing.
     */
    private boolean mCanLoadAds;

    /**
     * Held weakly so a registered screen can still be garbage-collected; the success listener is
     * held strongly until onDestroy.
     */
    private WeakReference<OnFailLoadListener> failListener;

    private OnSuccessLoadListener successListener;

    /**
     * Ad loader
     */
    private AdLoader mAdLoader;

    /**
     * Loaded native ads
     */
    private List<UnifiedNativeAd> adsList = new ArrayList<>();

    public NativeAdsUtils(boolean canAds) {
        this.mCanLoadAds = canAds;
    }

    /**
     * mAdCount is totalItemsCount / period + 1. For example, 20 items with period 6 gives 3 + 1 =
     * 4 ads, and period 0 gives 1. When ads are disabled or the list is empty, the stored fields
     * are left unchanged and the returned Loader skips loading.
     */
    public Loader prepare(int firstPosition, int period, int totalItemsCount) {
        if (!mCanLoadAds || totalItemsCount <= 0) {
            return new Loader(false);
        }
        mFirstPosition = firstPosition;
        mPeriod = period;
        mTotalItemsCount = totalItemsCount;
        if (period != 0) {
            mAdCount = totalItemsCount / period;
            mAdCount++;
        } else {
            mAdCount = 1;
        }
        return new Loader(true);
    }

    public class Loader {

        /**
         * Captures prepare's decision, so a Loader from a skipped prepare never touches adsList.
         */
        private boolean needUpdate;

        private Loader(boolean need) {
            needUpdate = need;
        }

        public void load(final Context context, final String unitId) {
            if (!needUpdate) {
                return;
            }
            // Old ads are destroyed before clearing so their resources are released before new
            // ones load.
            for (UnifiedNativeAd ad : adsList) {
                ad.destroy();
            }
            adsList.clear();
            mAdLoader = new AdLoader.Builder(context, unitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            adsList.add(unifiedNativeAd);
                            // Fires once per ad received, so a single load can notify several
                            // times.
                            if (successListener != null) {
                                successListener.onAdLoaded();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            if (failListener != null && failListener.get() != null) {
                                failListener.get().onAdLoadFail();
                            }
                            new Throwable("Ad Failed to load unit id(" + unitId + ") error code " + errorCode).printStackTrace();
                        }
                    })
                    .build();

            // Requests every needed ad in a single call, using the count set by the last accepted
            // prepare.
            mAdLoader.loadAds(new AdRequest.Builder().build(), mAdCount);
        }

    }

    /**
     * With first position 4 and period 6, position 4 maps to ad 0, 10 to index 1, 16 to index 2,
     * and any index beyond the ads loaded so far falls back to ad 0. Null is returned when the
     * list is shorter than the first position, no ad has loaded yet, or the position is off the
     * schedule. With period 0, only the first position gets an ad.
     */
    public UnifiedNativeAd getItem(int position) {
        if (mTotalItemsCount < mFirstPosition) {
            return null;
        }

        if (adsList.isEmpty()) {
            return null;
        }

        // show first ad
        if (mFirstPosition == position) {
            return adsList.get(0);
        }

        // show other ads
        if (mPeriod != 0 && position >= mFirstPosition + mPeriod && (position - mFirstPosition) % mPeriod == 0) {
            int index = (position - mFirstPosition) / mPeriod;
            if (adsList.size() > index) {
                return adsList.get(index);
            } else {
                return adsList.get(0);
            }
        }

        return null;
    }

    public void onSuccessLoad(OnSuccessLoadListener listener) {
        this.successListener = listener;
    }

    public void onFailLoadListener(OnFailLoadListener listener) {
        this.failListener = new WeakReference<>(listener);
    }

    /**
     * Drops both listeners so late ad callbacks stop reaching the screen, then destroys each
     * loaded ad.
     */
    public void onDestroy() {
        successListener = null;
        failListener = null;
        for (UnifiedNativeAd ad : adsList) {
            ad.destroy();
        }
    }
}
