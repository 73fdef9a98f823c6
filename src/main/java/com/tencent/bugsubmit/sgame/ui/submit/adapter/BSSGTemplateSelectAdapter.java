/*
 * Lists bug templates in a RecyclerView and moves the highlight to the template the user taps.
 * setData loads the list, the current template and the layout mode, then rebinds every row; each
 * full bind sets the title and installs a click handler. A click clears the old highlight through
 * payload updates, which only change the selected state of a row. It then marks the tapped
 * template and reports it through the callback. In replace mode these steps run only after the
 * user confirms in a dialog.
 */
package com.tencent.bugsubmit.sgame.ui.submit.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateInfo;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGCommonDialog;
import com.tencent.bugsubmit.sgame.ui.submit.viewholder.BSSGTemplateSelectViewHolder;
import com.tencent.bugsubmit.sgame.ui.submit.widget.BSSGTemplateSelectView;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版选择适配器
 */
public class BSSGTemplateSelectAdapter extends RecyclerView.Adapter<BSSGTemplateSelectViewHolder> {
    private static final String TAG = "BSSGTemplateSelectAdapter";

    /**
     * The adapter's own list, refilled by setData; the positions passed to the notify calls index
     * into it.
     */
    private final List<BSSGTemplateInfo> mData = new ArrayList<>();
    /**
     * Compared by identity (==), so this template shows as selected even when its own selected
     * flag is false; each completed click replaces it.
     */
    private BSSGTemplateInfo mCurrentTemplate;
    /**
     * When true, a click first asks for confirmation in a dialog; the value is also passed on to
     * the callback.
     */
    private boolean mIsReplace = false;
    private BSSGTemplateSelectView.Callback mOnTemplateSelectCallback;
    /**
     * Read only in onCreateViewHolder, so it picks the item layout at the moment a holder is
     * inflated.
     */
    private boolean mIsHorizontalMode = false;

    public void setCallback(BSSGTemplateSelectView.Callback callback) {
        mOnTemplateSelectCallback = callback;
    }

    public void setIsReplace(boolean isReplace) {
        mIsReplace = isReplace;
    }

    /**
     * Clears the list and copies the caller's elements into it, so later changes to the caller's
     * list object do not reach the adapter; the full notify makes every visible row rebind.
     */
    public void setData(List<BSSGTemplateInfo> data, BSSGTemplateInfo currentTemplate, boolean isHorizontalMode) {
        mData.clear();
        mData.addAll(data);
        mCurrentTemplate = currentTemplate;
        mIsHorizontalMode = isHorizontalMode;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BSSGTemplateSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                mIsHorizontalMode ? R.layout.bssg_item_bug_template_horizontal : R.layout.bssg_item_bug_template,
                parent, false);
        return new BSSGTemplateSelectViewHolder(view);
    }

    /**
     * 使用payLoads更新选择状态
     *
     * @param isSelected 是否选中
     * @param position   位置
     */
    private void payLoadData(boolean isSelected, int position) {
        // "selected" is the only key the payload bind reads; passing a payload to
        // notifyItemChanged routes the update to the three-argument onBindViewHolder rather than a
        // full rebind.
        Bundle bundle = new Bundle();
        bundle.putBoolean("selected", isSelected);
        notifyItemChanged(position, bundle);
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGTemplateSelectViewHolder holder, int position, @NonNull List<Object> payloads) {
        // payloads不为空时只局部刷新选中状态
        if (payloads.isEmpty()) {
            // With no payload the base class falls back to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Several payloads can be merged for one row; they are applied in order, so the last
            // "selected" value wins.
            for (Object payload : payloads) {
                if (payload instanceof Bundle) {
                    Bundle payloadBundle = (Bundle) payload;
                    if (payloadBundle.containsKey("selected")) {
                        boolean selected = payloadBundle.getBoolean("selected");
                        if (holder.layoutCl != null) {
                            holder.layoutCl.setSelected(selected);
                        }
                        BSSGLog.i(TAG, "视图更新完成 position：" + position + "selected:" + selected);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGTemplateSelectViewHolder holder, int position) {
        BSSGTemplateInfo templateInfo = mData.get(position);
        // The bill title is shown when it is non-empty; otherwise the name is used.
        holder.titleTv.setText(!TextUtils.isEmpty(templateInfo.getBillTitle()) ? templateInfo.getBillTitle() : templateInfo.getName());
        // A row is highlighted if its own flag is set or it is the current template, so the
        // current template appears selected before anything has been clicked.
        holder.layoutCl.setSelected(templateInfo.getSelected() || templateInfo == mCurrentTemplate);

        holder.itemView.setOnClickListener(v -> {
            // Tapping a row whose flag is already set does nothing; a row highlighted only because
            // it is the current template still goes through.
            if (templateInfo.getSelected()) {
                return;
            }
            // Wrapped in a Runnable so the same steps can run either at once or after the dialog's
            // positive answer.
            Runnable next = () -> {
                // Only the first flagged item is cleared; the loop then stops.
                for (int i = 0; i < mData.size(); i++) {
                    BSSGTemplateInfo info = mData.get(i);
                    if (info != null && info.getSelected()) {
                        info.setSelected(false);
                        payLoadData(false, i);
                        break;
                    }
                }
                // The current template may not carry the selected flag, so its row is
                // unhighlighted separately, matched by identity.
                for (int i = 0; i < mData.size(); i++) {
                    if (mCurrentTemplate != null && mData.get(i) == mCurrentTemplate) {
                        payLoadData(false, i);
                    }
                }
                mCurrentTemplate = templateInfo;
                templateInfo.setSelected(true);
                // Uses the position captured when this row was bound.
                payLoadData(true, position);
            };
            if (mIsReplace) {
                // 替换模版给予弹框提示
                new BSSGCommonDialog.Builder()
                        .setContentGravity(Gravity.START)
                        .setContent(String.format(BSSGUtil.getString(R.string.confirm_replace_bug_template),
                                templateInfo.getSaveInfo() == null ? templateInfo.getName() : templateInfo.getBillTitle()))
                        .setPositive(BSSGUtil.getString(R.string.ok))
                        .setNegative(BSSGUtil.getString(R.string.bssg_cancel))
                        .build(BSSGUtil.getGlobalContext())
                        .launch((requestCode, data) -> {
                            // The selection change and the callback happen only for the positive
                            // result; cancelling leaves the selection as it was.
                            if ("positive".equals(BSSGCommonDialog.getResult(data))) {
                                next.run();
                                if (mOnTemplateSelectCallback != null) {
                                    mOnTemplateSelectCallback.onTemplateSelect(mIsReplace, templateInfo);
                                }
                            }
                        });
            } else {
                next.run();
                if (mOnTemplateSelectCallback != null) {
                    mOnTemplateSelectCallback.onTemplateSelect(mIsReplace, templateInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
