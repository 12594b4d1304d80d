/*
 * Dashboard card linking to ManualActivity that is shown while the database holds no events at
 * all. The constructor sets the flag from the event count, and onResume may later turn it off.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.RalriNor.AndroidMobileClient.ManualActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

public class ManualCard implements DashboardCardBasis {

    private boolean isCanShow = true;
    private Context mContext;
    private View mView;

    public ManualCard(Context context, LayoutInflater inflater) {
        mContext = context;
        mView = inflater.inflate(R.layout.dashboard_manual_card, null);

        mView.findViewById(R.id.read_manual_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity from the context passed to the constructor.
                mContext.startActivity(new Intent(mContext, ManualActivity.class));
            }
        });

        // Example: a count of 0 makes the card showable, and a count of 3 hides it.
        if (DatabaseManager.getInstance(mContext).getCountOfEventsAllBy() > 0) {
            isCanShow = false;
        } else {
            isCanShow = true;
        }
    }

    /**
     * Rechecks only while the card is still showable, so once it is hidden it stays hidden for
     * this instance, even if the count later returns to 0.
     */
    public void onResume() {
        if (isCanShow) {
            if (DatabaseManager.getInstance(mContext).getCountOfEventsAllBy() > 0) {
                isCanShow = false;
            } else {
                isCanShow = true;
            }
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        return isCanShow;
    }
}
