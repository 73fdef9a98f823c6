/*
 * Shows a transient banner near the top centre after media is saved; its highlighted text opens
 * submission with that media. launch closes any earlier banner of this class through the float
 * view manager and shows a new one. The constructor styles the text, wires the text and close
 * button, and schedules an auto-close after 3 s. onAttachedToWindow slides and fades it in. mFrom
 * records which flow produced the media and steers the report label and what a tap opens.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBaseFloatView;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BSSGSaveToastView extends BSSGBaseFloatView {
    public static final String TAG = "BSSGSaveToastView";

    /**
     * Source codes passed to launch. FROM_SYSTEM also turns the float window on before submitting.
     * FROM_VIDEO_RECORD_SCREENSHOT may defer to onSubmitOpenCallback.
     */
    public static final int FROM_MANUAL = 0;
    public static final int FROM_VIDEO_RECORD_SCREENSHOT = 1;
    public static final int FROM_VIDEO_RECORD = 2;
    public static final int FROM_SYSTEM = 3;

    private final int mFrom;

    /**
     * Set by the caller after launch. When present and the source is FROM_VIDEO_RECORD_SCREENSHOT,
     * it runs instead of the media edit page.
     */
    public IBSSGCallback<Object> onSubmitOpenCallback;

    public static BSSGSaveToastView launch(Context context, List<BSSGMedia> sgMedia, int from) {
        BSSGSaveToastView toastView = new BSSGSaveToastView(context, sgMedia, from);
        // Centres a banner of width dp_171 horizontally, dp_9 below the top.
        int x = (BSSGUtil.getScreenWidth() - (int) context.getResources().getDimension(R.dimen.dp_171)) / 2;
        int y = (int) context.getResources().getDimension(R.dimen.dp_9);
        // 关闭上一个提示
        BSSGCoreService.getFloatViewManager().closeFloatView(BSSGSaveToastView.class.getName());
        BSSGCoreService.getFloatViewManager().showFloatView(toastView, x, y);
        return toastView;
    }

    public BSSGSaveToastView(Context context, List<BSSGMedia> sgMedia, int from) {
        super(context);
        this.mFrom = from;
        setMovable(false);
        // Starting transparent and shifted up by dp_42 lets the attach animation to alpha 1 and
        // translationY 0 slide it down into place.
        setAlpha(0.0f);
        setTranslationY(-(int) getContext().getResources().getDimension(R.dimen.dp_42));
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_save_toast, this);
        TextView tv = rootView.findViewById(R.id.tv_toast);
        String content = getContext().getString(R.string.bssg_save_toast);
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.bssg_save_toast));
        // The span covers 4 characters from where "去提交>" starts, matching that substring's length.
        // It only recolours the text without underline; taps are handled by the TextView's own
        // click listener.
        int startIndex = content.indexOf("去提交>");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.bssg_text_highlight));
                ds.setUnderlineText(false);
            }
        };
        // A transparent highlight suppresses the span's pressed background.
        tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        spannableString.setSpan(clickableSpan, startIndex, startIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        tv.setOnClickListener(v -> {
            BSSGLog.i(TAG, "点击去提单，from=" + mFrom);
            Map<String, String> params = new HashMap<>();
            // FROM_VIDEO_RECORD reports one label and every other source reports the other.
            params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "OpenSubmitFrom", mFrom == FROM_VIDEO_RECORD ? "录屏" : "截图");
            BSSGReportUtil.report(new BSSGReportEvent("OpenSubmit", params));
            if (mFrom == FROM_SYSTEM) {
                BSSGCoreService.toggleFloatWindow(true);
            }
            if (mFrom == FROM_VIDEO_RECORD_SCREENSHOT && onSubmitOpenCallback != null) {
                onSubmitOpenCallback.onCallback(null);
            } else {
                // The edit page gets a copy of the media list, not the caller's list.
                BSSGMediaEditView.launchForSubmit(getContext(), new ArrayList<>(sgMedia));
            }

            // The banner closes after any tap on the text, whichever branch ran.
            closePage();

        });
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        rootView.findViewById(R.id.btn_close).setOnClickListener(v -> closePage());
        // 延迟自动消失
        new Handler(Looper.getMainLooper()).postDelayed(this::closePage, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animate().alpha(1.0f).translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }
}
