/*
 * Places a native video player over an activity's window at a spot given in density-independent
 * units relative to a SlugLayout's view, and moves it between inline and full-screen placement
 * while switching the requested screen orientation. play lets resize compute layoutParams and then
 * builds the VideoPlayerView, or reloads the existing one. The player's callbacks drive
 * onSwitchModeCallback and onViewFinishCallback, which share nativeVideoView, layoutParams and the
 * saved requestedOrientation with finish. A local broadcast receiver registered in the constructor
 * maps lifecycle events of the matching activity onto stop, reStart and finish. Most public
 * methods log exceptions instead of throwing.
 */
package com.tencent.slugsdk.stable.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;

import java.lang.ref.WeakReference;

public class VideoManager {
    private static final String TAG               = "VideoManager";
    private              Activity ctx             = null;
    /**
     * The on-screen location of this layout's view is the origin for the coordinates passed to
     * resize.
     */
    private              SlugLayout viewGroup     = null;
    /**
     * The player is added as a child of the window's decor view so it overlays the whole activity.
     */
    private              ViewGroup decorView      = null;
    private              VideoPlayerView nativeVideoView   = null;
    /**
     * Inline placement, rebuilt by every resize and reapplied when leaving full screen.
     */
    private              FrameLayout.LayoutParams layoutParams  = null;
    /**
     * Created once, on first switch to full screen, and reused afterwards.
     */
    private              FrameLayout.LayoutParams fullLayoutParams  = null;
    /**
     * Saved before landscape is forced and restored by finish or when the player leaves full
     * screen.
     */
    private              int requestedOrientation;   //保留的原有方向
    /**
     * Display density, used to turn dp inputs into pixels.
     */
    private              float scale;
    /**
     * Extra pixel offset added to the left margin in landscape or the top margin in portrait.
     */
    private              int margin    = 0;
    private              boolean initFullScreen   = false;//最开始是否刚入场就是全屏
    private              boolean curfullScreen    = false;//当前是否全屏
    /**
     * Points at this instance; the receiver calls stop, reStart and finish through it.
     */
    private              VideoManager videoManager = null;

    private              LocalBroadcastManager localBroadcastManager;
    private              LocalReceiver         localReceiver;


    /**
     * Builds a new instance on every call, and each one registers its own broadcast receiver.
     */
    public static VideoManager getVideManager(Activity ctx, SlugLayout viewGroup, int margin) {
        return new VideoManager(ctx, viewGroup, margin);
    }

