/*
 * Draws light divider lines across a grid list and spaces its items. The divider is drawn under
 * each item in the first column, spans twice that item's width, and leaves out the final rows.
 * Each item gets left, top and bottom offsets.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGInfoItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public BSSGInfoItemDecoration() {
        super();
        // The divider colour is set to 153/255 alpha, about 60% opacity. The stroke is 1 px wide.
        mPaint.setColor(Color.parseColor("#DFE2EA"));
        mPaint.setStrokeWidth(1);
        mPaint.setAlpha(153);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // Assumes a GridLayoutManager; the span count is the column count used in the modulo test.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int itemCount = gridLayoutManager.getSpanCount();

        for (int i = 0; i < childCount; i++) {
            View v = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(v);
            // A line is drawn only under items whose adapter position is a multiple of the span
            // count, skipping the last two adapter positions.
            if (position % itemCount == 0 && position != (state.getItemCount() - 1) && position != (state.getItemCount() - 2)) {
                // Example with a span count of 2 and 6 items: positions 0 and 2 get a line, while
                // position 4 is skipped as itemCount-2. The line sits 12 dp below the item, in the
                // middle of the 12 dp bottom and top offsets.
                int y = v.getBottom() + BSSGUtil.dpToPx(12);
                int x1 = v.getLeft();
                int x2 = v.getLeft() + v.getWidth() * 2;
                c.drawLine(x1, y, x2, y, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets 10 dp on the left and 12 dp above and below. The right offset is not
        // set.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            outRect.left = BSSGUtil.dpToPx(10);
            outRect.top = BSSGUtil.dpToPx(12);
            outRect.bottom = BSSGUtil.dpToPx(12);
        }
    }
}
