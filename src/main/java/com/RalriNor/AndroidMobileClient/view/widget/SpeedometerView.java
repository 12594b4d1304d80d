/*
 * Draws a dashboard of three ring gauges: a large one anchored to the bottom center and a smaller
 * one on each side. Each gauge is a background wedge, a progress wedge sized by value over max,
 * and an inner disc carrying text and an icon; two centered text lines sit at the bottom. Callers
 * push values, maxima and unit names through setters. onDraw computes the side gauge centers from
 * the current size on first use, then paints left, right, center and bottom in that order with one
 * shared Paint. onSizeChanged clears the cached centers, and onTouchEvent hit-tests taps against
 * the same centers and forwards them to an optional listener.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class SpeedometerView extends View {

    /**
     * Sweep angles in degrees. Canvas arcs run clockwise from the 3 o'clock direction, so the
     * 280-degree big gauge starting at 130 ends at 410, that is 50, leaving an 80-degree gap
     * centered on the bottom.
     */
    private final int BIG_CIRCLE_FULL_DEGREE = 280;
    private final int LITTLE_CIRCLE_FULL_DEGREE = 170;

    /**
     * The left gauge sweeps clockwise from 115 to 285 and the right one counter-clockwise from 65
     * to -105 (255), so the two small gauges mirror each other across the vertical axis.
     */
    private final int LEFT_CIRCLE_START_DEGREE = 115;
    private final int RIGHT_CIRCLE_START_DEGREE = 65;
    private final int CENTER_CIRCLE_START_DEGREE = 130;

    /**
     * Zero doubles as "not yet computed": onDraw fills these in, onSizeChanged clears them, and
     * onTouchEvent reads them.
     */
    private int mLeftCircleCenterX = 0;
    private int mLeftCircleCenterY = 0;

    private int mRightCircleCenterX = 0;
    private int mRightCircleCenterY = 0;

    /**
     * The draw methods raise these in place whenever a value exceeds them, so after such a draw
     * the getters return the larger figure and later values are measured against it.
     */
    private double mLeftCircleMax = 300.0;
    private double mRightCircleMax = 300.0;
    private int mCenterCircleMax = 1000;

    /**
     * Values shown until the setters are called; the default center value 1200 exceeds the default
     * max 1000, so the first draw raises the max to 1200 and fills the whole 280-degree sweep.
     */
    private float mLeftCircleValue = 12.45f;
    private float mRightCircleValue = 8.45f;
    private int mCenterCircleValue = 1200;

    private Path mPath = new Path();

    private int mLineWidth;

    /**
     * The outer radius bounds the colored wedges and the inner radius is the disc painted over
     * their middle, so the visible ring width is the difference.
     */
    private int mBigCircleInnerRadius;
    private int mBigCircleRadius;

    private int mLittleCircleInnerRadius;
    private int mLittleCircleRadius;

    /**
     * Background fills the unreached part of the sweep, progress the reached part, and the inner
     * color the disc covering the wedge centers.
     */
    private int mBackgroundCircleColor;
    private int mProgressCircleColor;
    private int mInnerCircleColor;
    private int mTextBackgroundColor;
    private final int mConturColor;

    private int mBigCircleConturRadius;
    private int mLittleCircleConturRadius;
    private int mLittleBottomCircleRadius;

    /**
     * Derived from the big inner radius and read as offsets for placing text; the text actually
     * drawn uses dip sizes set just before each drawText.
     */
    private int mBigCircleValueTextSize;
    private int mLittleCircleValueTextSize;

    /**
     * Only the height is read, to place the two bottom text lines.
     */
    private int mBottomRectWidth;
    private int mBottomRectHeight;

    private String mLeftCircleDescription;
    private String mOdometerTypeUnitName;
    private String mCurrencyName;
    private String mRightCircleDescription;
    private String mBottomRectValue;

    /**
     * One Paint serves every draw step, so each step sets the color, size and typeface it needs;
     * anything it leaves unset carries over from the previous step.
     */
    private Paint mPaint;
    private RectF mOval;

    /**
     * When null, taps get no callback and go straight to the default View handling.
     */
    private SpeedometerOnClickListener mListener;
    private String mCenterCircleDescription;
    private String mBottomRectDescription;

    public SpeedometerView(Context context) {
        this(context, null);
    }

    /**
     * All sizes derive from one dimension resource. With big_spidometer_radius of 80 px: big outer
     * radius 90, small inner 48, small outer 57 (57.6 truncated by the int cast), big text offset
     * 40, small 24, bottom rect 80 by 26.
     */
    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLineWidth = context.getResources().getDimensionPixelSize(R.dimen.line_width);

        mBigCircleInnerRadius = context.getResources().getDimensionPixelSize(R.dimen.big_spidometer_radius);
        mBigCircleRadius = (int) (mBigCircleInnerRadius * 1.125);

        mLittleCircleInnerRadius = (int) (mBigCircleInnerRadius * 0.6);
        mLittleCircleRadius = (int) (mLittleCircleInnerRadius * 1.2);

        mBackgroundCircleColor = context.getResources().getColor(R.color.gray_full_profile_circle);
        mProgressCircleColor = context.getResources().getColor(R.color.speedometer_progress_color);
        mInnerCircleColor = context.getResources().getColor(R.color.material_bg);
        mTextBackgroundColor = context.getResources().getColor(R.color.speedometer_text_background_color);

        mConturColor = context.getResources().getColor(R.color.contur);

        mBigCircleConturRadius = (int) (mBigCircleInnerRadius * 1.25);
        mLittleCircleConturRadius = (int) (mLittleCircleInnerRadius * 1.32);
        mLittleBottomCircleRadius = (int) (mLittleCircleInnerRadius * 0.15);

        mBigCircleValueTextSize = (int) (mBigCircleInnerRadius / 2f);
        mLittleCircleValueTextSize = (int) (mBigCircleValueTextSize * 0.6);

        mBottomRectWidth = mBigCircleInnerRadius;
        mBottomRectHeight = mBottomRectWidth / 3;

        mPaint = new Paint();
        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setAntiAlias(true);
        mOval = new RectF();

        mCenterCircleDescription = context.getResources().getString(R.string.score);

        mBottomRectDescription = context.getResources().getString(R.string.mileage);
        setLeftCircleDescription("--/--");
        setRightCircleDescription("--/--");
        // The bottom value reads -- until setBottomRectValue is called.
        setBottomRectValue("--");

    }

    /**
     * None of the setters calls invalidate; a new value appears on the next draw, which the caller
     * has to trigger.
     */
    public void setLeftCircleValue(float mLeftCircleValue) {
        this.mLeftCircleValue = mLeftCircleValue;
    }

    public float getLeftCircleValue() {
        return mLeftCircleValue;
    }

    public float getRightCircleValue() {
        return mRightCircleValue;
    }

    public int getCenterCircleValue() {
        return mCenterCircleValue;
    }

    public void setLeftCircleDescription(String description) {
        mLeftCircleDescription = description;
    }

    public void setRightCircleValue(float rightCircleValue) {
        mRightCircleValue = rightCircleValue;
    }

    public void setRightCircleDescription(String rightCircleDescription) {
        this.mRightCircleDescription = rightCircleDescription;
    }

    public void setCenterCircleValue(int centerCircleValue) {
        mCenterCircleValue = centerCircleValue;
    }

    public void setBottomRectValue(String centerBottomRectValue) {
        this.mBottomRectValue = centerBottomRectValue;
    }

    public void setmOdometerTypeUnitName(String mOdometerTypeUnitName) {
        this.mOdometerTypeUnitName = mOdometerTypeUnitName;
    }

    public void setmCurrencyName(String mCurrencyName) {
        this.mCurrencyName = mCurrencyName;
    }

    public int getmCenterCircleMax() {
        return mCenterCircleMax;
    }

    /**
     * A max set below the current value is raised back to that value on the next draw.
     */
    public void setmCenterCircleMax(int mCenterCircleMax) {
        this.mCenterCircleMax = mCenterCircleMax;
    }

    public double getmRightCircleMax() {
        return mRightCircleMax;
    }

    public void setmRightCircleMax(double mRightCircleMax) {
        this.mRightCircleMax = mRightCircleMax;
    }

    public double getmLeftCircleMax() {
        return mLeftCircleMax;
    }

    public void setmLeftCircleMax(double mLeftCircleMax) {
        this.mLeftCircleMax = mLeftCircleMax;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested, so callbacks fire as soon as the finger lands. The boxes use
        // the centers cached by onDraw; before the first draw those are zero.
        if (mListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The left box spans a full small radius left of its center but only 0.55 of it to the
            // right. Boxes are not exclusive: in the 80 px example with w = 400 the left box
            // reaches about x = 122 while the center box starts at x = 110, so a tap there can
            // fire both callbacks where they also overlap vertically.
            if ((event.getX() > mLeftCircleCenterX - mLittleCircleRadius) &&
                    (event.getX() < (mLeftCircleCenterX + (mLittleCircleRadius * 0.55f))) &&
                    (event.getY() < mLeftCircleCenterY + mLittleCircleRadius) &&
                    (event.getY() > mLeftCircleCenterY - mLittleCircleRadius)) {
                mListener.onLeftClicked();
            }

            // The center box is the bounding square of the big gauge oval, which is anchored to
            // the bottom edge.
            if ((event.getX() > getWidth() / 2 - mBigCircleRadius) &&
                    (event.getX() < getWidth() / 2 + mBigCircleRadius) &&
                    (event.getY() < getHeight()) &&
                    (event.getY() > getHeight() - (mBigCircleRadius * 2))) {
                mListener.onCenterClicked();
            }

            // Mirror of the left box: 0.55 of a radius toward the center, a full radius outward.
            if ((event.getX() > mRightCircleCenterX - (mLittleCircleRadius * 0.55f)) &&
                    (event.getX() < mRightCircleCenterX + mLittleCircleRadius) &&
                    (event.getY() < mRightCircleCenterY + mLittleCircleRadius) &&
                    (event.getY() > mRightCircleCenterY - mLittleCircleRadius)) {
                mListener.onRightClicked();
            }
        }

        // The superclass result is returned, so press and click handling stay with View and the
        // listener calls do not consume the event.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zeroed centers make the next onDraw recompute them for the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        mLeftCircleCenterX = 0;
        mLeftCircleCenterY = 0;
        mRightCircleCenterX = 0;
        mRightCircleCenterY = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        // Zero means the center has not been computed yet. Once set from the current width and
        // height, it is reused on later draws and by onTouchEvent until the size changes; before
        // the first draw, all four are zero.
        if (mLeftCircleCenterX == 0) {
            // Left of the big inner ring by its radius plus 0.6 of the small inner radius; with w
            // = 400 in the 80 px example: 200 - 80 - 28.8 = 91.2, cast to 91.
            mLeftCircleCenterX = (int) (getWidth() / 2 - mBigCircleInnerRadius - (mLittleCircleInnerRadius * 0.6));
        }

        if (mLeftCircleCenterY == 0) {
            // Both side gauges sit below mid-height by 0.8 of the small inner radius; h = 450
            // gives 225 + 38.4 = 263.4, cast to 263.
            mLeftCircleCenterY = (int) (getHeight() / 2 + (mLittleCircleInnerRadius * 0.8));
        }

        if (mRightCircleCenterX == 0) {
            // Mirror of the left center: 200 + 80 + 28.8 = 308.8, cast to 308.
            mRightCircleCenterX = (int) (getWidth() / 2 + mBigCircleInnerRadius + (mLittleCircleInnerRadius * 0.6));
        }

        if (mRightCircleCenterY == 0) {
            mRightCircleCenterY = (int) (getHeight() / 2 + (mLittleCircleInnerRadius * 0.8));
        }

        // The wedges and discs need FILL, and the shared Paint may still hold another style.
        mPaint.setStyle(Paint.Style.FILL);

        // The bottom text comes after the center gauge because it lands on that gauge's inner disc
        // and would otherwise be covered.
        drawLeftSpeedometer(canvas);
        drawRightSpeedometer(canvas);
        drawCenterSpeedometer(canvas);
        drawBottomRect(canvas);
        long endTime = System.currentTimeMillis();
        // Logs each draw's duration at debug level.
        Log.d("SpeedometerView", (endTime - startTime) + " ms");
    }

    private void drawContur(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mConturColor);
        mPaint.setStrokeWidth(1.5f);

        mOval.set(mLeftCircleCenterX - (mLittleCircleRadius / 2) - (mLittleBottomCircleRadius * 2.2f), getHeight() - (mLittleBottomCircleRadius * 2.1f), mLeftCircleCenterX - (mLittleCircleRadius / 2), getHeight() + (mLineWidth / 2));
        mPath.arcTo(mOval, 290, 180, true);
        canvas.drawPath(mPath, mPaint);

        mOval.set(mRightCircleCenterX + (mLittleCircleRadius / 2) - (mLittleBottomCircleRadius), getHeight() - (mLittleBottomCircleRadius * 2), mRightCircleCenterX + (mLittleCircleRadius / 2) + (mLittleBottomCircleRadius), getHeight() + (mLineWidth / 2));
        mPath.reset();
        mPath.arcTo(mOval, 90, 160, true);
        canvas.drawPath(mPath, mPaint);

        canvas.drawLine(mLeftCircleCenterX - (mLittleCircleRadius / 2) - (mLittleBottomCircleRadius) + 300, getHeight() + (mLineWidth / 2), mLeftCircleCenterX - (mLittleCircleRadius / 2) - (mLittleBottomCircleRadius), getHeight() + (mLineWidth / 2), mPaint);

        mOval.set(mLeftCircleCenterX - (mLittleCircleConturRadius), mLeftCircleCenterY - (mLittleCircleConturRadius), mLeftCircleCenterX + (mLittleCircleConturRadius), mLeftCircleCenterY + (mLittleCircleConturRadius));
        mPath.reset();
        mPath.arcTo(mOval, 119, 169, true);
        canvas.drawPath(mPath, mPaint);

        mOval.set(mRightCircleCenterX - (mLittleCircleConturRadius), mRightCircleCenterY - (mLittleCircleConturRadius), mRightCircleCenterX + (mLittleCircleConturRadius), mRightCircleCenterY + (mLittleCircleConturRadius));
        mPath.reset();
        mPath.arcTo(mOval, 66, -172, true);
        canvas.drawPath(mPath, mPaint);

        mOval.set(getWidth() / 2 - mBigCircleConturRadius, getHeight() / 2 - mBigCircleConturRadius, getWidth() / 2 + mBigCircleConturRadius, getHeight() / 2 + mBigCircleConturRadius);
        mPath.reset();
        mPath.arcTo(mOval, 192, 156, true);
        canvas.drawPath(mPath, mPaint);

    }

    /**
     * Paints in layers: full background wedge, progress wedge over it, then the inner disc that
     * cuts both down to a ring, then text and icon on the disc. With useCenter true each arc is a
     * pie slice, which is why the disc is needed.
     */
    private void drawLeftSpeedometer(Canvas canvas) {

        mPaint.setColor(mBackgroundCircleColor);
        mOval.set(mLeftCircleCenterX - mLittleCircleRadius, mLeftCircleCenterY - mLittleCircleRadius, mLeftCircleCenterX + mLittleCircleRadius, mLeftCircleCenterY + mLittleCircleRadius);
        canvas.drawArc(mOval, LEFT_CIRCLE_START_DEGREE, LITTLE_CIRCLE_FULL_DEGREE, true, mPaint);

        mPaint.setColor(mProgressCircleColor);
        // Raising the max keeps the ratio at most 1, so progress never passes the background
        // sweep.
        if (mLeftCircleValue > mLeftCircleMax) {
            mLeftCircleMax = mLeftCircleValue;
        }
        // Defaults: 12.45 / 300 * 170 gives about 7.06 degrees.
        float progress = (float) ((mLeftCircleValue / mLeftCircleMax) * LITTLE_CIRCLE_FULL_DEGREE);
        canvas.drawArc(mOval, LEFT_CIRCLE_START_DEGREE, progress, true, mPaint);

        mPaint.setColor(mInnerCircleColor);
        canvas.drawCircle(mLeftCircleCenterX, mLeftCircleCenterY, mLittleCircleInnerRadius, mPaint);

        mPaint.setColor(mProgressCircleColor);
        mPaint.setTextSize(mLittleCircleValueTextSize);
        mPaint.setColor(getResources().getColor(R.color.speedometer_text_white));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf"));
        // The value text is centered on the gauge center, then shifted left by 0.2 of the inner
        // radius; its baseline is the center's y.
        canvas.drawText(Utils.getStringFromDoubleWithFormatted(mLeftCircleValue), (float) (mLeftCircleCenterX - (mPaint.measureText(Utils.getStringFromDoubleWithFormatted(mLeftCircleValue)) / 2f) - (mLittleCircleInnerRadius * 0.2)), mLeftCircleCenterY, mPaint);

        mPaint.setColor(getResources().getColor(R.color.speedometer_text_gray_color));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Light.ttf"));
        // The unit label sits 0.75 of the small text offset below the value. String concatenation
        // prints null for a currency or unit name not yet set.
        canvas.drawText(mCurrencyName + "/" + mOdometerTypeUnitName, (float) (mLeftCircleCenterX - (mPaint.measureText(mCurrencyName + "/" + mOdometerTypeUnitName) / 2f) - (mLittleCircleInnerRadius * 0.2)), mLeftCircleCenterY + (mLittleCircleValueTextSize * 0.75f), mPaint);

        Bitmap coinsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dn_9_ic_coins);
        // The icon is centered horizontally with its top 0.65 of its height above the disc's
        // bottom edge, so about a third of it hangs below the disc. The bitmap is decoded from
        // resources on each draw.
        canvas.drawBitmap(coinsIcon, mLeftCircleCenterX - (coinsIcon.getWidth() / 2), mLeftCircleCenterY + mLittleCircleInnerRadius - (coinsIcon.getHeight() * 0.65f), mPaint);

    }

    /**
     * Same layering as the left gauge, but with negative sweeps so it fills counter-clockwise from
     * its start.
     */
    private void drawRightSpeedometer(Canvas canvas) {

        mPaint.setColor(mBackgroundCircleColor);
        mOval.set(mRightCircleCenterX - mLittleCircleRadius, mRightCircleCenterY - mLittleCircleRadius, mRightCircleCenterX + mLittleCircleRadius, mRightCircleCenterY + mLittleCircleRadius);
        canvas.drawArc(mOval, RIGHT_CIRCLE_START_DEGREE, -LITTLE_CIRCLE_FULL_DEGREE, true, mPaint);

        mPaint.setColor(mProgressCircleColor);
        if (mRightCircleValue > mRightCircleMax) {
            mRightCircleMax = mRightCircleValue;
        }
        float progress = (float) ((mRightCircleValue / mRightCircleMax) * LITTLE_CIRCLE_FULL_DEGREE);
        // Defaults: 8.45 / 300 * 170 is about 4.79 degrees, drawn as -4.79.
        canvas.drawArc(mOval, RIGHT_CIRCLE_START_DEGREE, -progress, true, mPaint);

        mPaint.setColor(mInnerCircleColor);
        canvas.drawCircle(mRightCircleCenterX, mRightCircleCenterY, mLittleCircleInnerRadius, mPaint);

        mPaint.setColor(getResources().getColor(R.color.speedometer_text_white));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf"));
        // Shifted right by 0.2 of the inner radius, mirroring the left gauge.
        canvas.drawText(Utils.getStringFromDoubleWithFormatted(mRightCircleValue), (float) (mRightCircleCenterX - (mPaint.measureText(Utils.getStringFromDoubleWithFormatted(mRightCircleValue)) / 2f) + (mLittleCircleInnerRadius * 0.2)), mRightCircleCenterY, mPaint);

        mPaint.setColor(getResources().getColor(R.color.speedometer_text_gray_color));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Light.ttf"));
        // The unit label is drawn only when a current car exists; fuel unit type 2 selects the mpg
        // string, and any other value the liter per 100 km form built from three strings.
        if (AppCore.getInstance().getCurrentCar() != null) {
            String text = "";
            if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 2) {
                text = text + getResources().getString(R.string.mpg);
            } else {
                text = getResources().getString(R.string.liter) + "/100" + getResources().getString(R.string.km);
            }

            canvas.drawText(text, (float) (mRightCircleCenterX - (mPaint.measureText(text) / 2f) + (mLittleCircleInnerRadius * 0.2)), mRightCircleCenterY + (mLittleCircleValueTextSize * 0.75f), mPaint);
        }
        Bitmap fuelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.dn_9_ic_fuel);
        canvas.drawBitmap(fuelIcon, mRightCircleCenterX - (fuelIcon.getWidth() / 2), mRightCircleCenterY + mLittleCircleInnerRadius - (fuelIcon.getHeight() * 0.65f), mPaint);

    }

    /**
     * Unlike the side gauges, this oval is placed from the bottom edge: its bottom is the view's
     * bottom and the disc center is one outer radius above it.
     */
    private void drawCenterSpeedometer(Canvas canvas) {

        mPaint.setColor(mBackgroundCircleColor);
        mOval.set(getWidth() / 2 - mBigCircleRadius, getHeight() - (mBigCircleRadius * 2), getWidth() / 2 + mBigCircleRadius, getHeight());
        canvas.drawArc(mOval, CENTER_CIRCLE_START_DEGREE, BIG_CIRCLE_FULL_DEGREE, true, mPaint);

        mPaint.setColor(mProgressCircleColor);
        if (mCenterCircleValue > mCenterCircleMax) {
            mCenterCircleMax = mCenterCircleValue;
        }
        // The cast to double avoids integer division, which would give 0 for any value below the
        // max; e.g. 500 / 1000.0 * 280 = 140 degrees.
        float progress = (float) ((mCenterCircleValue / (double) mCenterCircleMax) * BIG_CIRCLE_FULL_DEGREE);
        canvas.drawArc(mOval, CENTER_CIRCLE_START_DEGREE, progress, true, mPaint);

        mPaint.setColor(mInnerCircleColor);
        canvas.drawCircle(getWidth() / 2, getHeight() - mBigCircleRadius, mBigCircleInnerRadius, mPaint);

        mPaint.setColor(getResources().getColor(R.color.speedometer_text_white));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf"));
        // getHeight() / 100 is integer division before the multiply, so h = 450 gives 4 * 5 = 20,
        // not 22.5.
        float indent = (getHeight() / 100) * 5;
        // Caption and value are placed relative to mid-height, not the disc center: the caption
        // baseline is 0.15 of the big text offset above it, the value 0.7 below, and both are
        // raised by indent.
        canvas.drawText(getContext().getString(R.string.cost_per_month), getWidth() / 2 - (mPaint.measureText(getContext().getString(R.string.cost_per_month)) / 2f), (float) (getHeight() / 2 - (mBigCircleValueTextSize * 0.15)) - indent, mPaint);

        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf"));
        canvas.drawText(String.valueOf(mCenterCircleValue), getWidth() / 2 - (mPaint.measureText(String.valueOf(mCenterCircleValue)) / 2f), (float) (getHeight() / 2 + (mBigCircleValueTextSize * 0.7)) - indent, mPaint);

    }

    /**
     * Draws the mileage caption and the bottom value centered horizontally, at 1.44 and 0.45
     * bottom-rect heights above the bottom edge; with a height of 26 px that is about 37 and 12
     * px.
     */
    private void drawBottomRect(Canvas canvas) {

        mPaint.setColor(getResources().getColor(R.color.speedometer_text_gray_color));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Light.ttf"));
        canvas.drawText(mBottomRectDescription, getWidth() / 2 - (mPaint.measureText(mBottomRectDescription) / 2f), getHeight() - (mBottomRectHeight * 1.44f), mPaint);

        mPaint.setColor(getResources().getColor(R.color.speedometer_text_white));
        mPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        mPaint.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf"));
        canvas.drawText(mBottomRectValue, getWidth() / 2 - (mPaint.measureText(mBottomRectValue) / 2f), getHeight() - (mBottomRectHeight * 0.45f), mPaint);

    }

    /**
     * Passing null turns the callbacks off.
     */
    public void setOnSpeedometerClickListener(SpeedometerOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Each method is called from onTouchEvent on ACTION_DOWN inside its matching hit box; one tap
     * may trigger more than one of them.
     */
    public interface SpeedometerOnClickListener {
        public void onLeftClicked();

        public void onCenterClicked();

        public void onRightClicked();
    }
}
