/*
 * Caches the views of one template field row: a title with a required marker, a select area that
 * shows a chosen value, and an input area that holds an EditText. Each area has its own clear
 * icon. An adapter binds these fields once per row instead of searching the view tree on each
 * bind.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGTemplateInfoViewHolder extends RecyclerView.ViewHolder {

    public TextView tvInfoTitle;
    public TextView tvInfoRequired;

    public View infoSelect;

    public View infoInput;

    public TextView tvSelectedValue;

    public EditText etInput;

    public ImageView ivClear;
    public ImageView ivInputClear;

    public BSSGTemplateInfoViewHolder(@NonNull View itemView) {
        super(itemView);
        tvInfoTitle = itemView.findViewById(R.id.tv_info_title);
        tvInfoRequired = itemView.findViewById(R.id.tv_info_required);
        infoSelect = itemView.findViewById(R.id.info_select);
        infoInput = itemView.findViewById(R.id.info_input);
        tvSelectedValue = itemView.findViewById(R.id.tv_selected_value);
        etInput = itemView.findViewById(R.id.et_input);
        ivClear = itemView.findViewById(R.id.iv_clear);
        ivInputClear = itemView.findViewById(R.id.iv_clear_input);
    }
}
