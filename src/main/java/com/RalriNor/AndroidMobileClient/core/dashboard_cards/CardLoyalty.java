/*
 * Dashboard card inviting the user to add a loyalty card, with a link that opens FuelCardActivity.
 * It is eligible only when a car is given, no "loyalty_card_number" preference is stored and the
 * car's currency id is 1. The constructor decides this once and updateContent re-evaluates the
 * same rule on demand. A number saved later therefore hides the card at the next update.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.FuelCardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

public class CardLoyalty implements DashboardCardBasis {

    private View mView;

    /**
     * Every constructor branch overwrites this, so callers never see the initializer value.
     */
    private boolean isCanShowed = true;
    private Context mContext;
    private DNCar mCurrentDNCar;

    private TextView mLinkTextView;
    private Preferences mPreferencesManager;

    public CardLoyalty(Context context, LayoutInflater inflater, DNCar dnCar) {
        mContext = context;
        mView = inflater.inflate(R.layout.dashboard_add_card_view, null);
        mCurrentDNCar = dnCar;
        mPreferencesManager = Preferences.getInstance(mContext);
        // Example: a car with currency id 2 and no stored number gives false, and a null car gives
        // false whatever the preference holds.
        if (mCurrentDNCar != null && mPreferencesManager.getString("loyalty_card_number", null) == null) {
            if (mCurrentDNCar.getCurrencyId() == 1) {
                isCanShowed = true;
            } else {
                isCanShowed = false;
            }
        } else {
            isCanShowed = false;
        }
        initFields();
    }

    private void initFields() {
        // The click starts the activity from the context passed to the constructor.
        mLinkTextView = (TextView) mView.findViewById(R.id.add_card_link);
        mLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, FuelCardActivity.class));
            }
        });
    }

    /**
     * Only recomputes the flag by re-reading the preference, and leaves the view and link
     * unchanged.
     */
    public void updateContent() {
        if (mCurrentDNCar != null && mPreferencesManager.getString("loyalty_card_number", null) == null) {
            if (mCurrentDNCar.getCurrencyId() == 1) {
                isCanShowed = true;
            } else {
                isCanShowed = false;
            }
        } else {
            isCanShowed = false;
        }
    }

    @Override
    public View getView() {
        // Logs at error level on every call.
        Log.e("CardLoyalty", "getView()");
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        return isCanShowed;
    }
}
