/*
 * A full-screen, non-movable page with its background cleared hosts a BSSGGestureMaskView and
 * forwards touch events to it to be drawn over the screen. Forwarding runs on the UI thread. It
 * happens only when the gesture-toggle preference is on and getContentView has created the mask
 * view.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGGestureMaskLayout extends BSSGBasePage {
    public static final String TAG = "BSSGTouchDelegateLayout";
    private BSSGGestureMaskView mMaskView;

    public BSSGGestureMaskLayout(Context context) {
        super(context);
        clearPageBackground();
        setMovable(false);
    }

    @Override
    protected View getContentView() {
        mMaskView = new BSSGGestureMaskView(getContext());
        mMaskView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mMaskView;
    }

    /**
     * Events arriving before getContentView has run, or while the preference is off, are dropped.
     */
    public void handleTouchEvent(MotionEvent motionEvent) {
        if (mMaskView != null && BSSGSPUtil.getShowGestureToggle()) {
            BSSGUtil.runOnUiThread(() -> {
                mMaskView.handleTouchEvent(motionEvent);
            });
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

}
