/*
 * Shows a dismissible promotional card about orders. The close button writes false under a
 * preference key and hides the view. `isCanBeShowed` reads that same key with a default of true,
 * so the card is offered until the user dismisses it once. Tapping the card body asks
 * `DashboardActivity` to show home fragment 2.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

public class PromoForOrdersCard implements DashboardCardBasis {

    private Context mContext;
    private View mView;
    private View mCloseButton;
    private TextView mMessageTextView;

    public PromoForOrdersCard(Context context, LayoutInflater inflater) {
        this.mContext = context;
        mView = inflater.inflate(R.layout.dashboard_promo_for_orders_item, null);
        mMessageTextView = (TextView) mView.findViewById(R.id.message);
        // The message resource is parsed as HTML, so markup inside the string is rendered as
        // styled text.
        mMessageTextView.setText(Html.fromHtml(mContext.getString(R.string.promo_orders_message)));
        mCloseButton = mView.findViewById(R.id.button_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the flag first means later calls to `isCanBeShowed` return false; hiding
                // the view affects only this instance.
                Preferences.getInstance(mContext).set("IS_CAN_SHOW_PROMO_CARD_FOR_ORDERS", false);
                mView.setVisibility(View.GONE);

            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other context, a tap on the card does nothing.
                if (mContext instanceof DashboardActivity)
                    ((DashboardActivity) mContext).showFragmentInHomeNumber(2);
            }
        });
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        // A missing key counts as true, so the card is shown until the close button has been
        // pressed.
        if (Preferences.getInstance(mContext).getBoolean("IS_CAN_SHOW_PROMO_CARD_FOR_ORDERS", true)) {
            return true;
        } else
            return false;
    }
}
