/*
 * Keeps the title text view of a panel header row, found once at construction so that each bind
 * only has to set its text.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGPanelTitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public BSSGPanelTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
    }
}
