/*
 * A floating control bar shown during screen recording. It displays the elapsed time and offers
 * stop, screenshot and a "more" panel. The constructor registers the bar as the shared record
 * manager's status listener and starts a 3-second idle timer that collapses the bar; most
 * interactions restart that timer. Stopping shows a loading state that onRecordStop clears.
 * onRecordStop then reports fragment stats and forwards the event unless the stop was forced. A
 * screenshot comes back through onCallback. Submitting it asks to stop recording and delays
 * opening the editor until onRecordStop runs the stored runnable.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGVideoRecordListener;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.BSSGFloatViewManager;
import com.tencent.bugsubmit.sgame.core.BSSGScreenRecordManager;
import com.tencent.bugsubmit.sgame.core.BSSGScreenRecorder;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBaseFloatView;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGCommonDialog;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays four roles: recording-status listener, File callback for screenshots, observer of
 * elapsed-time strings, and click listener for the floating panel's menu.
 */
public class BSSGVideoRecordView extends BSSGBaseFloatView implements IBSSGVideoRecordListener, IBSSGCallback<File>, Observer<String>, BSSGFloatPanelView.BSSGOnMenuClickListener {
    private final View rootView;
    private final BSSGScreenRecordManager mRecordManager;

    /**
     * Starts true because the layout is inflated expanded; it flips only when a contract or expand
     * animation ends, so the arrow button reads the old value while an animation runs.
     */
    private boolean mIsExpand = true;
    private boolean mIsPanelVisible = false;
    /**
     * True while a width animation runs; the "more" button ignores taps while it is set.
     */
    private boolean mIsAnimating = false;
    /**
     * Stays -1 until the user confirms stopping from a panel menu item, then holds that item's id.
     */
    public int openId = -1;
    /**
     * When set, onRecordStop still reports stats but skips mRecordListener and the main float
     * view; onRecordStop clears it on both the null-files and normal paths.
     */
    private boolean mForceStopRecord = false;

    private IBSSGVideoRecordListener mRecordListener;

    /**
     * Collapses the bar; initStatusCheck schedules it so the bar shrinks after 3 seconds without
     * interaction.
     */
    private final Runnable mStatusCheckRunnable = () -> contract();

    /**
     * Debounce stamp for the stop button; because it starts at construction time, stop taps in the
     * first second are ignored too.
     */
    private long lastStartRecordTime = System.currentTimeMillis();

    /**
     * Bound to the main looper, so the delayed collapse touches views on the UI thread.
     */
    private final Handler mHandler;

    private BSSGFloatPanelView mPanelView;
    private long mStartTime;

    /**
     * Deferred editor launch, set when the user confirms stopping from a screenshot toast;
     * onRecordStop runs and clears it.
     */
    private Runnable mOpenScreenshotRunnable;

    public BSSGVideoRecordView(Context context) {
        super(context);
        // With a non-null root the inflater attaches the layout to this view and returns that
        // root, so rootView is this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_video_record, this);
        mRecordManager = BSSGCoreService.getScreenRecordManager();
        // Routes onRecordStart and onRecordStop from the shared manager to this view.
        mRecordManager.setRecordStatusListener(this);
        mHandler = new Handler(Looper.getMainLooper());
        initView();
        // Arms the first collapse, so an untouched bar shrinks 3 seconds after creation.
        initStatusCheck();
    }

    /**
     * A single optional listener that receives forwarded start and stop events; null means they
     * are not forwarded.
     */
    public void setRecordStatusListener(IBSSGVideoRecordListener listener) {
        mRecordListener = listener;
    }

    public void initView() {
        // 停止录屏
        rootView.findViewById(R.id.layout_record).setOnClickListener(v -> {
            // Taps within 1000 ms of the last accepted tap are dropped, so repeated taps cannot
            // stop twice.
            if (System.currentTimeMillis() - lastStartRecordTime < 1000) return;
            lastStartRecordTime = System.currentTimeMillis();
            closePage();
            hidePanel();
            BSSGFloatViewManager viewManager = BSSGCoreService.getFloatViewManager();
            // Without a float view manager the click ends here, before loading is shown or
            // stopRecord is called.
            if (viewManager == null) return;
            viewManager.showLoading();
            initStatusCheck();
            // The loading shown above stays up until onRecordStop hides it.
            stopRecord();
        });
        // 截屏
        rootView.findViewById(R.id.btn_screenshot).setOnClickListener(v -> {
            hidePanel();
            initStatusCheck();
            // Registered before the request so the resulting file reaches onCallback(File).
            mRecordManager.setScreenShotListener(this);
            // The bar is hidden while the shot is taken, which keeps it out of the capture;
            // onCallback shows it again.
            BSSGCoreService.getFloatViewManager().hideFloatView(this);
            mRecordManager.getScreenShot();
        });
        // 更多弹起
        rootView.findViewById(R.id.btn_float_view_more).setOnClickListener(v -> {
            if (mIsAnimating) {
                return;
            }
            initStatusCheck();
            // Toggles the desired state; updatePanel then either creates and shows a panel or
            // closes the current one.
            mIsPanelVisible = !mIsPanelVisible;
            updatePanel();
        });
        // 展开/收缩列表
        rootView.findViewById(R.id.btn_float_view_more_arrow).setOnClickListener(v -> {
            if (mIsExpand) {
                contract();
            } else {
                expand();
            }
        });
    }


