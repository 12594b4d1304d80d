/*
 * Draws a horizontally scrollable line graph of a double array, with a filled area under the line,
 * a ringed dot and a value label at each point, and rows of names in a coloured band along the
 * bottom. addValues and the two name setters load the data, setTitle and setPeriod fill the
 * header, and onDraw renders everything from the current scroll position. onTouchEvent turns
 * horizontal drags into a pixel offset clamped between zero and maxScroll, then redraws. onDraw
 * splits that offset into the leftmost visible index and a sub-step pixel shift. The vertical
 * scale mMaxValue is shared by addValues and onDraw, and each draw eases it toward the largest
 * visible value.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

import java.util.ArrayList;

/** widget for show double values on graph */
public class StatisticScrollableGraphView extends View {

    /**
     * Seven slots spaced at width / 6, so the seventh slot sits half past the right edge and a
     * point can slide in while scrolling.
     */
    private final int POINTS_ON_SCREEN = 7;

    private Paint mPaint;
    /**
     * Zero means the scroll range has not been derived yet; onDraw then computes it and places
     * scrollX at firstPoint.
     */
    private float maxScroll = 0;
    private float mTextSize;
    private final float mMonthTextSize;
    /**
     * Pixel height that a value equal to mMaxValue reaches above the baseline.
     */
    private int mGraphHeight;
    /**
     * Height of the coloured band at the bottom; its top edge is the graph baseline.
     */
    private int mBottomBorderHeight;
    private int mMargin, mLineWidth;

    private String title; // first text line
    private String period; // second text line

    /**
     * Holds at most one array because addValues clears it before adding; onDraw reads index
     * currentPage from this list and from both name lists.
     */
    private ArrayList<double[]> mValuesList = new ArrayList<double[]>();
    private int currentPage = 0; // current index of values in mValuesList
    // values for showing on graph
    private double mMaxValue, mPreviousValue;
    /**
     * mNextValue is the height used for the segment leaving the last data point; firstPoint is the
     * leftmost visible index, recomputed from scrollX on each draw; elemWidth is the pixel step
     * between points, set once on the first draw.
     */
    private int mNextValue, firstPoint, elemWidth;
    private ArrayList<String[]> mTopColumnNamesList = new ArrayList<String[]>();
    private ArrayList<String[]> mBottomNamesList = new ArrayList<String[]>();
    private ArrayList<Integer> mFirstMonthIds = new ArrayList<Integer>();

    /**
     * lastX is the previous finger x used to measure each drag step; scrollX is the horizontal
     * scroll in pixels.
     */
    private float lastX, lastY, scrollX;
    private boolean scrollable;

    /**
     * Delegates with no attributes, so both constructors read the same dimension resources.
     */
    public StatisticScrollableGraphView(Context context) {
        this(context, null);
    }

