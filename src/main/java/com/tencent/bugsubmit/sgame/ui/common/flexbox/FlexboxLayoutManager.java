package com.tencent.bugsubmit.sgame.ui.common.flexbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items out in rows from the start edge, and wraps to a new row when the next item does
 * not fit (FlexWrap.WRAP). With AlignItems.STRETCH every item takes the height of its row. The
 * rows scroll vertically. The callers use the row direction and start justification only, and
 * those are the ones laid out.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int mFlexDirection = FlexDirection.ROW;
    private int mFlexWrap = FlexWrap.WRAP;
    private int mAlignItems = AlignItems.STRETCH;
    private int mJustifyContent = JustifyContent.FLEX_START;

    private int mScrollOffset = 0;
    private int mContentHeight = 0;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexDirection(int flexDirection) {
        mFlexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        mAlignItems = alignItems;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        mJustifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> line = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = outerWidth(child);
            if (mFlexWrap != FlexWrap.NOWRAP && !line.isEmpty() && lineWidth + childWidth > width) {
                layoutLine(line, top, lineHeight);
                top += lineHeight;
                line.clear();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, outerHeight(child));
        }
        layoutLine(line, top, lineHeight);
        mContentHeight = top + lineHeight - getPaddingTop();
        int maxOffset = Math.max(0, mContentHeight - visibleHeight());
        int offset = Math.min(mScrollOffset, maxOffset);
        mScrollOffset = 0;
        scrollVerticallyBy(offset, recycler, state);
    }

    private void layoutLine(List<View> line, int top, int lineHeight) {
        int left = getPaddingLeft();
        for (View child : line) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mAlignItems == AlignItems.STRETCH && outerHeight(child) < lineHeight) {
                child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin
                                - getTopDecorationHeight(child) - getBottomDecorationHeight(child), View.MeasureSpec.EXACTLY));
            }
            int right = left + outerWidth(child);
            layoutDecoratedWithMargins(child, left, top, right, top + outerHeight(child));
            left = right;
        }
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, mContentHeight - visibleHeight());
        int target = Math.max(0, Math.min(maxOffset, mScrollOffset + dy));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