    /**
     * Removing before posting keeps at most one pending collapse, so each call restarts the full
     * 3000 ms countdown instead of stacking timers.
     */
    private void initStatusCheck() {
        mHandler.removeCallbacks(mStatusCheckRunnable);
        mHandler.postDelayed(mStatusCheckRunnable, 3000);
    }

    private void showPanel() {
        this.mIsPanelVisible = true;
        updatePanel();
    }

    private void hidePanel() {
        this.mIsPanelVisible = false;
        updatePanel();
    }

    /**
     * Every show builds a new panel and keeps it in mPanelView; hiding closes that stored panel.
     * Both paths restart the idle timer.
     */
    private void updatePanel() {
        initStatusCheck();
        if (mIsPanelVisible) {
            mPanelView = new BSSGFloatPanelView(getContext());
            mPanelView.bindMenuView(this);
            mPanelView.setOnMenuClickListener(this);
            int[] location = new int[2];
            getLocationOnScreen(location);
            final View menuView = findViewById(R.id.layout_menu);
            int menuTop = location[1];
            int y = menuTop + menuView.getHeight() / 2;
            // x is measured back from the menu's right edge. Example with 1 px per dp: location x
            // 100, menu width 500 gives 100 + 500 - 18 - 87 = 495.
            int x = location[0] + menuView.getWidth() - (int) getContext().getResources().getDimension(R.dimen.dp_18) - (int) getContext().getResources().getDimension(R.dimen.dp_87);
            // If the menu's vertical centre is in the lower half, the panel opens above it,
            // otherwise below. Example: screen height 1000, top 600, height 80 gives centre 640 >
            // 500, so the panel goes above at 600 - 114 + 3 = 489.
            if (y > BSSGUtil.getScreenHeight() / 2) {
                // 更多面板在上方
                y = location[1] - (int) getContext().getResources().getDimension(R.dimen.dp_114) + (int) getContext().getResources().getDimension(R.dimen.dp_3);
                mPanelView.setStyle(BSSGFloatPanelView.STYLE_TOP);
                BSSGCoreService.getFloatViewManager().showFloatView(mPanelView, x, y);
            } else {
                // 更多面板在下方
                y = location[1] + menuView.getHeight() - (int) getContext().getResources().getDimension(R.dimen.dp_5);
                mPanelView.setStyle(BSSGFloatPanelView.STYLE_BOTTOM);
                BSSGCoreService.getFloatViewManager().showFloatView(mPanelView, x, y);
            }
        } else {
            BSSGCoreService.getFloatViewManager().closePage(mPanelView);
        }
    }

    /**
     * Detaches any earlier time observer; onRecordStart attaches it again.
     */
    public void startRecord() {
        mRecordManager.startRecord();
        BSSGScreenRecorder.currentRecordTime.removeObserver(this);
    }

    public void stopRecord() {
        mRecordManager.stopRecord();
    }

    /**
     * A forced stop still produces the StopRecord report but no listener callback and no main
     * float view.
     */
    public void forceStopRecord() {
        mForceStopRecord = true;
        mRecordManager.stopRecord();
    }

    @Override
    public void onRecordStart() {
        mStartTime = System.nanoTime();
        BSSGReportUtil.report(new BSSGReportEvent("StartRecord"));
        ((TextView) rootView.findViewById(R.id.tv_record_time)).setText("00:00");
        // observeForever has no lifecycle owner, so the removeObserver calls in onRecordStop and
        // startRecord are what detach it.
        BSSGScreenRecorder.currentRecordTime.observeForever(this);
        if (mRecordListener != null) {
            mRecordListener.onRecordStart();
        }
    }

