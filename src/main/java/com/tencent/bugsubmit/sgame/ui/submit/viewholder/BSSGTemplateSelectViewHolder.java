/*
 * Keeps the title and container layout of a template option row; both fields are final and
 * assigned once from the inflated row for an adapter to bind.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGTemplateSelectViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleTv;
    public final LinearLayout layoutCl;

    public BSSGTemplateSelectViewHolder(@NonNull View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.tv_title);
        layoutCl = itemView.findViewById(R.id.cl_layout);
    }
}
