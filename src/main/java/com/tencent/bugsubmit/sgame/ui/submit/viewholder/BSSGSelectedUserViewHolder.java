/*
 * Holds the name label and remove button of a selected user row, looked up once at construction so
 * the adapter can set the name and attach the remove click.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGSelectedUserViewHolder extends RecyclerView.ViewHolder {

    public TextView userNameTextView;

    public View btnRemove;

    public BSSGSelectedUserViewHolder(@NonNull View itemView) {
        super(itemView);
        userNameTextView = itemView.findViewById(R.id.tv_display_name);
        btnRemove = itemView.findViewById(R.id.btn_remove);
    }
}
