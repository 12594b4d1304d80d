package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.AdCard;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads (through the stand-in, which has none to give) show until the ad-free purchase is found; the billing stand-in
 * owns no purchase, so only a test that binds its own billing service owns "ads_off".
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static int users;
    private RalriNorApp app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInUserWithCar("ads" + ++users + "@example.com");
        AppTestSupport.firstSync();
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void userWhoHasNotBoughtTheAdFreeVersionSeesAds() {
        checkPurchasesAsTheDashboardDoes();

        assertEquals(View.VISIBLE, openRefillEditor().findViewById(R.id.adView).getVisibility());
        AdCard card = new AdCard(openRefillEditor().getLayoutInflater());
        assertTrue(card.isCanBeShowed());
        AppTestSupport.waitFor(() -> false, 100);
        assertFalse(card.isCanBeShowed()); // the stand-in had no ad to give
    }

    @Test
    public void adFreePurchaseSwitchesAdsOff() {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", list("ads_off"));
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list("{\"productId\":\"ads_off\"}"));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", list("signature"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"),
                new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                        return owned;
                    }
                });

        checkPurchasesAsTheDashboardDoes();

        assertTrue(Preferences.getInstance(app).getBoolean("IS_ADS_OFF_BOUGHT", false));
        assertEquals(View.GONE, openRefillEditor().findViewById(R.id.adView).getVisibility());
        assertFalse(new AdCard(openRefillEditor().getLayoutInflater()).isCanBeShowed());
    }

    /** The purchase check and the ads setting that the dashboard makes after its first sync. */
    private void checkPurchasesAsTheDashboardDoes() {
        RefillActivityMaterial screen = openRefillEditor();
        screen.checkIsBoughtAdsOff();
        AppTestSupport.waitFor(() -> false, 500); // the purchases are read on a thread of their own
        screen.initAdMob(AppCore.getInstance().getUser());
    }

    private RefillActivityMaterial openRefillEditor() {
        Intent intent = new Intent(app, RefillActivityMaterial.class).putExtra("car_id", AppCore.getInstance().getCurrentCarId())
                .putExtra("car_name", AppCore.getInstance().getCurrentCarName());
        return Robolectric.buildActivity(RefillActivityMaterial.class, intent).setup().get();
    }

    private static ArrayList<String> list(String item) {
        return new ArrayList<>(List.of(item));
    }
}
