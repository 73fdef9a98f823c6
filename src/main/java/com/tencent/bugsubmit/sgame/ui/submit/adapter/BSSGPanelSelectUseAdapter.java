/*
 * Builds a panel's user picker list: a title row, one row per user, then a blank spacer row at the
 * bottom. setData flattens these into one mixed list, and getItemViewType picks a row kind from
 * each element's class. onCreateViewHolder builds a matching holder, and onBindViewHolder fills in
 * titles and user names and wires a tap on a user row to the select listener.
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
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGPanelTitleViewHolder;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGRecommendUserViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写单子面板 - 选择用户列表Adapter
 */
public class BSSGPanelSelectUseAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private IBSSGOnUserSelectListener mOnUserSelectListener;

    public void setUserSelectListener(IBSSGOnUserSelectListener listener) {
        mOnUserSelectListener = listener;
    }

    /**
     * Mixed rows: a String is the title, a BSSGUser is a user and an Integer is the spacer. The
     * title always comes first and the spacer last.
     */
    private final ArrayList<Object> mData = new ArrayList<>();

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_USER  = 1;
    private static final int TYPE_SPACE = 2;

    /**
     * Rebuilds the rows from scratch; for example, three users give five rows, with the title at
     * 0, users at 1 to 3 and the spacer at 4. An empty list still yields the title and the spacer.
     */
    public void setData(List<BSSGUser> dataList) {
        mData.clear();

        mData.add(BSSGUtil.getString(R.string.bssg_all_user));
        mData.addAll(dataList);
        // 添加底部底线空白部分
        mData.add(0);

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bssg_item_user_title, parent, false);
            return new BSSGPanelTitleViewHolder(view);
        }
        if (viewType == TYPE_SPACE) {
            View view = new View(parent.getContext());
            // The spacer is the navigation bar height plus dp_12, which keeps the last user above
            // the bar. It spans the full width.
            int bottomSpace = (int) parent.getContext().getResources().getDimension(R.dimen.dp_12);
            int bottomHeight = BSSGUtil.getNavigationBarHeight() + bottomSpace;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomHeight);
            view.setLayoutParams(params);
            return new BSSGPanelSpaceViewHolder(view);
        }

        // Any view type other than title or spacer falls through to a user row.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bssg_item_user, parent, false);
        return new BSSGRecommendUserViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each element class maps to exactly one row type, and the Integer's value itself is never
        // read.
        Object data = mData.get(position);
        if (data instanceof String) {
            return TYPE_TITLE;
        }
        if (data instanceof Integer) {
            return TYPE_SPACE;
        }
        return TYPE_USER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The spacer holder matches neither branch and is left as created.
        if (holder instanceof BSSGPanelTitleViewHolder) {
            String titleStr = (String) mData.get(position);
            ((BSSGPanelTitleViewHolder) holder).titleView.setText(titleStr);
        } else if (holder instanceof BSSGRecommendUserViewHolder) {
            BSSGUser user = (BSSGUser) mData.get(position);
            BSSGRecommendUserViewHolder viewHolder = (BSSGRecommendUserViewHolder) holder;
            viewHolder.userNameTextView.setText(user.getDisplayName());
            // The listener is read at click time, so one set after binding still receives taps;
            // with none set, a tap does nothing.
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
