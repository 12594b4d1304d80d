package com.RalriNor.AndroidMobileClient.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * A list whose rows stand side by side and scroll sideways (fuel types, photo strips).
 *
 * A tap on a row reports onItemClick even when the row has its own click listener: taps are
 * seen in dispatchTouchEvent, before the rows get the event. A sideways drag or fling scrolls
 * the list and cancels the row's press.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemsMeasured = false;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * Left edge of each row and the total width of all rows, in content coordinates.
     */
    private int[] mItemLefts = new int[0];
    private int mContentWidth;
    private int mMaxItemHeight;
    private boolean mItemsMeasured;
    private int mMeasuredForHeight = -1;

    private int mScrollX;
    private int mFirstPosition;
    private int mSelectedPosition = INVALID_POSITION;
    private boolean mScrollToSelection;

    private final SparseArray<ArrayDeque<View>> mRecycled = new SparseArray<>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private boolean mDragging;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mRecycled.clear();
        removeAllViewsInLayout();
        mScrollX = 0;
        mSelectedPosition = INVALID_POSITION;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        if (mSelectedPosition == INVALID_POSITION) {
            return null;
        }
        return getChildAt(mSelectedPosition - mFirstPosition);
    }

    /**
     * Marks the row as selected and scrolls it into view.
     */
    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
        mScrollToSelection = true;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureItems(heightMode == MeasureSpec.EXACTLY ? heightSize : -1);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = mContentWidth + getPaddingLeft() + getPaddingRight();
        }
        int height = mMaxItemHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures every row once per data change to learn the row widths and the tallest row.
     */
    private void measureItems(int exactHeight) {
        if (mItemsMeasured && mMeasuredForHeight == exactHeight) {
            return;
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mItemLefts = new int[count];
        mContentWidth = 0;
        mMaxItemHeight = 0;
        int rowHeight = exactHeight < 0 ? -1 : Math.max(0, exactHeight - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < count; i++) {
            View child = obtainView(i);
            measureChild(child, rowHeight);
            mItemLefts[i] = mContentWidth;
            mContentWidth += child.getMeasuredWidth();
            mMaxItemHeight = Math.max(mMaxItemHeight, child.getMeasuredHeight());
            recycle(i, child);
        }
        mItemsMeasured = true;
        mMeasuredForHeight = exactHeight;
    }

    private void measureChild(View child, int rowHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (rowHeight >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(rowHeight,
                    lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private int itemWidth(int position) {
        int next = position + 1 < mItemLefts.length ? mItemLefts[position + 1] : mContentWidth;
        return next - mItemLefts[position];
    }

    private int maxScrollX() {
        return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mItemsMeasured) {
            measureItems(mMeasuredForHeight);
        }
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mScrollToSelection && mSelectedPosition >= 0 && mSelectedPosition < mItemLefts.length) {
            int itemLeft = mItemLefts[mSelectedPosition];
            int itemRight = itemLeft + itemWidth(mSelectedPosition);
            if (itemLeft < mScrollX) {
                mScrollX = itemLeft;
            } else if (itemRight > mScrollX + visibleWidth) {
                mScrollX = itemRight - visibleWidth;
            }
        }
        mScrollToSelection = false;
        mScrollX = Math.max(0, Math.min(mScrollX, maxScrollX()));

        for (int i = 0; i < getChildCount(); i++) {
            recycle(mFirstPosition + i, getChildAt(i));
        }
        removeAllViewsInLayout();

        int count = mItemLefts.length;
        int rowHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mFirstPosition = 0;
        while (mFirstPosition < count && mItemLefts[mFirstPosition] + itemWidth(mFirstPosition) <= mScrollX) {
            mFirstPosition++;
        }
        for (int i = mFirstPosition; i < count && mItemLefts[i] < mScrollX + visibleWidth; i++) {
            View child = obtainView(i);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            measureChild(child, rowHeight);
            int childLeft = getPaddingLeft() + mItemLefts[i] - mScrollX;
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        ArrayDeque<View> scrap = mRecycled.get(type);
        View convertView = scrap == null ? null : scrap.poll();
        View child = mAdapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        }
        return child;
    }

    private void recycle(int position, View child) {
        if (mAdapter == null || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayDeque<View> scrap = mRecycled.get(type);
        if (scrap == null) {
            scrap = new ArrayDeque<>();
            mRecycled.put(type, scrap);
        }
        scrap.add(child);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void scrollContentTo(int x) {
        int target = Math.max(0, Math.min(x, maxScrollX()));
        if (target != mScrollX) {
            mScrollX = target;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollContentTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? mScrollX > 0 : mScrollX < maxScrollX();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragging = false;
        }
        mGestureDetector.onTouchEvent(ev);
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the finger drags sideways the list takes the gesture and the row gets a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mDragging) {
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            scrollContentTo(mScrollX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    int position = mFirstPosition + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
