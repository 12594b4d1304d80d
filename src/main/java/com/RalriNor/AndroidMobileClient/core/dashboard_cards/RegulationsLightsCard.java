/*
 * Builds a dashboard card of ten indicator buttons, one per maintenance group. Each button shows
 * how many regulations need attention at the current car's forecast run, and tapping it opens the
 * matching actions screen. The constructor inflates the layout and fills it at once, and
 * updatedCurrentCar repeats the fill after the current car changes. setCarActionButtons reads the
 * current car from AppCore and loads its regulations from DatabaseManager into a map keyed 1 to
 * 10. It passes each list with the run to DNRegulation for a count and wires each button to
 * DashboardActivity with the same key.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.view.widget.IndicatorButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dashboard reaches the card only through getView and isCanBeShowed; the view is built once,
 * and later calls refresh its buttons in place.
 */
public class RegulationsLightsCard implements DashboardCardBasis {

    private final String LOG_TAG = "CAR_ACTIONS_CARD";
    /**
     * Stored only after the check that it is a DashboardActivity, which is what lets the click
     * listeners cast it back to call showCarActionsFragmentByItemTypeId.
     */
    private Context mContext;
    /**
     * Root of the inflated card; getView returns it and it is invalidated after each successful
     * refresh.
     */
    private View mView;

    /**
     * Container the ten indicator buttons are looked up in; when it is null, a refresh does
     * nothing.
     */
    private LinearLayout buttonsTab;

    //constructor
    public RegulationsLightsCard(Context  context, 	LayoutInflater inflater) {
        // Any other Context type is rejected with a RuntimeException before inflating, so a card
        // can't exist without an activity able to show the actions screen. The layout is inflated
        // with a null parent so the dashboard can attach it, and the buttons are filled before the
        // constructor returns.
        Log.e(LOG_TAG, "RegulationsLightsCard() - constructor");

        if (context instanceof DashboardActivity) {
            mContext = context;
        } else {
            throw new RuntimeException("context must be DashboardActivity!");
        }
        mView = inflater.inflate(R.layout.dashboard_buttons_item, null);
        buttonsTab = (LinearLayout)mView.findViewById(R.id.buttons_tab);
        setCarActionButtons();
    }

    /**
     * Call this after AppCore's current car changes; it recomputes the counts and listeners for
     * the new car on the same view.
     */
    public void updatedCurrentCar() {
        Log.e(LOG_TAG, "setCurrentDNCar()");
        setCarActionButtons();
    }

