/*
 * Looks up, once per inflated row, the views of a media item: its cover image, delete and play
 * buttons, a description area with its text, and a duration label. A RecyclerView adapter binds
 * these fields directly instead of searching the row on every bind.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;

public class BSSGSubmitMediaViewHolder extends RecyclerView.ViewHolder {

    public ImageView cover;
    public ImageView deleteBtn;
    public ImageView videoPlayBtn;
    public TextView descTextView;
    /**
     * The container of the description area, held separately from descTextView so the two can be
     * handled apart.
     */
    public View layoutDesc;
    public TextView durationTextView;

    public BSSGSubmitMediaViewHolder(@NonNull View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_cover);
        deleteBtn = itemView.findViewById(R.id.btn_delete);
        videoPlayBtn = itemView.findViewById(R.id.btn_video_play);
        descTextView = itemView.findViewById(R.id.tv_desc);
        layoutDesc = itemView.findViewById(R.id.layout_desc);
        durationTextView = itemView.findViewById(R.id.tv_duration);
    }
}