    @Override
    public void onRecordStop(List<File> files, List<File> sources) {
        BSSGFloatViewManager viewManager = BSSGCoreService.getFloatViewManager();
        // Without a manager this returns before the force flag is reset or the time observer is
        // removed.
        if (viewManager == null) return;
        viewManager.hideLoading();
        closePage();
        hidePanel();
        // Opens the editor only once recording has stopped; clearing the field keeps a later stop
        // from reopening it.
        if (mOpenScreenshotRunnable != null) {
            mOpenScreenshotRunnable.run();
            mOpenScreenshotRunnable = null;
        }
        BSSGScreenRecorder.currentRecordTime.removeObserver(this);

        // Null files means nothing to report; the force flag is still reset so the next stop
        // behaves normally.
        if (files == null) {
            mForceStopRecord = false;
            return;
        }
        long length = 0;
        long duration = 0;
        // Sums duration and byte size over every fragment.
        for (File file : files) {
            duration += BSSGUtil.getVideoDuration(file.getAbsolutePath());
            length += file.length();
        }
        HashMap<String, String> map = new HashMap<>();
        // Integer division truncates. Example: fragment durations 4500 and 3200 sum to 7700, which
        // is reported as 7.
        map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "RecordTotalDuration", String.valueOf(duration / 1000));
        map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "RecordTotalSize", String.valueOf(length));
        map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "RecordTotalFragment", String.valueOf(files.size()));
        BSSGReportUtil.report(new BSSGReportEvent("StopRecord", map));

        // Forced stops end here, after reporting.
        if (mForceStopRecord) {
            mForceStopRecord = false;
            return;
        }
        if (mRecordListener != null) {
            mRecordListener.onRecordStop(files, sources);
        }
        BSSGCoreService.getFloatViewManager().showMainFloatView();
    }

    @Override
    public void onCallback(File file) {
        BSSGFloatViewManager viewManager = BSSGCoreService.getFloatViewManager();
        if (viewManager == null) return;
        // The bar is shown again before the file is checked, because the screenshot click hid it
        // even if capture failed.
        viewManager.showFloatView(this);
        if (file == null || !file.exists()) {
            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
            return;
        }
        Uri uri = BSSGUtil.fileToUri(file);
        if (uri != null) {
            String fileName = file.getName();
            // Title is the file name without its last extension, e.g. shot_01.png becomes shot_01.
            BSSGMedia media = new BSSGMedia(uri.toString(), BSSGMedia.TYPE_IMAGE, "", fileName.substring(0, fileName.lastIndexOf(".")));
            ArrayList<BSSGMedia> mediaList = new ArrayList<>();
            mediaList.add(media);
            BSSGSaveToastView toastView = BSSGSaveToastView.launch(this.getContext(), mediaList, BSSGSaveToastView.FROM_VIDEO_RECORD_SCREENSHOT);
            // Submitting from the toast needs recording stopped first, so it asks for confirmation
            // and defers the editor.
            toastView.onSubmitOpenCallback = arg -> {
                new BSSGCommonDialog.Builder()
                        .setContent(getContext().getString(R.string.bssg_confirm_stop_record))
                        .setPositive(getContext().getString(R.string.bssg_confirm))
                        .setNegative(getContext().getString(R.string.bssg_cancel))
                        .build(getContext())
                        .launch((resultCode, dialogData) -> {
                            String result = BSSGCommonDialog.getResult(dialogData);
                            if ("positive".equals(result)) {
                                stopRecord();
                                closePage();
                                hidePanel();
                                viewManager.showLoading();
                                // Stored rather than run, so onRecordStop opens the editor after
                                // the recorder finishes; it passes a copy of the single-item list.
                                mOpenScreenshotRunnable = () -> {
                                    BSSGMediaEditView.launchForSubmit(getContext(), new ArrayList<>(mediaList));
                                };
                            }
                        });
            };
            BSSGCoreService.onScreenshotTrigger(media.getSourceFileNameWithOutSuffix());
            HashMap<String, String> map = new HashMap<>();
            map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotFrom", "浮窗");
            map.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotSize", String.valueOf(file.length()));
            BSSGReportUtil.report(new BSSGReportEvent("ScreenshotAction", map));
        } else {
            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
        }
    }

    private void contract() {
        // Closes any open panel first so it is not left floating beside the shrinking bar.
        hidePanel();
        final View menuView = findViewById(R.id.layout_menu);
        final View screenShotView = findViewById(R.id.btn_screenshot);
        final View arrow = findViewById(R.id.iv_float_view_more_arrow);
        final View line1 = findViewById(R.id.line1);
        final View line2 = findViewById(R.id.line2);
        final View ivFloatMore = findViewById(R.id.iv_float_more);
        // Secondary controls vanish at once so they do not squeeze into the narrowing bar.
        screenShotView.setVisibility(GONE);
        line1.setVisibility(GONE);
        line2.setVisibility(GONE);
        ivFloatMore.setVisibility(GONE);
        arrow.setRotation(180);
        // Animates the menu width from its current pixels to dp_87 over 200 ms.
        ValueAnimator animation = ValueAnimator.ofFloat(menuView.getWidth(), (int) getContext().getResources().getDimension(R.dimen.dp_87));
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator());
        menuView.setPivotX(0);
        menuView.setPivotY(menuView.getHeight() / 2f);
        arrow.animate().rotation(180).setInterpolator(new AccelerateInterpolator()).setDuration(200).start();
        animation.addUpdateListener(valueAnimator -> {
            // Animated floats are truncated to whole pixels for the layout width.
            int value = (int) (float)valueAnimator.getAnimatedValue();
            menuView.getLayoutParams().width = value;
            menuView.requestLayout();
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator valueAnimator) {
                // Cancels the pending collapse; contract never re-arms it, so the collapsed bar
                // stays until touched.
                mHandler.removeCallbacks(mStatusCheckRunnable);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator valueAnimator) {
                mIsExpand = false;
                mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator valueAnimator) {

            }

            @Override
            public void onAnimationRepeat(Animator valueAnimator) {

            }
        });
        animation.start();
    }

    private void expand() {
        int x = this.windowLayoutParams.x;
        int safeX = (int) getResources().getDimension(R.dimen.safe_space);
        int width = (int) getResources().getDimension(R.dimen.dp_171);
        // Rightmost x at which a bar dp_171 wide still fits inside the safe margin. Example: width
        // 1080, safe 16, 171 gives maxX 893; at x 950 the bar moves left by 57.
        final int maxX = BSSGUtil.getScreenWidth() - safeX - width;
        if (x > maxX) {
            // 展开后会超出屏幕右侧时，先移回屏幕内
            onPositionUpdate(-(x - maxX), 0);
        }
        final View menuView = findViewById(R.id.layout_menu);
        final View screenShotView = findViewById(R.id.btn_screenshot);
        final View arrow = findViewById(R.id.iv_float_view_more_arrow);
        final View line1 = findViewById(R.id.line1);
        final View line2 = findViewById(R.id.line2);
        final View ivFloatMore = findViewById(R.id.iv_float_more);
        arrow.setRotation(0);

        // Grows the menu to dp_179 with the same 200 ms accelerating curve.
        ValueAnimator animation = ValueAnimator.ofFloat(menuView.getWidth(), (int) getContext().getResources().getDimension(R.dimen.dp_179));
        animation.setDuration(200);
        animation.setInterpolator(new AccelerateInterpolator());
        menuView.setPivotX(0);
        menuView.setPivotY(menuView.getHeight() / 2f);
        arrow.animate().rotation(0).setInterpolator(new AccelerateInterpolator()).setDuration(200).start();
        animation.addUpdateListener(valueAnimator -> {
            int value = (int) (float)valueAnimator.getAnimatedValue();
            menuView.getLayoutParams().width = value;
            menuView.requestLayout();
        });
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator valueAnimator) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator valueAnimator) {
                // Controls reappear only at full width, and the idle timer is re-armed from here.
                mIsExpand = true;
                screenShotView.setVisibility(VISIBLE);
                line1.setVisibility(VISIBLE);
                line2.setVisibility(VISIBLE);
                ivFloatMore.setVisibility(VISIBLE);
                initStatusCheck();
                mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator valueAnimator) {

            }

            @Override
            public void onAnimationRepeat(Animator valueAnimator) {

            }
        });
        animation.start();
    }

    @Override
    public void onPositionUpdate(int x, int y) {
        // While the panel is open, the manager moves the bar and panel together so they stay
        // aligned.
        if (mIsPanelVisible) {
            BSSGCoreService.getFloatViewManager().onPositionUpdate(x, y, this, mPanelView);
        } else {
            super.onPositionUpdate(x, y);
        }
        // Dragging counts as activity and delays the collapse.
        initStatusCheck();
    }

    @Override
    public void onMenuClick(int menuId) {
        // Unlike the stop button, confirming here shows no loading state; the chosen id is kept in
        // openId.
        new BSSGCommonDialog.Builder()
                .setContent(getContext().getString(R.string.bssg_confirm_stop_record))
                .setPositive(getContext().getString(R.string.bssg_confirm))
                .setNegative(getContext().getString(R.string.bssg_cancel))
                .build(getContext())
                .launch((resultCode, dialogData) -> {
                    String result = BSSGCommonDialog.getResult(dialogData);
                    if ("positive".equals(result)) {
                        this.openId = menuId;
                        stopRecord();
                        hidePanel();
                        closePage();
                    }
                });
    }

    @Override
    public void onToggleCheck() {
        // Panel toggles count as activity and restart the idle timer.
        initStatusCheck();
    }

    @Override
    public void onChanged(String s) {
        // Called with each elapsed-time string while observed; the null check guards a missing
        // label.
        TextView textView = rootView.findViewById(R.id.tv_record_time);
        if (textView != null) {
            textView.setText(s);
        }
    }
}
