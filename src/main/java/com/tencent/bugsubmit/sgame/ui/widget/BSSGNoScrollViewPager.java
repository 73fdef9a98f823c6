/*
 * A FrameLayout that shows exactly one page at a time from its Adapter and has no swipe handling.
 * Pages change only through setCurrentItem, which removes and destroys the current page view
 * before it instantiates and adds the new one. setAdapter registers an observer, so the adapter's
 * notifyDataSetChanged rebuilds the page at the current position, clamped to the new count.
 */
package com.tencent.bugsubmit.sgame.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.bugsubmit.sgame.util.BSSGLog;

public class BSSGNoScrollViewPager extends FrameLayout {
    private Adapter adapter;
    private int currentPosition = 0;
    private View currentView;

    /**
     * The old page is removed and destroyed through the old adapter before it is replaced, so each
     * adapter destroys only views it created. The new adapter must not be null.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && currentView != null) {
            removeView(currentView);
            this.adapter.destroyItem(this, currentPosition, currentView);
            currentView = null;
        }
        this.adapter = adapter;
        adapter.setViewPagerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataChanged();
            }

            @Override
            public void onInvalidated() {
                invalidate();
            }
        });
        // If the saved position is past the end, the last page is shown. With a count of 0 this
        // passes −1, which only logs an error and leaves no page shown.
        if (currentPosition >= adapter.getCount()) {
            setCurrentItem(adapter.getCount() - 1);
        } else {
            setCurrentItem(currentPosition);
        }
    }

    /**
     * The adapter must be set first. An out-of-range position only logs and keeps the current page
     * in place.
     */
    public void setCurrentItem(int pos) {
        int count = adapter.getCount();
        if (pos >= 0 && pos < count) {
            // 先把上一个的删掉
            if (currentView != null) {
                removeView(currentView);
                // The old page is destroyed with its own position, before currentPosition is
                // overwritten.
                adapter.destroyItem(this, currentPosition, currentView);
            }
            currentPosition = pos;
            View view = adapter.instantiateItem(this, pos);
            // An adapter may hand back a view that still has a parent. It is detached first,
            // because ViewGroup.addView throws for a view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            currentView = view;
        } else {
            BSSGLog.e(new IndexOutOfBoundsException("the position is max than items count. pos:" + pos + ", count:" + count));
        }
    }

    /**
     * Even when the position is unchanged, the current page is destroyed and instantiated again,
     * so it picks up the new data.
     */
    private void onDataChanged() {
        if (currentPosition >= adapter.getCount()) {
            setCurrentItem(adapter.getCount() - 1);
        } else {
            setCurrentItem(currentPosition);
        }
    }

    public BSSGNoScrollViewPager(Context context) {
        super(context);
    }

    public BSSGNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pages come from instantiateItem and are given back through destroyItem, with at most one
     * page alive at any time.
     */
    public static abstract class Adapter {
        private DataSetObserver mViewPagerObserver;

        public abstract int getCount();

        public abstract View instantiateItem(ViewGroup container, int position);

        public abstract void destroyItem(ViewGroup container, int position, View object);

        /**
         * An adapter holds only one observer, so giving it to a second pager takes notifications
         * away from the first.
         */
        void setViewPagerObserver(DataSetObserver observer) {
            mViewPagerObserver = observer;
        }

        public void notifyDataSetChanged() {
            if (mViewPagerObserver != null) {
                mViewPagerObserver.onChanged();
            }
        }
    }
}
