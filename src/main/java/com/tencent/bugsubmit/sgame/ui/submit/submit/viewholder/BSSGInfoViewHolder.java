/*
 * Caches the title and body text views of an info row, found once when the row is created so an
 * adapter can fill them on each bind without searching the view tree again.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGInfoViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public TextView textView;

    public BSSGInfoViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_info_title);
        textView = itemView.findViewById(R.id.tv_info);
    }
}
