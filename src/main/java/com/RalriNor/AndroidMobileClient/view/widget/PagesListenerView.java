package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.RalriNor.AndroidMobileClient.R;

/**
 * Page indicator under a pager: one dot per page in a centred row, the current page's dot in
 * yellow and the others in grey. With favorites on, the first page is drawn as a star instead of
 * a dot. IntroPageListener moves the current page as the pager turns.
 */
public class PagesListenerView extends View {

    private final int mCount;
    private int mCurrentPage = 0;
    private boolean mWithFavorites = false;

    private final float mDiameter;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mActiveColor;
    private final int mInactiveColor;
    private final Path mStar = new Path();

    public PagesListenerView(Context context, int count) {
        super(context);
        mCount = count;
        mDiameter = context.getResources().getDimensionPixelSize(R.dimen.page_listener_circke_diameter);
        mActiveColor = ContextCompat.getColor(context, R.color.yellow_little_profile_circle);
        mInactiveColor = ContextCompat.getColor(context, R.color.gray_little_profile_circle);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    public void setWithFavorites(boolean withFavorites) {
        mWithFavorites = withFavorites;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        // Dots are one diameter apart.
        float step = mDiameter * 2;
        float rowWidth = step * mCount - mDiameter;
        float x = (getWidth() - rowWidth) / 2 + mDiameter / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrentPage ? mActiveColor : mInactiveColor);
            if (i == 0 && mWithFavorites) {
                drawStar(canvas, x, y, mDiameter * 0.75f);
            } else {
                canvas.drawCircle(x, y, mDiameter / 2, mPaint);
            }
            x += step;
        }
    }

    private void drawStar(Canvas canvas, float cx, float cy, float radius) {
        mStar.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = (i % 2 == 0) ? radius : radius * 0.4f;
            float px = cx + (float) (r * Math.cos(angle));
            float py = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(px, py);
            } else {
                mStar.lineTo(px, py);
            }
        }
        mStar.close();
        canvas.drawPath(mStar, mPaint);
    }
}
