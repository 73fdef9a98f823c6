/*
 * Shows a list of preset comment strings and reports which one the user taps. setData swaps in the
 * list and redraws every row. Each bound row shows its string and, on click, passes that same
 * string to the callback set by setClickCallback, if any.
 */
package com.tencent.bugsubmit.sgame.ui.submit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGCommonCommentViewHolder;

import java.util.List;

/**
 * 常用备注Adapter
 */
public class BSSGCommonCommentAdapter extends RecyclerView.Adapter<BSSGCommonCommentViewHolder> {

    /**
     * Held by reference, not copied, so later changes to the caller's list only show after another
     * setData. getItemCount reads it directly, so setData must run before the list is shown.
     */
    private List<String> mData;

    private IValueCallback mValueCallback;

    public interface IValueCallback {
        void onCallback(String value);
    }

    public void setData(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setClickCallback(IValueCallback valueCallback) {
        mValueCallback = valueCallback;
    }

    @NonNull
    @Override
    public BSSGCommonCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bssg_item_common_comment, parent, false);
        return new BSSGCommonCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGCommonCommentViewHolder holder, int position) {
        holder.commentTextView.setText(mData.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (mValueCallback != null) {
                mValueCallback.onCallback(mData.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
