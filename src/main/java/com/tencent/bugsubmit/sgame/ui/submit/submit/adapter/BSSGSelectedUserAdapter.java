/*
 * Lists the users already chosen, by display name, and tapping a row asks the listener to remove
 * that user. The adapter never edits the list itself, so a removal shows only after the caller
 * changes the data and refreshes.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGSelectedUserViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BSSGSelectedUserAdapter extends RecyclerView.Adapter<BSSGSelectedUserViewHolder> {

    /**
     * Starts empty, so the count is zero until setData supplies a list.
     */
    private List<BSSGUser> mData = new ArrayList<>();
    private IBSSGOnUserSelectListener mUserSelectListener;

    public void setUserSelectListener(IBSSGOnUserSelectListener userSelectListener) {
        mUserSelectListener = userSelectListener;
    }

    public void setData(List<BSSGUser> data) {
        // Keeps the caller's list by reference without notifying, so changes appear only after an
        // outside notify call.
        mData = data;
    }

    @Override
    public BSSGSelectedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BSSGSelectedUserViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bssg_item_user_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGSelectedUserViewHolder holder, int position) {
        BSSGUser user = mData.get(position);
        holder.userNameTextView.setText(user.getDisplayName());

        // The user is captured at bind time, so the callback names the user this row was bound to.
        holder.itemView.setOnClickListener(v -> {
            if (mUserSelectListener != null) {
                mUserSelectListener.onRemove(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
