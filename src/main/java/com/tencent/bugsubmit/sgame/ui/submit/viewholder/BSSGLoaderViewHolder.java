/*
 * Caches the views of a loading row (a progress indicator, a tips label and the row's root) so an
 * adapter can set their text and visibility on bind without repeated lookups.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGLoaderViewHolder extends RecyclerView.ViewHolder {

    public View progressBar;

    public TextView tvTips;

    public View loaderRoot;

    public BSSGLoaderViewHolder(@NonNull View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progress_bar);
        tvTips = itemView.findViewById(R.id.tv_load_tips);
        loaderRoot = itemView.findViewById(R.id.loader_root);
    }
}
