/*
 * Lists user search results followed by a blank spacer row, and reports which user was tapped.
 * setData rebuilds the list, and getItemViewType tells the spacer apart from users by element
 * class. onBindViewHolder fills in a user's display name and wires the tap to the select listener.
 */
package com.tencent.bugsubmit.sgame.ui.submit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnUserSelectListener;
import com.tencent.bugsubmit.sgame.bean.BSSGUser;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGPanelSpaceViewHolder;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGSeachUserViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索单子面板 - 搜索用户Adapter
 */
public class BSSGSearchUserAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private IBSSGOnUserSelectListener mOnUserSelectListener;

    public void setUserSelectListener(IBSSGOnUserSelectListener listener) {
        mOnUserSelectListener = listener;
    }

    /**
     * Users followed by one Integer marking the spacer; the Integer's value is never read.
     */
    private final ArrayList<Object> mData = new ArrayList<>();

    private static final int TYPE_USER  = 0;
    private static final int TYPE_SPACE = 1;

    /**
     * Rebuilds all rows and redraws. Two users give three rows, with users at 0 and 1 and the
     * spacer at 2; an empty list leaves only the spacer.
     */
    public void setData(List<BSSGUser> dataList) {
        mData.clear();

        mData.addAll(dataList);
        // 添加底部底线空白部分
        mData.add(0);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The spacer is full width and as tall as the navigation bar plus dp_12.
        if (viewType == TYPE_SPACE) {
            View view = new View(parent.getContext());
            int bottomSpace = (int) parent.getContext().getResources().getDimension(R.dimen.dp_12);
            int bottomHeight = BSSGUtil.getNavigationBarHeight() + bottomSpace;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight);
            view.setLayoutParams(params);
            return new BSSGPanelSpaceViewHolder(view);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bssg_item_search_user, parent, false);
        return new BSSGSeachUserViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Only Integer elements become the spacer; everything else is treated as a user.
        Object data = mData.get(position);
        if (data instanceof Integer) {
            return TYPE_SPACE;
        }
        return TYPE_USER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Checks the holder type rather than the element, so the spacer row is skipped and keeps
        // the height it was created with.
        if (holder instanceof BSSGSeachUserViewHolder) {
            BSSGSeachUserViewHolder viewHolder = (BSSGSeachUserViewHolder) holder;
            BSSGUser user = (BSSGUser) mData.get(position);
            viewHolder.userName.setText(user.getDisplayName());
            // The listener is read when the row is tapped, so one set after binding still applies.
            holder.itemView.setOnClickListener(v -> {
                if (mOnUserSelectListener != null) {
                    mOnUserSelectListener.onSelect(user);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
