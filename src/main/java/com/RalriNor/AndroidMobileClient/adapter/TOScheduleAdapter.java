/*
 * Binds a list of regulations for the current car to list rows. Each row shows a progress view,
 * the distance and days left, the period, an on/off switch, an options toggle and, optionally, a
 * native ad. getView reads each regulation from mActions, together with the run and unit that
 * setCurRunAndOdometerType derives from the AppCore current car. The switch calls
 * activateRegulation or disableRegulation. These change the regulation objects in place, write
 * them through DatabaseManager and, when online, push them via tryUpdateTO. The network callbacks
 * store the server's answer and call notifyDataSetChanged, which recomputes the run before the
 * list redraws. The sync path casts the host activity to DashboardActivity, so the adapter must be
 * hosted by one.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegulationActivity;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.NativeAdsUtils;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.DetailResourceProgressView;
import com.RalriNor.AndroidMobileClient.view.widget.SwitchLayout;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TOScheduleAdapter extends BaseAdapter {

    /**
     * Rows are addressed only by index into this list, and the adapter changes its elements in
     * place (status, method, reminder ids), so the caller's list sees those changes.
     */
    private ArrayList<DNRegulation> mActions;

    private Activity mActivity;
    
    private NativeAdsUtils adUtil;
    
    /**
     * Forecast run of the current car. It is in miles when ODOMETER_TYPE is 2, because
     * setCurRunAndOdometerType converts it there. It stays 0 if there has never been a current
     * car.
     */
    int currentCarRun = 0;
    /**
     * Unit suffix appended to distance figures, with a leading space so that 1200 renders as "1200
     * km" rather than "1200km".
     */
    private String odometerUnitType;
    /**
     * 1 means kilometres and 2 means miles; it stays 0 until a current car has been read.
     */
    private int ODOMETER_TYPE;

    /**
     * Computes the run and unit from AppCore's current car right away, so the first getView
     * already has them.
     */
    public TOScheduleAdapter(ArrayList<DNRegulation> actions, Activity activity, DNCar curCar) {
        this.mActions = actions;
        mActivity = activity;
        setCurRunAndOdometerType();
    }

    /**
     * Called from the constructor and on every notifyDataSetChanged. When AppCore has no current
     * car it returns early and leaves the previous run and unit untouched.
     */
    public void setCurRunAndOdometerType() {
        if (AppCore.getInstance().getCurrentCar() == null)
            return;
        this.currentCarRun = AppCore.getInstance().getCurrentCar()
                .getForecastRun(mActivity);
        if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
            ODOMETER_TYPE = 1;
            this.odometerUnitType = " " + mActivity.getString(R.string.type_km);
        } else {
            ODOMETER_TYPE = 2;
            this.odometerUnitType = " " + mActivity.getString(R.string.mile);
            // In miles mode the forecast run is multiplied by MILE_VS_KM and rounded.
            // calculateMileageForWait and the progress and days calls in getView then compare
            // regulation runs against this converted value.
            currentCarRun = (int) Math.round(currentCarRun * Constants.MILE_VS_KM);
        }
    }
    
    /**
     * Optional; when it is never set, getView leaves the ad container's visibility as the layout
     * or the recycled row had it.
     */
    public void setAdUtil(NativeAdsUtils adUtil) {
        this.adUtil= adUtil;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers cannot identify
     * rows through them; rows are reached only by position into mActions.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // Inflates only when no view is recycled; the holder stored as the tag spares the
        // findViewById lookups on later binds.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.to_schedule_list_element, null);
            viewHolder = new ViewHolderItem();
            viewHolder.cardView = convertView.findViewById(R.id.card_layout);
            viewHolder.resourceView = (DetailResourceProgressView) convertView.findViewById(R.id.resource_view);
            viewHolder.optionButton = (CheckedTextView) convertView.findViewById(R.id.button_element_menu);
            viewHolder.layoutForeground = (RelativeLayout) convertView.findViewById(R.id.layout_foreground);
            viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.menu_layout);
            viewHolder.notifySwitch = (SwitchLayout) convertView.findViewById(R.id.notify_switch);
            
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.toCompleteValue = (TextView) convertView.findViewById(R.id.to_complete_value_distance);
            viewHolder.periodValue = (TextView) convertView.findViewById(R.id.period_value_distance);
            viewHolder.tuneEvent = (TextView) convertView.findViewById(R.id.tune_event);
            viewHolder.completeValueTime = (TextView) convertView.findViewById(R.id.to_complete_value_time);
            viewHolder.periodValueTime = (TextView) convertView.findViewById(R.id.to_period_value_time);
            viewHolder.toCompleteTitle = (TextView) convertView.findViewById(R.id.to_complete_title);
            viewHolder.periodTitle = (TextView) convertView.findViewById(R.id.period_title);
            
            viewHolder.adView = convertView.findViewById(R.id.ad_container);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolderItem) convertView.getTag();

        // Starts hidden each bind; the status block further down decides the final visibility of
        // this link.
        viewHolder.tuneEvent.setVisibility(View.GONE);

        // Clearing the listener first means any callback the switch raises while its position is
        // set from the status has no listener to run.
        viewHolder.notifySwitch.setOnSwitchChengeListener(null);
        if (mActions.get(position).getStatus() == 2) {
            viewHolder.notifySwitch.setSwitchPositive(true);
        } else {
            viewHolder.notifySwitch.setSwitchPositive(false);
        }

        viewHolder.notifySwitch.setOnSwitchChengeListener(new SwitchLayout.OnSwitchChangeListener() {
            public void onSwitchChange(View view, boolean isOn) {
                try {
                    // Ignores events that already match the stored status, for example when the
                    // switch reports being on for a regulation whose status is 2. This also covers
                    // the resets to off made inside this listener.
                    if ((mActions.get(position).getStatus() == 2 && isOn)
                            || (mActions.get(position).getStatus() != 2 && !isOn))
                        return;
                    if (isOn) {
                        // Status 1 tries activation in place; any other non-active status cannot
                        // be activated from here, so the switch is put back to off and a dialog
                        // offers to open the regulation screen.
                        if (mActions.get(position).getStatus() == 1) {
                            if (!activateRegulation(position)) {
                                // Quick activation was not done, so the switch goes back to off.
                                viewHolder.notifySwitch.setSwitchPositive(false);
                            }
                        } else {
                            viewHolder.notifySwitch.setSwitchPositive(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    mActivity, R.style.MyDialogTheme);
                            builder.setTitle(R.string.attention)
                                    .setMessage(R.string.alert_car_action_no_data)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    Intent intent = new Intent(mActivity, RegulationActivity.class);
                                                    intent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                                                    intent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                                                    intent.putExtra("local_id", mActions.get(position).getLocalId());
                                                    mActivity.startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            builder.create().show();
                        }
                    } else {
                        disableRegulation(position);
                    }
                } catch (Exception e) {
                    // Any failure, such as a frequency date that Integer.parseInt rejects in
                    // createReminder, is reported to Crashlytics. The switch is then put back to
                    // match the stored status, so it never shows a state the data does not have.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    viewHolder.notifySwitch.setSwitchPositive(mActions.get(position).getStatus() == 2);
                }
            }
        });

        // Every bind resets the options toggle to unchecked and, together with the visibility
        // resets below, starts a recycled row with its menu closed.
        viewHolder.optionButton.setChecked(false);
        viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checked state is read before toggle() flips it. Unchecked means the menu is
                // closed, so this branch opens it; the else branch closes it and hides the link
                // again only for active regulations.
                if (!viewHolder.optionButton.isChecked()) {
                    viewHolder.layoutForeground.setVisibility(View.INVISIBLE);
                    viewHolder.menuLayout.setVisibility(View.VISIBLE);
                    viewHolder.tuneEvent.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.layoutForeground.setVisibility(View.VISIBLE);
                    viewHolder.menuLayout.setVisibility(View.INVISIBLE);
                    if (mActions.get(position).getStatus() == 2)
                        viewHolder.tuneEvent.setVisibility(View.GONE);
                }
                viewHolder.optionButton.toggle();
            }
        });

        // The typeface is created from the asset on every bind and applied to the title and all
        // four value fields.
        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(),
                "Roboto-Medium.ttf");
        viewHolder.titleText.setTypeface(typeface, Typeface.NORMAL);
        viewHolder.completeValueTime.setTypeface(typeface, Typeface.NORMAL);
        viewHolder.periodValueTime.setTypeface(typeface, Typeface.NORMAL);
        viewHolder.toCompleteValue.setTypeface(typeface, Typeface.NORMAL);

        viewHolder.periodValue.setTypeface(typeface, Typeface.NORMAL);

        // Closes any menu that a recycled row left open, matching the unchecked toggle set above.
        viewHolder.layoutForeground.setVisibility(View.VISIBLE);
        viewHolder.menuLayout.setVisibility(View.GONE);

        viewHolder.titleText.setText(mActions.get(position).getOptionTitle());
        int mileage = 0;
        // For example, with a previous execution at 50000, a frequency of 10000 and a current run
        // of 57000, this gives 3000. In miles mode the result is then divided by MILE_VS_KM and
        // rounded before display.
        mileage = calculateMileageForWait(mActions.get(position));
        if(ODOMETER_TYPE == 2) {
        	try {
                mileage = (int)Math.round(mileage/Constants.MILE_VS_KM);
        	} catch (Exception e) {
			}
        }
        viewHolder.toCompleteValue.setText(mileage + odometerUnitType );
        // The days value comes from the regulation itself, given the converted current run, not
        // from calculateDaysForWait.
        viewHolder.completeValueTime.setText(mActions.get(position).getDaysCountForFinishByAllTypes(mActivity, currentCarRun) + " " + mActivity.getString(R.string.days));

        // The period distance goes through the same miles conversion as the remaining distance, so
        // both figures carry the same unit suffix.
        int period = mActions.get(position).getFrequencyRun();
        if(ODOMETER_TYPE == 2) {
        	try {
                period = (int)Math.round(period/Constants.MILE_VS_KM);
        	} catch (Exception e) {
			}
        }
        viewHolder.periodValue.setText(period + odometerUnitType);
        viewHolder.tuneEvent.setPaintFlags(viewHolder.tuneEvent.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        // Progress, icon and status all come from the regulation; the progress uses the same
        // converted current run as the distance figures.
        viewHolder.resourceView.setProgress(mActions.get(position).getResourceProgress(currentCarRun));
        viewHolder.resourceView.setIconResource(mActions.get(position).getIconResId());
        viewHolder.resourceView.setStatus(this.mActions.get(position).getStatus());

        // The date period is only written for frequency types 2 and 0; for type 1 the field keeps
        // whatever text it had and is hidden further down when the regulation is active.
        if (mActions.get(position).getFrequencyOn() == 2 || mActions.get(position).getFrequencyOn() == 0) {
            String[] periodTypes = mActivity.getResources().getStringArray(R.array.period_date_types);
            try {
                // The date type is 1-based. Type 1 selects periodTypes[0], while type 0 gives
                // index -1; the exception that throws is caught and falls back to periodTypes[0].
                viewHolder.periodValueTime.setText(this.mActions.get(position).getFrequencyDate() + " " + periodTypes[this.mActions.get(position).getFrequencyDateType() - 1]);
            } catch (Exception e) {
                viewHolder.periodValueTime.setText(this.mActions.get(position).getFrequencyDate() + " " + periodTypes[0]);
            }
        }

        // Captures the regulation object itself rather than reading mActions at click time, so a
        // click opens the regulation that was bound to this row.
        final DNRegulation currAction = mActions.get(position);
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, RegulationActivity.class);
                intent.putExtra("local_id", currAction.getLocalId());
                intent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                intent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                mActivity.startActivity(intent);
            }
        });

        // Only statuses other than 0 and 1 show the figures. For status 0 or 1 the figures are
        // hidden and the underlined link is shown instead.
        if (mActions.get(position).getStatus() != 1 && mActions.get(position).getStatus() != 0) {
            viewHolder.toCompleteTitle.setVisibility(View.VISIBLE);
            viewHolder.toCompleteValue.setVisibility(View.VISIBLE);
            viewHolder.completeValueTime.setVisibility(View.VISIBLE);
            viewHolder.periodTitle.setVisibility(View.VISIBLE);
            viewHolder.periodValue.setVisibility(View.VISIBLE);
            viewHolder.periodValueTime.setVisibility(View.VISIBLE);
            viewHolder.tuneEvent.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.toCompleteTitle.setVisibility(View.INVISIBLE);
            viewHolder.toCompleteValue.setVisibility(View.INVISIBLE);
            viewHolder.completeValueTime.setVisibility(View.INVISIBLE);
            viewHolder.periodTitle.setVisibility(View.INVISIBLE);
            viewHolder.periodValue.setVisibility(View.INVISIBLE);
            viewHolder.periodValueTime.setVisibility(View.INVISIBLE);
            viewHolder.tuneEvent.setVisibility(View.VISIBLE);
        }

        // Active regulations are then narrowed by frequency type. Type 1 hides the date period,
        // type 2 hides both distance values, and any other type shows all of them. Each branch
        // also sets the colour of the time fields, which recycled rows would otherwise keep.
        if (mActions.get(position).getFrequencyOn() == 1 && mActions.get(position).getStatus() == 2) {
            viewHolder.periodValueTime.setVisibility(View.GONE);
            viewHolder.completeValueTime.setTextColor(mActivity.getResources().getColor(R.color.to_blue_text_color));
            viewHolder.periodValueTime.setTextColor(mActivity.getResources().getColor(R.color.to_blue_text_color));
        } else if (mActions.get(position).getFrequencyOn() == 2 && mActions.get(position).getStatus() == 2) {
            viewHolder.toCompleteValue.setVisibility(View.GONE);
            viewHolder.periodValue.setVisibility(View.GONE);
            viewHolder.completeValueTime.setTextColor(mActivity.getResources().getColor(R.color.dashboard_partners_header));
            viewHolder.periodValueTime.setTextColor(mActivity.getResources().getColor(R.color.dashboard_partners_header));
        } else if (mActions.get(position).getStatus() == 2) {
            viewHolder.periodValueTime.setVisibility(View.VISIBLE);
            viewHolder.toCompleteValue.setVisibility(View.VISIBLE);
            viewHolder.periodValue.setVisibility(View.VISIBLE);
            viewHolder.completeValueTime.setTextColor(mActivity.getResources().getColor(R.color.to_blue_text_color));
            viewHolder.periodValueTime.setTextColor(mActivity.getResources().getColor(R.color.to_blue_text_color));
        }

        // Asks the ad helper for an ad at this row's position; a null result hides the container,
        // so only positions that have an ad show one.
        if (adUtil != null) {
            UnifiedNativeAd ad = adUtil.getItem(position);
            if (ad == null) {
                viewHolder.adView.setVisibility(View.GONE);
            } else {
                viewHolder.adView.setVisibility(View.VISIBLE);
                TemplateView template = viewHolder.adView.findViewById(R.id.my_template);
                template.setNativeAd(ad);
            }
        }

        return convertView;
    }

    /**
     * Returns true only when the regulation was switched on here; the switch listener turns the
     * switch back off on false. When quick activation is not allowed, it opens the regulation
     * screen with is_for_activate set and still returns false.
     */
    private boolean activateRegulation(int position) {
        // If quick activation is allowed but regulationId is 0, this returns false without changing
        // any data.
        if (this.mActions.get(position).canMakeQuickActivate()) {
            if (this.mActions.get(position).getRegulationId() != 0) {
                DNRegulation currentAction = this.mActions.get(position);
                // The reminder is built before the status changes, from the regulation's
                // frequencies and previous execution.
                DNReminder reminder = createReminder(currentAction);
                currentAction.setStatus(2);
                currentAction.setMethod(2);
                reminder.setMethod(1);
                // Online, tryUpdateTO stores the reminder and regulation in its callbacks.
                // Offline, both are written now and the new reminder's local id is linked to the
                // regulation, leaving method 2 on the regulation.
                if (Utils.isOnline(mActivity))
                    tryUpdateTO(currentAction, reminder);
                else {
                    currentAction.setLocalReminderId(DatabaseManager.getInstance(mActivity).addReminder(reminder));
                    DatabaseManager.getInstance(mActivity).updateRegulation(currentAction);
                }
                return true;
            }
            return false;
        } else {
            Intent intent = new Intent(mActivity, RegulationActivity.class);
            intent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
            intent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
            intent.putExtra("local_id", this.mActions.get(position).getLocalId());
            intent.putExtra("is_for_activate", true);
            mActivity.startActivity(intent);

            return false;
        }
    }

    /**
     * Does nothing to the data unless the status is 2, but always refreshes the list. The refresh
     * also redraws a switch that was moved for an inactive regulation back to off.
     */
    private void disableRegulation(int position) {
        DNRegulation currentAction = this.mActions.get(position);
        if (currentAction.getStatus() == 2) {
            DNReminder toRemove = null;
            // The local reminder id is tried before the server reminder id; when both are 0 there
            // is no reminder to touch.
            if (currentAction.getLocalReminderId() != 0)
                toRemove = DatabaseManager.getInstance(mActivity).getReminderByLocalId(currentAction.getLocalReminderId());
            else if (currentAction.getReminderId() != 0)
                toRemove = DatabaseManager.getInstance(mActivity).getReminderByReminderId(currentAction.getReminderId());
            if (toRemove != null) {
                // A reminder with action id 0 is deleted outright. Any other reminder is kept with
                // method 3 and updated, so it stays in the database with that flag.
                if (toRemove.getActionId() == 0)
                    DatabaseManager.getInstance(mActivity).deleteReminder(toRemove);
                else {
                    toRemove.setMethod(3);
                    DatabaseManager.getInstance(mActivity).updateReminder(toRemove);
                }
            }
            // The regulation is marked status 1 and method 2 and unlinked from its reminder, then
            // saved locally before any network call, so the change survives an offline switch.
            currentAction.setStatus(1);
            currentAction.setMethod(2);
            currentAction.setReminderId(0);
            currentAction.setLocalReminderId(0);
            DatabaseManager.getInstance(mActivity).updateRegulation(currentAction);
            // The reminder found above, or null, goes along so the callback can update it from the
            // response.
            if (Utils.isOnline(mActivity))
                tryUpdateTO(currentAction, toRemove);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds an unsaved reminder with method 1 for the regulation's car and title. The remind-on
     * mapping swaps 1 and 2: frequency type 1 gives remind-on 2, type 2 gives remind-on 1, and
     * anything else gives 3.
     */
    private DNReminder createReminder(DNRegulation regulation) {
        DNReminder reminder = new DNReminder();
        reminder.setCarId(regulation.getCarId());
        reminder.setMethod(1);
        if (regulation.getFrequencyOn() == 1)
            reminder.setRemindOn(2);
        else if (regulation.getFrequencyOn() == 2)
            reminder.setRemindOn(1);
        else
            reminder.setRemindOn(3);
        reminder.setReminderTitle(regulation.getOptionTitle());
        // The date-based remind date is the previous execution date plus the frequency date times
        // 2629743. Integer.parseInt throws here for a non-numeric frequency date, and that
        // exception reaches the switch listener's catch.
        reminder.setRemindDate(regulation.getPrevExecutionDate() + (Integer.parseInt(regulation.getFrequencyDate()) * 2629743));
        reminder.setRemindRun(regulation.getFrequencyRun());
        // The average daily run falls back to 10 when the day_run property is missing or not a
        // number.
        int avrg = 10;
        try {
            avrg = Integer.parseInt(DatabaseManager.getInstance(mActivity).getProperty("day_run"));
        } catch (Exception ignored) { }
        // For remind-on 2 the date is replaced by one derived from distance. For example, a
        // frequency run of 10000 with an average of 10 gives 1000 days, so the previous execution
        // date plus 1000 × 86400.
        if (reminder.getRemindOn() == 2)
            reminder.setRemindDate(regulation.getPrevExecutionDate() + ((regulation.getFrequencyRun() / avrg) * 86400));
        reminder.setUserId(DatabaseManager.getInstance(mActivity).getCurrentProfileUserInfoOnly().getUserId());

        // The shift property, default 0 when unreadable, is added to the current timestamp for the
        // creation time.
        int shift = 0;
        try {
            shift = Integer.parseInt(DatabaseManager.getInstance(mActivity).getProperty("shift"));
        } catch (Exception ignored) { }

        reminder.setCreatedAt(Utils.getCurrentTimeStamp() + shift);
        return reminder;
    }

    /**
     * Shows the host's wait dialog and sends the regulation JSON. Every outcome stops the dialog,
     * saves the regulation locally and calls notifyDataSetChanged, so the list redraws from the
     * stored state.
     */
    private void tryUpdateTO(final DNRegulation regulation, final DNReminder reminder) {

        ((DashboardActivity) mActivity).startWaitDialogForMe();
        NetworkManager.getInstance().updateRegulation(regulation.toJson(), regulation.getCarId(), regulation.getRegulationId(), new NetworkHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                ((DashboardActivity) mActivity).stopWaitDialogForMe();
                try {
                    // The response must carry updated_at and, when a reminder was passed,
                    // reminder_date and reminder_id; a missing key turns the success into the
                    // onError path.
                    regulation.setUpdatedAt(response.getLong("updated_at"));
                    if (reminder != null) {
                        reminder.setRemindDate(response.getLong("reminder_date"));
                        reminder.setReminderId(response.getInt("reminder_id"));
                        reminder.setMethod(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses the error path so that a malformed response still saves the
                    // regulation and its reminder locally.
                    onError(-1, "");
                    return;
                }
                // The reminder is only added to the database while the regulation is active; on
                // the disable path its status is 1, so the removed reminder is not stored again.
                if (reminder != null && regulation.getStatus() == 2) {
                    regulation.setLocalReminderId(DatabaseManager.getInstance(mActivity).addReminder(reminder));
                    regulation.setReminderId(reminder.getReminderId());
                }
                // Method 0 is set only after the server has answered; the error path keeps the
                // method the caller set.
                regulation.setMethod(0);
                DatabaseManager.getInstance(mActivity).updateRegulation(regulation);
                notifyDataSetChanged();

            }

            @Override
            public void onError(int code, String err) {
                ((DashboardActivity) mActivity).stopWaitDialogForMe();
                // On failure an active regulation's reminder is still stored locally and linked by
                // local id, without a server reminder id.
                if (reminder != null && regulation.getStatus() == 2)
                    regulation.setLocalReminderId(DatabaseManager.getInstance(mActivity).addReminder(reminder));
                DatabaseManager.getInstance(mActivity).updateRegulation(regulation);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Distance left until the next execution, in the same unit as currentCarRun. With a previous
     * execution at 50000 and a frequency of 10000, a run of 57000 gives 3000 and a run of 62000
     * gives 0 instead of -2000. A previous run above the current run, say 60000 against 57000,
     * gives the full 10000.
     */
    private int calculateMileageForWait(DNRegulation regulation) {
        int mileage = 0;
        try {
            if (regulation.getPrevExecutionRun() > currentCarRun) {
                mileage = regulation.getFrequencyRun();
            } else {
                mileage = regulation.getPrevExecutionRun() + regulation.getFrequencyRun() - currentCarRun;
                if (mileage < 0)
                    mileage = 0;
            }
        } catch (Exception ignored) { }

        return mileage;
    }

    /**
     * Days left until the next execution. For frequency types other than 0 and 1 this is the
     * date-based count. Otherwise it divides the distance left by the average daily run and caps
     * the result at the date-based count.
     */
    private int calculateDaysForWait(DNRegulation regulation) {
        int days = 0;
        if (regulation.getFrequencyOn() != 1 && regulation.getFrequencyOn() != 0) {
            days = regulation.getDaysForFinishByDate();
        } else {
            int avrg = 0;
            try {
                avrg = Integer.parseInt(DatabaseManager.getInstance(mActivity).getProperty("day_run"));
            } catch (Exception ignored) {
            }
            // An unreadable or zero day_run property becomes 33, which keeps the division below
            // from dividing by zero.
            if (avrg == 0) {
                avrg = 33;
            }

            try {
                // Integer division truncates: 3000 left at 33 per day gives 90. If the date-based
                // count is 60, the result is capped to 60.
                days = calculateMileageForWait(regulation) / avrg;
                if (days < 0)
                    days = 0;
                else if (days > regulation.getDaysForFinishByDate())
                    days = regulation.getDaysForFinishByDate();
            } catch (Exception ignored) { }
        }

        return days;

    }

    /**
     * Recomputes the current run and unit before redrawing, so every refresh, including those from
     * disableRegulation and the network callbacks, shows figures against the latest forecast run.
     */
    @Override
    public void notifyDataSetChanged() {
        setCurRunAndOdometerType();
        super.notifyDataSetChanged();
    }

    /**
     * Holds one row's widgets so getView can rebind a recycled view without looking each widget up
     * again.
     */
    private static class ViewHolderItem {
        View cardView;
        DetailResourceProgressView resourceView;
        TextView toCompleteTitle, toCompleteValue, completeValueTime, periodTitle, periodValue, periodValueTime, tuneEvent;
        TextView titleText;
        CheckedTextView optionButton;
        SwitchLayout notifySwitch;
        RelativeLayout layoutForeground, menuLayout;

        View adView;
    }

    /**
     * Maps option ids 0 to 9 to their large drawables; any other id gives 0.
     */
    private int getIconResource(int optionId) {
        int toIconResource = 0;
        switch (optionId) {
            case 0:
                toIconResource = R.drawable.dn_17_ms_ic_plugbig;
                break;
            case 1:
                toIconResource = R.drawable.dn_17_ms_ic_oilbig;
                break;
            case 2:
                toIconResource = R.drawable.dn_17_ms_ic_insurancebig;
                break;
            case 3:
                toIconResource = R.drawable.dn_17_ms_ic_accumbig;
                break;
            case 4:
                toIconResource = R.drawable.dn_17_ms_ic_wheel_big;
                break;
            case 5:
                toIconResource = R.drawable.dn_17_ms_ic_shassis;
                break;
            case 6:
                toIconResource = R.drawable.dn_17_ms_ic_rembig;
                break;
            case 7:
                toIconResource = R.drawable.dn_17_ms_ic_brakesbig;
                break;
            case 8:
                toIconResource = R.drawable.dn_17_ms_ic_ventbig;
                break;
            case 9:
                toIconResource = R.drawable.dn_17_ms_ic_waterbig;
                break;

            default:
                break;
        }

        return toIconResource;
    }

}
