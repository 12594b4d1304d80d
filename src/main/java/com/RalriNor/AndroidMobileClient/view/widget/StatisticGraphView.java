/*
 * Draws a paged line graph of one series of doubles. Each visible value gets a horizontal slot, a
 * ringed marker and a number above it. Neighbouring values are joined by a thick white segment
 * with a filled band beneath it, and per-point labels sit in a coloured strip along the bottom
 * beside optional arrow bitmaps. Callers load data with addValues, addBottomColumnNames and
 * addTopColumnName, each of which replaces its list with a single array, and onDraw reads all
 * three at index currentPage. firstPoint and mMaxValue carry state between frames: onTouchEvent
 * moves firstPoint one value per arrow tap and invalidates, and onDraw derives the offset from it
 * and eases the vertical scale toward the largest value in view.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Custom View whose whole picture is produced in onDraw from the stored series, label arrays and
 * paging index; the only input it handles itself is a tap on one of the two arrows while arrows
 * are enabled.
 */
public class StatisticGraphView extends View {

    private float lastX;
    /**
     * Horizontal offset in pixels, kept as a whole multiple of elemWidth: taps step it by
     * elemWidth and clamp it to 0..maxScroll, and onDraw resets it to firstPoint * elemWidth after
     * reading it.
     */
    private float scrollX;
    /**
     * Largest offset, set once in onDraw while it is still 0, as elemWidth times the number of
     * positions firstPoint can move right.
     */
    private float maxScroll = 0;

    /**
     * Value that maps to the full mGraphHeight above the bottom strip; it persists across
     * addValues calls and frames, is raised to the largest visible value, then eased toward
     * maxOnPage in onDraw, and is forced to 1 when it reaches 0.
     */
    private double mMaxValue;

    /**
     * Already prefixed by setPeriod; drawn right-aligned on the same baseline as title.
     */
    private String period;
    private String title;

    /**
     * One Paint is reused for every text, line, circle and fill, so each drawing step must set its
     * own colour, size and scale first; stroke width stays at three line widths for all segments.
     */
    private Paint mPaint = new Paint();
    private int mMargin;
    private int mBottomBorderHeight;
    private int mGraphHeight;
    private float mMonthTextSize;
    private float mYearTextSize;
    private int mLineWidth;

    /**
     * Holds at most one array, because addValues clears it before adding; onDraw treats it as
     * empty until addValues has run.
     */
    private ArrayList<double[]> mValuesList = new ArrayList<double[]>();

    private boolean scrollable = false;

    /**
     * Slot count plus one: onDraw draws POINTS_ON_SCREEN - 1 slots, and addValues sets it to 7
     * (six slots) for six or more values, otherwise to length + 1 so every value gets its own
     * slot.
     */
    private int POINTS_ON_SCREEN = 4;
    /**
     * Both taken from the first and last values truncated to int; they give the height of the
     * extra segment drawn off the left edge before value 0 and off the right edge after the last
     * value.
     */
    private int mPreviousValue;
    private int mNextValue;

    /**
     * Pixel width of one slot; 0 means layout must be recomputed, which addValues triggers by
     * resetting it.
     */
    private int elemWidth;
    /**
     * True when addValues got fewer than six values; the first and last points then get no
     * off-screen lead-in or trailing segment.
     */
    private boolean isLessThanSeven = false;
    private boolean arrowEnabled;

    /**
     * Stays 0 in this class, so onDraw reads the single array in each list.
     */
    private int currentPage = 0;

    /**
     * Index of the value shown in the leftmost slot; arrow taps move it between 0 and length -
     * POINTS_ON_SCREEN + 1.
     */
    private int firstPoint;

    /**
     * Each list holds one label array, indexed like the values; addTopColumnName and
     * addBottomColumnNames replace the array rather than append.
     */
    private ArrayList<String[]> mTopColumnNamesList = new ArrayList<String[]>();
    private ArrayList<String[]> mBottomNamesList = new ArrayList<String[]>();

