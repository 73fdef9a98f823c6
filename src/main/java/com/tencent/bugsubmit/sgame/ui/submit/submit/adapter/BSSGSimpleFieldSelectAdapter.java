/*
 * Shows a searchable list of options, with the search terms highlighted and a checkbox for the
 * selection state. A search key filters the full list into mSearchedData, which backs both the row
 * count and binding. The constructor builds that list with an empty key, and setSearchText
 * rebuilds it and refreshes. Tapping a row or its checkbox gives a haptic tick and passes the item
 * to the listener. The adapter itself never changes an item's selected flag.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.adapter;

import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGFiledSelect;
import com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder.BSSGSimpleFieldSelectViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGSimpleFieldSelectAdapter extends RecyclerView.Adapter<BSSGSimpleFieldSelectViewHolder> {

    private final List<BSSGFiledSelect> mData;
    private final boolean mIsMulti;
    private final BSSGSimpleFieldSelectListener mOnSelectListener;

    public BSSGSimpleFieldSelectAdapter(List<BSSGFiledSelect> data, boolean isMulti,
        BSSGSimpleFieldSelectListener listener) {
        mData = data;
        mIsMulti = isMulti;
        mOnSelectListener = listener;
        // Field initializers run before this body, so mSearchKey is already the empty string and
        // the filtered list is the full list, the same reference.
        mSearchedData = getSearchedFiled();
        notifyDataSetChanged();
    }

    private List<BSSGFiledSelect> mSearchedData;

    private String mSearchKey = "";

    /**
     * Returns whether the new key matched any option, so the caller can react to an empty result.
     */
    public boolean setSearchText(String searchText) {
        mSearchKey = searchText;
        mSearchedData = getSearchedFiled();
        notifyDataSetChanged();
        return !mSearchedData.isEmpty();
    }

    public boolean hasSearchData() {
        return !mSearchedData.isEmpty();
    }

    @Override
    public BSSGSimpleFieldSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BSSGSimpleFieldSelectViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bssg_item_template_filed_select, parent, false));
    }

    private void highlightText(TextView tvText, String rawText) {
        SpannableString spannableString = new SpannableString(rawText);
        // Runs of whitespace collapse to one space before splitting, and only the first match of
        // each term in the label is coloured. For key "bug ui" and label "UI Bug", the spans cover
        // 3 to 6 and 0 to 2.
        String searchText = mSearchKey.replaceAll("\\s+", " ");
        for (String splitedText : searchText.split(" ")) {
            String lowerCaseString = rawText.toLowerCase();
            String searchString = splitedText.toLowerCase();
            int indexOf = lowerCaseString.indexOf(searchString);
            if (indexOf != -1) {
                int endIndex = indexOf + splitedText.length();
                spannableString.setSpan(new ForegroundColorSpan(BSSGUtil.getColor(R.color.bssg_text_highlight)),
                    indexOf, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        tvText.setText(spannableString);
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGSimpleFieldSelectViewHolder holder, int position) {
        BSSGFiledSelect item = mSearchedData.get(position);
        if (item == null) return;
        highlightText(holder.tvText, item.getLabel());
        holder.itemView.setOnClickListener(v -> {
            if (mOnSelectListener != null) {
                // CLOCK_TICK exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.itemView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, 2);
                }
                mOnSelectListener.onSelect(item);
            }
        });

        // clicks on the checkbox act like clicks on the whole item
        holder.checkBox.setOnClickListener(v -> holder.itemView.performClick());
        // In single-select mode only the selected item shows its checkbox, while in multi-select
        // mode every row shows one.
        holder.checkBox.setVisibility(item.isSelected() || mIsMulti ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isSelected());
    }

    private List<BSSGFiledSelect> getSearchedFiled() {
        // An empty key returns the source list itself, not a copy.
        if (TextUtils.isEmpty(mSearchKey)) {
            return mData;
        } else {
            List<BSSGFiledSelect> result = new ArrayList<>();
            for (BSSGFiledSelect item : mData) {
                String searchText = mSearchKey.replaceAll("\\s+", " ");
                // Matching is case-insensitive and any-term: an item is kept if its label contains
                // at least one term, and the break stops it being added twice. Key "bug ui" keeps
                // both "UI layout" and "Bug list". Empty terms, which come from leading
                // whitespace, are skipped.
                for (String text : searchText.split(" ")) {
                    if (text.isEmpty()) continue;
                    if (item.getLabel().toLowerCase().indexOf(text.toLowerCase()) > -1) {
                        result.add(item);
                        break;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public int getItemCount() {
        return mSearchedData.size();
    }

    /**
     * Receives the tapped item. Since the adapter never toggles the selection, a changed checkbox
     * shows only after the data is updated and rebound.
     */
    public interface BSSGSimpleFieldSelectListener {

        void onSelect(BSSGFiledSelect item);
    }
}
