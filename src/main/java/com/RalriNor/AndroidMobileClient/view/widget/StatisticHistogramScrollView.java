/*
 * Draws a horizontally scrollable stacked bar chart of per-period cost values, with a year and
 * month label under each bar and a title and period caption along the top. Callers pass in the
 * label arrays and up to five value series through setters, and each value setter also switches
 * that series on. The enabled flags decide which series are stacked and summed. Touch drags change
 * scrollX, which onDraw turns into the first visible point and a pixel offset, and zeroing
 * maxScroll makes the next draw rebuild the scroll range, the scroll position and the vertical
 * scale.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class StatisticHistogramScrollView extends View {

    private String[] months;
    private String[] years;

    private int[] fuelValues;
    private int[] tuneValues;
    private int[] repairValues;
    private int[] otherValues;
    private int[] totalValues;

    /**
     * Value that maps to mGraphHeight pixels of bar; zero means it is recomputed from the visible
     * window on the next draw, and during a drag onDraw moves it part of the way toward the
     * current window maximum.
     */
    private int mMaxValue;

    private boolean fuelEnabled;
    private boolean tuneEnabled;
    private boolean repairEnabled;
    private boolean otherEnabled;
    private boolean totalEnabled;

    private Paint mPaint;

    private int mMargin;
    private int mGraphHeight;
    private int mBottomBorderHeight;
    private float mTextSize;
    private int mMonthTextSize;

    /**
     * Set on the first draw that finds it zero, as getWidth() / (POINTS_ON_SCREEN - 1), so a 720
     * px wide view gives 120 px cells.
     */
    private int elemWidth; // Ширина ячейки диаграммы, включая отступы

    private boolean scrollable;
    private float lastX;
    /**
     * Largest allowed scrollX; a value of zero also tells onDraw to rebuild the range, the
     * position and the scale.
     */
    private float maxScroll = 0;
    /**
     * Horizontal scroll in pixels, where 0 shows the first point; it grows as the finger moves
     * left.
     */
    private float scrollX;

    /**
     * setYears sets it so the view opens on the newest points, and each draw then rederives it
     * from scrollX.
     */
    private int firstPoint; // Номер первой видимой точки

    private String period;

    private String title;

    /**
     * Seven cells are drawn per frame, but elemWidth splits the width into six, so the seventh
     * cell sits past the right edge until it is scrolled in.
     */
    private final int POINTS_ON_SCREEN = 7;

    private int iconId;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;

    }

    public StatisticHistogramScrollView(Context context) {
        this(context, null);
    }

    public StatisticHistogramScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();

        scrollable = false;

        fuelEnabled = false;
        tuneEnabled = false;
        repairEnabled = false;
        otherEnabled = false;
        totalEnabled = false;

        mMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        mBottomBorderHeight = context.getResources().getDimensionPixelSize(R.dimen.statistics_bottom_line_height);

        mGraphHeight = context.getResources().getDimensionPixelSize(R.dimen.statistic_histogram_height);

        // The caption text size is a third of the pie inner radius dimension; the division is done
        // on ints, so the remainder is dropped.
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.pie_statistic_inner_radius) / 3;
        mMonthTextSize = context.getResources().getDimensionPixelSize(R.dimen.graph_statistic_month_text_size);

        mPaint.setAntiAlias(true);

        scrollable = true;
    }

    /**
     * Clears the scroll state without invalidating, so the next onDraw sees maxScroll == 0 and
     * rebuilds the range, the position and the scale.
     */
    public void resetGraph(){
        lastX = 0f;
        scrollX = 0f;
        maxScroll = 0;

    }

    /**
     * Each value setter stores its array and switches that series on; the array is indexed by the
     * same positions as years and months, so while enabled it must hold at least years.length
     * entries.
     */
    public void setFuelValues(int[] fuelValues) {
        this.fuelValues = fuelValues;

        fuelEnabled = true;
    }

    public void setTuneValues(int[] tuneValues) {
        this.tuneValues = tuneValues;

        tuneEnabled = true;
    }

    public void setRepairValues(int[] repairValues) {
        this.repairValues = repairValues;

        repairEnabled = true;
    }

    public void setOtherValues(int[] otherValues) {
        this.otherValues = otherValues;

        otherEnabled = true;
    }

    public void setTotalValues(int[] totalValues) {
        this.totalValues = totalValues;

        totalEnabled = true;
    }

    /**
     * Switches on the four cost series, leaves the total series as it was, and clears mMaxValue so
     * the next draw rescales.
     */
    public void setAllTypesEnabled() {
        fuelEnabled = true;
        tuneEnabled = true;
        repairEnabled = true;
        otherEnabled = true;
        mMaxValue = 0;

        invalidate();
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

    /**
     * Because maxScroll becomes 0, the next onDraw snaps scrollX to the left edge of the cell that
     * firstPoint held in the last frame, and recomputes the scale for the new set of series.
     */
    public void setFuelEnabled(boolean fuelEnabled) {
        lastX = 0f;
        scrollX = 0f;
        maxScroll = 0;

        this.fuelEnabled = fuelEnabled;
        invalidate();
    }

    public void setTuneEnabled(boolean tuneEnabled) {
        lastX = 0f;
        scrollX = 0f;
        maxScroll = 0;

        this.tuneEnabled = tuneEnabled;
        invalidate();
    }

    public void setRepairEnabled(boolean repairEnabled) {
        lastX = 0f;
        scrollX = 0f;
        maxScroll = 0;

        this.repairEnabled = repairEnabled;
        invalidate();
    }

    public void setOtherEnabled(boolean otherEnabled) {
        lastX = 0f;
        scrollX = 0f;
        maxScroll = 0;

        this.otherEnabled = otherEnabled;
        invalidate();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left makes lastX - x positive and scrolls toward later
                    // points; for example, lastX 400 and x 350 add 50 px before the result is
                    // clamped to 0..maxScroll.
                    scrollX += lastX - event.getX();
                    lastX = event.getX();
                    if (scrollX < 0) scrollX = 0;
                    if (scrollX > maxScroll) scrollX = maxScroll;

                    // Keeps the parent from taking over the gesture once a drag has moved the
                    // chart.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    invalidate();

                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }

            // Every event is consumed while scrollable, so MOVE events keep arriving after DOWN.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setMonths(String[] months) {
        this.months = months;
        invalidate();
    }

    /**
     * onDraw reads years.length, so this must be called before the first draw. With 12 entries
     * firstPoint is 6, and onDraw then sets scrollX to 6 * elemWidth, which equals maxScroll, so
     * points 6..11 fill the six visible cells.
     */
    public void setYears(String[] years) {
        this.years = years;

        if (years.length <= 6) {
            firstPoint = 0;
        } else {
            firstPoint = years.length - POINTS_ON_SCREEN + 1;
        }

        invalidate();
    }

    public void setPeriod(String periodStr) {
        // The caption is the localized period label followed by the given text.
        period = getContext().getResources().getString(R.string.period) + " " + periodStr;
        invalidate();
    }

    /**
     * Does not invalidate, so a new title shows on the next redraw.
     */
    public void setTitle(String title){
        this.title = title;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.e("ST_HIST_SCROLL_VIEW", "onDraw()");

        // The one Paint is shared by every section below, and each section sets size, scale and
        // color before it draws, so the order of these setters matters.
        mPaint.setTextScaleX(1);
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(tf);
        mPaint.setColor(getResources().getColor(R.color.white));


        Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 1");

        Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 2");
        if (title != null && ! title.equals("")) {
            canvas.drawText(title, mMargin, mMargin + mMonthTextSize, mPaint);
        }
        if (period != null && ! period.equals("")) {
            // The period is right-aligned: x is the width minus the margin minus the measured text
            // width.
            canvas.drawText(period, getWidth() - mMargin - mPaint.measureText(period), mMargin + mTextSize, mPaint);
        }


        //draw bottom border
        mPaint.setColor(getResources().getColor(R.color.dashboard_statistics_fuel_graph));
        // Bars stand on this strip, and the year and month labels are drawn inside it.
        canvas.drawRect(0, getHeight() - mBottomBorderHeight, getWidth(), getHeight(), mPaint);


        Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 3");

        if (elemWidth == 0) {
            elemWidth = getWidth() / (POINTS_ON_SCREEN - 1);
        }

        if (maxScroll == 0) {
            // For example, with 12 points and elemWidth 120, maxScroll = (12 - 7 + 1) * 120 = 720.
            maxScroll = (years.length - POINTS_ON_SCREEN + 1) * elemWidth;
            scrollX = firstPoint * elemWidth;
            lastX = firstPoint * elemWidth; // Иначе при первой прокрутке стоит на 0
            mMaxValue = 0;
        }


        if (mMaxValue == 0) {
            mMaxValue = getMaxValue();
        }

        Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 4");

        // maxValue is the largest stacked sum in the current window, while mMaxValue carries over
        // between frames.
        int maxValue = getMaxValue();

        // For example, scrollX 300 with elemWidth 120 gives firstPoint 2 and offset 60, and every
        // x position below is shifted left by offset.
        firstPoint = (int) (scrollX / elemWidth);
        if (firstPoint < 0) firstPoint = 0;
        int offset = (int) (scrollX % elemWidth);

        Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 5");

        // The scale eases toward the new window maximum as a cell slides across instead of
        // jumping. For example, mMaxValue 1000, maxValue 2000 and offset 60 of 120 give 1500; the
        // compound assignment truncates the result to int.
        if (mMaxValue != maxValue && scrollable) {
            if (mMaxValue < maxValue) {
                mMaxValue += (maxValue - mMaxValue) * ((float) offset / elemWidth);
            } else {
                mMaxValue -= (mMaxValue - maxValue) * ((float) offset / elemWidth);
            }
        }

        Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 6");

        for (int i = 0; i < POINTS_ON_SCREEN; i++) {

            Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 7");

            mPaint.setColor(Color.WHITE);
            mPaint.setTextScaleX(0.8f);
            mPaint.setTextSize(mMonthTextSize);
            // Cells past the end of years stay blank; the value arrays are read at the same index.
            if (i + firstPoint < years.length) {
                // The year is centred in the cell on a baseline one third of the border height
                // above the bottom, and the month sits one text size above it.
                canvas.drawText(years[i + firstPoint], elemWidth * i + elemWidth / 2 - mPaint.measureText(years[i + firstPoint]) / 2 - offset, getHeight() - mBottomBorderHeight / 3f, mPaint);
                canvas.drawText(months[i + firstPoint], elemWidth * i + elemWidth / 2 - mPaint.measureText(months[i + firstPoint]) / 2 - offset, getHeight() - mBottomBorderHeight / 3f - mMonthTextSize, mPaint);

                int totalYValue = 0;
                int offsetY = 0;

                //fuel
                mPaint.setColor(getResources().getColor(R.color.dn_14_graph_costs_scale));
                // Zero values are skipped, so they add neither a segment nor a gap. Height
                // example: mGraphHeight 300, mMaxValue 1500 and value 500 give 100 px; the fuel
                // segment starts on the bottom border.
                if (fuelEnabled && fuelValues[i + firstPoint] != 0) {
                    float yValue = (mGraphHeight / (float) mMaxValue) * fuelValues[i + firstPoint];
                    canvas.drawRect(elemWidth * i + elemWidth * 0.15f - offset, getHeight() - yValue - mBottomBorderHeight, elemWidth * i + elemWidth * 0.85f - offset, getHeight() - mBottomBorderHeight, mPaint);

                    // offsetY accumulates each segment height plus a gap of mMargin / 3, so the
                    // next segment stacks above; the compound assignment truncates to int.
                    offsetY += yValue + mMargin / 3;

                    totalYValue += fuelValues[i + firstPoint];

                }

                Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 8");

                //tuning
                mPaint.setColor(getResources().getColor(R.color.dn_14_costs_graph_tuning));
                // Tuning is drawn from offsetY upward, on top of whatever fuel segment was drawn.
                if (tuneEnabled && tuneValues[i + firstPoint] != 0) {
                    float yValue = (mGraphHeight / (float) mMaxValue) * tuneValues[i + firstPoint];
                    canvas.drawRect(elemWidth * i + elemWidth * 0.15f - offset, getHeight() - yValue - mBottomBorderHeight - offsetY, elemWidth * i + elemWidth * 0.85f - offset, getHeight() - mBottomBorderHeight - offsetY, mPaint);

                    offsetY += yValue + mMargin / 3;

                    totalYValue += tuneValues[i + firstPoint];


                }

                Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 9");
                //repair
                mPaint.setColor(getResources().getColor(R.color.dn_14_costs_graph_repair_color));
                if (repairEnabled && repairValues[i + firstPoint] != 0) {
                    float yValue = (mGraphHeight / (float) mMaxValue) * repairValues[i + firstPoint];
                    canvas.drawRect(elemWidth * i + elemWidth * 0.15f - offset, getHeight() - yValue - mBottomBorderHeight - offsetY, elemWidth * i + elemWidth * 0.85f - offset, getHeight() - mBottomBorderHeight - offsetY, mPaint);

                    offsetY += yValue + mMargin / 3;

                    totalYValue += repairValues[i + firstPoint];

                }

                //other
                mPaint.setColor(getResources().getColor(R.color.other_icon_color));
                Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 10");
                if (otherEnabled && otherValues[i + firstPoint] != 0) {
                    float yValue = (mGraphHeight / (float) mMaxValue) * otherValues[i + firstPoint];
                    canvas.drawRect(elemWidth * i + elemWidth * 0.15f - offset, getHeight() - yValue - mBottomBorderHeight - offsetY, elemWidth * i + elemWidth * 0.85f - offset, getHeight() - mBottomBorderHeight - offsetY, mPaint);

                    offsetY += yValue + mMargin / 3;

                    totalYValue += otherValues[i + firstPoint];

                }


                //total
                mPaint.setColor(getResources().getColor(R.color.dn_14_costs_graph_histogram_color));
                // The total is drawn as a thin bar mBottomBorderHeight wide, centred in the cell
                // and stacked above the other segments.
                if (totalEnabled && totalValues[i + firstPoint] != 0) {
                    float yValue = (mGraphHeight / (float) mMaxValue) * totalValues[i + firstPoint];

                    canvas.drawRect(elemWidth * i + elemWidth / 2 - offset - mBottomBorderHeight / 2, getHeight() - yValue - offsetY - mBottomBorderHeight, elemWidth * i + elemWidth / 2 - offset + mBottomBorderHeight / 2, getHeight() - offsetY - mBottomBorderHeight, mPaint);

                    offsetY += yValue + mMargin / 3;

                    totalYValue += totalValues[i + firstPoint];
                }

                Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 11");

                mPaint.setColor(Color.WHITE);
                mPaint.setTextScaleX(1f);
                mPaint.setTextSize(mMonthTextSize);

                Log.e("ST_HIST_SCROLL_VIEW", "onDraw() - 12");
                // The label above the stack shows the sum of only the values actually drawn,
                // meaning enabled and nonzero, with its baseline at the top of the stack.
                canvas.drawText(String.valueOf(totalYValue), elemWidth * i + elemWidth / 2 - mPaint.measureText(String.valueOf(totalYValue)) / 2 - offset, getHeight() - mBottomBorderHeight - offsetY, mPaint);

            }
        }
    }

    /**
     * Sums the enabled series for each of the seven cells starting at firstPoint and returns the
     * largest sum. Cells past the end count as 0, so a window with no data returns 0, and the
     * mMargin / 3 gaps between segments are not part of the sum.
     */
    private int getMaxValue() {
        int maxValue = 0;
        int totalValue = 0;
        for (int i = 0; i < POINTS_ON_SCREEN; i++) {
            if (i + firstPoint < years.length) {
                totalValue = 0;
                if (fuelEnabled) totalValue += fuelValues[i + firstPoint];
                if (tuneEnabled) totalValue += tuneValues[i + firstPoint];
                if (repairEnabled) totalValue += repairValues[i + firstPoint];
                if (otherEnabled) totalValue += otherValues[i + firstPoint];
                if (totalEnabled) totalValue += totalValues[i + firstPoint];
            } else {
                totalValue = 0;
            }
            if (totalValue > maxValue) {
                maxValue = totalValue;
            }
        }

        return maxValue;
    }

}
