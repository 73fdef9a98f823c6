/*
 * Holds the display-name text view of a user search result row, found once so the adapter avoids
 * repeated view lookups on each bind.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGSeachUserViewHolder extends RecyclerView.ViewHolder {
    public TextView userName;

    public BSSGSeachUserViewHolder(@NonNull View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.tv_display_name);
    }
}
