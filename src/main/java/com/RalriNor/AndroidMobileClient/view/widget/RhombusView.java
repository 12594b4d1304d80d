/*
 * Draws a filled diamond centred in the view, with a half-diagonal taken from a dimension
 * resource, so its size does not follow the view size. The outline path is cached, dropped in
 * onSizeChanged, and rebuilt by onDraw around the new centre.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class RhombusView extends View {

	private Paint mPaint;
	private Path mPath;
	private int mRombusHalfDiagonal;

	public RhombusView(Context context) {
		this(context, null);
	}

	public RhombusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(getResources().getColor(R.color.gray_full_profile_circle));
		mRombusHalfDiagonal=getResources().getDimensionPixelSize(R.dimen.rhombus_half_diagonal);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the cache here is what makes the next draw recentre the shape after a resize.
		mPath = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is built from the view size at the first draw after each size change.
		if (mPath == null) {
			mPath = new Path();

			// The vertices go left, bottom, right, top and back to left, each one half-diagonal
			// from the centre; a 100×60 view with half-diagonal 20 gives (30,30), (50,50),
			// (70,30), (50,10).
			mPath.moveTo(getWidth() / 2 - mRombusHalfDiagonal, getHeight() / 2);
			mPath.lineTo(getWidth() / 2, getHeight() / 2 + mRombusHalfDiagonal);
			mPath.lineTo(getWidth() / 2 + mRombusHalfDiagonal, getHeight() / 2);
			mPath.lineTo(getWidth() / 2, getHeight() / 2 - mRombusHalfDiagonal);
			mPath.lineTo(getWidth() / 2 - mRombusHalfDiagonal, getHeight() / 2);
			mPath.close();
		}

		canvas.drawPath(mPath, mPaint);
	}

}
