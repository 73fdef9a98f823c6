package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * One story search result row: the bug row's id, name and divider (a story row has no status).
 */
public class BSSGSearchStoryViewHolder extends BSSGSearchBugViewHolder {

    public BSSGSearchStoryViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
