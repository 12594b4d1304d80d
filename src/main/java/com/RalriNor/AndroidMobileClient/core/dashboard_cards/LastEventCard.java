/*
 * Dashboard card showing the current car's most recent event, with its date, title, details and an
 * icon for the event type. updateContent first calls tryGetLastEvent, which asks AppCore for the
 * current car and DatabaseManager for that car's last event, and turns the event into a
 * DNCardLastEvent. The view fields are filled only when that object is non-null. cardLastEvent is
 * the shared state behind isCanBeShowed, so the card hides when there is no current car or no
 * event. Clicking opens garage fragment 2 when the card is hosted by DashboardActivity.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardLastEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class LastEventCard implements DashboardCardBasis {

    private Context mContext;
    private View mView;
    private View mCardView;
    private TextView dateTextView;
    private TextView typeTextView;
    private TextView headerTextView;
    private TextView textView;
    private ImageView eventImage;

    /**
     * Display model built by tryGetLastEvent; null means the card should not be shown.
     */
    private DNCardLastEvent cardLastEvent;

    /**
     * Raw event from the latest database lookup.
     */
    private DNEvent lastDNEvent;

    public LastEventCard(Context context, LayoutInflater inflater) {
        mContext = context;
        mView = inflater.inflate(R.layout.dashboard_last_event_item, null);

        initFields();
        // Fills the views right away, so initFields must have bound them first.
        updateContent();
    }

    private void initFields() {
        mCardView = mView.findViewById(R.id.last_event_card);

        dateTextView = (TextView) mView.findViewById(R.id.date);
        typeTextView = (TextView) mView.findViewById(R.id.type);
        headerTextView = (TextView) mView.findViewById(R.id.header);
        textView = (TextView) mView.findViewById(R.id.text);
        eventImage = (ImageView) mView.findViewById(R.id.image);
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof DashboardActivity) {
                    ((DashboardActivity) mContext).showFragmentInGarageByNumber(2);
                }
            }
        });
    }

    /**
     * Call again to refresh after events change. When nothing is showable, the old texts stay in
     * place but the card reports itself hidden.
     */
    public void updateContent() {
        tryGetLastEvent();
        // This check guards every getter below against a null cardLastEvent.
        if (isCanBeShowed()) {
            dateTextView.setText(cardLastEvent.getDate());
            typeTextView.setText(cardLastEvent.getType());
            headerTextView.setText(cardLastEvent.getTitle());
            textView.setText(cardLastEvent.getInfo());
            // action types: 1 repair, 2 fuelling, 3 other, 4 inspection
            if (cardLastEvent.getActionTypeId() == 2) {
                eventImage.setBackgroundResource(R.drawable.fuel);
            } else if (cardLastEvent.getActionTypeId() == 4) {
                eventImage.setBackgroundResource(R.drawable.insrection);
            } else if (cardLastEvent.getActionTypeId() == 1) {
                eventImage.setBackgroundResource(R.drawable.repair);
            } else if (cardLastEvent.getActionTypeId() == 3) {
                eventImage.setBackgroundResource(R.drawable.other);
            }
            // Requests a redraw so the new texts and icon appear.
            mView.invalidate();
        }
    }

    /**
     * Each branch passes the event date, a title, a detail line, a single-space argument, the
     * "last event" label and the type id.
     */
    private void tryGetLastEvent() {
        if (AppCore.getInstance().getCurrentCar() != null) {
            lastDNEvent = DatabaseManager.getInstance(mContext).getLastEventByCarId(AppCore.getInstance().getCurrentCarId());
            // An event whose type id is not 1 to 4 matches no branch, which leaves cardLastEvent
            // as the previous call set it, or null on the first call.
            if (lastDNEvent != null) {
                // Fuelling adds the station name in parentheses to the title. Its detail line is
                // the fuel type name, a slash, the formatted litres amount and the car's fuel
                // unit.
                if (lastDNEvent.getActionTypeId() == 2) {
                    cardLastEvent = new DNCardLastEvent(
                            Utils.dateStringFromTimeStamp(lastDNEvent.getActionDate()),
                            Utils.getLastEventTitle(mContext, lastDNEvent) + " (" + lastDNEvent.getFuellingAzsTitle() + ")",
                            DatabaseManager.getInstance(mContext).getFuelTypeNameForHistory(lastDNEvent.getFuellingTypeId())+ "/" + Utils.formatDoubleToString(lastDNEvent.getFuellingLitersAmount()) + " " + Utils.getFuelUnitLabel(AppCore.getInstance().getCurrentCarId()),
                            " ",
                            mContext.getResources().getString(R.string.last_event),
                            lastDNEvent.getActionTypeId());

                } else if (lastDNEvent.getActionTypeId() == 3) {
                    // Type 3 appends a trailing space to the title. This branch and the one for
                    // types 4 and 1 show the total price followed by the current car's currency
                    // name.
                    cardLastEvent = new DNCardLastEvent(
                            Utils.dateStringFromTimeStamp(lastDNEvent.getActionDate()),
                            Utils.getLastEventTitle(mContext, lastDNEvent) + " ",
                            Utils.formatDoubleToString(lastDNEvent.getActionPriceTotal()) + " " + AppCore.getInstance().getCurrentCar().getCurrencyName(),
                            " ",
                            mContext.getString(R.string.last_event),
                            lastDNEvent.getActionTypeId());
                } else if (lastDNEvent.getActionTypeId() == 4 || lastDNEvent.getActionTypeId() == 1) {
                    cardLastEvent = new DNCardLastEvent(
                            Utils.dateStringFromTimeStamp(lastDNEvent.getActionDate()),
                            Utils.getLastEventTitle(mContext, lastDNEvent),
                            Utils.formatDoubleToString(lastDNEvent.getActionPriceTotal()) + " " + AppCore.getInstance().getCurrentCar().getCurrencyName(),
                            " ",
                            mContext.getString(R.string.last_event),
                            lastDNEvent.getActionTypeId());
                }
            } else {
                cardLastEvent = null;
            }
        } else {
            cardLastEvent = null;
        }
    }

    @Override
    public View getView() {
        Log.e("LastEventCard", "getView()");
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        // Also used by updateContent to decide whether to fill the views.
        return cardLastEvent != null;
    }
}
