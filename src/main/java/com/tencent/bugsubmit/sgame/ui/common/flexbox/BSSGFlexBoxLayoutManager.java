/*
 * Flexbox layout manager that builds its child layout params from the most specific type it is
 * given, so details carried by RecyclerView or margin params are not lost.
 */
package com.tencent.bugsubmit.sgame.ui.common.flexbox;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BSSGFlexBoxLayoutManager extends FlexboxLayoutManager {
    public BSSGFlexBoxLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // RecyclerView.LayoutParams extends MarginLayoutParams, so it must be tested first.
        // Otherwise it would take the margin branch.
        if (lp instanceof RecyclerView.LayoutParams) {
            return new FlexboxLayoutManager.LayoutParams((RecyclerView.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new FlexboxLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new FlexboxLayoutManager.LayoutParams(lp);
        }
    }
}
