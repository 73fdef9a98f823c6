/*
 * Places a native video player over an activity's window to play a web page's video tag, sized and
 * positioned from page coordinates scaled by screen density. play builds the player once and adds
 * it to the decor view with the layout params that resize computes, and any later play call only
 * reloads that player. Entering full screen swaps in match-parent params and forces sensor
 * landscape after saving the prior requested orientation, which leaving full screen restores. A
 * local broadcast receiver, registered in the constructor, maps the host activity's back, stop,
 * restart and destroy events to finish, stop and reStart.
 */
package com.tencent.slugsdk.newest.webview;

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

/**
 * webview中的video标签处理
 */
public class VideoManager {
    private final static String TAG = "VideoManager";

    private VideoPlayerView nativeVideoView = null;
    /**
     * Self-reference the inner receiver uses to call finish, stop and reStart; nothing in this
     * class reassigns it, so the receiver's null checks pass.
     */
    private VideoManager videoManager = this;
    private Activity ctx;
    private SlugLayout viewGroup;
    private ViewGroup decorView;
    private LocalBroadcastManager localBroadcastManager;
    //生命周期广播接收器
    private LocalReceiver localReceiver;
    //进入全屏前请求的屏幕方向
    private int requestedOrientation;
    //小视频布局尺寸
    private FrameLayout.LayoutParams layoutParams;
    //全屏小视频布局尺寸
    private FrameLayout.LayoutParams fullLayoutParams;
    //当前视频是否全屏状态
    private boolean curfullScreen;
    //视频初始是否全屏
    private boolean initFullScreen;
    //像素密度
    private float scale;
    /**
     * Offset added unscaled to the left margin in landscape or to the top margin in portrait,
     * unless SlugConfig.layoutFullScreen is set.
     */
    private int margin;

