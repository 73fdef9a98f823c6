/*
 * Shows bug search results as a paged list that ends in a single loader row, whose state tells
 * whether more pages exist. onRefreshComplete replaces all results, and onLoadComplete inserts the
 * next page just above the loader. Binding draws each bug with a trimmed id, its name, a coloured
 * status and optional keyword highlighting. A tap on a bug row hands that bug to the select
 * listener.
 */
package com.tencent.bugsubmit.sgame.ui.submit.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGBugInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGLoader;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSearchBugPanel;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGLoaderViewHolder;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGSearchBugViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索单子弹窗 - 选择单子列表Adapter
 */
public class BSSGSearchBugAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BSSGSearchBugPanel.OnSelectBugListener mOnSelectBugListener;

    public void setOnSelectBugListener(BSSGSearchBugPanel.OnSelectBugListener listener) {
        this.mOnSelectBugListener = listener;
    }

    private final int TYPE_BUG = 0;
    private final int TYPE_LOADER = 1;

    /**
     * Bug results followed by the one shared mLoader, which onRefreshComplete always puts last.
     */
    private final List<Object> mData = new ArrayList<>();

    /**
     * A single loader instance is reused across refreshes; its state is updated in place rather
     * than replaced.
     */
    private final BSSGLoader mLoader = new BSSGLoader(BSSGLoader.STATE_LOADING, "");

    /**
     * Empty by default, which makes binding skip highlighting. setSearchKey does not redraw rows,
     * so a new key takes effect on the next bind.
     */
    private String mSearchKey = "";

    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

    public void onRefreshComplete(List<BSSGBugInfo> loaderData, boolean hasMore) {
        mData.clear();
        mData.addAll(loaderData);
        // 0: 加载中, 1: 没有更多
        mLoader.setState(hasMore ? BSSGLoader.STATE_LOADING : BSSGLoader.STATE_NO_DATA);
        mLoader.setTipsText("");
        mData.add(mLoader);
        notifyDataSetChanged();
    }

    /**
     * Expects the loader to be the last element, as onRefreshComplete leaves it. Example: rows
     * [b1, b2, loader] plus a page of two give [b1, b2, n1, n2, loader]; inserts are notified at 2
     * for 2 rows, and the loader at 4 is redrawn for its new state.
     */
    public void onLoadComplete(List<BSSGBugInfo> loaderData, boolean hasMore) {
        int startIndex = mData.size();
        mData.addAll(startIndex - 1, loaderData);
        mLoader.setState(hasMore ? BSSGLoader.STATE_LOADING : BSSGLoader.STATE_NO_DATA);
        mLoader.setTipsText("");
        if (!loaderData.isEmpty()) {
            notifyItemRangeInserted(startIndex - 1, loaderData.size());
            notifyItemChanged(mData.size() - 1);
        } else {
            // An empty page adds no rows, so only the loader is refreshed to show its possibly
            // changed state.
            int loaderIndex = mData.indexOf(mLoader);
            if (loaderIndex > -1) {
                notifyItemChanged(loaderIndex);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bssg_item_loader, parent, false);
            return new BSSGLoaderViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bssg_item_bug, parent, false);
        return new BSSGSearchBugViewHolder(view);
    }

    /**
     * Colours only the first case-insensitive match of each search word. Runs of whitespace in the
     * key are collapsed first, so split yields one word per gap. Example: key "ab  cd" on "xABcd"
     * colours positions 1 to 3 and 3 to 5.
     */
    private void highlightText(TextView textView, String rawText) {
        SpannableString spannableString = new SpannableString(rawText);
        String[] split = mSearchKey.replaceAll("\\s+", " ").split(" ");
        for (String keywords : split) {
            int index = rawText.toLowerCase().indexOf(keywords.toLowerCase());
            if (index != -1) {
                int endIndex = index + keywords.length();
                spannableString.setSpan(new ForegroundColorSpan(BSSGUtil.getColor(R.color.bssg_text_highlight)), index, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannableString);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Object object = mData.get(position);
        if (object instanceof BSSGBugInfo) {
            BSSGSearchBugViewHolder viewHolder = ((BSSGSearchBugViewHolder) holder);
            String workspaceId = BSSGCoreService.getNetworkAPIManager().getWorkspaceId();
            // Removes every occurrence of the workspace id prefixed by 10 or by 11; for example,
            // with workspace 55 the id 1055123 becomes 123.
            String bugId = ((BSSGBugInfo) object).getId()
                    .replace("10" + workspaceId, "")
                    .replace("11" + workspaceId, "");
            String bugName = ((BSSGBugInfo) object).getName();
            String bugStatus = ((BSSGBugInfo) object).getStatus();
            viewHolder.tvStatus.setText(bugStatus);
            // Only three status texts get a fixed colour; any other status leaves the text colour
            // the view already has.
            switch (bugStatus) {
                case "已解决":
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#84B0EB"));
                    break;
                case "已拒绝":
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#F76060"));
                    break;
                case "已关闭":
                    viewHolder.tvStatus.setTextColor(Color.parseColor("#838C8F"));
                    break;
                default: {
                    break;
                }
            }
            if (!TextUtils.isEmpty(mSearchKey)) {
                highlightText(viewHolder.tvId, bugId);
                highlightText(viewHolder.tvName, bugName);
            } else {
                viewHolder.tvId.setText(bugId);
                viewHolder.tvName.setText(bugName);
            }

            // The divider is hidden only on the last bug row, once the loader says there is no
            // more data; in every other case, including a list of fewer than two rows, it stays
            // visible. Example: with [b1, b2, loader(no data)], only b2 at position 1 hides it.
            boolean isHide;
            if (mData.size() < 2) {
                isHide = true;
            } else {
                Object lastItem = mData.get(mData.size() - 1);
                if (lastItem instanceof BSSGLoader) {
                    boolean isNoMore = ((BSSGLoader) lastItem).getState() == BSSGLoader.STATE_NO_DATA;
                    boolean isLastSecond = (position == mData.size() - 2);
                    isHide = !(isNoMore && isLastSecond);
                } else {
                    isHide = true;
                }
            }
            viewHolder.divider.setVisibility(isHide ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(v -> {
                if (mOnSelectBugListener != null) {
                    mOnSelectBugListener.onSelect((BSSGBugInfo) object);
                }
            });
        }

        if (object instanceof BSSGLoader) {
            BSSGLoaderViewHolder viewHolder = ((BSSGLoaderViewHolder) holder);
            ViewGroup.LayoutParams layoutParams = viewHolder.loaderRoot.getLayoutParams();
            // While loading, the row is 42 dp tall and shows a spinner. With no more data, it
            // shows the tips text, which both completion methods reset to empty, and shrinks to
            // the navigation bar height.
            if (((BSSGLoader) object).getState() == BSSGLoader.STATE_LOADING) {
                viewHolder.tvTips.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                layoutParams.height = BSSGUtil.dpToPx(42f);
            } else if (((BSSGLoader) object).getState() == BSSGLoader.STATE_NO_DATA) {
                viewHolder.tvTips.setText(((BSSGLoader) object).getTipsText());
                viewHolder.tvTips.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                layoutParams.height = BSSGUtil.getNavigationBarHeight();
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a bug, which in practice is only mLoader, uses the loader layout.
        if (mData.get(position) instanceof BSSGBugInfo) {
            return TYPE_BUG;
        }
        return TYPE_LOADER;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
