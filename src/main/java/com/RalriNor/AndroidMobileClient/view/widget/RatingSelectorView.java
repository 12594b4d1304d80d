/*
 * Horizontal score picker that draws a line with numbered dots from 0 to SCORE_COUNT-2 and
 * enlarges the selected one. A touch-down picks the slot under the finger, clamps it, notifies the
 * listener only when the choice changes, and redraws. The slot grid comes from the width and
 * height dimension resources rather than the measured view size.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.view.listener.RatingSelectorListener;

public class RatingSelectorView extends View {
	private int width;
	private int height;
	private Paint mPaint;
	private int selectedPosition;
	private int defaultRadius;
	private int selectedRadius;
	private RatingSelectorListener mListener;
	
	private final int SCORE_COUNT = 7;

	public RatingSelectorView(Context context) {
		this(context, null);
	}

	public RatingSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		selectedPosition = 0;

		width = context.getResources().getDimensionPixelSize(
				R.dimen.score_selector_width);
		height = context.getResources().getDimensionPixelSize(
				R.dimen.score_selector_height);

		// With a height of 64 px, unselected dots get radius 12, the selected dot radius 20, and
		// the line a stroke of 8.
		defaultRadius = height / 5;
		selectedRadius = (int) (height / 3.2f);

		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(height / 8);
	}

	/**
	 * The selection is set directly, with no clamping and no listener callback.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		invalidate();
	}

	public void setRatingSelectorListener(RatingSelectorListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int oldpos = selectedPosition;
			// The slot width is width/SCORE_COUNT in integer pixels; with a width of 700 the slots
			// are 100 px, so a touch at x=250 selects 2.
			selectedPosition = (int) (event.getX() / (width / SCORE_COUNT));
			
			// only positions 0..SCORE_COUNT-2 are drawn
			if (selectedPosition > SCORE_COUNT-2) {
				selectedPosition = SCORE_COUNT-2;
			}

			// Taps on the already selected dot redraw but do not fire the callback.
			if (mListener != null && oldpos != selectedPosition) {
				mListener.onScoreChange(this, selectedPosition);
			}
			invalidate();
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(getResources().getColor(R.color.dn_14_garage_car_details_scale_color));
		// The line runs from the first slot boundary to one dot radius before the last slot
		// boundary.
		canvas.drawLine(width / SCORE_COUNT, height/2, width - width/SCORE_COUNT - defaultRadius, height/2, mPaint);

		for (int i = 0; i < SCORE_COUNT-1; i++) {
			if (i == selectedPosition) {
				mPaint.setColor(getResources().getColor(R.color.dn_14_horizontal_listview_text_color_selected));
				mPaint.setTextSize(height/2);
				// The centre of dot i is (i+1) slots minus defaultRadius; with 100 px slots and
				// radius 12, dot 0 sits at 88 and dot 5 at 588.
				canvas.drawCircle(width / SCORE_COUNT + (width / SCORE_COUNT)
						* i - defaultRadius, height / 2, selectedRadius, mPaint);
				mPaint.setColor(Color.WHITE);
				// The digit is centred horizontally by its measured width and dropped by a third
				// of the text size so it sits roughly centred on the dot.
				canvas.drawText(
						String.valueOf(i),
						width / SCORE_COUNT + (width / SCORE_COUNT) * i - defaultRadius
								- mPaint.measureText(String.valueOf(i)) / 2,
						height / 2 + mPaint.getTextSize() / 3, mPaint);
			} else {
				mPaint.setColor(getResources().getColor(R.color.dn_14_garage_car_details_scale_color));
				mPaint.setTextSize(height/4);
				canvas.drawCircle(width / SCORE_COUNT + (width / SCORE_COUNT)
						* i - defaultRadius, height / 2, defaultRadius, mPaint);
				mPaint.setColor(getResources().getColor(R.color.dn_14_horizontal_listview_text_color_unselected));
				canvas.drawText(
						String.valueOf(i),
						width / SCORE_COUNT + (width / SCORE_COUNT) * i - defaultRadius
								- mPaint.measureText(String.valueOf(i)) / 2,
						height / 2 + mPaint.getTextSize() / 3, mPaint);
			}
		}

	}

}
