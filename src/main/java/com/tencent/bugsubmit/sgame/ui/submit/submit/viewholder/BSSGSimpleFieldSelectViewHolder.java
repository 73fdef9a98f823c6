/*
 * Holds the text label and check box of a selectable list row, looked up once at construction so a
 * RecyclerView adapter can rebind them cheaply each time the row is reused.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGSimpleFieldSelectViewHolder extends RecyclerView.ViewHolder {

    public TextView tvText;
    public CheckBox checkBox;

    public BSSGSimpleFieldSelectViewHolder(@NonNull View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        checkBox = itemView.findViewById(R.id.cb_checked);
    }
}