    /**
     * Pixel x where slot 0 begins and where the arrowed layout ends; mRightBound is only set when
     * arrows are enabled.
     */
    int mLeftBound;
    int mRightBound;
    int mMiddle;

    /**
     * Filled by addFirstMonthId, which appends and never clears.
     */
    private ArrayList<Integer> mFirstMonthIds = new ArrayList<>();

    /**
     * Field initializers run after the View super constructor, so getResources() is already usable
     * here; enabled and disabled arrow images are swapped in onDraw depending on firstPoint.
     */
    private Bitmap mRightArrow = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_right);
    private Bitmap mRightArrowEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_right_disabled);
    private Bitmap mLeftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_left);
    private Bitmap mLeftArrowEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.dn_13_btn_graph_left_disabled);

    public StatisticGraphView(Context context) {
        this(context, null);
    }

    /**
     * Reads every size from dimension resources once; the stroke width set here is used for every
     * segment, and mLineWidth also sets the marker radii in onDraw.
     */
    public StatisticGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        mBottomBorderHeight = context.getResources().getDimensionPixelSize(R.dimen.statistics_bottom_line_height);
        mGraphHeight = context.getResources().getDimensionPixelSize(R.dimen.statistic_graph_height);
        mMonthTextSize = context.getResources().getDimensionPixelSize(R.dimen.graph_statistic_month_text_size);
        mYearTextSize = context.getResources().getDimensionPixelSize(R.dimen.graph_statistic_year_text_size);
        mPaint.setAntiAlias(true);
        mLineWidth = context.getResources().getDimensionPixelSize(R.dimen.graph_view_line_width);
        mPaint.setStrokeWidth(mLineWidth * 3);
    }

    /**
     * Replaces the series, sets the first visible index and slot count, and raises mMaxValue over
     * the visible values before requesting a redraw. Label arrays must be supplied through
     * addBottomColumnNames and addTopColumnName before the next draw, since onDraw indexes those
     * lists whenever this one is non-empty.
     */
    public void addValues(double[] values, int firstVisiblePoint) {
        firstPoint = firstVisiblePoint;
        // Zeroing elemWidth makes the next onDraw recompute slot width for the new
        // POINTS_ON_SCREEN.
        elemWidth = 0;
        mValuesList.clear();
        mValuesList.add(values);

        // Example: 12 values give 7 (six slots, pageable); 4 values give 5, so the four slots show
        // everything.
        if (values.length >= 6) {
            POINTS_ON_SCREEN = 7;
            isLessThanSeven = false;
        } else {
            isLessThanSeven = true;
            POINTS_ON_SCREEN = values.length + 1;
        }

        // Truncated to int; these feed the segments drawn beyond the left and right edges of the
        // series.
        mPreviousValue = (int) values[0];
        mNextValue = (int) values[values.length - 1];
        // Only raises mMaxValue, never lowers it; lowering happens gradually in onDraw.
        for (int i = 0; i < POINTS_ON_SCREEN - 1; i++) {
            if (i < values.length) {
                if (values[firstPoint + i] > mMaxValue) {
                    mMaxValue = values[firstPoint + i];
                }
            }
        }
        invalidate();
    }

    /**
     * Stores the flag only; drawing and touch handling here depend on arrowEnabled instead.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isArrowEnabled() {
        return arrowEnabled;
    }

    /**
     * Also controls the layout branch in onDraw, but only when elemWidth is 0; this method does
     * not reset elemWidth.
     */
    public void setArrowEnabled(boolean arrowEnabled) {
        this.arrowEnabled = arrowEnabled;
        invalidate();
    }

    /**
     * Only ACTION_DOWN does anything: a press inside an arrow's box moves the window one value,
     * and true is returned for every event while arrows are enabled so the view keeps getting the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (arrowEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    // Left-arrow box: x from half to one and a half arrow widths, matching where
                    // onDraw draws it; y from half an arrow height below the top of the bottom
                    // strip to half an arrow height above the view's bottom edge.
                    if (event.getX() > mLeftArrow.getWidth() / 2 &&
                            event.getX() < mLeftArrow.getWidth() * 1.5f &&
                            event.getY() > getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2 &&
                            event.getY() < getHeight() - mLeftArrow.getHeight() / 2) {
                        // scrollX is clamped at 0, but onDraw recomputes it from firstPoint, so
                        // firstPoint is what decides the visible window.
                        scrollX -= elemWidth;
                        if (scrollX < 0) {
                            scrollX = 0;
                        }
                        if (firstPoint != 0) {
                            firstPoint--;
                        }
                    }
                    // Right-arrow box mirrors the left one, measured from the view's right edge.
                    if (event.getX() > getWidth() - mRightArrow.getWidth() * 1.5f &&
                            event.getX() < getWidth() - mRightArrow.getWidth() / 2 &&
                            event.getY() > getHeight() - mBottomBorderHeight + mRightArrow.getHeight() / 2 &&
                            event.getY() < getHeight() - mRightArrow.getHeight() / 2) {
                        scrollX += elemWidth;
                        if (scrollX > maxScroll) {
                            scrollX = maxScroll;
                        }
                        // Upper bound length - POINTS_ON_SCREEN + 1: with 12 values and 7 points
                        // firstPoint stops at 6, where slot 5 shows the last value, index 11.
                        if (!mValuesList.isEmpty() && firstPoint < mValuesList.get(0).length - POINTS_ON_SCREEN + 1) {
                            firstPoint++;
                        }
                    }
                    // Keeps a scrolling parent from taking over the gesture that started on the
                    // graph.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Replaces any earlier array; entries are matched to values by index and drawn just above the
     * bottom labels.
     */
    public void addTopColumnName(String[] columnId) {
        mTopColumnNamesList.clear();
        mTopColumnNamesList.add(columnId);
    }

    /**
     * Replaces any earlier array; entries are matched to values by index and drawn lowest in the
     * bottom strip.
     */
    public void addBottomColumnNames(String[] columnIds) {
        mBottomNamesList.clear();
        mBottomNamesList.add(columnIds);
    }

    public void addFirstMonthId(Integer firstVisibleMonthId) {
        mFirstMonthIds.add(firstVisibleMonthId);
    }

    /**
     * Stores the localized period label, a space and the given text; the result is drawn as-is.
     */
    public void setPeriod(String period) {
        this.period = getContext().getResources().getString(R.string.period) + " " + period;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Draws in a fixed order: title and period, bottom strip, arrows, then per-slot labels,
     * segments, fills, markers and numbers. Layout is computed here on demand, and the vertical
     * scale mMaxValue is updated every frame before any point is placed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        double[] currentValues = new double[0];
        DecimalFormat df = new DecimalFormat("##.##");
        String[] currentNames = new String[0];
        String[] currentTopColumnName = new String[0];

        // Needs the names lists to have an entry at currentPage whenever values exist, or get()
        // throws.
        if (mValuesList.size() > 0) {
            currentValues = mValuesList.get(currentPage);
            currentNames = mBottomNamesList.get(currentPage);
            currentTopColumnName = mTopColumnNamesList.get(currentPage);
        }

        // Raises mMaxValue to the largest of the visible values, the same scan addValues does, so
        // taps that reveal a bigger value rescale at once.
        if (mValuesList != null && !mValuesList.isEmpty()) {
            for (int i = 0; i < POINTS_ON_SCREEN - 1; i++) {
                if (i < mValuesList.get(0).length) {
                    if (mValuesList.get(0)[firstPoint + i] > mMaxValue) {
                        mMaxValue = mValuesList.get(0)[i + firstPoint];
                    }
                }
            }
        }

        mPaint.setTextScaleX(1);
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        // Loaded from assets on every draw; it also resets any typeface left by the single-point
        // branch below.
        Typeface face = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(face);
        mPaint.setColor(getResources().getColor(R.color.white));
        // Title is left-aligned at the margin, with its baseline one month-text size below the
        // margin.
        if (title != null && !title.equals("")) {
            canvas.drawText(title, mMargin, mMargin + mMonthTextSize, mPaint);
        }
        if (period != null && !period.equals("")) {
            // Right-aligned by subtracting the measured width at the header text size set above.
            canvas.drawText(period, getWidth() - mMargin - mPaint.measureText(period), mMargin + mMonthTextSize, mPaint);
        }

        // Bottom strip, mBottomBorderHeight tall, behind labels and arrows; every point's y is
        // measured up from its top edge.
        mPaint.setColor(getResources().getColor(R.color.action_bar_color));
        canvas.drawRect(0, getHeight() - mBottomBorderHeight, getWidth(), getHeight(), mPaint);

        // Arrows are drawn half an arrow width in from each edge; both use a y offset computed
        // from the left arrow's height.
        if (isArrowEnabled()) {
            // Checked first, so when both ends apply at once (4 values, 5 points, firstPoint 0
            // equals 4 - 5 + 1) the left arrow is disabled and the right one shown enabled.
            if (firstPoint == 0) {
                canvas.drawBitmap(mLeftArrowEmpty,
                        mLeftArrow.getWidth() / 2,
                        getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2,
                        mPaint);
                canvas.drawBitmap(mRightArrow,
                        getWidth() - mRightArrow.getWidth() * 1.5f,
                        getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2,
                        mPaint);
            } else if (firstPoint == mValuesList.get(0).length - POINTS_ON_SCREEN + 1) {
                // Last position reached: right arrow shown disabled.
                canvas.drawBitmap(mLeftArrow,
                        mLeftArrow.getWidth() / 2,
                        getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2,
                        mPaint);
                canvas.drawBitmap(mRightArrowEmpty,
                        getWidth() - mRightArrow.getWidth() * 1.5f,
                        getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2,
                        mPaint);
            } else {
                canvas.drawBitmap(mLeftArrow,
                        mLeftArrow.getWidth() / 2,
                        getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2,
                        mPaint);
                canvas.drawBitmap(mRightArrow,
                        getWidth() - mRightArrow.getWidth() * 1.5f,
                        getHeight() - mBottomBorderHeight + mLeftArrow.getHeight() / 2,
                        mPaint);
            }
        }

        // Example with arrows: arrow width 40 and view width 480 give bounds 60 and 420, and with
        // POINTS_ON_SCREEN 7 elemWidth is 360 / 6 = 60, so slot centres are 90, 150, ... 390.
        if (elemWidth == 0) {
            if (isArrowEnabled()) {
                mLeftBound = (int) Math.round(mLeftArrow.getWidth() * 1.5);
                mRightBound = (int) Math.round(getWidth() - mRightArrow.getWidth() * 1.5);
                elemWidth = (mRightBound - mLeftBound) / (POINTS_ON_SCREEN - 1);
            } else {
                mLeftBound = 0;
                // Without arrows the slots fill the whole width from x = 0, and mRightBound keeps
                // whatever value it had.
                elemWidth = getWidth() / (POINTS_ON_SCREEN - 1);
            }
        }

        // The leftover of scrollX within one slot is subtracted from every x below; since taps and
        // the reset below keep scrollX at whole slots, it is 0 in those cases.
        int relScroll = (int) (scrollX % elemWidth);
        mMiddle = getWidth() / 2;

        // Computed once: 12 values and 7 points give elemWidth * 6, the pixel offset matching the
        // largest firstPoint.
        if (maxScroll == 0) {
            maxScroll = elemWidth * (currentValues.length - POINTS_ON_SCREEN + 1);
        }
        // Ties the offset to the paging index, so relScroll on the next frame reflects only the
        // steps applied since this frame.
        scrollX = firstPoint * elemWidth;

        // Largest value across POINTS_ON_SCREEN positions, one more than the slots drawn, so it
        // includes the value the rightmost segment reaches to.
        double maxOnPage = 0;
        for (int i = 0; i < POINTS_ON_SCREEN; i++) {
            if (i + firstPoint < currentValues.length) {
                if (currentValues[i + firstPoint] > maxOnPage) {
                    maxOnPage = currentValues[i + firstPoint];
                }
            }
        }

        // Eases the scale toward maxOnPage. With relScroll 0 an increase does nothing, while a
        // decrease halves the gap each frame: 100 with a page maximum of 60 becomes 100 - 40 * 0.5
        // = 80.
        if (mMaxValue != maxOnPage) {
            if (mMaxValue < maxOnPage) {
                mMaxValue += (float) (maxOnPage - mMaxValue) * ((float) relScroll / (elemWidth * 2));
            } else {
                mMaxValue -= (float) (mMaxValue - maxOnPage) *
                        ((float) (elemWidth - relScroll) / (elemWidth * 2));
            }
        }
        // An all-zero view would otherwise divide mGraphHeight by zero; with 1 every zero value
        // sits on the strip's top edge.
        if (mMaxValue == 0) {
            mMaxValue = 1;
        }

        // POINTS_ON_SCREEN above 2 means at least two values, so segments can be drawn; a single
        // value only gets its marker and labels in the else branch.
        if (POINTS_ON_SCREEN > 2) { //more than 1 bar on screen
            for (int i = 0; i < POINTS_ON_SCREEN - 1; i++) {
                mPaint.setColor(Color.WHITE);
                //set text params
                mPaint.setTextScaleX((float) 0.8);
                mPaint.setTextSize(mMonthTextSize);

                // Every y below is getHeight() - mBottomBorderHeight - mGraphHeight / mMaxValue *
                // value: height 400, strip 80, graph 200, max 50 and value 25 give 400 - 80 - 100
                // = 220.
                if (i + firstPoint < currentValues.length) {
                    if (currentNames != null && i + firstPoint < currentNames.length) {
                        // Bottom label is centred on the slot, with its baseline at 1/3.2 of the
                        // strip height above the view's bottom.
                        canvas.drawText(currentNames[i + firstPoint],
                                mLeftBound + i * elemWidth + elemWidth / 2 -
                                        mPaint.measureText(currentNames[firstPoint + i]) / 2 - relScroll,
                                getHeight() - mBottomBorderHeight / 3.2f,
                                mPaint);
                    }
                    // Top label stacks one text height above the bottom label when a bottom-name
                    // array exists, otherwise it is placed from the strip's middle.
                    if (currentTopColumnName != null && i + firstPoint < currentTopColumnName.length) {
                        if (currentNames != null) {
                            canvas.drawText(currentTopColumnName[i + firstPoint],
                                    mLeftBound + i * elemWidth + elemWidth / 2 -
                                            mPaint.measureText(currentTopColumnName[firstPoint + i]) / 2
                                                    - relScroll,
                                    getHeight() - mBottomBorderHeight / 3.2f - mMonthTextSize,
                                    mPaint);
                        } else {
                            canvas.drawText(currentTopColumnName[i + firstPoint],
                                    mLeftBound + i * elemWidth + elemWidth / 2 -
                                            mPaint.measureText(currentTopColumnName[firstPoint + i]) / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight / 2f - mMonthTextSize,
                                    mPaint);
                        }
                    }
                    //set line params
                    mPaint.setColor(Color.WHITE);
                    // First value in the series. The paint turns to the fill colour after each
                    // line, so the buildPath calls below draw filled quadrilaterals down to the
                    // strip.
                    if (i + firstPoint == 0) { //first point
                        if (isLessThanSeven) {
                            // Short series: only the segment to the next value, with no lead-in
                            // from the left.
                            canvas.drawLine(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]), mPaint);

                            mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                        } else {
                            // Longer series: a lead-in from an off-screen slot (i - 1) at
                            // mPreviousValue's height, then the segment to the next value;
                            // currentValues[i] equals the first value here because i + firstPoint
                            // is 0.
                            canvas.drawLine(
                                    mLeftBound + (i - 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (mPreviousValue),
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i]), mPaint);

                            canvas.drawLine(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]), mPaint);

                            mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                        }


                        // Fills repeat the two segments above, each closed down to the top of the
                        // bottom strip.
                        if (isLessThanSeven) {
                            canvas.drawPath(buildPath(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight,
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);
                        } else {
                            canvas.drawPath(buildPath(mLeftBound + (i - 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (mPreviousValue),
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i]),
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight,
                                    mLeftBound + (i - 1) * elemWidth + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);

                            canvas.drawPath(buildPath(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight,
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);
                        }
                    } else if (i + firstPoint == currentValues.length - 1) { //last point

                        // Last value: a short series stops here, while a longer one gets a
                        // trailing segment into the next slot at mNextValue's height.
                        if (isLessThanSeven) {
                            mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                        } else {
                            canvas.drawLine(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (mNextValue),
                                    mPaint);

                            mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));

                            canvas.drawPath(buildPath(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (mNextValue),
                                    mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight,
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);
                        }

                    } else if (i == POINTS_ON_SCREEN - 2) { // last point on screen
                        //set line params
                        mPaint.setColor(Color.WHITE);
                        // Rightmost slot but not the last value: the segment and fill run into the
                        // next slot, past the slot area, toward the next value.
                        canvas.drawLine(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]), mPaint);

                        mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                        canvas.drawPath(buildPath(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]),
                                mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight,
                                mLeftBound + i * elemWidth + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);
                    } else { //regular point

                        //set line params
                        mPaint.setColor(Color.WHITE);
                        // Middle value: segment and fill toward the next value in the next slot.
                        canvas.drawLine(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]), mPaint);

                        // When the window has moved (firstPoint > 0), slot 0 also gets a segment
                        // and fill from the previous value in slot -1, so the line continues off
                        // the left edge.
                        if (i == 0) {
                            canvas.drawLine(
                                    mLeftBound + elemWidth * (i - 1) + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i - 1 + firstPoint]),
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]), mPaint);
                        }
                        mPaint.setColor(getResources().getColor(R.color.graph_fuel_back));
                        canvas.drawPath(buildPath(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight -
                                        mGraphHeight / (float) mMaxValue * (float) (currentValues[i + 1 + firstPoint]),
                                mLeftBound + (i + 1) * elemWidth + elemWidth / 2 - relScroll,
                                getHeight() - mBottomBorderHeight,
                                mLeftBound + i * elemWidth + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);

                        if (i == 0) {
                            canvas.drawPath(buildPath(mLeftBound + elemWidth * (i - 1) + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i - 1 + firstPoint]),
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight -
                                            mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                                    mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight,
                                    mLeftBound + elemWidth * (i - 1) + elemWidth / 2 - relScroll, getHeight() - mBottomBorderHeight), mPaint);
                        }
                    }

                    //draw white point
                    mPaint.setColor(Color.WHITE);
                    // Marker is three concentric circles drawn largest first, radius 5, 4 and 3
                    // line widths, the last one red, all centred on the value's point.
                    canvas.drawCircle(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mGraphHeight / (float) mMaxValue * ((float) currentValues[i + firstPoint]),
                            mLineWidth * 5, mPaint);

                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mGraphHeight / (float) mMaxValue * ((float) currentValues[i + firstPoint]),
                            mLineWidth * 4, mPaint);

                    //draw red point
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mGraphHeight / (float) mMaxValue * ((float) currentValues[i + firstPoint]),
                            mLineWidth * 3, mPaint);

                    //print number
                    mPaint.setColor(Color.WHITE);
                    mPaint.setTextScaleX(1);

                    // Exact equality with maxOnPage picks the larger text size; a value equal to
                    // the position just outside the slots also counts.
                    if ( currentValues[i + firstPoint] == maxOnPage) {
                        mPaint.setTextSize(mMonthTextSize*1.5f);
                    } else {
                        mPaint.setTextSize(mMonthTextSize);
                    }

                    // Number is centred on the slot and drawn one month-text size above the
                    // marker, formatted by getRightDouble.
                    canvas.drawText(getRightDouble(currentValues[i + firstPoint]),
                            mLeftBound + i * elemWidth + elemWidth / 2 -
                                    mPaint.measureText(getRightDouble(currentValues[i + firstPoint])) / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mMonthTextSize - mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                            mPaint);
                }
            }
        } else { //one bar on screen
            // Single-value layout: same labels and marker, no segments or fills.
            for (int i = 0; i < POINTS_ON_SCREEN - 1; i++) {
                mPaint.setColor(Color.WHITE);
                //set text params
                mPaint.setTextScaleX((float) 0.8);
                mPaint.setTextSize(mMonthTextSize);

                if (i + firstPoint < currentValues.length) {
                    if (currentNames != null && i + firstPoint < currentNames.length) {
                        canvas.drawText(currentNames[i + firstPoint],
                                mLeftBound + i * elemWidth + elemWidth / 2 -
                                        mPaint.measureText(currentNames[firstPoint + i]) / 2 - relScroll,
                                getHeight() - mBottomBorderHeight / 3.2f,
                                mPaint);
                    }
                    if (currentTopColumnName != null && i + firstPoint < currentTopColumnName.length) {
                        if (currentNames != null) {
                            canvas.drawText(currentTopColumnName[i + firstPoint],
                                    mLeftBound + i * elemWidth + elemWidth / 2 -
                                            mPaint.measureText(currentTopColumnName[firstPoint + i]) / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight / 3.2f - mMonthTextSize,
                                    mPaint);
                        } else {
                            canvas.drawText(currentTopColumnName[i + firstPoint],
                                    mLeftBound + i * elemWidth + elemWidth / 2 -
                                            mPaint.measureText(currentTopColumnName[firstPoint + i]) / 2 - relScroll,
                                    getHeight() - mBottomBorderHeight / 2f - mMonthTextSize,
                                    mPaint);
                        }
                    }

                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mGraphHeight / (float) mMaxValue * ((float) currentValues[i + firstPoint]),
                            mLineWidth * 5, mPaint);

                    //draw white point
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mGraphHeight / (float) mMaxValue * ((float) currentValues[i + firstPoint]),
                            mLineWidth * 4, mPaint);

                    //draw red point
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(mLeftBound + i * elemWidth + elemWidth / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mGraphHeight / (float) mMaxValue * ((float) currentValues[i + firstPoint]),
                            mLineWidth * 3, mPaint);

                    //print number
                    mPaint.setColor(Color.WHITE);
                    // This typeface stays on mPaint until the next onDraw sets the light face
                    // again.
                    Typeface face2 = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Medium.ttf");
                    mPaint.setTypeface(face2);
                    mPaint.setTextScaleX(1);

                    if ((currentValues[i + firstPoint]) == maxOnPage) {
                        mPaint.setTextSize(mMonthTextSize*1.5f);
                    } else {
                        mPaint.setTextSize(mMonthTextSize);
                    }

                    canvas.drawText(getRightDouble(currentValues[i + firstPoint]),
                            mLeftBound + i * elemWidth + elemWidth / 2 -
                                    mPaint.measureText(getRightDouble(currentValues[i + firstPoint])) / 2 - relScroll,
                            getHeight() - mBottomBorderHeight -
                                    mMonthTextSize - mGraphHeight / (float) mMaxValue * (float) (currentValues[i + firstPoint]),
                            mPaint);

                }
            }
        }
    }

    // Drops the fractional part when it is zero
    private String getRightDouble(double number) {
        // String.valueOf gives forms such as "12.0" or "12.5"; splitting on the dot and finding
        // exactly "0" after it returns "12", otherwise the full text is kept.
        String input = String.valueOf(number);
        String[] result = input.split("\\.");
        // Exponent forms such as "1.0E7" split into "1" and "0E7", so they are returned unchanged.
        if (result[1].equals("0")) {
            return result[0];
        }
        return input;
    }

    /**
     * Builds a closed quadrilateral through the four points in order; onDraw passes two points on
     * the line and their two feet on the strip's top edge, and the Paint fills it.
     */
    private Path buildPath(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        // Returning to the start before close() leaves the outline ending where it began.
        path.lineTo(x1, y1);
        path.close();
        return path;
    }

}
