/*
 * Builds a horizontal two-button yes/no switch and keeps a boolean state for which button is
 * chosen. The constructor creates both buttons with this widget as their click listener. A click
 * calls setSwitchPositive, which restyles both buttons, stores the state and reports it to the
 * listener set through setOnSwitchChengeListener. currState stays false until setSwitchPositive
 * first runs, whatever colours the constructor gives the buttons.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.RalriNor.AndroidMobileClient.R;

public class SwitchLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept so setSwitchPositive can read dimensions after construction.
	 */
	private Context mContext;
	private Button positive, negative;
	private OnSwitchChangeListener mListener;
	/**
	 * Both are built from the same width, height and weight 1, so the two buttons split the row
	 * evenly whichever set each one holds.
	 */
	private LinearLayout.LayoutParams selectedParams, unselectedParams;
	/**
	 * Returned by isSwitchPositive; true means the positive button is the selected one.
	 */
	private boolean currState = false;

	public interface OnSwitchChangeListener {
		void onSwitchChange(View view, boolean state);
	}

	public SwitchLayout(Context context) {
		this(context, null);
	}

	public SwitchLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setOrientation(LinearLayout.HORIZONTAL);
		mContext = context;
		selectedParams = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(
						R.dimen.switch_width), context.getResources()
						.getDimensionPixelSize(
								R.dimen.switch_unselected_height), 1f);
		unselectedParams = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(
						R.dimen.switch_width), context.getResources()
						.getDimensionPixelSize(
								R.dimen.switch_unselected_height), 1f);
		positive = new Button(context);
		positive.setLayoutParams(selectedParams);
		positive.setOnClickListener(this);
		positive.setText(context.getResources().getText(R.string.yes));
		positive.setBackgroundColor(context.getResources().getColor(
				R.color.yellow_little_profile_circle));
		positive.setGravity(Gravity.CENTER);
		// Bottom padding of line_width pixels; setSwitchPositive sets it again after each
		// background change.
		positive.setPadding(0, 0, 0,
				context.getResources().getDimensionPixelSize(R.dimen.line_width));
		addView(positive);
		negative = new Button(context);
		negative.setLayoutParams(unselectedParams);
		negative.setOnClickListener(this);
		negative.setText(context.getResources().getText(R.string.no));
		negative.setBackgroundColor(context.getResources().getColor(
				R.color.grey_text));
		negative.setGravity(Gravity.CENTER);
		negative.setPadding(0, 0, 0,
				context.getResources().getDimensionPixelSize(R.dimen.line_width));
		addView(negative);
	}
	
	public void setPositiveText(String caption){
		positive.setText(caption);
	}
	
	public void setNegativeText(String caption){
		negative.setText(caption);
	}

	public void setOnSwitchChengeListener(OnSwitchChangeListener listener) {
		mListener = listener;
	}

	public boolean isSwitchPositive() {
		return currState;
	}

	/**
	 * Gives one button the selected look (btn_logon background, switch_on text colour) and the
	 * other the unselected look, then notifies the listener. The listener fires even when the
	 * state is unchanged, and for calls made from code as well as for clicks.
	 */
	public void setSwitchPositive(boolean positiveState) {
		if (positiveState) {
			positive.setBackgroundResource(R.drawable.btn_logon);
			positive.setLayoutParams(selectedParams);
			positive.setTextColor(getResources().getColor(
					R.color.dn_17_switch_on));
			negative.setBackgroundResource(R.drawable.dn_6_img_subbgdarker);
			negative.setLayoutParams(unselectedParams);
			negative.setTextColor(getResources().getColor(
					R.color.dn_17_switch_off));
			currState = true;
		} else {
			positive.setBackgroundResource(R.drawable.dn_6_img_subbgdarker);
			positive.setLayoutParams(unselectedParams);
			positive.setTextColor(getResources().getColor(
					R.color.dn_17_switch_off));
			negative.setBackgroundResource(R.drawable.btn_logon);
			negative.setLayoutParams(selectedParams);
			negative.setTextColor(getResources().getColor(
					R.color.dn_17_switch_on));
			currState = false;
		}
		// setBackgroundResource can replace a view's padding with the drawable's own, so the
		// bottom padding is set again after both backgrounds change.
		positive.setPadding(0, 0, 0,
				mContext.getResources().getDimensionPixelSize(R.dimen.line_width));
		negative.setPadding(0, 0, 0,
				mContext.getResources().getDimensionPixelSize(R.dimen.line_width));
		if (mListener != null) {
			mListener.onSwitchChange(this, currState);
		}

	}



	@Override
	public void onClick(View v) {
		// Only the two buttons register this listener, so any view other than positive is handled
		// as a click on negative.
		if (v.equals(positive)) {
			setSwitchPositive(true);
		} else {
			setSwitchPositive(false);
		}

	}

}
