/*
 * Pull-to-refresh layout that stops intercepting a gesture once the finger has moved sideways more
 * than the system touch slop from where it went down. Horizontal drags then reach child views,
 * while other moves are left to SwipeRefreshLayout.
 */
package com.RalriNor.AndroidMobileClient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefresh extends SwipeRefreshLayout 
{
    private float mPrevX;
    private int mTouchSlop;


    public PullToRefresh(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
    	mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) 
    {
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:

                // X is taken only on the down event, so each move measures total sideways travel
                // from the start of the touch.
                mPrevX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                //Let horizontal swipes go to the children instead of starting a refresh
                if (xDiff > mTouchSlop) 
                {
                	return false;
                }
        }

        // Down events and small moves still go to the parent's handling, which decides on refresh.
        return super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean canScrollHorizontally(int direction)
    {
    	// Logs the parent's answer and returns it unchanged.
    	Log.d("Look", "Can scroll hotizontal "+super.canScrollHorizontally(direction));
    	return super.canScrollHorizontally(direction);
    }
}
