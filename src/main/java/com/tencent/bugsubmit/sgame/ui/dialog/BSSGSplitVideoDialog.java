/*
 * Shows a full-screen notice that a long recording was split into a given number of clips, with
 * the phrase carrying that count highlighted. It also has a "do not show again" checkbox bound to
 * a stored preference. Both the close icon and the acknowledge button simply close the page.
 */
package com.tencent.bugsubmit.sgame.ui.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;

public class BSSGSplitVideoDialog extends BSSGBasePage {

    private final int mVideoCount;

    public BSSGSplitVideoDialog(@NonNull Context context, int mVideoCount) {
        super(context);
        this.mVideoCount = mVideoCount;
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_dialog_split_video, this, false);
    }

    @Override
    protected boolean withAnimation() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        clearPageBackground();
        TextView tvTitle = findViewById(R.id.tv_title);
        // The highlighted phrase is built from the same count, so indexOf finds it inside the
        // message and the span runs from there for the phrase's length. With a count of 3, only
        // the phrase containing 3 is coloured.
        String splitMessage = "由于视频录制时间较长，已将录制的视频拆分成了" + mVideoCount + "段视频，默认选择最后1段，你可重新选择1段或多段能说明缺陷的视频。";
        SpannableString builder = new SpannableString(splitMessage);
        String splitHighlightStr = "录制的视频拆分成了" + mVideoCount + "段";
        int start = splitMessage.indexOf(splitHighlightStr);
        int end = start + splitHighlightStr.length();
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bssg_text_highlight)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(builder);

        findViewById(R.id.iv_close).setOnClickListener(v -> closePage());
        findViewById(R.id.btn_iknown).setOnClickListener(v -> closePage());

        // The checkbox holds the inverse of the stored show-tips flag, so checking it turns the
        // tips off and unchecking it turns them back on.
        CheckBox cbNotShow = findViewById(R.id.cb_split_not_show);
        cbNotShow.setChecked(!BSSGSPUtil.getShowVideoSplitTips());
        cbNotShow.setOnCheckedChangeListener((buttonView, isChecked) -> BSSGSPUtil.setShowVideoSplitTips(!isChecked));
    }
}
