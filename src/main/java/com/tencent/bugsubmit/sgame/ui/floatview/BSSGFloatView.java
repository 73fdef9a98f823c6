/*
 * Shows the main floating ball of the bug-submit overlay, which expands into a menu bar with
 * screenshot, screen-record and "more" buttons, plus a secondary panel opened from "more". The
 * view is itself the Runnable for an auto-collapse timer. initStatusCheck re-arms a 3 s
 * main-thread delay whose run collapses the menu, so clicks, drags and panel toggles keep pushing
 * the collapse back. The screenshot and recording flows hide overlay windows through the core
 * service's float view manager and capture media. They then save it to the album, report an event
 * and show a BSSGSaveToastView. Choices made in the panel come back through onMenuClick.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGVideoRecordListener;
import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.BSSGFloatViewManager;
import com.tencent.bugsubmit.sgame.core.BSSGScreenRecordManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBaseFloatView;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGFloatSettingDialog;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGSplitVideoDialog;
import com.tencent.bugsubmit.sgame.ui.sources.BSSGSourceRepoView;
import com.tencent.bugsubmit.sgame.ui.submit.BSSGPageCreateBug;
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementing Runnable lets this view be the token posted to and removed from mHandler for the
 * auto-collapse timer.
 */
public class BSSGFloatView extends BSSGBaseFloatView implements Runnable, BSSGFloatPanelView.BSSGOnMenuClickListener {
    public static final String TAG = "BSSGFloatView";

    private final View mRootView;
    /**
     * Main-looper handler that carries the auto-collapse timer and the delayed page opening after
     * the split-video dialog closes.
     */
    private Handler mHandler;
    /**
     * A new panel is created each time it is shown, and hiding closes whichever instance was
     * created last.
     */
    private BSSGFloatPanelView mPanelView;
    /**
     * Desired panel state that updatePanel reads to decide whether to build and show a panel or
     * close the current one.
     */
    private boolean mIsPanelVisible = false;
    /**
     * True while the expand or contract animation runs; the "more" button ignores clicks while it
     * is set.
     */
    private boolean mIsAnimating = false;

    public BSSGFloatView(Context context) {
        super(context);
        // Inflating with this view as the parent attaches the layout and returns this view, so
        // mRootView.findViewById and findViewById reach the same children.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_float_view, this);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Runs after mRootView is assigned, because initView looks up its buttons through it.
        initView();
    }

    private void initView() {
        // Created before the initStatusCheck call at the end of initView, which posts to it.
        mHandler = new Handler(Looper.getMainLooper());

        // 截屏提交
        mRootView.findViewById(R.id.btn_screen_shot_submit).setOnClickListener(v -> {
            initStatusCheck();
            // Capture needs API 21 or later; on older versions only a no-permission toast is
            // shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BSSGScreenRecordManager screenRecordManager = new BSSGScreenRecordManager();
                // Receives the captured file, or null on failure. Both failure branches show the
                // same toast.
                screenRecordManager.setScreenShotListener(file -> {
                    if (file != null && file.exists()) {
                        // The file is saved to the album whether or not a content Uri could be
                        // made from it.
                        Uri uri = BSSGUtil.fileToUri(file);
                        BSSGUtil.saveMediaToAlbum(file);
                        if (uri != null) {
                            String filename = file.getName();
                            // The display name is the file name without its extension, e.g.
                            // "shot_1.png" becomes "shot_1".
                            BSSGMedia sgMedia = new BSSGMedia(uri.toString(), BSSGMedia.TYPE_IMAGE, "", filename.substring(0, filename.lastIndexOf(".")));
                            ArrayList<BSSGMedia> sgMediaArrayList = new ArrayList<>();
                            sgMediaArrayList.add(sgMedia);
                            // Offers submission of this single image; FROM_MANUAL tells the toast
                            // the capture came from this float view.
                            BSSGSaveToastView.launch(getContext(), sgMediaArrayList, BSSGSaveToastView.FROM_MANUAL);
                            // screenshot trigger
                            BSSGCoreService.onScreenshotTrigger(sgMedia.getSourceFileNameWithOutSuffix());
                            Map<String, String> params = new HashMap<>();
                            params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotFrom", "浮窗");
                            // The reported size is the file length in bytes.
                            params.put(BSSGReportUtil.REPORT_KEY_PREFIX + "ScreenshotSize", String.valueOf(file.length()));
                            BSSGReportUtil.report(new BSSGReportEvent("ScreenshotAction", params));
                        } else {
                            BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                        }
                    } else {
                        BSSGUtil.showToast(R.string.bssg_get_screenshot_failed);
                    }
                    // Restores the overlays hidden below, in every outcome of the capture.
                    BSSGCoreService.getFloatViewManager().showAllFloatView();

                });
                screenRecordManager.getScreenShot();
                // Overlays are hidden right after requesting the capture, and the listener above
                // brings them back whichever branch it takes.
                BSSGCoreService.getFloatViewManager().hideAllFloatView();
            } else {
                BSSGUtil.showToast(R.string.bssg_no_screenshot_permission);
            }
        });

