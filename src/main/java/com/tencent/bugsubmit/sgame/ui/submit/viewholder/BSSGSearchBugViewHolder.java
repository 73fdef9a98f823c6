/*
 * Caches the views of one bug search result row: its status, id and name labels and a divider.
 * Each is looked up once, so an adapter only has to set text and visibility when it binds the row.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGSearchBugViewHolder extends RecyclerView.ViewHolder {

    public TextView tvStatus;
    public TextView tvId;
    public TextView tvName;
    public View divider;

    public BSSGSearchBugViewHolder(@NonNull View itemView) {
        super(itemView);
        tvStatus = itemView.findViewById(R.id.tv_status);
        tvId = itemView.findViewById(R.id.tv_id);
        tvName = itemView.findViewById(R.id.tv_name);
        divider = itemView.findViewById(R.id.divider);
    }
}
