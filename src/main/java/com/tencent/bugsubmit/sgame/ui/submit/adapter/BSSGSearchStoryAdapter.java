/*
 * Shows story search results as a paged list closed by one loader row. onRefreshComplete replaces
 * all results and appends the shared loader, and onLoadComplete slots each further page in front
 * of it. Binding fills in each story's id and name, highlighting search words when a key is set.
 * Tapping a story row passes that story to the select listener.
 */
package com.tencent.bugsubmit.sgame.ui.submit.adapter;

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
import com.tencent.bugsubmit.sgame.bean.BSSGLoader;
import com.tencent.bugsubmit.sgame.bean.BSSGStoryInfo;
import com.tencent.bugsubmit.sgame.ui.submit.panel.BSSGSearchStoryPanel;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGLoaderViewHolder;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGSearchStoryViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索玩法弹窗 - 选择玩法列表Adapter
 */
public class BSSGSearchStoryAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BSSGSearchStoryPanel.OnSelectStoryListener mOnSelectStoryListener;

    public void setOnSelectStoryListener(BSSGSearchStoryPanel.OnSelectStoryListener listener) {
        this.mOnSelectStoryListener = listener;
    }

    private final int TYPE_STORY = 0;
    private final int TYPE_LOADER = 1;

    /**
     * Stories followed by mLoader, which after onRefreshComplete is always the final element.
     */
    private final List<Object> mData = new ArrayList<>();

    /**
     * Reused for every refresh and page; only its state and tips text change.
     */
    private final BSSGLoader mLoader = new BSSGLoader(BSSGLoader.STATE_LOADING, "");

    /**
     * Read only during binding, so a new key from setSearchKey needs a later redraw, such as the
     * next refresh, to change what is shown.
     */
    private String mSearchKey = "";

    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

    /**
     * Clears the old rows and notifies a full redraw; hasMore false turns the loader into its
     * no-data form.
     */
    public void onRefreshComplete(List<BSSGStoryInfo> loaderData, boolean hasMore) {
        mData.clear();
        mData.addAll(loaderData);
        // 0: 加载中, 1: 没有更多
        mLoader.setState(hasMore ? BSSGLoader.STATE_LOADING : BSSGLoader.STATE_NO_DATA);
        mLoader.setTipsText("");
        mData.add(mLoader);
        notifyDataSetChanged();
    }

    /**
     * Relies on the loader being last. From [s1, loader], a page of three becomes [s1, n1, n2, n3,
     * loader]: rows 1 to 3 are reported as inserted and the loader at 4 is redrawn. An empty page
     * only redraws the loader.
     */
    public void onLoadComplete(List<BSSGStoryInfo> loaderData, boolean hasMore) {
        int startIndex = mData.size();
        mData.addAll(startIndex - 1, loaderData);
        mLoader.setState(hasMore ? BSSGLoader.STATE_LOADING : BSSGLoader.STATE_NO_DATA);
        mLoader.setTipsText("");
        if (!loaderData.isEmpty()) {
            notifyItemRangeInserted(startIndex - 1, loaderData.size());
            notifyItemChanged(mData.size() - 1);
        } else {
            int loaderIndex = mData.indexOf(mLoader);
            if (loaderIndex > -1) {
                notifyItemChanged(loaderIndex);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // loading状态
        if (viewType == TYPE_LOADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bssg_item_loader, parent, false);
            return new BSSGLoaderViewHolder(view);
        }

        // 数据条目
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bssg_item_story, parent, false);
        return new BSSGSearchStoryViewHolder(view);
    }

    /**
     * Colours the first case-insensitive match in rawText of each whitespace-separated search
     * word. Example: key "Boss Fight" on "boss fight boss" colours 0 to 4 and 5 to 10, and the
     * second "boss" stays plain.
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
        if (object instanceof BSSGStoryInfo) {
            BSSGSearchStoryViewHolder viewHolder = ((BSSGSearchStoryViewHolder) holder);
            String playId = ((BSSGStoryInfo) object).getId();
            String playName = ((BSSGStoryInfo) object).getName();
            // An empty key skips highlighting, since splitting it would yield one empty word.
            if (!TextUtils.isEmpty(mSearchKey)) {
                highlightText(viewHolder.tvId, playId);
                highlightText(viewHolder.tvName, playName);
            } else {
                viewHolder.tvId.setText(playId);
                viewHolder.tvName.setText(playName);
            }

            // Hides the divider on the last story only when the loader reports no more data. With
            // [s1, s2, loader(loading)], both stories keep it, since more rows may follow.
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

            // The listener is looked up at tap time; with none set, a tap is ignored.
            holder.itemView.setOnClickListener(v -> {
                if (mOnSelectStoryListener != null) {
                    mOnSelectStoryListener.onSelect((BSSGStoryInfo) object);
                }
            });
        }

        if (object instanceof BSSGLoader) {
            BSSGLoaderViewHolder viewHolder = ((BSSGLoaderViewHolder) holder);
            ViewGroup.LayoutParams layoutParams = viewHolder.loaderRoot.getLayoutParams();
            // Loading shows a spinner in a 42 dp row. No data shows the tips text instead and sets
            // the row to the navigation bar height.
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
        // Every non-story element, which here is only mLoader, maps to the loader type.
        if (mData.get(position) instanceof BSSGStoryInfo) {
            return TYPE_STORY;
        }
        return TYPE_LOADER;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