        // 展开子浮窗
        View ballButton = findViewById(R.id.iv_ball);
        ballButton.setOnClickListener(v -> expandMenu());

        // 收缩子浮窗
        mRootView.findViewById(R.id.btn_float_view_more_arrow).setOnClickListener(v -> contractMenu());

        // 录屏提交
        AtomicLong lastClickTs = new AtomicLong();
        mRootView.findViewById(R.id.btn_video_record_submit).setOnClickListener(v -> {
            long ts = System.currentTimeMillis();
            // Debounce at 500 ms against the last accepted click. Clicks at 1000 and 1300 ms: the
            // second is ignored (300 < 500). A click at 1600 ms is accepted because it is still
            // compared with 1000 (600).
            if ((ts - lastClickTs.get()) < 500) {
                return;
            }
            lastClickTs.set(ts);
            // Closes any open panel before recording so it does not stay on screen during capture.
            hidePanel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BSSGVideoRecordView videoRecordView = new BSSGVideoRecordView(getContext());
                videoRecordView.setRecordStatusListener(new IBSSGVideoRecordListener() {
                    @Override
                    public void onRecordStart() {
                        // The recording control appears at the ball's current window position once
                        // recording actually starts.
                        BSSGCoreService.getFloatViewManager().showFloatView(videoRecordView, windowLayoutParams.x, windowLayoutParams.y);
                    }

                    @Override
                    public void onRecordStop(List<File> videos, List<File> screenshots) {
                        // Album saving and list building run on the shared background executor; UI
                        // work is posted back with runOnUiThread.
                        BSSGUtil.commonExecutors.execute(() -> {
                            if (videos == null) {
                                return;
                            }
                            ArrayList<BSSGMedia> mediaList = new ArrayList<>();
                            // Screenshots taken during recording are only saved to the album and
                            // are not offered for submission.
                            for (File screenshot : screenshots) {
                                BSSGUtil.saveMediaToAlbum(screenshot);
                            }
                            for (File video : videos) {
                                Uri uri = BSSGUtil.fileToUri(video);
                                BSSGUtil.saveMediaToAlbum(video);
                                if (uri != null) {
                                    String lastPath = uri.getLastPathSegment();
                                    if (lastPath != null && !TextUtils.isEmpty(lastPath)) {
                                        // Name is the Uri's last path segment without its
                                        // extension; videos without a usable Uri or segment are
                                        // skipped.
                                        BSSGMedia sgMedia = new BSSGMedia(uri.toString(), BSSGMedia.TYPE_VIDEO, "", lastPath.substring(0, lastPath.lastIndexOf(".")));
                                        mediaList.add(sgMedia);
                                    }
                                }
                            }
                            // No toast or dialog appears when no video produced a usable entry.
                            if (mediaList.isEmpty()) {
                                return;
                            }
                            ArrayList<BSSGMedia> toastMediaList = new ArrayList<>();
                            // 只取最后一个视频用于提示
                            toastMediaList.add(mediaList.get(mediaList.size() - 1));
                            // A recording split into more than one file shows the split-video
                            // dialog with the file count, if the split-tip preference is on.
                            // Otherwise the save toast appears directly.
                            if (videos.size() > 1 && BSSGSPUtil.getShowVideoSplitTips()) {
                                BSSGUtil.runOnUiThread(() -> {
                                    BSSGSplitVideoDialog dialog = new BSSGSplitVideoDialog(getContext(), videos.size());
                                    // When the dialog closes, the toast is shown. If a menu choice
                                    // was recorded on the record view (openId not -1), that page
                                    // opens 500 ms later.
                                    dialog.onPageCloseCallback = object -> {
                                        BSSGSaveToastView.launch(getContext(), toastMediaList, BSSGSaveToastView.FROM_VIDEO_RECORD);
                                        int openId = videoRecordView.openId;
                                        if (openId == -1) {
                                            return;
                                        }
                                        mHandler.postDelayed(() -> {
                                            if (openId == R.id.btn_submit_manual) {
                                                BSSGPageCreateBug.launch(getContext(), new ArrayList<>());
                                                BSSGReportUtil.report(new BSSGReportEvent("ManualReport"));
                                            } else if (openId == R.id.btn_resource_library) {
                                                BSSGSourceRepoView.launch(getContext(), BSSGSourceRepoView.MODE_VIEW);
                                            }
                                            // Clears the pending choice so a later dialog close
                                            // does not reopen the same page.
                                            videoRecordView.openId = -1;
                                        }, 500);
                                    };
                                    BSSGFloatViewManager floatViewManager = BSSGCoreService.getFloatViewManager();
                                    if (floatViewManager != null) {
                                        floatViewManager.openPage(dialog);
                                    }
                                });
                            } else {
                                BSSGUtil.runOnUiThread(() -> BSSGSaveToastView.launch(getContext(), toastMediaList, BSSGSaveToastView.FROM_VIDEO_RECORD));
                            }
                        });
                    }
                });
                // Recording starts first, then any save toast and the main float view are hidden.
                // The record view comes back through onRecordStart.
                videoRecordView.startRecord();
                BSSGCoreService.getFloatViewManager().hideFloatView(BSSGSaveToastView.class.getName());
                BSSGCoreService.getFloatViewManager().hideMainFloatView();
            } else {
                BSSGUtil.showToast(R.string.bssg_no_record_permission);
            }

            initStatusCheck();
        });

        // 展开/收起面板
        mRootView.findViewById(R.id.btn_float_view_more).setOnClickListener(v -> {
            if (mIsAnimating) {
                return;
            }
            mIsPanelVisible = !mIsPanelVisible;
            updatePanel();
        });
        initStatusCheck();
    }

    /**
     * Removing before posting keeps only one pending collapse. A touch at 0 s and another at 2 s
     * collapse the menu at 5 s, not at 3 s.
     */
    public void initStatusCheck() {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, 3000);
    }

    private void showPanel() {
        mIsPanelVisible = true;
        updatePanel();
    }

    private void hidePanel() {
        mIsPanelVisible = false;
        updatePanel();
    }

    /**
     * Re-arms the collapse timer, then builds and shows a fresh panel, or closes the current one.
     * The panel's x is the menu's right edge minus dp_18 and dp_87. The menu's vertical centre
     * picks the side: below mid-screen opens the panel above the menu (STYLE_TOP), otherwise below
     * it. Example: menu top 1500 px, height 100 px, screen 2000 px gives centre 1550 > 1000, so y
     * = 1500 − dp_114 + dp_3.
     */
    private void updatePanel() {
        initStatusCheck();
        if (mIsPanelVisible) {
            mPanelView = new BSSGFloatPanelView(getContext());
            mPanelView.bindMenuView(this);
            mPanelView.setOnMenuClickListener(this);
            int[] location = new int[2];
            getLocationOnScreen(location);
            View menuContainer = mRootView.findViewById(R.id.layout_menu);
            int centerPoint = location[1] + menuContainer.getHeight() / 2;
            int x = location[0] + menuContainer.getWidth() - (int) getContext().getResources().getDimension(R.dimen.dp_18) - (int) getContext().getResources().getDimension(R.dimen.dp_87);
            if (centerPoint > BSSGUtil.getScreenHeight() / 2) {
                int y = location[1] - (int) getContext().getResources().getDimension(R.dimen.dp_114) + (int) getContext().getResources().getDimension(R.dimen.dp_3);
                mPanelView.setStyle(BSSGFloatPanelView.STYLE_TOP);
                BSSGCoreService.getFloatViewManager().showFloatView(mPanelView, x, y);
            } else {
                int y = location[1] + menuContainer.getHeight() - (int) getContext().getResources().getDimension(R.dimen.dp_5);
                mPanelView.setStyle(BSSGFloatPanelView.STYLE_BOTTOM);
                BSSGCoreService.getFloatViewManager().showFloatView(mPanelView, x, y);
            }
        } else {
            BSSGCoreService.getFloatViewManager().closePage(mPanelView);
        }
    }

    /**
     * With the panel open, the manager moves this view and the panel together so they stay
     * aligned. Otherwise the base class moves only this view. Either way the drag re-arms the
     * collapse timer.
     */
    @Override
    public void onPositionUpdate(int x, int y) {
        // 移动时，如果存在子浮窗，则同步移动子浮窗
        if (mIsPanelVisible) {
            BSSGCoreService.getFloatViewManager().onPositionUpdate(x, y, this, mPanelView);
        } else {
            super.onPositionUpdate(x, y);
        }
        initStatusCheck();
    }

    /**
     * Closes the panel, slides the menu left by dp_179 while fading it out, and fades the ball
     * icon back in over 200 ms. The menu becomes GONE when the animation ends.
     */
    private void contractMenu() {
        hidePanel();
        View menuLayout = findViewById(R.id.layout_menu);
        View iconView = findViewById(R.id.iv_ball);
        menuLayout.animate()
                .translationX(-(int) getContext().getResources().getDimension(R.dimen.dp_179))
                .alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // hidePanel just re-armed the timer; removing it here leaves the collapsed
                        // ball with no pending collapse.
                        mHandler.removeCallbacks(BSSGFloatView.this);
                        iconView.setVisibility(VISIBLE);
                        iconView.animate()
                                .alpha(1.0f)
                                .setInterpolator(new AccelerateInterpolator())
                                .setDuration(200)
                                .start();
                        mIsAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        menuLayout.setVisibility(GONE);
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
    }

    /**
     * Closes the panel and moves the window left if the menu would overflow the right edge. It
     * then fades the menu in and the ball out. Overflow: screen 1080, safe_space 30, menu 500
     * gives rightX = 550, so a ball at x = 700 passes −150 and 0 to onPositionUpdate.
     */
    public void expandMenu() {
        hidePanel();
        View menuLayout = findViewById(R.id.layout_menu);
        View iconView = findViewById(R.id.iv_ball);
        int x = windowLayoutParams.x;
        int paddingRight = (int) getResources().getDimension(R.dimen.safe_space);
        int menuWidth = (int) getResources().getDimension(R.dimen.dp_179);
        int rightX = BSSGUtil.getScreenWidth() - paddingRight - menuWidth;
        if (x > rightX) {
            onPositionUpdate(-(x - rightX), 0);
        }
        menuLayout.animate()
                .translationX(0.0f)
                .alpha(1.0f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        menuLayout.setVisibility(View.VISIBLE);
                        iconView.animate()
                                .alpha(0.0f)
                                .setInterpolator(new AccelerateInterpolator())
                                .setDuration(200)
                                .start();
                        mIsAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iconView.setVisibility(View.GONE);
                        // Arms the collapse timer once the menu is fully shown, so it collapses
                        // after 3 s without interaction.
                        initStatusCheck();
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
    }

    /**
     * Fired by the auto-collapse timer.
     */
    @Override
    public void run() {
        contractMenu();
    }

    /**
     * Opens the manual bug page, the resource library or the settings dialog for the clicked panel
     * item; only the first two report an event. The panel is hidden afterwards for any id.
     */
    @Override
    public void onMenuClick(int id) {
        if (id == R.id.btn_submit_manual) {
            BSSGPageCreateBug.launch(getContext(), new ArrayList<>());
            BSSGReportUtil.report(new BSSGReportEvent("ManualReport"));
        } else if (id == R.id.btn_resource_library) {
            BSSGSourceRepoView.launch(getContext(), BSSGSourceRepoView.MODE_VIEW);
            BSSGReportUtil.report(new BSSGReportEvent("OpenResourceLib"));
        } else if (id == R.id.btn_setting) {
            BSSGFloatSettingDialog dialog = new BSSGFloatSettingDialog(getContext());
            BSSGCoreService.getFloatViewManager().openPage(dialog);
        }
        hidePanel();
    }

    /**
     * Called by the panel so interactions inside it also delay the collapse.
     */
    @Override
    public void onToggleCheck() {
        initStatusCheck();
    }
}