    /**
     * Any exception is only logged, so a failed setup leaves later fields null. scale converts
     * page units to pixels; for example, density 3.0 turns width 100 into 300 px. Registering the
     * receiver here means each instance listens for lifecycle broadcasts until an onDestroy
     * broadcast names its activity.
     */
    public VideoManager(Activity ctx,SlugLayout viewGroup, int margin) {
        try {
            SlugLog.i(TAG, "init VideoManager margin:"+margin);
            this.ctx = ctx;
            this.viewGroup = viewGroup;
            this.margin = margin;
            this.decorView = (ViewGroup) ctx.getWindow().getDecorView();
            scale = ctx.getResources().getDisplayMetrics().density;
            attachBroadCastReceiver();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    ;

    /**
     * Builds a new instance on each call with nothing cached, so each call also registers one more
     * receiver.
     */
    public static VideoManager getVideManager(Activity ctx, SlugLayout viewGroup, int margin) {
        return new VideoManager(ctx, viewGroup, margin);
    }

    ;

    /**
     * 初始化播放视频
     */
    public boolean play(final String vid, final String title, int left, int top, int width, int height, boolean initFull) {
        // Returns true when a player was reloaded or created and added, and false when resize
        // fails or an exception is caught. When a player already exists, the position arguments
        // are ignored and only vid and title reach reload.
        try {
            SlugLog.i(TAG, "start play");
            // Stored before resize because resize reads it to choose full-window sizing without
            // margins.
            this.initFullScreen = initFull;
            if (null != nativeVideoView) {
                nativeVideoView.reload(vid, title);
            } else {
                //不成功则终止播放
                if (!resize(left, top, width, height)) {
                    SlugLog.e(TAG, "resize false");
                    return false;
                }
                // Saves the requested orientation in force before forcing sensor landscape for a
                // video that starts full screen.
                if (this.initFullScreen) {
                    requestedOrientation = ctx.getRequestedOrientation();
                    SlugLog.d("orienChanged3", requestedOrientation +"");
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                // Calls setResourceFn with the activity only while the static playDrawable is
                // still null, so the shared resources are loaded once rather than on every play.
                if(null==VideoPlayerView.VideoInfo.playDrawable){
                    VideoPlayerView.VideoInfo.setResourceFn(ctx);
                }
                // The player gets only a weak reference to the activity, and its callbacks send
                // mode switches and its own finish back into this manager.
                this.nativeVideoView = new VideoPlayerView(new WeakReference<Activity>(ctx), vid, title, initFullScreen, new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(final boolean fullScreen) {
                        onSwitchModeCallback(fullScreen);

                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                // Added to the decor view rather than the web layout, so it is drawn over the
                // existing window content at the position resize computed.
                decorView.addView(this.nativeVideoView, layoutParams);
            }

            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 重设视频尺寸
     */
    public boolean resize(int left, int top, int width, int height) {
        // Rebuilds layoutParams from page coordinates times density. The layout view's screen
        // location is read only for the log line. Returns false only when an exception is caught.
        try {
            int[] location = new int[2];
            viewGroup.getView().getLocationOnScreen(location);

            SlugLog.i(TAG,  "start resize,left:"+left+";top:"+top+";width:"+width+";height:"+height+"x:"+location[0] +";y:"+location[1]);
            // A video that starts full screen fills the window and gets no margins.
            int w = this.initFullScreen ? FrameLayout.LayoutParams.MATCH_PARENT : (int) (width * scale);
            int h = this.initFullScreen ? FrameLayout.LayoutParams.MATCH_PARENT : (int) (height * scale);
            this.layoutParams = new FrameLayout.LayoutParams(w, h);
            if (this.initFullScreen) return true;
            // Example with scale 2, left 10, top 20 and margin 50 in landscape without
            // layoutFullScreen: leftMargin = 20 + 50 = 70 and topMargin = 40. In portrait, the 50
            // goes to the top instead, giving 20 and 90.
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = (int) (left * scale) + (SlugConfig.layoutFullScreen ? 0 : margin);
                layoutParams.topMargin = (int) (top * scale) ;
            } else {
                layoutParams.leftMargin = (int) (left * scale) ;
                layoutParams.topMargin = (int) (top * scale) + (SlugConfig.layoutFullScreen ? 0 : margin);

            }
            // While the video is full screen, the new params are stored but not applied; leaving
            // full screen in onSwitchModeCallback applies them then.
            if (null != nativeVideoView) {
                if (curfullScreen) return true;
                nativeVideoView.setLayoutParams(layoutParams);
            }
            return true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return false;
    }

    /**
     * 横竖屏切换
     */
    public void orienChanged(int orien) {
        // orien equal to 0 sets landFullScreen, and then only the title visibility changes, and
        // only for a video that started full screen. Any other value restores sensor orientation,
        // reapplies the small layout unless the video started full screen, and forwards orien to
        // the player.
        try {
            if (null == nativeVideoView) return;
            SlugLog.i(TAG, "start orienChanged："+orien);
            boolean landFullScreen = orien == 0 ? true : false;
            
            if (this.initFullScreen) {
                this.nativeVideoView.setTitleVisible(landFullScreen);
            }
            if (landFullScreen) return;
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            SlugLog.i(TAG, "orienChanged: " + ctx.getRequestedOrientation());
            if (!this.initFullScreen) this.nativeVideoView.setLayoutParams(layoutParams);
            this.nativeVideoView.orienChanged(orien);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 从后台重新开始
     */
    public void reStart() {
        // Resumes the existing player, and does nothing before play or after finish.
        try {
            if (null != nativeVideoView) {
                nativeVideoView.start();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    ;

    /**
     * 暂停
     */
    public void stop() {
        try {
            if (null != nativeVideoView) nativeVideoView.pause();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 销毁
     */
    public void finish() {
        // Restores the orientation saved on entering full screen, releases the player, detaches it
        // if it is still a child of the decor view, and clears the reference so the next play
        // builds a new one. A second call does nothing because nativeVideoView is then null.
        try {
            if (null != nativeVideoView) {
                if (curfullScreen) {
                    ctx.setRequestedOrientation(requestedOrientation);
                    curfullScreen = false;
                }
                this.nativeVideoView.release();
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                this.nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 切换全屏回调
     */
    private void onSwitchModeCallback(final boolean fullScreen) {
        // Called by the player when it enters or leaves full screen. Entering saves the current
        // requested orientation, forces sensor landscape and applies a single match-parent params
        // object created on first use. Leaving restores the saved orientation and the small-window
        // params last built by resize.
        try {
            SlugLog.i(TAG, "start onSwitchMode："+fullScreen);
            curfullScreen = fullScreen;
            if (fullScreen) {
                requestedOrientation = ctx.getRequestedOrientation();
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (null == fullLayoutParams) {
                    fullLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                nativeVideoView.setLayoutParams(fullLayoutParams);
            } else {
                ctx.setRequestedOrientation(requestedOrientation);
                nativeVideoView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 页面退出回调
     */
    private void onViewFinishCallback() {
        // Called when the player itself finishes. It only detaches and drops the view, without
        // calling release or restoring orientation as finish does.
        try {
            SlugLog.i(TAG, "start onViewFinish");
            if (null != nativeVideoView) {
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                this.nativeVideoView = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent within this app's process reach the
     * receiver.
     */
    private void attachBroadCastReceiver() {
        try {
            SlugLog.i(TAG, "start attachBroadCastReceiver");
            this.localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            this.localReceiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter("slugsdk.broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Acts only on broadcasts whose curActivityName extra equals ctx.toString(), so each manager
     * handles its own activity even when several are registered. onBackPressed finishes the
     * player, onDestroy finishes it and unregisters, onStop pauses and onRestart resumes; other
     * lifecycle values are ignored.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG, "start LocalReceiver onReceive");
                if (intent.getAction().equals("slugsdk.broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG,"LocalReceiver curactivity:"+ctx.toString()+";intent activity:"+curActivityName);
                    if (curActivityName.equals(ctx.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG,"LocalReceiver lifecycle:"+lifecycle);
                        switch (lifecycle) {
                            case "onBackPressed":
                                if (null != videoManager) {
                                    videoManager.finish();
                                }
                                break;
                            case "onDestroy":
                                if (null != videoManager) {
                                    videoManager.finish();
                                }
                                // The only place in this class where the receiver is removed.
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                            case "onStop":
                                if (null != videoManager) {
                                    videoManager.stop();
                                }
                                break;
                            case "onRestart":
                                if (null != videoManager) {
                                    videoManager.reStart();
                                }
                                break;
                            default:
                        }
                    }
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * 是否支持调用videomanager方法
     */
    public boolean isSupport() {
        return true;
    }
}
