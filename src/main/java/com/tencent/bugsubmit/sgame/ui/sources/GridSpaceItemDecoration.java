package com.tencent.bugsubmit.sgame.ui.sources;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of spacing pixels between the cells of a grid. Items that span the whole row (the
 * date headers) start a new row like any other. With includeEdge the outer edges get the gap too.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean includeEdge;

    public GridSpaceItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)
                || !(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = layoutManager.getSpanCount();
        int column = lp.getSpanIndex();
        int lastColumn = column + lp.getSpanSize();
        int position = parent.getChildAdapterPosition(view);
        boolean firstRow = position != RecyclerView.NO_POSITION
                && layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = lastColumn * spacing / spanCount;
            outRect.top = firstRow ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - lastColumn * spacing / spanCount;
            outRect.top = firstRow ? 0 : spacing;
        }
    }
}