    /**
     * Counts are read again from the database on every call, and each setOnClickListener replaces
     * the listener set by the previous call, so repeated calls don't stack handlers.
     */
    private void setCarActionButtons() {
        Log.e(LOG_TAG, "setCarActionButtons()");
        // Final so the click listeners can capture it; key k holds the list counted for button k,
        // and the same k is passed to the actions screen.
        final HashMap<Integer, ArrayList<DNRegulation>> actionsByNodeIdHashMap = new HashMap<Integer, ArrayList<DNRegulation>>();
        // With no current car or no button container, nothing is read or changed, and the buttons
        // keep their previous counts and listeners.
        if (buttonsTab != null
                && AppCore.getInstance().getCurrentCar() != null) {
            DatabaseManager db;
            try{
                db = DatabaseManager.getInstance(mContext);

                DNCar currentCar = AppCore.getInstance().getCurrentCar();
                // The forecast run comes from the car itself; when the odometer type is 2, it is
                // scaled by Constants.MILE_VS_KM before being passed on, so the counts are
                // computed against the scaled run.
                int currentCarRun = currentCar.getForecastRun(mContext);
                if (currentCar.getOdometerType() == 2) {
                    currentCarRun = (int) (currentCarRun * Constants.MILE_VS_KM);
                }
                //select actions from BD for current car / based on node type
                actionsByNodeIdHashMap.put(1, db.getAllRegulationsByNodeId(currentCar.getCarId(), 1));    //engine
                // Keys 1 to 9 are node ids passed directly to getAllRegulationsByNodeId for the
                // current car's id.
                actionsByNodeIdHashMap.put(2, db.getAllRegulationsByNodeId(currentCar.getCarId(), 2));    //cooling
                actionsByNodeIdHashMap.put(3, db.getAllRegulationsByNodeId(currentCar.getCarId(), 3));    //fueling
                actionsByNodeIdHashMap.put(4, db.getAllRegulationsByNodeId(currentCar.getCarId(), 4));    //transmission
                actionsByNodeIdHashMap.put(5, db.getAllRegulationsByNodeId(currentCar.getCarId(), 5));    //chassis
                actionsByNodeIdHashMap.put(6, db.getAllRegulationsByNodeId(currentCar.getCarId(), 6));    //breack
                actionsByNodeIdHashMap.put(7, db.getAllRegulationsByNodeId(currentCar.getCarId(), 7));    //electrics
                actionsByNodeIdHashMap.put(8, db.getAllRegulationsByNodeId(currentCar.getCarId(), 8));    //cabin
                actionsByNodeIdHashMap.put(9, db.getAllRegulationsByNodeId(currentCar.getCarId(), 9));    //wheels
                // Key 10 is filled differently: it selects by action type id 3 instead of by node,
                // so its list can hold regulations from any node.
                actionsByNodeIdHashMap.put(10, db.getAllRegulationsByActionTypeId(currentCar.getCarId(), 3));    //other

                // A null list leaves that button's count as it was; every non-null list, including
                // an empty one, is passed on for counting.
                if (actionsByNodeIdHashMap.get(1) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_engine)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(1), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(2) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_cooling)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(2), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(3) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_fueling)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(3), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(4) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_transmissions)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(4), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(5) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_chassis)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(5), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(6) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_breacks)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(6), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(7) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_electrics)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(7), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(8) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_cabin)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(8), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(9) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_wheels)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(9), currentCarRun, mContext));
                }
                if (actionsByNodeIdHashMap.get(10) != null) {
                    ((IndicatorButton) buttonsTab.findViewById(R.id.to_indicator_type_other)).setCount(DNRegulation.getAllCarActionsForTurnOnLight(actionsByNodeIdHashMap.get(10), currentCarRun, mContext));
                }

                //set listeners
                //engine
                (buttonsTab.findViewById(R.id.to_indicator_type_engine)).setOnClickListener(new View.OnClickListener() {
                    // Each listener only forwards its fixed key; the loaded lists aren't handed
                    // over, so the actions screen works from the key alone.
                    @Override
                    public void onClick(View v) {
                        ArrayList<DNRegulation> dnRegulationArrayList = actionsByNodeIdHashMap.get(1);

                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(1);
                    }
                });

                //cooling
                (buttonsTab.findViewById(R.id.to_indicator_type_cooling)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(2);
                    }
                });

                //fueling
                (buttonsTab.findViewById(R.id.to_indicator_type_fueling)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(3);
                    }
                });

                //transmissions
                (buttonsTab.findViewById(R.id.to_indicator_type_transmissions)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(4);
                    }
                });

                //chassis
                (buttonsTab.findViewById(R.id.to_indicator_type_chassis)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(5);
                    }
                });

                //breacks
                (buttonsTab.findViewById(R.id.to_indicator_type_breacks)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(6);
                    }
                });

                //electrics
                (buttonsTab.findViewById(R.id.to_indicator_type_electrics)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(7);
                    }
                });

                //cabin
                (buttonsTab.findViewById(R.id.to_indicator_type_cabin)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(8);
                    }
                });

                //wheels
                (buttonsTab.findViewById(R.id.to_indicator_type_wheels)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(9);
                    }
                });

                //other
                (buttonsTab.findViewById(R.id.to_indicator_type_other)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivity) mContext).showCarActionsFragmentByItemTypeId(10);
                    }
                });
            } catch (Exception e) {
                // Failures from the database or from counting are reported to Crashlytics and then
                // rethrown. The caller, either the constructor or updatedCurrentCar, still sees
                // the exception, and the invalidate below is skipped.
                FirebaseCrashlytics.getInstance().recordException(e);
                throw e;
            }

            // Requests a redraw once all counts and listeners are in place.
            mView.invalidate();
        }
    }

    /**
     * Returns the same view object for the card's whole life.
     */
    @Override
    public View getView() {
        Log.e(LOG_TAG, "getView()");
        return mView;
    }

    /**
     * Unconditionally true: the card is offered even with no current car, in which case its
     * buttons are simply left unfilled.
     */
    @Override
    public boolean isCanBeShowed() {
        return true;
    }

}
