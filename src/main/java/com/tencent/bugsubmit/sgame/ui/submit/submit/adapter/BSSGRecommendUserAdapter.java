/*
 * Lists recommended users by display name and reports a tapped row through the listener's
 * history-select callback. Both the list and the listener are set from outside, and they are read
 * only at bind time and click time.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGRecommendUserViewHolder;

import java.util.List;

public class BSSGRecommendUserAdapter extends RecyclerView.Adapter<BSSGRecommendUserViewHolder> {

    /**
     * Has no initial value, and getItemCount reads its size, so setData has to run before the list
     * is attached or refreshed.
     */
    private List<BSSGUser> mData;
    private IBSSGOnUserSelectListener mOnUserSelectListener;

    public void setUserSelectListener(IBSSGOnUserSelectListener userSelectListener) {
        mOnUserSelectListener = userSelectListener;
    }

    /**
     * Only stores the reference and notifies nothing, so the rows show the new list only after a
     * later refresh.
     */
    public void setData(List<BSSGUser> data) {
        mData = data;
    }

    @Override
    public BSSGRecommendUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BSSGRecommendUserViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bssg_item_user_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGRecommendUserViewHolder holder, int position) {
        BSSGUser user = mData.get(position);
        // A null entry still counts as a row but is left unbound, so a recycled holder keeps its
        // earlier text and click handler.
        if (user == null) return;
        holder.userNameTextView.setText(user.getDisplayName());

        holder.itemView.setOnClickListener(v -> {
            if (mOnUserSelectListener != null) {
                mOnUserSelectListener.onHistoryUserSelect(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
