/*
 * Wraps a blank spacer row; it keeps no child views because nothing in it is bound.
 */
package com.tencent.bugsubmit.sgame.ui.submit.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BSSGPanelSpaceViewHolder extends RecyclerView.ViewHolder {

    public BSSGPanelSpaceViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