    public VideoManager(Activity ctx, SlugLayout viewGroup, int margin) {
        try {
            videoManager = this;
            SlugLog.i(TAG, "init VideoManager margin:" + margin);
            this.ctx = ctx;
            this.viewGroup = viewGroup;
            this.margin = margin;
            if (SlugConfig.layoutFullScreen) {
                this.margin = 0;
            }
            decorView = (ViewGroup) ctx.getWindow().getDecorView();
            scale = ctx.getResources().getDisplayMetrics().density;
            // Registering here keeps each instance subscribed until an onDestroy broadcast for its
            // activity arrives.
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns false when resize fails or an exception is caught. When a player already exists it
     * is only reloaded with the new vid and title, but initFullScreen is still overwritten, which
     * changes later resize and orienChanged behaviour.
     */
    public boolean play(String vid, String title, int x, int y, int width, int height, boolean isFullScreen) {
        try {
            SlugLog.i(TAG, "start play");
            initFullScreen = isFullScreen;
            if (nativeVideoView == null) {
                // Must run first because it fills layoutParams, which addView below uses.
                if (!this.resize(x, y, width, height)) {
                    SlugLog.e(TAG, "resize false");
                    return false;
                }
                if (initFullScreen) {
                    requestedOrientation = ctx.getRequestedOrientation();
                    SlugLog.d("orienChanged3", "" + requestedOrientation);
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 设置横屏
                }
                // The player's drawables are loaded once, while the static playDrawable is still
                // null.
                if (VideoPlayerView.VideoInfo.playDrawable == null) {
                    VideoPlayerView.VideoInfo.setResourceFn(ctx);
                }
                // The activity is passed weakly, and both callbacks are routed to the private
                // handlers below.
                nativeVideoView = new VideoPlayerView(new WeakReference<>(ctx), vid, title, initFullScreen, new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(boolean isFullScreen) {
                        VideoManager.this.onSwitchModeCallback(isFullScreen);
                    }

                    @Override
                    public void onViewFinish() {
                        VideoManager.this.onViewFinishCallback();
                    }
                });
                // The margins include the screen location of viewGroup's view, so the player lines
                // up over it.
                decorView.addView(nativeVideoView, layoutParams);
            } else {
                nativeVideoView.reload(vid,title);
            }
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Converts dp to pixels and offsets by the view's screen position. Example, portrait, scale 2,
     * dx 0, dy 100, margin 30, x 10, y 20, width 160, height 90: the size becomes 320 by 180,
     * leftMargin 20 and topMargin 40 + 100 + 30 = 170.
     */
    public boolean resize(int x, int y, int width, int height) {
        try {
            int[] location = new int[2];
            viewGroup.getView().getLocationOnScreen(location);
            int dx = location[0];
            int dy = location[1];
            SlugLog.i(TAG, "start resize,left:" + x + ";top:" + y + ";width:" + width + ";height:" + height + "x:" + dx + ";y:" + dy);
            if(initFullScreen){
                layoutParams = new FrameLayout.LayoutParams(
                        (FrameLayout.LayoutParams.MATCH_PARENT),
                        (FrameLayout.LayoutParams.MATCH_PARENT));
            }else{
                layoutParams = new FrameLayout.LayoutParams(
                        (int) (width * scale),
                        (int) (height * scale));
            }
            // An initial full-screen start fills the parent with no margins and does not update an
            // existing player here.
            if(initFullScreen){
                return true;
            }
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                layoutParams.leftMargin = (int) (x * scale) + dx + margin;
                layoutParams.topMargin = (int) (y * scale) + dy;
            } else {
                layoutParams.leftMargin = (int) (x * scale) + dx;
                layoutParams.topMargin = (int) (y * scale) + dy + margin;
            }
            // With no player yet, the params are only stored for play to use.
            if (nativeVideoView == null) {
                return true;
            }
            // While in full screen, the new params are kept and applied by onSwitchModeCallback
            // when leaving it.
            if (curfullScreen) {
                return true;
            }
            nativeVideoView.setLayoutParams(layoutParams);
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    public void orienChanged(int orien) {
        try {
            if(nativeVideoView == null){
                return;
            }
            SlugLog.i(TAG, "start orienChanged：" + orien);
            boolean isTitleVisible = false;
            // Value 0 shows the title and returns before touching orientation; 1, 8 and any other
            // value leave it hidden and continue.
            switch (orien) {
                case 0:
                    isTitleVisible = true;
                    break;
                case 1:
                    isTitleVisible = false;
                    break;
                case 8:
                    isTitleVisible = false;
                    break;

            }
            // Title visibility is pushed only to a player that started in full screen.
            if (initFullScreen) {
                nativeVideoView.setTitleVisible(isTitleVisible);
            }
            if (isTitleVisible) {
                return;
            }
            // SCREEN_ORIENTATION_SENSOR hands rotation back to the sensor.
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);     // 取消横屏，设置为传感器模式
            SlugLog.i(TAG, "orienChanged: "+ctx.getRequestedOrientation());
            if (!initFullScreen) {
                // A player started inline gets its last computed inline params again.
                nativeVideoView.setLayoutParams(layoutParams);
            }
            // The player itself is told about the new orientation last.
            nativeVideoView.orienChanged(orien);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Does nothing when no player exists.
     */
    public void reStart() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.start();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void stop() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.pause();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Orientation is restored only while curfullScreen is true; the player is then released and
     * detached.
     */
    public void finish() {
        try {
            if (nativeVideoView != null) {
                if (curfullScreen) {
                    ctx.setRequestedOrientation(requestedOrientation);
                    curfullScreen = false;
                }
                nativeVideoView.release();
                // The index check keeps removeView from running when the view is no longer
                // attached; nulling the field lets the next play build a fresh player.
                if(decorView.indexOfChild(nativeVideoView) != -1){
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void onSwitchModeCallback(boolean isFullScreen) {
        try {
            SlugLog.i(TAG, "start onSwitchMode：" + isFullScreen);
            curfullScreen = isFullScreen;
            if (isFullScreen) { //横屏
                // Saved each time full screen is entered, e.g. portrait is saved, landscape
                // forced, and portrait restored on leaving.
                requestedOrientation = ctx.getRequestedOrientation();
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (fullLayoutParams == null) {
                    fullLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                nativeVideoView.setLayoutParams(fullLayoutParams);
            } else {
                ctx.setRequestedOrientation(requestedOrientation);
                // Uses the layoutParams last set by resize, including any resize made while in
                // full screen.
                nativeVideoView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Runs when the player reports it has finished; it detaches and drops the view but does not
     * call release or restore orientation.
     */
    private void onViewFinishCallback() {
        try {
            SlugLog.i(TAG, "start onViewFinish");
            if (nativeVideoView != null) {
                if(decorView.indexOfChild(nativeVideoView) != -1){
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Only intents with this action reach the receiver.
            intentFilter.addAction("slugsdk.broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Turns lifecycle broadcasts into player actions for this instance's activity.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                if (intent.getAction().equals("slugsdk.broadcast.local.action")) {
                    String curactivity = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG, "LocalReceiver curactivity:" + ctx.toString() + ";intent activity:" + curactivity);
                    // A broadcast matches when its curActivityName extra equals this activity's
                    // toString; a missing extra makes equals throw, which the catch below logs.
                    if (curactivity.equals(ctx.toString())) {
                        String life = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG, "LocalReceiver lifecycle:" + life);
                        // A missing lifecycle extra throws and is logged; unknown values are
                        // ignored.
                        switch (life) {
                            case "onStop":
                                if (videoManager != null) {
                                    videoManager.stop();
                                }
                                break;
                            case "onDestroy":
                                if (videoManager != null) {
                                    videoManager.finish();
                                }
                                // Unregistered after finish so this instance gets no further
                                // events.
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                            case "onRestart":
                                if (videoManager != null) {
                                    videoManager.reStart();
                                }
                                break;
                            // Releases the player but, unlike onDestroy, keeps the receiver
                            // registered.
                            case "onBackPressed":
                                if (videoManager != null) {
                                    videoManager.finish();
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Always reports support.
     */
    public boolean isSupport() {
        return true;
    }
}
