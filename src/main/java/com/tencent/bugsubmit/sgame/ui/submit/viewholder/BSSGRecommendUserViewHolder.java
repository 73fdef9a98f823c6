/*
 * Caches the display-name label of a recommended user row, looked up once when the holder is
 * created so the adapter can rebind it cheaply.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGRecommendUserViewHolder extends RecyclerView.ViewHolder {

    public TextView userNameTextView;

    public BSSGRecommendUserViewHolder(@NonNull View itemView) {
        super(itemView);
        userNameTextView = itemView.findViewById(R.id.tv_display_name);
    }
}
