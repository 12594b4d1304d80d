/*
 * Draws a stacked bar chart of per-period cost values, with month and year labels under each
 * column, a title and a period caption at the top, and a bottom strip that can hold left and right
 * arrow buttons. Callers pass the label arrays and one or more value series through setters, and
 * each series setter also switches that series on. onDraw fits six columns across the width,
 * stacks the enabled series in each column scaled against getMaxValue, and writes the column sum
 * above the stack. When scrollable, onTouchEvent moves scrollX by one column per arrow tap and
 * redraws, and scrollX picks the first column shown. Months and years must be set before the first
 * draw, and each enabled series needs an entry for every index of years.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class StatisticHistogramView extends View {

    /**
     * The drawing loop shows POINTS_ON_SCREEN - 1 = 6 columns and the column width divides the
     * plot width by 6, while getMaxValue scans 7 indices.
     */
    private final int POINTS_ON_SCREEN = 7;

    private int[] fuelValues;
    private String[] months;
    private String[] years;

    /**
     * Index into the label and value arrays of the leftmost column, set from scrollX / elemWidth
     * on each draw; getMaxValue reads the value left by the latest onDraw.
     */
    private int firstPoint;

    /**
     * Column width in pixels, computed only on a draw where it is still zero, so later size
     * changes do not rescale the columns.
     */
    private int elemWidth;
    /**
     * X offset of the first column; mRightBound is set only in the arrow layout.
     */
    int mLeftBound;
    int mRightBound;
    private Paint mPaint = new Paint();


    private int iconId;

    private int mMargin;
    private int mBottomBorderHeight;
    private int mGraphHeight;
    private int mMonthTextSize;
    private float mTextSize;

    private boolean scrollable = false;

    /**
     * The arrow hit boxes in onTouchEvent use the sizes of the enabled bitmaps, not the disabled
     * ones.
     */
    private Bitmap mRightArrow;
    private Bitmap mRightArrowEmpty;
    private Bitmap mLeftArrow;
    private Bitmap mLeftArrowEmpty;

    private String period;
    private String title;

    private boolean fuelEnabled = false;
    private boolean tuneEnabled = false;
    private boolean repairEnabled = false;
    private boolean otherEnabled = false;
    private boolean totalEnabled = false;
    private boolean arrowEnabled = false;

    private int[] tuneValues;
    private int[] repairValues;
    private int[] otherValues;
    private int[] totalValues;

    /**
     * Cached on the first draw only; onDraw scales bars with a fresh getMaxValue result instead.
     */
    private int mMaxValue;

    public StatisticHistogramView(Context context) {
        this(context, null);
    }

    public StatisticHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRightArrow = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_right);
        mRightArrowEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_right_disabled);

        mLeftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_left);
        mLeftArrowEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_left_disabled);


        mMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        mBottomBorderHeight = context.getResources().getDimensionPixelSize(R.dimen.statistics_bottom_line_height);
        mGraphHeight = context.getResources().getDimensionPixelSize(R.dimen.statistic_histogram_height);
        // Integer division happens before the float assignment, so a 100 px dimension gives 33,
        // not 33.33.
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.pie_statistic_inner_radius) / 3;
        mMonthTextSize = context.getResources().getDimensionPixelSize(R.dimen.graph_statistic_month_text_size);


        mPaint.setAntiAlias(true);
    }

    /**
     * Horizontal offset in pixels, changed only in whole elemWidth steps by onTouchEvent, so the
     * shift in onDraw is normally zero.
     */
    private float scrollX;

    /**
     * Each series setter also turns its series on, and onDraw and getMaxValue index the array by
     * firstPoint + i up to years.length - 1.
     */
    public void setFuelValues(int[] values) {
        fuelValues = values;
        fuelEnabled = true;
    }

    public void setTuneValues(int[] values) {
        tuneValues = values;
        tuneEnabled = true;
    }

    public void setRepairValues(int[] values) {
        repairValues = values;
        repairEnabled = true;
    }

    public void setOtherValues(int[] values) {
        otherValues = values;
        otherEnabled = true;
    }

    public void setTotalValues(int[] values) {
        totalValues = values;
        totalEnabled = true;
    }

    /**
     * Turns on the four category series but not the total series; their arrays must already be set
     * before the next draw.
     */
    public void setAllTypesEnabled() {
        fuelEnabled = true;
        tuneEnabled = true;
        repairEnabled = true;
        otherEnabled = true;

        invalidate();
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public boolean isFuelEnabled() {
        return fuelEnabled;
    }

    public boolean isTuneEnabled() {
        return tuneEnabled;
    }

    public boolean isRepairEnabled() {
        return repairEnabled;
    }

    public boolean isOtherEnabled() {
        return otherEnabled;
    }

    public boolean isTotalEnabled() {
        return totalEnabled;
    }

    public boolean isArrowEnabled() {
        return arrowEnabled;
    }

    public void setFuelEnabled(boolean fuelEnabled) {
        this.fuelEnabled = fuelEnabled;

        invalidate();
    }

    public void setTuneEnabled(boolean tuneEnabled) {
        this.tuneEnabled = tuneEnabled;

        invalidate();
    }

    public void setRepairEnabled(boolean repairEnabled) {
        this.repairEnabled = repairEnabled;

        invalidate();
    }

    public void setOtherEnabled(boolean otherEnabled) {
        this.otherEnabled = otherEnabled;

        invalidate();
    }

    public void setArrowEnabled(boolean arrowEnabled) {
        this.arrowEnabled = arrowEnabled;

        invalidate();
    }

    /**
     * Only decides whether touches are handled; drawing the arrows depends on arrowEnabled.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Largest allowed scrollX, computed in onDraw while it is zero; when no scrolling is possible
     * it stays 0 and is recomputed on each draw.
     */
    private float maxScroll = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While scrollable, every event is consumed, but only ACTION_DOWN inside an arrow box
        // moves the chart.
        if (scrollable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The left box matches where the arrow is drawn: x between half and one and a half
                // arrow widths, so a 40 px arrow gives 20 < x < 60, and y inside the bottom strip
                // inset by half the arrow height.
                if (event.getX() > mLeftArrow.getWidth() / 2 && event.getX() < 1.5f * mLeftArrow.getWidth() && event.getY() > getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2 && event.getY() < getHeight() - mLeftArrow.getHeight() / 2) {
                    scrollX -= elemWidth;

                    if (scrollX < 0) {
                        scrollX = 0;
                    }

                    // Keeps a parent container from taking over the gesture after an arrow press.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                // Mirror of the left box, measured from the right edge of the view.
                if (event.getX() > getWidth() - 1.5f * mRightArrow.getWidth() && event.getX() < getWidth() - mRightArrow.getWidth() / 2 && event.getY() > getHeight() - mBottomBorderHeight + mRightArrow.getHeight() / 2 && event.getY() < getHeight() - mRightArrow.getHeight() / 2) {
                    scrollX += elemWidth;

                    // Clamped so the last column of data ends up at the right of the plot area.
                    if (scrollX > maxScroll) {
                        scrollX = maxScroll;
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setMonths(String[] months) {
        this.months = months;
    }

    public void setYears(String[] years) {
        this.years = years;
    }

    public void setPeriod(String period) {
        // Prefixes the given text with a localized string resource and a space.
        this.period = getContext().getResources().getString(R.string.period) + " " + period;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mPaint.setTextScaleX(1);
        mPaint.setTextSize(mMonthTextSize);
        // The typeface is loaded from assets on every draw.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(tf);

        mPaint.setColor(getResources().getColor(R.color.white));

        // The title is left-aligned at the margin and the period is right-aligned by subtracting
        // its measured width; both share the same baseline.
        if (title != null && !title.equals("")) {
            canvas.drawText(title, mMargin, mMargin + mMonthTextSize, mPaint);
        }

        if (period != null && !period.equals("")) {
            canvas.drawText(period, getWidth() - mMargin - mPaint.measureText(period), mMargin + mMonthTextSize, mPaint);
        }

        mPaint.setColor(getResources().getColor(R.color.action_bar_color));
        // Filled bottom strip; bars grow upward from its top edge and labels sit inside it.
        canvas.drawRect(0, getHeight() - mBottomBorderHeight, getWidth(), getHeight(), mPaint);


        if (isArrowEnabled()) {
            // The left arrow is greyed at scrollX 0 and the right one at maxScroll; the first
            // check wins, so with maxScroll 0 the right arrow is drawn enabled.
            if (scrollX == 0) {
                canvas.drawBitmap(mLeftArrowEmpty, mLeftArrow.getWidth() / 2, getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2, mPaint);
                canvas.drawBitmap(mRightArrow, getWidth() - 1.5f * mRightArrow.getWidth(), getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2, mPaint);
            } else if (scrollX == maxScroll) {
                canvas.drawBitmap(mLeftArrow, mLeftArrow.getWidth() / 2, getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2, mPaint);
                canvas.drawBitmap(mRightArrowEmpty, getWidth() - 1.5f * mRightArrow.getWidth(), getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2, mPaint);
            } else {
                canvas.drawBitmap(mLeftArrow, mLeftArrow.getWidth() / 2, getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2, mPaint);
                canvas.drawBitmap(mRightArrow, getWidth() - 1.5f * mRightArrow.getWidth(), getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2, mPaint);
            }
        }

        if (elemWidth == 0) {
            if (isArrowEnabled()) {
                // Example: 40 px arrows on a 480 px view give bounds 70 and 410, and elemWidth =
                // 340 / 6 = 56 after integer division.
                mLeftBound = (int) Math.round(mLeftArrow.getWidth() * 1.75);
                mRightBound = (int) Math.round(getWidth() - mRightArrow.getWidth() * 1.75);
                elemWidth = (mRightBound - mLeftBound) / (POINTS_ON_SCREEN - 1);
            } else {
                // Without arrows the columns span the full width, so 480 px gives 80 px columns.
                mLeftBound = 0;
                elemWidth = getWidth() / (POINTS_ON_SCREEN - 1);
            }

        }


        // Example: scrollX 112 with elemWidth 56 gives firstPoint 2 and shift 0.
        firstPoint = (int) (scrollX / elemWidth);
        int shift = (int) (scrollX % elemWidth);

        if (maxScroll == 0) {
            // Example: 12 labels and elemWidth 56 give 56 * 6 = 336, so firstPoint can reach 6 and
            // the last screen shows indices 6 to 11; fewer than six labels give 0.
            maxScroll = Math.max(0, elemWidth * (years.length - POINTS_ON_SCREEN + 1));
        }

        if (mMaxValue == 0) {
            mMaxValue = getMaxValue();
        }
        int maxValue = getMaxValue();

        for (int i = 0; i < POINTS_ON_SCREEN - 1; i++) {
            mPaint.setColor(Color.WHITE);
            mPaint.setTextScaleX(0.8f);
            mPaint.setTextSize(mTextSize);
            // Columns past the end of the data are left empty.
            if (i + firstPoint < years.length) {
                // Each label is centred in its column; the year sits a third of the strip height
                // above the bottom and the month one text size above that.
                canvas.drawText(years[i + firstPoint], mLeftBound + elemWidth * i + elemWidth / 2 - mPaint.measureText(years[firstPoint + i]) / 2 - shift, getHeight() - mBottomBorderHeight / 3.0f, mPaint);
                canvas.drawText(months[i + firstPoint],mLeftBound + elemWidth * i + elemWidth / 2 - mPaint.measureText(months[firstPoint + i]) / 2 - shift, getHeight() - mBottomBorderHeight / 3.0f - mTextSize, mPaint);

                mPaint.setColor(getResources().getColor(R.color.dn_14_graph_costs_scale));

                // Pixel height of the segments drawn so far plus a half-margin gap after each; it
                // is an int, so each float height is truncated when added.
                int historyValue = 0;

                // Sum of the raw values of the segments drawn, printed above the column.
                int currentValue = 0;
                // Zero values add no segment and no gap; fuel is the bottom segment.
                if (fuelEnabled && fuelValues[firstPoint + i] != 0) {
                    // Pixels per unit: with a 200 px graph and a maximum of 400, each unit is 0.5
                    // px, so a value of 120 draws 60 px.
                    float heightPer100 = (float) mGraphHeight / getMaxValue();
                    float height = heightPer100 * fuelValues[firstPoint + i];
                    // The bar covers the middle 70% of the column, from 0.15 to 0.85 of its width.
                    canvas.drawRect(mLeftBound + elemWidth * i + 0.15f * elemWidth, getHeight() - height - mBottomBorderHeight, mLeftBound + elemWidth * i + 0.85f * elemWidth, getHeight() - mBottomBorderHeight, mPaint);

                    historyValue += height;

                    historyValue += mMargin / 2;

                    currentValue += fuelValues[firstPoint + i];
                }

                mPaint.setColor(getResources().getColor(R.color.dn_14_costs_graph_tuning));
                // Later categories start at historyValue, stacking above the segments already
                // drawn.
                if (tuneEnabled && tuneValues[firstPoint + i] != 0) {
                    float heightPer100 = (float) mGraphHeight / maxValue;
                    float height = heightPer100 * tuneValues[firstPoint + i];
                    canvas.drawRect(mLeftBound + elemWidth * i + elemWidth * 0.15f, getHeight() - height - historyValue - mBottomBorderHeight, mLeftBound + elemWidth * i + elemWidth * 0.85f, getHeight() - historyValue - mBottomBorderHeight, mPaint);

                    historyValue += height;
                    historyValue += mMargin / 2;
                    currentValue += tuneValues[firstPoint + i];
                }
                mPaint.setColor(getResources().getColor(R.color.dn_14_costs_graph_histogram_repair));
                if (repairEnabled && repairValues[firstPoint + i] != 0) {
                    float heightPer100 = (float) mGraphHeight / maxValue;
                    float height = heightPer100 * repairValues[firstPoint + i];
                    canvas.drawRect(mLeftBound + elemWidth * i + elemWidth * 0.15f, getHeight() - height - historyValue - mBottomBorderHeight, mLeftBound + elemWidth * i + elemWidth * 0.85f, getHeight() - historyValue - mBottomBorderHeight, mPaint);

                    historyValue += height;
                    historyValue += mMargin / 2;
                    currentValue += repairValues[firstPoint + i];
                }
                mPaint.setColor(getResources().getColor(R.color.other_icon_color));
                if (otherEnabled && otherValues[firstPoint + i] != 0) {
                    float heightPer100 = (float) mGraphHeight / maxValue;
                    float height = heightPer100 * otherValues[firstPoint + i];
                    canvas.drawRect(mLeftBound + elemWidth * i + elemWidth * 0.15f, getHeight() - height - historyValue - mBottomBorderHeight, mLeftBound + elemWidth * i + elemWidth * 0.85f, getHeight() - historyValue - mBottomBorderHeight, mPaint);

                    historyValue += height;
                    historyValue += mMargin / 2;
                    currentValue += otherValues[firstPoint + i];
                }
                mPaint.setColor(getResources().getColor(R.color.dn_14_costs_graph_histogram_color));
                // The total bar is drawn from the baseline over any segments already there, yet
                // its height and value are still added to the stack height and the sum.
                if (totalEnabled && totalValues[firstPoint + i] != 0) {
                    float heightPer100 = (float) mGraphHeight / maxValue;
                    float height = heightPer100 * totalValues[firstPoint + i];
                    canvas.drawRect(mLeftBound + elemWidth * i + 0.15f * elemWidth, getHeight() - height - mBottomBorderHeight, mLeftBound + elemWidth * i + 0.85f * elemWidth, getHeight() - mBottomBorderHeight, mPaint);

                    historyValue += height;

                    historyValue += mMargin / 2;

                    currentValue += totalValues[firstPoint + i];
                }

                mPaint.setColor(Color.WHITE);
                mPaint.setTextScaleX(1f);
                // The sum is centred over the column with its baseline at the top of the stack,
                // gaps included.
                canvas.drawText(String.valueOf(currentValue), mLeftBound + elemWidth * i + elemWidth / 2 - mPaint.measureText(String.valueOf(currentValue)) / 2 - shift, getHeight() - mBottomBorderHeight - historyValue, mPaint);
            }
        }
    }

    /**
     * Sums the enabled series at each of the POINTS_ON_SCREEN indices starting at firstPoint and
     * returns the largest sum, or 0 when there is none; for column sums 100, 250 and 180 it
     * returns 250.
     */
    private int getMaxValue() {
        int max = 0;
        for (int i = 0; i < POINTS_ON_SCREEN; i++) {
            int value = 0;
            if (i + firstPoint < years.length) {
                int currentValue = 0;
                if (fuelEnabled) {
                    // Fuel is the first term, so it is assigned rather than added.
                    currentValue = fuelValues[firstPoint + i];
                }
                if (tuneEnabled) {
                    currentValue += tuneValues[firstPoint + i];
                }
                if (repairEnabled) {
                    currentValue += repairValues[firstPoint + i];
                }
                if (otherEnabled) {
                    currentValue += otherValues[firstPoint + i];
                }
                if (totalEnabled) {
                    currentValue += totalValues[firstPoint + i];
                }

                // Stays 0 for indices past the end of years, so they never raise the maximum.
                value += currentValue;
            }
            if (value > max) {
                max = value;
            }
        }

        return max;
    }
}
