/*
 * A compound button inflated from the indicator_button layout: a button text view plus a small
 * indicator text view showing a count. The count drives its state. Any nonzero count applies the
 * active background, and the number is shown only when it is not 1. A zero count hides the
 * indicator and applies the inactive background. XML attributes supply the two background
 * resources and an initial active flag, and the setters reapply the background that matches the
 * current isActive.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;

public class IndicatorButton extends LinearLayout {

    private int count = 0;
    private boolean isActive;
    private int activeResBackground;
    private int noActiveResBackground;

    private TextView mIndicatorTextView;
    private TextView mButtonTextView;

    public IndicatorButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public IndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.indicator_button, this);
        mIndicatorTextView = (TextView) findViewById(R.id.indicator);
        mButtonTextView = (TextView) findViewById(R.id.button);
        // Hides the indicator when the inflated layout supplies no text for it.
        if (mIndicatorTextView.getText().length() == 0) {
            mIndicatorTextView.setVisibility(INVISIBLE);
        }

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorButton);
            try {
                // The styleable is read by position: index 0 is the active background, 1 the
                // active flag and 2 the inactive background. A missing resource reads as 0.
                activeResBackground = a.getResourceId(0, 0);
                noActiveResBackground = a.getResourceId(2, 0);
                // count is still 0 during construction, so in practice the XML flag decides
                // isActive here.
                if (count > 0) {
                    isActive = true;
                } else {
                    isActive = a.getBoolean(1, false);
                }
                if (isActive) {
                    mButtonTextView.setBackgroundResource(activeResBackground);
                } else {
                    mButtonTextView.setBackgroundResource(noActiveResBackground);
                }
            } finally {
                a.recycle();
            }
        }
        // With count 0 this hides the indicator and sets the inactive background.
        setIndicatorNumber(count);
    }

    /**
     * The matching background is reapplied right away, so a swap takes effect while the current
     * state holds.
     */
    public void setActiveResBackground(int activeResource) {
        activeResBackground = activeResource;
        if (isActive) {
            mButtonTextView.setBackgroundResource(activeResBackground);
        } else {
            mButtonTextView.setBackgroundResource(noActiveResBackground);
        }
    }

    public void setNoActiveResBackground(int noActiveResource) {
        noActiveResBackground = noActiveResource;
        if (isActive) {
            mButtonTextView.setBackgroundResource(activeResBackground);
        } else {
            mButtonTextView.setBackgroundResource(noActiveResBackground);
        }
    }

    /**
     * Any nonzero value, negatives included, counts as active. For example, 3 shows "3", 1 sets
     * the active background but hides the indicator, and 0 hides it and switches to the inactive
     * background.
     */
    private void setIndicatorNumber(int number) {
        if (number != 0) {
            mIndicatorTextView.setVisibility(VISIBLE);
            mIndicatorTextView.setText(String.valueOf(number));
            mButtonTextView.setBackgroundResource(activeResBackground);

            if (number == 1) {
                mIndicatorTextView.setVisibility(INVISIBLE);
            } else {
                mIndicatorTextView.setVisibility(VISIBLE);
            }
        } else {
            mIndicatorTextView.setVisibility(INVISIBLE);
            mButtonTextView.setBackgroundResource(noActiveResBackground);
        }
    }

    /**
     * isActive is updated first so that later background setters pick the same resource that
     * setIndicatorNumber applies.
     */
    public void setCount(int count) {
        this.count = count;
        isActive = count != 0;
        setIndicatorNumber(count);
    }
}
