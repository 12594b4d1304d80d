/*
 * Shows a tab icon that swaps between an active and an inactive image, plus a count badge shown
 * only for a non-zero count. initViews inflates tab_indicator_button into this layout, reads the
 * two image resources from IndicatorButton attributes and hides the badge. activate, deActivate
 * and the two resource setters each end in updateButtonSrc, so after each call the image reflects
 * the latest flag and resources.
 */
package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;

public class TabIndicatorButton extends LinearLayout {

    private TextView mIndicatorTextView;
    private ImageView mButtonImageView;
    private boolean isActive;
    private int activeResBackground;
    private int noActiveResBackground;
    private int count = 0;
    public TabIndicatorButton(Context context) {
        super(context);
        initViews(context, null);
    }

    public TabIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(final Context context,final AttributeSet attrs) {
        // Attaches the inflated children directly to this LinearLayout, so the findViewById calls
        // below find indicator and button.
        inflate(context, R.layout.tab_indicator_button,this);
         this.mIndicatorTextView = (TextView)this.findViewById(R.id.indicator);
         this.mButtonImageView = (ImageView) this.findViewById(R.id.button);
         if (this.mIndicatorTextView.getText().length() == 0) {
              this.mIndicatorTextView.setVisibility(View.INVISIBLE);
         }

        if (attrs != null) {
               final TypedArray a = context.obtainStyledAttributes(attrs,
                                                                    R.styleable.IndicatorButton);
            try {
                // Attributes are read by index 0 and 2 of the IndicatorButton styleable, with -1
                // returned when one is absent. isActive is still false here, so the inactive image
                // is the one shown.
                this.activeResBackground=a.getResourceId(0,-1);
                this.noActiveResBackground=a.getResourceId(2,-1);
                updateButtonSrc();
            } finally{
                // Recycling in finally releases the TypedArray even if updateButtonSrc throws.
                a.recycle();
            }

        }

        // count starts at 0, so this leaves the badge hidden.
        setIndicatorNumber(count);

    }


   public void setActiveResBackground(int activeResBackground) {
        this.activeResBackground = activeResBackground;
        updateButtonSrc();
    }

    public void setNoActiveResBackground(int noActiveResBackground) {
        this.noActiveResBackground = noActiveResBackground;
        updateButtonSrc();
    }

    private void updateButtonSrc(){
        if(isActive){
            mButtonImageView.setImageResource(activeResBackground);
        }else{
            mButtonImageView.setImageResource(noActiveResBackground);
        }
    }

    /**
     * Any non-zero count, negative ones included, is shown as its decimal text, so 3 shows "3".
     * Zero hides the badge with INVISIBLE, which keeps its space in the layout.
     */
    private void setIndicatorNumber(int count){
        if(count!=0){
            mIndicatorTextView.setVisibility(View.VISIBLE);
            mIndicatorTextView.setText(String.valueOf(count));
        }else{
            mIndicatorTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setCount(int count){
        this.count=count;
        setIndicatorNumber(count);
    }
    public void activate(){
        isActive=true;
        updateButtonSrc();
    }
    public void deActivate(){
        isActive=false;
        updateButtonSrc();
    }
}
