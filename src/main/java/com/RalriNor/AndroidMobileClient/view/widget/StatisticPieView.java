/*
 * Draws a donut chart of four cost amounts (fuel, repair, tuning, other), with a header line, a
 * white leader line and number for each slice, and a legend row of icons and labels along the
 * bottom. setValues stores the amounts and asks for a redraw. onDraw paints the header, then each
 * slice clockwise from the bottom, calling drawUsik for its leader and drawing its legend entry,
 * and last fills a circle over the centre. The single shared mPaint is changed by every step, so
 * each step sets its own color, text size and typeface again.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.RalriNor.AndroidMobileClient.R;

public class StatisticPieView extends View {

    /**
     * Degrees left empty after each slice; four of them are reserved, so slices share 360 - 16 =
     * 344 degrees.
     */
    private final int SPACE_ANGLE = 4;
    /**
     * Android measures arc angles clockwise from three o'clock, so 90 starts the first slice at
     * the bottom of the circle.
     */
    private final int START_ANGLE = 90;

    private Paint mPaint;
    private int mInnerRadius;
    private RectF mOval;
    private Bitmap fuelIcon, repairIcon, tuningIcon, otherIcon;
    /**
     * Outer pie radius, set to 1.8 times mInnerRadius in the constructor; with an inner radius of
     * 50 px this gives 90 px.
     */
    private int mRadius;
    private int mTypeCircleRadius;
    private int mMargin;
    private String costs;
    private String typeFuel, typeRepair, typeTune, typeOther;
    private float mTextSize;
    private int fuelValue, repairValue, tuneValue, otherValue;

    /**
     * Any mix of non-negative amounts works; each slice gets its share of the total, and
     * invalidate() schedules onDraw with the new numbers.
     */
    public void setValues(int fuelValue, int repairValue, int tuneValue, int otherValue) {
        this.fuelValue = fuelValue;
        this.repairValue = repairValue;
        this.tuneValue = tuneValue;
        this.otherValue = otherValue;
        invalidate();
    }

    /**
     * Period.
     */
    private String period;

    /**
     * The radius outside circle with value.
     */
    private int radius;

    /**
     * Prefixes the given text with the localized period label; no redraw is requested here, so the
     * text appears on the next draw.
     */
    public void setPeriod(String period) {
        String str = getContext().getResources().getString(R.string.period);
        this.period = str + " " + period;
    }

    public StatisticPieView(Context context) {
        this(context, null);
    }

    /**
     * Every size is derived from the one inner-radius dimension; with 50 px the legend circle and
     * text size are 16 px (integer division) and the leader radius is 70 px.
     */
    public StatisticPieView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mOval = new RectF();
        // Make our drawing antialiased
        mPaint.setAntiAlias(true);

        // Calculate inner circle size
        mInnerRadius = context.getResources().getDimensionPixelSize(
                R.dimen.pie_statistic_inner_radius);
        // the outside circle radius
        mRadius = (int) (mInnerRadius * 1.8);
        // type circle icon
        mTypeCircleRadius = (int) (mInnerRadius / 3);
        // margin
        mMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // text size
        mTextSize = (int) (mInnerRadius / 3);
        // The radius outside text.
        radius = (int) (mInnerRadius * 1.4);

        costs = context.getResources().getString(R.string.costs_ua);

        typeFuel = context.getResources().getString(R.string.fuel);
        typeRepair = context.getResources().getString(R.string.repair);
        typeTune = context.getResources().getString(R.string.tune);
        typeOther = context.getResources().getString(R.string.other);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        mPaint.setTextScaleX(1f);
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface rubikLight = Typeface.createFromAsset(getResources().getAssets(),
                "Roboto-Light.ttf");
        mPaint.setTypeface(rubikLight);
        // Draw costs header
        mPaint.setColor(getResources().getColor(R.color.dn_14_date));
        // The header baseline sits mMargin plus mTextSize below the top, and the period text
        // shares that baseline.
        canvas.drawText(costs, mMargin, mMargin + mTextSize, mPaint);
        // drawText needs a string, so an unset period is drawn as empty text.
        if (period == null) {
            period = "";
        }
        // Draw period
        canvas.drawText(period,
                getWidth() - mMargin - mPaint.measureText(period), mMargin + mTextSize, mPaint);

        // Running start angle; after each slice it advances by that slice's sweep plus the gap, so
        // the slices follow one another clockwise.
        float rotateAngle = START_ANGLE;
        // fuel:
        mPaint.setColor(getResources().getColor(R.color.dashboard_fuel_pie));
        mOval.set(getWidth() / 2 - mRadius, getHeight() / 2 - mRadius, getWidth() / 2 + mRadius,
                getHeight() / 2 + mRadius);
        // useCenter true draws a filled wedge to the centre, which the final inner circle partly
        // covers to form a ring.
        canvas.drawArc(mOval, rotateAngle, getAngleForValue(fuelValue), true, mPaint);
        drawUsik(canvas, fuelValue, rotateAngle);
        rotateAngle += getAngleForValue(fuelValue);
        // space
        mPaint.setColor(Color.WHITE);
        // The gap is only skipped, not painted, so the view background shows through between
        // slices.
        rotateAngle += SPACE_ANGLE;

        // Draw fuel icon
        fuelIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.dn_13_ic_filter_fuel))
                .getBitmap();
        // Legend icons are centred in a square of side 2 * mTypeCircleRadius at the bottom margin;
        // the first column starts at mMargin.
        canvas.drawBitmap(fuelIcon, mMargin + mTypeCircleRadius - fuelIcon.getWidth() / 2,
                getHeight() - mMargin - mTypeCircleRadius - fuelIcon.getHeight() / 2, mPaint);
        // Draw fuel label
        mPaint.setColor(getResources().getColor(R.color.dn_14_date));
        // drawUsik leaves mPaint with the title size and medium typeface, so the label text style
        // has to be set again here.
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface rubik = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(rubik);
        // Labels start to the right of the icon square, with the baseline moved down by a third of
        // mTextSize to line up with the icon's middle.
        canvas.drawText(typeFuel, (mMargin * 1.5f) + (mTypeCircleRadius * 2),
                getHeight() - mMargin - mTypeCircleRadius + mTextSize / 3, mPaint);

        // repair:
        mPaint.setColor(getResources().getColor(R.color.dashboard_tuning_pie));
        // Starts where fuel ended plus the gap, for example at 90 + 34.4 + 4 = 128.4 degrees for
        // amounts 10, 20, 30, 40.
        canvas.drawArc(mOval, rotateAngle, getAngleForValue(repairValue), true, mPaint);
        drawUsik(canvas, repairValue, rotateAngle);
        rotateAngle += getAngleForValue(repairValue);
        // space
        mPaint.setColor(Color.WHITE);
        rotateAngle += SPACE_ANGLE;

        // Draw repair icon
        repairIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.dn_13_ic_filter_repair))
                .getBitmap();
        // Second legend column, offset by a quarter of the width plus half a margin.
        canvas.drawBitmap(
                repairIcon,
                getWidth() / 4 + mMargin / 2 + mTypeCircleRadius - repairIcon.getWidth() / 2,
                getHeight() - mMargin - mTypeCircleRadius - repairIcon.getHeight() / 2, mPaint);
        // Draw repair label
        mPaint.setColor(getResources().getColor(R.color.dn_14_date));
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface rubikB = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(rubikB);
        canvas.drawText(typeRepair, getWidth() / 4 + (mMargin * 1.5f) + (mTypeCircleRadius * 2),
                getHeight() - mMargin - mTypeCircleRadius + mTextSize / 3, mPaint);

        // tuning:
        mPaint.setColor(getResources().getColor(R.color.dashboard_repair_pie));
        // Tuning is the last slice followed by a gap here; the fourth reserved gap is what remains
        // between the end of the last slice and the start angle.
        canvas.drawArc(mOval, rotateAngle, getAngleForValue(tuneValue), true, mPaint);
        drawUsik(canvas, tuneValue, rotateAngle);
        rotateAngle += getAngleForValue(tuneValue);
        // space
        rotateAngle += SPACE_ANGLE;

        // Draw tuning icon
        tuningIcon = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.dn_13_ic_filter_tuning)).getBitmap();
        canvas.drawBitmap(tuningIcon,
                getWidth() / 2 + mMargin / 2 + mTypeCircleRadius - tuningIcon.getWidth() / 2,
                getHeight() - mMargin - mTypeCircleRadius - tuningIcon.getHeight() / 2, mPaint);
        // Draw tuning label
        mPaint.setColor(getResources().getColor(R.color.dn_14_date));
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface rubikS = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(rubikS);
        canvas.drawText(typeTune, getWidth() / 2 + (mMargin * 1.5f) + (mTypeCircleRadius * 2),
                getHeight() - mMargin - mTypeCircleRadius + mTextSize / 3, mPaint);

        // other:
        mPaint.setColor(getResources().getColor(R.color.other_icon_color));
        // With amounts 10, 20, 30, 40, this slice begins at 90 + 34.4 + 68.8 + 103.2 + 12 = 308.4
        // degrees and sweeps 137.6, ending at 446, which is 4 degrees before the start.
        canvas.drawArc(mOval, rotateAngle, getAngleForValue(otherValue), true, mPaint);
        drawUsik(canvas, otherValue, rotateAngle);
        rotateAngle += getAngleForValue(otherValue);


        // Draw other icon
        otherIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.dn_13_ic_filter_misc))
                .getBitmap();
        canvas.drawBitmap(otherIcon,
                (getWidth() / 4) * 3 + mMargin / 2 + mTypeCircleRadius - otherIcon.getWidth() / 2,
                getHeight() - mMargin - mTypeCircleRadius - otherIcon.getHeight() / 2, mPaint);

        // Draw other label
        mPaint.setColor(getResources().getColor(R.color.dn_14_date));
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_header));
        Typeface rubikSC = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Light.ttf");
        mPaint.setTypeface(rubikSC);
        canvas.drawText(typeOther, (getWidth() / 4) * 3 + (mMargin * 1.5f) + (mTypeCircleRadius * 2),
                getHeight() - mMargin - mTypeCircleRadius + mTextSize / 3, mPaint);

        // inner Circle
        mPaint.setColor(getResources().getColor(R.color.card_blue_background));
        // Drawn last so it covers the wedge centres; its radius is 0.75 * mInnerRadius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (mInnerRadius * 0.75f), mPaint);

    }

    /**
     * Draws the leader for one slice; zero amounts have no slice, so no line or number is drawn
     * for them.
     */
    private void drawUsik(Canvas canvas, int value, float angle) {
        if (value == 0) {
            return;
        }
        // Angle of the middle of the slice, where the leader leaves the pie.
        double a = (getAngleForValue(value) / 2) + angle;
        float x0, x, y0, y;

        // Start point on the outer edge of the pie at mRadius from the view centre.
        x0 = (float) (getWidth() / 2 + Math.cos(Math.toRadians(a)) * mRadius);
        y0 = (float) (getHeight() / 2 + Math.sin(Math.toRadians(a)) * mRadius);
        // End point at 1.5 * radius = 2.1 * mInnerRadius from the centre, so the line sticks out
        // past the pie.
        x = (float) (getWidth() / 2 + Math.cos(Math.toRadians(a)) * (radius * 1.5));
        y = (float) (getHeight() / 2 + Math.sin(Math.toRadians(a)) * (radius * 1.5));
        // Draw Lines and Text
        mPaint.setColor(Color.WHITE);
        canvas.drawLine(x0, y0, x, y, mPaint);

        // Draw value
        mPaint.setTextSize(getResources().getDimension(R.dimen.pie_graph_title_size));
        Typeface khmerSb = Typeface.createFromAsset(getResources().getAssets(),
                "Roboto-Medium.ttf");
        mPaint.setTypeface(khmerSb);
        String text = "" + value;
        // Points left of the centre get a 70 px tail to the left, others to the right, and the
        // number is written just above the tail so it points away from the pie.
        if (x < getWidth() / 2) {
            canvas.drawLine(x, y, x - 70, y, mPaint);
            canvas.drawText(text, x - 65, y - 5, mPaint);
        } else {
            canvas.drawLine(x, y, x + 70, y, mPaint);
            canvas.drawText(text, x + 20, y - 5, mPaint);

        }

    }

    /**
     * Gives the sweep for one amount as its share of the 344 degrees left after the gaps, for
     * example 10 of 100 gives 34.4.
     */
    private float getAngleForValue(int value) {
        int total = getTotalValue();
        return ((float) value / total) * (360 - SPACE_ANGLE * 4);
    }

    /**
     * Sum of the four amounts, computed on each call, so it always matches the values last passed
     * to setValues.
     */
    private int getTotalValue() {
        return fuelValue + repairValue + tuneValue + otherValue;
    }
}
