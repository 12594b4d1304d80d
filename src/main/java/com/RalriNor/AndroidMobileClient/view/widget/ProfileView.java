/*
 * Draws a circular profile badge: a round photo in the centre, surrounded by a ring that fills
 * clockwise from the bottom as progress rises from 0 to 100, with a small bubble showing the
 * percentage at the ring's leading edge. Every circle size is derived from one dimension resource,
 * the photo diameter, so the parts scale together. setProgress clamps the value and converts it to
 * the sweep angle that onDraw reads. At exactly 100 the ring and bubble are replaced by a solid
 * circle and a completion image on its bottom edge.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class ProfileView extends View {
	/** progress in percents from 0 to 100 */
	private int mProgress;
	private int mProfilePhotoDiameter;
	private RectF mOval;
	private Paint mPaint;
	private Bitmap mProfileBmp;
	private int mLittleCircleDiameter;
	private int mLittleCircleBackgroundDiameter;
	private int mBigCircleDiameter;
	private int mBigFullProgressCircleDiameter;
	private int mNimbCircleDiameter;
	private int mMediumCirclesRadius;
	private int mAngle;
	private int mFullCircleColor;
	private int mProgressCircleColor;
	private int mFullProgressCircleColor;
	private int mLittleCircleColor;

	public ProfileView(Context context) {
		this(context, null);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mProgress = 0;
		mPaint = new Paint();
		mAngle=0;

		mProfilePhotoDiameter = context.getResources().getDimensionPixelSize(
				R.dimen.profile_photo_diameter);
		// With a 100 px photo this gives little 12 (100/8), little background 13, big ring 120,
		// full-progress circle 105, rim 102 and medium 110.
		mLittleCircleDiameter = mProfilePhotoDiameter / 8;
		mLittleCircleBackgroundDiameter = (int) (mLittleCircleDiameter * 1.1);
		mBigCircleDiameter = (int) (mProfilePhotoDiameter * 1.2);
		mBigFullProgressCircleDiameter = (int) (mProfilePhotoDiameter * 1.05);
		mNimbCircleDiameter = (int) (mProfilePhotoDiameter * 1.02);
		// This is the average of the photo and big-ring diameters; onDraw halves it to get a
		// radius midway between the photo edge and the ring edge, e.g. 55 for 100 and 120.
		mMediumCirclesRadius = (mProfilePhotoDiameter + mBigCircleDiameter) / 2;

		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mProfilePhotoDiameter / 12);

		mFullCircleColor = getResources().getColor(R.color.outer_cycle_back);

		mProgressCircleColor = getResources().getColor(
				R.color.yellow_little_profile_circle);

		mFullProgressCircleColor = getResources().getColor(
				R.color.drawer_full_profile_circle);

		mLittleCircleColor = getResources().getColor(
				R.color.dashboard_divider);

	}

	public void setProfileBmp(Bitmap bmp) {

		mProfileBmp = Utils.getCircleCroppedBitmap(bmp, mProfilePhotoDiameter);
		invalidate();
	}

	public void setProgress(int newProgress) {
		if (newProgress > 100) {
			mProgress = 100;
		} else if (newProgress < 0) {
			mProgress = 0;
		} else {
			mProgress = newProgress;
		}
		
		// The angle is the sweep in degrees, so 25 gives 90 and 100 gives 360.
		mAngle=(int)(mProgress/100f*360);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// draw progress
		if (mProgress == 100) {

			mPaint.setColor(mFullProgressCircleColor);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, mBigFullProgressCircleDiameter/2, mPaint);
			
		} else {

			mPaint.setColor(mFullCircleColor);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, mBigCircleDiameter/2, mPaint);
			
			// The arc bounds are computed from the view size at the first draw that needs them and
			// reused afterwards.
			if (mOval == null) {
				mOval = new RectF(getWidth() / 2 - mBigCircleDiameter / 2,
						getHeight() / 2 - mBigCircleDiameter / 2,
						getWidth() / 2 + mBigCircleDiameter / 2,
						getHeight() / 2 + mBigCircleDiameter / 2);
			}
			
			mPaint.setColor(mProgressCircleColor);
			// The sweep starts at 90°, which is the bottom in screen coordinates, and moves
			// clockwise. useCenter makes it a filled wedge, and the rim circle and photo drawn
			// next cover all of it except the outer band.
			canvas.drawArc(mOval, 90, mAngle, true, mPaint);
		}

		// draw circle under the photo
		mPaint.setColor(mFullCircleColor);
		// This circle is drawn after the progress wedge so that only a ring of the wedge stays
		// visible around the photo.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, mNimbCircleDiameter/2, mPaint);

		// draw photo

		if (mProfileBmp != null) {
			canvas.drawBitmap(mProfileBmp, getWidth() / 2
					- mProfileBmp.getWidth() / 2, getHeight() / 2
					- mProfileBmp.getHeight() / 2, null);
		}
		
		if (mProgress==100){
			
			Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.dn_10_nav_drawer_complete);
			// The completion image is centred horizontally and sits on the bottom edge of the
			// full-progress circle.
			canvas.drawBitmap(bmp, getWidth()/2-bmp.getWidth()/2, getHeight()/2 + mBigFullProgressCircleDiameter/2 - bmp.getHeight()/2, mPaint);
				
		} else {
		// draw smaller circles
			
			int x=-(int)((mMediumCirclesRadius/2)*Math.sin(mAngle*Math.PI/180));
			// Together with x, this places the bubble on the ring's leading edge. Angle 0 gives
			// (0, r) at the bottom and 90 gives (−r, 0) at the left, which matches drawArc's
			// clockwise sweep from the bottom.
			int y=(int)((mMediumCirclesRadius/2)*Math.cos(mAngle*Math.PI/180));
			
			mPaint.setColor(mFullProgressCircleColor);
			// The little-circle sizes are passed here as radii; the larger background circle
			// leaves a coloured rim around the bubble.
			canvas.drawCircle(getWidth() / 2+x, getHeight() / 2+y, mLittleCircleBackgroundDiameter, mPaint);
			
			mPaint.setColor(getResources().getColor(R.color.slider_inner_cycle_back));
			canvas.drawCircle(getWidth() / 2+x, getHeight() / 2+y, mLittleCircleDiameter, mPaint);
		// draw text inside little circle
			mPaint.setColor(getResources().getColor(R.color.speedometer_text_white));
			// The text size is reset to 14 dp on each draw, which replaces the size set in the
			// constructor.
			mPaint.setTextSize((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
							.getDisplayMetrics()));
			mPaint.setTypeface(Typeface.createFromAsset(getResources()
					.getAssets(), "RobotoCondensed-Bold.ttf"));
			// The label is centred horizontally by its measured width and lowered by a third of
			// the bubble size to sit near the vertical centre.
			canvas.drawText(mProgress + "%", (getWidth() / 2+x) - mPaint.measureText(mProgress + "%") / 2, getHeight() / 2+y
					+ mLittleCircleDiameter / 3, mPaint);
		}

	}
}
