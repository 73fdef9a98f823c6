package com.tencent.slugsdk.newest.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * The browser's back button, over the page's top left corner. A click goes to the callback. The
 * page can hide it and show it again (hideUi/showUi); a new page shows it after SHOW_DELAY_MS. The
 * static calls act on the button built last.
 */
public class BackButton extends TextView {
    private static final String TAG = "BackButton";
    private static final long SHOW_DELAY_MS = 1000;
    private static BackButton instance;
    public static Handler backButtonHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onClick(View view);
    }

    public BackButton(Context context, final Callback callback) {
        super(context);
        instance = this;
        setText("返回");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        int padding = SlugUtil.dpTopx(context, 8);
        setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(SlugUtil.dpTopx(context, 16));
        setBackground(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClick(view);
            }
        });
    }

    public void addViewToGroup(SlugLayout layout) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = SlugUtil.dpTopx(getContext(), 12) + layout.getNotchHeight();
            params.topMargin = SlugUtil.dpTopx(getContext(), 12);
            layout.getView().addView(this, params);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void hide() {
        setShown(false, 0);
    }

    public static void show() {
        setShown(true, 0);
    }

    public static void showDelayed() {
        setShown(true, SHOW_DELAY_MS);
    }

    public static void destroy() {
        instance = null;
    }

    private static void setShown(final boolean shown, long delayMs) {
        final BackButton button = instance;
        if (button == null) {
            return;
        }
        backButtonHandler.removeCallbacksAndMessages(null);
        backButtonHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(shown ? VISIBLE : GONE);
            }
        }, delayMs);
    }
}
