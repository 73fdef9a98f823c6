/*
 * Shows a full-screen settings panel with a gesture-display toggle, two tabs (video recording
 * settings and about) and a log export button, sized as a fixed fraction of the screen. The toggle
 * writes straight to stored preferences. The tabs only swap the visibility and text colours of
 * views from the same layout. Every close path simply dismisses the page.
 */
package com.tencent.bugsubmit.sgame.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGFloatSettingDialog extends BSSGBasePage {

    public BSSGFloatSettingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bssg_panel_float_setting, this, false);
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

        // After the stored flag is flipped, the button is re-checked from storage, so the view
        // mirrors the saved value even though a plain RadioButton click cannot uncheck it.
        RadioButton rbShowGesture = findViewById(R.id.cb_show_gesture);
        rbShowGesture.setChecked(BSSGSPUtil.getShowGestureToggle());
        rbShowGesture.setOnClickListener(v -> {
            BSSGSPUtil.setShowGestureToggle(!BSSGSPUtil.getShowGestureToggle());
            rbShowGesture.setChecked(BSSGSPUtil.getShowGestureToggle());
        });

        initTab();
        initLayout();

        findViewById(R.id.iv_close).setOnClickListener(v -> closePage());
    }

    private void initTab() {
        TextView videoRecordTitle = findViewById(R.id.tv_video_record_title);
        TextView aboutTitle = findViewById(R.id.tv_about_title);

        // Selecting a tab shows its own background and content container and hides the other
        // tab's, so exactly one pair is visible after any tap. Before the first tap, the
        // visibility set in the layout applies.
        findViewById(R.id.tab_video_record).setOnClickListener(v -> {
            findViewById(R.id.bg_video_record).setVisibility(View.VISIBLE);
            findViewById(R.id.bg_about).setVisibility(View.GONE);
            // 设置文字颜色
            videoRecordTitle.setTextColor(BSSGUtil.getColor(R.color.bssg_white));
            aboutTitle.setTextColor(BSSGUtil.getColor(R.color.bssg_font_second));
            // 内容切换
            findViewById(R.id.video_record_setting_container).setVisibility(View.VISIBLE);
            findViewById(R.id.about_container).setVisibility(View.GONE);
        });

        findViewById(R.id.tab_about).setOnClickListener(v -> {
            findViewById(R.id.bg_video_record).setVisibility(View.GONE);
            findViewById(R.id.bg_about).setVisibility(View.VISIBLE);
            // 设置文字颜色
            videoRecordTitle.setTextColor(BSSGUtil.getColor(R.color.bssg_font_second));
            aboutTitle.setTextColor(BSSGUtil.getColor(R.color.bssg_white));
            // 内容切换
            findViewById(R.id.video_record_setting_container).setVisibility(View.GONE);
            findViewById(R.id.about_container).setVisibility(View.VISIBLE);
        });

        TextView tvSdkVersion = findViewById(R.id.tv_sdk_version);
        tvSdkVersion.setText("提单助手SDK版本:4.0.0.25082057");

        // The export is started and the panel is closed right away, without waiting for the core
        // service to finish.
        findViewById(R.id.btn_export_log).setOnClickListener(v -> {
            BSSGCoreService.exportLog();
            closePage();
        });
    }

    /**
     * Width becomes 1004/1280 and height 601/720 of the screen. On a 1920x1080 screen the width is
     * 1920*1004/1280 = 1506 and the height is 1080*601/720 = 901, because integer division drops
     * the fraction.
     */
    private void initLayout() {
        ConstraintLayout cl_layout = findViewById(R.id.cl_layout);
        ViewGroup.LayoutParams layoutParam = cl_layout.getLayoutParams();
        int screenWidth = BSSGUtil.getScreenWidth();
        int screenHeight = BSSGUtil.getScreenHeight();
        layoutParam.width = screenWidth * 1004 / 1280;
        layoutParam.height = screenHeight * 601 / 720;
        cl_layout.setLayoutParams(layoutParam);
    }
}
