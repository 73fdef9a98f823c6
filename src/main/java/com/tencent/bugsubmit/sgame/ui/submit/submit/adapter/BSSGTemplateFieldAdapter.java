/*
 * Renders a form of template fields, where each row is either a free-text input or a tap-to-choose
 * value, with a required marker and clear buttons. The full bind wires the row for its field and
 * reports input, focus, clear and select events to the handler by row index. A later notify with
 * the payload "value" refreshes only the shown choice, without rewiring the input. Stored values
 * are shown through the field's options map, with the raw value as the fallback.
 */
package com.tencent.bugsubmit.sgame.ui.submit.submit.adapter;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.bean.BSSGFieldInfo;
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateFieldInfo;
import com.tencent.bugsubmit.sgame.ui.submit.submit.viewholder.BSSGTemplateInfoViewHolder;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.List;

public class BSSGTemplateFieldAdapter extends RecyclerView.Adapter<BSSGTemplateInfoViewHolder> {

    private List<BSSGTemplateFieldInfo> mData = new ArrayList<>();
    private BSSGTemplateInfoHandler mHandler;

    public void setData(List<BSSGTemplateFieldInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setHandler(BSSGTemplateInfoHandler handler) {
        mHandler = handler;
    }

    @Override
    public BSSGTemplateInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BSSGTemplateInfoViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.bssg_item_template_field, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGTemplateInfoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A "value" payload takes the light path: only the shown choice and its clear icon
        // refresh, while listeners, visibility and any input watcher stay untouched. Any other
        // payload, or none, falls through to the full bind.
        if (payloads.size() > 0){

            if (payloads.get(0).equals("value")) {
                BSSGTemplateFieldInfo fieldInfo = mData.get(position);
                // The options map is keyed by stored value, and a value with no entry is shown
                // raw. For example, value "3" with options {"3": "Done"} shows "Done", while "7"
                // shows "7".
                String option = fieldInfo.getField().getOptions().get(fieldInfo.getValue());
                if (TextUtils.isEmpty(option)) {
                    option = fieldInfo.getValue();
                }

                holder.tvSelectedValue.setText(option);

                // Only user-chooser and multi-select fields offer a clear icon, and only while
                // something is shown.
                if (fieldInfo.getField().isMixUserChooser() || fieldInfo.getField().isMultiSelect()) {
                    holder.ivClear.setVisibility(TextUtils.isEmpty(option) ? View.GONE : View.VISIBLE);
                }

                return ;
            }
        }

        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull BSSGTemplateInfoViewHolder holder, int position) {
        BSSGTemplateFieldInfo fieldInfo = mData.get(position);
        BSSGFieldInfo field = fieldInfo.getField();
        holder.tvInfoTitle.setText(field.getLabel());
        // A recycled row still carries the watcher of the field it showed before; it goes first,
        // so input only reaches the field bound now.
        if (holder.etInput.getTag() instanceof TextWatcher) {
            holder.etInput.removeTextChangedListener((TextWatcher) holder.etInput.getTag());
            holder.etInput.setTag(null);
        }

        // These visibilities are set on every bind because a recycled row keeps the previous
        // field's settings.
        holder.tvInfoRequired.setVisibility(fieldInfo.getRequired() ? View.VISIBLE : View.GONE);
        holder.infoInput.setVisibility(field.isInput() ? View.VISIBLE : View.GONE);
        holder.infoSelect.setVisibility(field.isInput() ? View.GONE : View.VISIBLE);

        // For input fields, clearing the text also fires the watcher, so the handler gets an empty
        // input before onClearField. Both clear buttons report the position captured at this bind.
        holder.ivInputClear.setOnClickListener(v -> {
            holder.etInput.setText("");
            if (mHandler != null) {
                mHandler.onClearField(position);
            }
        });

        holder.ivClear.setOnClickListener(v -> {
            holder.tvSelectedValue.setText("");
            v.setVisibility(View.GONE);

            if (mHandler != null) {
                mHandler.onClearField(position);
            }
        });

        // 输入框
        if (field.isInput()) {
            // 监听输入框输入事件
            holder.etInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (mHandler != null) {
                    mHandler.onTemplateFieldFocused(hasFocus);
                }
            });
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Required fields never show the input clear icon, and other fields show it
                    // only while there is text.
                    if (!fieldInfo.getRequired()) {
                        holder.ivInputClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                    if (mHandler != null) {
                        mHandler.onTemplateFieldInput(position,s.toString());
                    }
                }
            };
            // The icon starts hidden, and the watcher is attached before the stored value is
            // written. So setText below runs afterTextChanged once, which sends the current value
            // to the handler and sets the icon to match.
            holder.ivInputClear.setVisibility(View.GONE);
            holder.etInput.addTextChangedListener(watcher);
            holder.etInput.setTag(watcher);

            holder.etInput.setText(fieldInfo.getValue());
            holder.etInput.setHint("请输入" + field.getLabel());
        } else {
            // 下拉框、文本框
            String option = fieldInfo.getField().getOptions().get(fieldInfo.getValue());
            if (TextUtils.isEmpty(option)) {
                // For the field labelled 迭代 an unmatched value shows blank, while every other
                // field falls back to the raw value.
                if (fieldInfo.getField().getLabel().equals("迭代")) {
                    option = "";
                } else {
                    option = fieldInfo.getValue();
                }
            }

            holder.tvSelectedValue.setText(option);
            // Reset first, because a recycled row may still show the icon from its previous field.
            holder.ivClear.setVisibility(View.GONE);
            if (fieldInfo.getField().isMixUserChooser() || fieldInfo.getField().isMultiSelect()) {
                holder.ivClear.setVisibility(TextUtils.isEmpty(option) ? View.GONE : View.VISIBLE);
            }
            holder.infoSelect.setOnClickListener(v -> {
                if (mHandler != null) {
                    Rect rect = BSSGUtil.getViewLocation(holder.infoSelect);
                    // The handler gets the row index and a vertical anchor 14 dp below the top of
                    // the select area on screen. A top of 500 px at density 3 gives 542.
                    mHandler.onTemplateFieldSelect(position, rect.top + BSSGUtil.dpToPx(14f));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Callbacks from the form rows to the code that holds the field data, where each index is the
     * adapter position captured when the row was bound.
     */
    public interface BSSGTemplateInfoHandler {

        /**
         * 点击下拉按钮
         */
        void onTemplateFieldSelect(int index, int touchY);

        /**
         * 输入框输入
         */
        void onTemplateFieldInput(int index, String value);

        /**
         * 聚焦或者失焦输入框
         */
        void onTemplateFieldFocused(boolean isFocused);

        /**
         * 清空输入
         */
        void onClearField(int index);
    }
}
