/*
 * Strokes a rounded rectangular frame around the view, with a centred gap in its top edge. The
 * frame is drawn as straight lines inset by half the stroke width plus four quarter arcs at the
 * corners, and a filled circle sits at each end of the gap. The gap's half-width comes from the
 * spidometer radius dimension.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class IndicatorsPanelBackgroundView extends View {
	
	private int mLineColor;

    private int mBackgroundColor;
    private int mLineWidth;
    /**
     * Set to 1.99 times the spidometer radius. The top lines stop this far from the centre, moved
     * back in by one corner radius.
     */
    private  float mLeftToCircleConstant;
    private int mRadius;
    private Paint mPaint;
    private Path mPath = new Path();
    private RectF mOval;
	
	public IndicatorsPanelBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mLeftToCircleConstant = context.getResources().getDimensionPixelSize(R.dimen.big_spidometer_radius) * 1.99f;
        mLineWidth = context.getResources().getDimensionPixelSize(R.dimen.line_width);
        mRadius = context.getResources().getDimensionPixelSize(R.dimen.indicators_background_radius);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mLineWidth);

	    mLineColor = context.getResources().getColor(R.color.dashboard_header_border);
	    mBackgroundColor = context.getResources().getColor(R.color.gray_little_profile_circle);
		
		mOval = new RectF();
	}
	
	public IndicatorsPanelBackgroundView(Context context) {
		this(context, null);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mLineColor);
        //left
        canvas.drawLine(mLineWidth / 2, mLineWidth / 2 + mRadius, mLineWidth / 2, getHeight() - mLineWidth / 2 - mRadius, mPaint);
        //right
        canvas.drawLine(getWidth() - mLineWidth / 2, mLineWidth / 2 + mRadius, getWidth() - mLineWidth / 2, getHeight() - mLineWidth / 2 - mRadius, mPaint);
        //down
        canvas.drawLine(mLineWidth / 2 + mRadius, getHeight() - mLineWidth / 2,
                                    getWidth() - mLineWidth / 2 - mRadius, getHeight() - mLineWidth / 2, mPaint);
        // up
        canvas.drawLine(mRadius, mLineWidth / 2, getWidth() / 2 - mLeftToCircleConstant + mRadius, mLineWidth / 2, mPaint);
        // This mirrors the left top segment. For example, with width 800, constant 200 and radius
        // 20: the left segment runs 20 to 220, the right one 580 to 780, and the gap 220 to 580 is
        // centred on 400.
        canvas.drawLine(getWidth() - (getWidth() / 2 - mLeftToCircleConstant + mRadius), mLineWidth / 2, getWidth() - mRadius, mLineWidth / 2, mPaint);

        mOval.set(mLineWidth / 2, mLineWidth / 2, mRadius * 2, mRadius * 2);
        // The top-left arc sweeps 180 to 270 degrees. With forceMoveTo set, each arc begins a new
        // contour instead of joining the previous point.
        mPath.arcTo(mOval, 180, 90, true);
        canvas.drawPath(mPath, mPaint);

        mOval.set(mLineWidth / 2, getHeight() - mRadius * 2, mRadius * 2, getHeight() - mLineWidth / 2);
        // Resetting before each later corner stops arcs that were already drawn from being stroked
        // again.
        mPath.reset();
        mPath.arcTo(mOval, 90, 90, true);
        canvas.drawPath(mPath, mPaint);

        mOval.set(getWidth() - mRadius * 2, getHeight() - mRadius * 2, getWidth() - mLineWidth / 2, getHeight() - mLineWidth / 2);
        mPath.reset();
        // The bottom-right arc sweeps 0 to 90 degrees. The bottom-left arc above covers 90 to 180,
        // and the top-right one below covers 270 to 360.
        mPath.arcTo(mOval, 0, 90, true);
        canvas.drawPath(mPath, mPaint);

        mOval.set(getWidth() - mRadius * 2, mLineWidth / 2, getWidth() - mLineWidth / 2, mRadius * 2);
        mPath.reset();
        mPath.arcTo(mOval, 270, 90, true);
        canvas.drawPath(mPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBackgroundColor);

        mPaint.setColor(mLineColor);
        // The circles are centred on the two gap ends, with radius R/1.2 and centre y = lineWidth
        // − R/1.2. They therefore lie above the top edge except for their lowest point, which
        // reaches y = mLineWidth.
        canvas.drawCircle((getWidth() / 2 - mLeftToCircleConstant) + mRadius / 1f, mLineWidth - (mRadius / 1.2f), mRadius / 1.2f, mPaint);
        canvas.drawCircle(getWidth() - (getWidth() / 2 - mLeftToCircleConstant) - mRadius / 1f, mLineWidth - (mRadius / 1.2f), mRadius / 1.2f, mPaint);
    }
}
