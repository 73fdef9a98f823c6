/*
 * Shows a string-to-string map as a list of title and text rows, one per key. setData replaces the
 * whole map and refreshes, and each bind finds the key at the row's position and shows it beside
 * its value.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder.BSSGInfoViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGLog;

import java.util.HashMap;
import java.util.Map;

public class BSSGInfoAdapter extends RecyclerView.Adapter<BSSGInfoViewHolder> {

    /**
     * Starts empty, so the row count is zero until setData supplies a map.
     */
    private Map<String, String> mData = new HashMap<>();

    public void setData(Map<String, String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public BSSGInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BSSGInfoViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bssg_item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGInfoViewHolder holder, int position) {
        try {
            // Keys are copied into an array on every bind, so row order is the supplied map's key
            // iteration order. A position past the key count leaves the row unbound, and an index
            // error is only logged.
            if (position < mData.keySet().size()) {
                String key = (String) mData.keySet().toArray()[position];
                String content = mData.get(key);

                holder.titleView.setText(key);
                holder.textView.setText(content);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            BSSGLog.e(e);
        }
    }

    @Override
    public int getItemCount() {
        return mData.keySet().size();
    }
}
