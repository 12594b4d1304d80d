package com.RalriNor.AndroidMobileClient;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.RalriNor.AndroidMobileClient.fragments.ShareFragment;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotion;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;

/**
 * Hosts ShareFragment, which shares a promotion on a social network. The promotion is the one of
 * DNPromotionManager whose id comes in the extra "ECO_ITEM_ID", as for StockActivity.
 */
public class ShareDialogActivity extends FragmentActivity {

    private DNPromotion promo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_dialog);

        promo = DNPromotionManager.getInstance().getPromotionByID(getIntent().getIntExtra("ECO_ITEM_ID", 0));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.share_container, new ShareFragment())
                    .commit();
        }
    }

    /**
     * Null when no promotion with the given id is loaded; ShareFragment then posts nothing.
     */
    public DNPromotion getPromo() {
        return promo;
    }
}
