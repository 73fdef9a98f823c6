/*
 * Holds the single text view of a preset comment item, found once when the item is inflated so the
 * adapter only sets its text on each bind.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGCommonCommentViewHolder extends RecyclerView.ViewHolder {

    public TextView commentTextView;

    public BSSGCommonCommentViewHolder(@NonNull View itemView) {
        super(itemView);
        commentTextView = itemView.findViewById(R.id.tv_comment);
    }
}
