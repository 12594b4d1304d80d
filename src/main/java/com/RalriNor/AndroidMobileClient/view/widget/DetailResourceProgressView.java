/*
 * Draws a horizontal progress bar with an icon at its left edge. onDraw paints a filled and
 * outlined rounded track, then a progress segment coloured by thresholds, then a centred white
 * label, and finally the icon with a status badge over its lower right corner. setStatus and
 * setProgress feed that pass and trigger a redraw. All sizes come from one radius dimension read
 * in the constructor. Status 0 and 1 override the progress: they force it to zero, draw a grey
 * unknown badge, and show a text label instead of the percentage.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class DetailResourceProgressView extends View {
    private final int LITTLE_CIRCLE_ANGLE = -35;
    private Context mContext;

	private int mProgressColor;
	private int mStrokeColor;
	private int mBackgroundColor;
	private int mIconResource = 0;
    /**
     * Values 0 and 1 select the text-only states; any other value shows the percentage with
     * threshold colours.
     */
    private int status;

	private int mCircleRadius;
    private int mBackgroundCircleRadius;
    private int mProgressLineWidth;
    private int mBackgroundLineWidth;
    private int mCornersRadius;
    private int mPadding;

	private int mProgress = 0;

	private Paint mPaint = new Paint();
	private RectF mOval = new RectF();

	public DetailResourceProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    mProgressColor = context.getResources().getColor(R.color.gray_full_profile_circle);
	    mStrokeColor = context.getResources().getColor(R.color.speedometer_background_color);
	    mBackgroundColor = context.getResources().getColor(R.color.gray_progress_profile_circle);
        mCircleRadius = context.getResources().getDimensionPixelSize(R.dimen.detail_resource_radius);
        mCornersRadius = (int) (mCircleRadius / 6F);
        mBackgroundCircleRadius = (int) (mCircleRadius * 1.1f);
        mProgressLineWidth = (int) (mCircleRadius / 1.2f);
        mBackgroundLineWidth = (int) (mProgressLineWidth * 1.2f);
        mPadding = context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);

	    mPaint.setAntiAlias(true);
	    // The label text is half the radius tall, and is centred on its x coordinate because of
	    // the CENTER alignment.
	    mPaint.setTextSize(mCircleRadius / 2);
	    mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.line_width));

        mContext = context;
	}
	
	public DetailResourceProgressView(Context context) {
		this(context, null);
	}
	
	/**
	 * The value is stored as given, without clamping. onDraw reads it as a percentage of the track
	 * length.
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	/**
	 * No redraw is requested here, so a new icon appears at the next invalidate. onDraw decodes
	 * this id on every pass, so it must name a bitmap drawable before the first draw.
	 */
	public void setIconResource(int icon) {
        mIconResource = icon;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mBackgroundColor);
		// The track starts after half the padding plus two radii, which leaves room for the icon.
		// It ends one padding short of the right edge and is vertically centred, as tall as the
		// background line width.
		mOval.set(mPadding / 2 + mCircleRadius * 2, (getHeight() / 2 - mBackgroundLineWidth / 2),  getWidth() - mPadding, getHeight() / 2 + mBackgroundLineWidth / 2);
        canvas.drawRoundRect(mOval, mCornersRadius, mCornersRadius, mPaint);

        mPaint.setColor(mStrokeColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // The same rectangle is drawn again as a stroke to give the filled track an outline.
        canvas.drawRoundRect(mOval, mCornersRadius, mCornersRadius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        Bitmap statusBitmap = null;
        if (status == 0 || status == 1) { // status is "no data" or "off"
            statusBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.dn_17_ms_ic_unknown)).getBitmap();
            mProgressColor = getResources().getColor(R.color.other_icon_color);
            // This overwrites the stored progress, so after leaving status 0 or 1 the bar stays
            // empty until setProgress is called again.
            mProgress = 0;
        } else {
            // Above 55 is green, 34 to 55 is yellow, and 33 or less, including negative values, is
            // red.
            if (mProgress > 55) {
                statusBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dn_17_ms_ic_check_green)).getBitmap();
                mProgressColor = getResources().getColor(R.color.dn_17_progressview_green);
            } else if (mProgress > 33 && mProgress <= 55) {
                statusBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dn_17_ms_ic_check_yellow)).getBitmap();
                mProgressColor = getResources().getColor(R.color.dn_17_progressview_yellow);
            } else {
                statusBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.dn_17_ms_ic_warn_red)).getBitmap();
                mProgressColor = getResources().getColor(R.color.dn_17_progressview_red);
            }
        }
        mPaint.setColor(mProgressColor);
        float start = mPadding / 2F + mCircleRadius * 2F + mCornersRadius;
        // The segment length is the free track length scaled by the percentage. For example, with
        // width 500, padding 20, radius 30 and corners 5: start is 10 + 60 + 5 = 75, the free
        // length is 500 − 20 − 5 − 75 = 400, and 50% gives 200, so the segment spans 75 to 275.
        int end = (int) ((getWidth() - mPadding - mCornersRadius - start) / 100F * mProgress);
        mOval.set(start, (getHeight() / 2 - mProgressLineWidth / 2),  start + end, getHeight() / 2 + mProgressLineWidth / 2);
        canvas.drawRoundRect(mOval, mCornersRadius, mCornersRadius, mPaint);

        String progressString = mProgress + "%";
        if (status == 0) {
            progressString = mContext.getResources().getString(R.string.car_action_no_data);
        } else if (status == 1) {
            progressString = mContext.getResources().getString(R.string.car_action_off);
        }
        if (status == 0 || status == 1) {
            mPaint.setColor(0xFFFFFFFF);
            // The label is centred horizontally, and its baseline sits radius/6 below the vertical
            // centre.
            canvas.drawText(progressString, getMeasuredWidth() / 2, getHeight() / 2 + mCircleRadius / 6, mPaint);
        } else {
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawText(progressString, getMeasuredWidth() / 2, getHeight() / 2 + mCircleRadius / 6, mPaint);
        }

        mPaint.setColor(mStrokeColor);
        Bitmap iconBitmap = ((BitmapDrawable)getResources().getDrawable(mIconResource)).getBitmap();
        // The canvas stays translated to the icon's top-left corner, so the badge drawn next uses
        // coordinates local to the icon.
        canvas.translate(mPadding, (getHeight() - iconBitmap.getHeight()) / 2);
        canvas.drawBitmap(iconBitmap, 0, 0, mPaint);

        // The badge is placed so that 20% of its width and height hangs past the icon's right and
        // bottom edges.
        canvas.drawBitmap(statusBitmap, (iconBitmap.getWidth() - statusBitmap.getWidth() * 0.8f), iconBitmap.getHeight() - statusBitmap.getHeight()*0.8f, mPaint);
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }
}
