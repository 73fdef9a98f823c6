/*
 * Shows a plain text toast, centred horizontally at 80% of screen height, that closes itself 2 s
 * after attaching. It starts invisible because centring needs its measured width.
 * onAttachedToWindow posts a step that makes it visible and moves it through the float view
 * manager. Example: screen 1080 × 2340 px and measured width 400 px give x = 340, y = 1872.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBaseFloatView;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGToastView extends BSSGBaseFloatView {

    private final View mRootView;

    public BSSGToastView(Context context) {
        super(context);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_toast, this);
        setMovable(false);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the text shown. It can be called before attach, so the posted positioning step uses the
     * width of this text.
     */
    public void setText(String text) {
        TextView textView = mRootView.findViewById(R.id.toast_text);
        textView.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Positioning is deferred with post so it runs after this attach callback, and the
        // measured width is then used to centre the view.
        post(() -> {
            this.setVisibility(View.VISIBLE);
            int screenWidth = BSSGUtil.getScreenWidth();
            int screenHeight = BSSGUtil.getScreenHeight();
            int targetWidth = getMeasuredWidth();
            int x = (screenWidth - targetWidth) / 2;
            int y = (int) (screenHeight * 0.8);
            BSSGCoreService.getFloatViewManager().onPositionUpdate(this, x, y);
        });
        // 延迟自动消失
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                closePage();
            }
        }, 2000);
    }
}