    public StatisticScrollableGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        scrollable = false;
        mMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        mBottomBorderHeight = context.getResources().getDimensionPixelSize(
                R.dimen.statistics_bottom_line_height);
        mGraphHeight = context.getResources().getDimensionPixelSize(R.dimen.statistic_graph_height);
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.pie_statistic_inner_radius) / 3;
        mMonthTextSize = context.getResources().getDimensionPixelSize(R.dimen.graph_statistic_month_text_size);
        mPaint.setAntiAlias(true);
        mLineWidth = context.getResources().getDimensionPixelSize(R.dimen.graph_view_line_width);
        // Graph lines are drawn three times the configured line width.
        mPaint.setStrokeWidth(mLineWidth * 3);
        scrollable = true;
    }

    /**
     * Replaces the plotted array and makes firstPoint the leftmost visible index. Zeroing
     * maxScroll makes the next onDraw recompute the scroll range and move scrollX to firstPoint *
     * elemWidth, so an earlier drag position is not kept.
     */
    public void addValues(double[] values, int firstPoint) {
        this.firstPoint = firstPoint;
        lastX = scrollX = maxScroll = 0;
        mValuesList.clear();
        mValuesList.add(values);
        mMaxValue = values[firstPoint];
        // Seeds the scale with the largest of the six entries starting at firstPoint; onDraw later
        // eases it toward the largest of the seven visible entries.
        for (int i = 0; i < 6; i++) {
            if (i < values.length && values[i + firstPoint] > mMaxValue) {
                mMaxValue = values[i + firstPoint];
            }
        }
        invalidate();
    }

    /**
     * With false, onTouchEvent falls back to the default View handling and the graph cannot be
     * dragged.
     */
    public void setScrollable(boolean b) {
        scrollable = b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("ST_GR_VIEW_SCROLL", "onTouchEvent -- ");
        // When scrollable, every event returns true, so the view keeps receiving the MOVE events
        // of the gesture.
        if (scrollable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging left makes the difference positive and scrolls toward later values:
                    // lastX 300 and a move to 260 adds 40 pixels.
                    scrollX += lastX - event.getX();
                    lastX = event.getX();
                    // With fewer than six values maxScroll is negative; this clamp then sets
                    // scrollX negative and the next one brings it back to 0.
                    if (scrollX > maxScroll) {
                        scrollX = maxScroll;
                    }
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                    // Keeps a scrolling parent from taking over the gesture once a horizontal drag
                    // has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps only one array; onDraw calls get(currentPage) on this list whenever values are loaded,
     * so it must be filled before such a draw.
     */
    public void addTopColumnName(String[] values) {
        mTopColumnNamesList.clear();
        mTopColumnNamesList.add(values);
    }

    /**
     * Same one-array rule as the top names; onDraw reads this list at currentPage as soon as
     * values exist.
     */
    public void addBottomColumnNames(String[] values) {
        mBottomNamesList.clear();
        mBottomNamesList.add(values);
    }

    /**
     * Appends without clearing, so repeated calls build up the list.
     */
    public void addFirstMonthId(Integer monthId) {
        mFirstMonthIds.add(monthId);
    }

    /** set period for showing on view */
    public void setPeriod(String period) {
        // Stores the localized period label, a space, then the given text, shown right-aligned in
        // the header.
        this.period = getContext().getResources().getString(R.string.period) + " " + period;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Empty defaults let the view draw only the header and band before any values are loaded;
        // the point loop then draws nothing.
        double[] values = new double[0];
        String[] bottomNames = new String[0];
        String[] topNames = new String[0];
        if (mValuesList.size() > 0) {
            values = mValuesList.get(currentPage);
            bottomNames = mBottomNamesList.get(currentPage);
            topNames = mTopColumnNamesList.get(currentPage);
        }
        mPaint.setTextScaleX(1);
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface graphHeaderFont = Typeface.createFromAsset(getResources().getAssets(),
                "Roboto-Light.ttf");
        mPaint.setTypeface(graphHeaderFont);

        // Draw the text for the legend
        mPaint.setColor(getResources().getColor(R.color.white));
        if (title != null && !title.equals("")) {
            canvas.drawText(title, mMargin, mMargin + mMonthTextSize, mPaint);
        }
        if (period != null && !period.equals("")) {
            // Right-aligned: x is the width minus the margin minus the measured text width.
            canvas.drawText(period, getWidth() - mMargin - mPaint.measureText(period),
                    mMargin + mMonthTextSize, mPaint);
        }
        mPaint.setColor(getResources().getColor(R.color.dashboard_statistics_fuel_graph));
        // draw bottom texts background
        canvas.drawRect(0, getHeight() - mBottomBorderHeight, getWidth(), getHeight() , mPaint);

        // Set once from the first measured width: 720 px / 6 gives 120, so slot centres fall at
        // 60, 180, ... 780.
        if (elemWidth == 0) {
            elemWidth = getWidth() / (POINTS_ON_SCREEN - 1);
        }
        if (maxScroll == 0) {
            // Scroll range so the last value can reach the sixth slot: 12 values and step 120 give
            // (12 - 6) * 120 = 720, where firstPoint is 6 and index 11 sits at x 660. With exactly
            // six values this stays 0 and the block reruns on every draw.
            maxScroll = (values.length - POINTS_ON_SCREEN + 1) * elemWidth;
            scrollX = firstPoint * elemWidth;
            lastX = firstPoint * elemWidth;
        }
        // scrollX 250 with step 120 gives firstPoint 2 and offset 10, so every x below is shifted
        // 10 pixels left.
        firstPoint = (int) (scrollX / elemWidth);
        int offset = (int) (scrollX % elemWidth);
        // Largest of the seven visible values, starting from 0, so values at or below zero leave
        // it at 0.
        double valueInbetween = 0;
        for (int i = 0; i < POINTS_ON_SCREEN; i++) {
            if (i + firstPoint < values.length) {
                if (values[i + firstPoint] > valueInbetween) {
                    valueInbetween = values[i + firstPoint];
                }
            }
        }
        // Moves the scale part of the way toward the visible maximum. Rising: 100 toward 140 at
        // offset 60 of 120 adds 40 * 60 / 240 = 10, giving 110. Falling: 200 toward 100 at offset
        // 0 subtracts 100 * 120 / 240 = 50, giving 150. Repeated draws move the scale gradually.
        if (mMaxValue != valueInbetween) {
            if (mMaxValue < valueInbetween) {
                mMaxValue += (float) (valueInbetween - mMaxValue)
                        * ((float) offset / (float) (elemWidth * 2));
            } else {
                mMaxValue -= (float) (mMaxValue - valueInbetween)
                        * (float) ((float) (-offset + elemWidth) / (float) (elemWidth * 2));
            }
        }
        if (mMaxValue == 0) {
            // With no positive visible value any nonzero scale puts every point on the baseline.
            mMaxValue = 1;
        }

        // Slot i shows data index i + firstPoint at x = i * elemWidth + elemWidth / 2 - offset and
        // y = height - band - mGraphHeight / mMaxValue * value; height 600, band 80, graph 300,
        // scale 150 and value 75 give y 370.
        for (int i = 0; i < POINTS_ON_SCREEN; i++) {
            mPaint.setColor(Color.WHITE);
            mPaint.setTextScaleX((float) 0.8);
            mPaint.setTextSize(mMonthTextSize);
            if (i + firstPoint < values.length) {
                // Bottom names sit 1 / 3.2 of the band height above the bottom edge.
                if (bottomNames != null && i + firstPoint < bottomNames.length) {
                    canvas.drawText(
                            bottomNames[i + firstPoint],
                            i * elemWidth
                                    + elemWidth
                                    / 2
                                    - mPaint.measureText(bottomNames[i
                                    + firstPoint]) / 2 - offset, getHeight()
                                    - mBottomBorderHeight / (float) 3.2, mPaint);
                }
                if (topNames != null && i + firstPoint < topNames.length) {
                    // With bottom names the top name goes one text height above them; without them
                    // it sits near the middle of the band.
                    if (bottomNames != null) {
                        canvas.drawText(
                                topNames[i + firstPoint],
                                i * elemWidth
                                        + elemWidth
                                        / 2
                                        - mPaint.measureText(topNames[i
                                        + firstPoint]) / 2 - offset,
                                getHeight() - mBottomBorderHeight / (float) 3.2
                                        - mMonthTextSize, mPaint);
                    } else {
                        canvas.drawText(
                                topNames[i + firstPoint],
                                i * elemWidth
                                        + elemWidth
                                        / 2
                                        - mPaint.measureText(topNames[i
                                        + firstPoint]) / 2 - offset,
                                getHeight() - mBottomBorderHeight / (float) 2
                                        - mMonthTextSize, mPaint);
                    }
                }
                // drawing graph
                mPaint.setColor(Color.WHITE);
                // drawing lines
                if (i + firstPoint == 0 && values.length > 1) { // for first left point
                    // First data point: draws the segment coming from one step to the left at
                    // height mPreviousValue, then the segment to index 1. values[i] equals
                    // values[i + firstPoint] here since both indices are 0. A single-value array
                    // skips this branch and takes the last-point branch instead.
                    canvas.drawLine(
                            (i - 1) * elemWidth + elemWidth / 2 - offset,
                            getHeight() - mBottomBorderHeight
                                    - (float) mGraphHeight / (float) mMaxValue
                                    * (float) mPreviousValue,
                            i * elemWidth + elemWidth / 2 - offset,
                            getHeight() - mBottomBorderHeight
                                    - (float) mGraphHeight / (float) mMaxValue
                                    * (float) values[i], mPaint);
                    canvas.drawLine(
                            i * elemWidth + elemWidth / 2 - offset,
                            getHeight()
                                    - mBottomBorderHeight
                                    - (float) mGraphHeight
                                    / (float) mMaxValue
                                    * (float) values[i + firstPoint],
                            (i + 1) * elemWidth + elemWidth / 2 - offset,
                            getHeight() - mBottomBorderHeight
                                    - (float) mGraphHeight / (float) mMaxValue
                                    * (float) values[i + 1 + firstPoint], mPaint);
                    // Fills the area under each drawn segment down to the baseline.
                    mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                    canvas.drawPath(buildPath((i - 1) * elemWidth + elemWidth / 2
                                    - offset, getHeight() - mBottomBorderHeight
                                    - (float) mGraphHeight / (float) mMaxValue
                                    * (float) mPreviousValue, i * elemWidth + elemWidth / 2
                                    - offset, getHeight() - mBottomBorderHeight
                                    - (float) mGraphHeight / (float) mMaxValue
                                    * (float) values[i], i * elemWidth + elemWidth / 2
                                    - offset, getHeight() - mBottomBorderHeight,
                                    (i - 1) * elemWidth + elemWidth / 2
                                    - offset, getHeight() - mBottomBorderHeight),
                            mPaint);
                    canvas.drawPath(buildPath(i * elemWidth + elemWidth / 2 - offset,
                            getHeight()
                                    - mBottomBorderHeight
                                    - (float) mGraphHeight
                                    / (float) mMaxValue
                                    * (float) values[i + firstPoint], (i + 1) * elemWidth
                            + elemWidth / 2 - offset, getHeight() - mBottomBorderHeight
                            - (float) mGraphHeight / (float) mMaxValue
                            * (float) values[i + 1 + firstPoint], (i + 1) * elemWidth + elemWidth
                            / 2 - offset, getHeight() - mBottomBorderHeight,
                            i * elemWidth + elemWidth / 2 - offset,
                            getHeight() - mBottomBorderHeight), mPaint);
                } else if (i + firstPoint == values.length - 1) { // for last right point
                    // Last data point: the outgoing segment heads off to the right at height
                    // mNextValue, since no next value exists.
                    canvas.drawLine(
                            i * elemWidth + elemWidth / 2 - offset,
                            getHeight()
                                    - mBottomBorderHeight
                                    - (float) mGraphHeight
                                    / (float) mMaxValue
                                    * (float) values[i + firstPoint],
                            (i + 1) * elemWidth + elemWidth / 2 - offset,
                            getHeight() - mBottomBorderHeight
                                    - (float) mGraphHeight / (float) mMaxValue
                                    * (float) mNextValue, mPaint);
                    mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                    canvas.drawPath(
                            buildPath(i * elemWidth + elemWidth / 2 - offset, getHeight()
                                            - mBottomBorderHeight
                                            - (float) mGraphHeight
                                            / (float) mMaxValue
                                            * (float) values[i
                                            + firstPoint],
                                    (i + 1) * elemWidth + elemWidth / 2 - offset,
                                    getHeight()
                                            - mBottomBorderHeight
                                            - (float) mGraphHeight
                                            / (float) mMaxValue
                                            * (float) mNextValue,
                                    (i + 1) * elemWidth + elemWidth / 2 - offset,
                                    getHeight() - mBottomBorderHeight,
                                    i * elemWidth + elemWidth / 2 - offset,
                                    getHeight() - mBottomBorderHeight), mPaint);
                } else {
                    // Middle point: index i + 1 + firstPoint exists because this branch excludes
                    // the last index.
                    canvas.drawLine(
                            i * elemWidth + elemWidth / 2 - offset,
                            getHeight()
                                    - mBottomBorderHeight
                                    - (float) mGraphHeight
                                    / (float) mMaxValue
                                    * (float) values[i + firstPoint],
                            (i + 1) * elemWidth + elemWidth / 2 - offset,
                            getHeight()
                                    - mBottomBorderHeight
                                    - (float) mGraphHeight
                                    / (float) mMaxValue
                                    * (float) values[i + 1 + firstPoint],
                            mPaint);
                    // When slot 0 shows a later value, the previous point is off screen and no
                    // pass of the loop draws its segment, so it is drawn here to keep the line
                    // continuous at the left edge.
                    if (i == 0) {
                        canvas.drawLine(
                                (i - 1) * elemWidth + elemWidth / 2 - offset,
                                getHeight()
                                        - mBottomBorderHeight
                                        - (float) mGraphHeight
                                        / (float) mMaxValue
                                        * (float) values[i - 1 + firstPoint],
                                i * elemWidth + elemWidth / 2 - offset,
                                getHeight()
                                        - mBottomBorderHeight
                                        - (float) mGraphHeight
                                        / (float) mMaxValue
                                        * (float) values[i + firstPoint], mPaint);
                    }
                    mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                    canvas.drawPath(
                            buildPath(i * elemWidth + elemWidth / 2 - offset, getHeight()
                                            - mBottomBorderHeight
                                            - (float) mGraphHeight
                                            / (float) mMaxValue
                                            * (float) values[i
                                            + firstPoint],
                                    (i + 1) * elemWidth + elemWidth / 2 - offset,
                                    getHeight()
                                            - mBottomBorderHeight
                                            - (float) mGraphHeight
                                            / (float) mMaxValue
                                            * (float) values[i
                                            + 1 + firstPoint], (i + 1) * elemWidth + elemWidth / 2
                                    - offset, getHeight() - mBottomBorderHeight,
                                    i * elemWidth + elemWidth / 2 - offset,
                                    getHeight() - mBottomBorderHeight), mPaint);
                    if (i == 0) {
                        // Fill under that incoming segment, matching the line drawn above.
                        canvas.drawPath(
                                buildPath((i - 1) * elemWidth + elemWidth / 2
                                                - offset,
                                        getHeight()
                                                - mBottomBorderHeight
                                                - (float) mGraphHeight
                                                / (float) mMaxValue
                                                * (float) values[i - 1
                                                + firstPoint], i * elemWidth + elemWidth / 2
                                                - offset,
                                        getHeight()
                                                - mBottomBorderHeight
                                                - (float) mGraphHeight
                                                / (float) mMaxValue
                                                * (float) values[i
                                                + firstPoint], i * elemWidth + elemWidth / 2
                                                - offset, getHeight() - mBottomBorderHeight,
                                        (i - 1) * elemWidth + elemWidth / 2 - offset,
                                        getHeight() - mBottomBorderHeight), mPaint);
                    }
                }
                // draw circles
                mPaint.setColor(Color.WHITE);
                // Three concentric circles: white at five line widths, white at four, then red at
                // three, leaving a white ring around a red dot.
                canvas.drawCircle(
                        i * elemWidth + elemWidth / 2 - offset,
                        getHeight()
                                - mBottomBorderHeight
                                - (float) mGraphHeight / (float) mMaxValue
                                * (float) values[i + firstPoint], mLineWidth * 5, mPaint);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(
                        i * elemWidth + elemWidth / 2 - offset,
                        getHeight()
                                - mBottomBorderHeight
                                - (float) mGraphHeight / (float) mMaxValue
                                * (float) values[i + firstPoint], mLineWidth * 4, mPaint);
                mPaint.setColor(Color.RED);
                canvas.drawCircle(
                        i * elemWidth + elemWidth / 2 - offset,
                        getHeight()
                                - mBottomBorderHeight
                                - (float) mGraphHeight / (float) mMaxValue
                                * (float) values[i + firstPoint], mLineWidth * 3, mPaint);

                // write value on point
                mPaint.setColor(Color.WHITE);
                mPaint.setTextScaleX((float) 1);
                // Labels equal to the visible maximum are drawn 1.5 times larger; ties are all
                // enlarged.
                if (values[i + firstPoint] == valueInbetween) {
                    mPaint.setTextSize(mMonthTextSize * 1.5F);
                } else {
                    mPaint.setTextSize(mMonthTextSize);
                }
                // Label is centred on the point, with its baseline one text height above the
                // point.
                canvas.drawText(getRightDouble(values[i + firstPoint]), i * elemWidth + elemWidth
                                / 2 - mPaint.measureText(getRightDouble(values[i + firstPoint])) / 2
                                - offset,
                        getHeight() - mBottomBorderHeight - mMonthTextSize
                                - (float) mGraphHeight / (float) mMaxValue * (float) values[i
                                + firstPoint], mPaint);
            }
        }
    }

    /**
     * Drops a trailing ".0" from the default double text: 12.0 gives "12", 12.5 stays "12.5", and
     * 1.0E7 stays "1.0E7" because its second part is "0E7".
     */
    private String getRightDouble(double value) {
        String tmp = String.valueOf(value);
        // split takes a regular expression, so the dot is escaped to match it literally.
        String[] tmpAmmount = tmp.split("\\.");
        String beforeDot = tmpAmmount[0];
        if (tmpAmmount[1].equals("0")) {
            return beforeDot;
        }
        return tmp;
    }

    /** build poligon for point value area on graph */
    private Path buildPath(float x1, float y1, float x2, float y2, float x3, float y3, float x4,
                           float y4) {
        // Outlines the quadrilateral in the order given. Callers pass the two segment ends, then
        // the baseline point under the second end, then the one under the first, so the edges do
        // not cross; swapping the last two would make a bow-tie.
        Path p = new Path();
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        p.lineTo(x3, y3);
        p.lineTo(x4, y4);
        p.lineTo(x1, y1);
        p.close();
        return p;
    }

}
