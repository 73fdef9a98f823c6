/*
 * Non-movable floating menu panel whose three buttons each pass their own view id to a single
 * BSSGOnMenuClickListener, when one is set. setStyle picks which pointer is shown for the two
 * style constants. bindMenuView names a companion float view, which is shifted by the same amount
 * whenever this panel's window position is updated.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBaseFloatView;

/**
 * 浮标的操作菜单UI
 */
public class BSSGFloatPanelView extends BSSGBaseFloatView {

    public static final int STYLE_BOTTOM = 0;

    public static final int STYLE_TOP = 1;

    private BSSGOnMenuClickListener mOnMenuClickListener;

    private BSSGBaseFloatView mMenuView;

    public void setOnMenuClickListener(BSSGOnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }

    public BSSGFloatPanelView(@NonNull Context context) {
        super(context);
        setMovable(false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_float_view_panel, this);
        contentView.findViewById(R.id.btn_submit_manual).setOnClickListener(v -> {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onMenuClick(R.id.btn_submit_manual);
            }
        });
        contentView.findViewById(R.id.btn_resource_library).setOnClickListener(v -> {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onMenuClick(R.id.btn_resource_library);
            }
        });
        contentView.findViewById(R.id.btn_setting).setOnClickListener(v -> {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onMenuClick(R.id.btn_setting);
            }
        });
    }

    /**
     * STYLE_BOTTOM shows the top angle and STYLE_TOP shows the bottom angle, while any other value
     * hides both.
     */
    public void setStyle(int position) {
        findViewById(R.id.angle_top).setVisibility(position == STYLE_BOTTOM? VISIBLE: GONE);
        findViewById(R.id.angle_bottom).setVisibility(position == STYLE_TOP? VISIBLE: GONE);
    }

    public void bindMenuView(BSSGBaseFloatView floatView) {
        mMenuView = floatView;
    }

    @Override
    public void onPositionUpdate(int orientationX, int orientationY) {
        int defaultX = windowLayoutParams.x;
        int defaultY = windowLayoutParams.y;
        super.onPositionUpdate(orientationX, orientationY);
        int deltaX = windowLayoutParams.x - defaultX;
        int deltaY = windowLayoutParams.y - defaultY;
        BSSGCoreService.getFloatViewManager().onPositionUpdate(mMenuView, deltaX, deltaY);
    }

    public interface BSSGOnMenuClickListener {

        void onMenuClick(int id);

        /**
         * Declared on the listener, but none of this panel's buttons calls it.
         */
        void onToggleCheck();
    }
}
