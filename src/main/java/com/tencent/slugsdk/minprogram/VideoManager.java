/*
 * Embeds a VideoPlayerView in an activity's decor view, placing it from density-independent
 * coordinates measured from a wrapper layout, and switches between embedded and full-screen
 * landscape playback. play creates the player on its first call and only reloads it later. resize
 * computes the stored layoutParams, which play, portrait orientation changes and leaving full
 * screen reuse. finish releases and detaches the player. The player reports mode switches and its
 * own end through callbacks, which keep curfullScreen and the saved requestedOrientation in step
 * so the activity orientation can be put back. A local broadcast receiver registered in the
 * constructor maps the matching activity's lifecycle events onto reStart, stop and finish, and
 * unregisters itself on onDestroy.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.slugsdk.util.SlugLog;

import java.lang.ref.WeakReference;

public class VideoManager {
    private static final String TAG = "VideoManager";
    /**进入全屏之前activity的orientation*/
    private int requestedOrientation;
    /**最初的全屏参数*/
    private boolean initFullScreen;
    /**
     * Embedded placement in pixels, built by resize and reapplied when leaving full screen or
     * turning to portrait.
     */
    private FrameLayout.LayoutParams layoutParams;
    private ViewGroup decorView;

    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private Activity ctx;
    /**
     * The wrapper layout found by id; its on-screen origin is added to the caller's left and top.
     */
    private RelativeLayout viewGroup;
    /**
     * Display density used to turn the caller's sizes into pixels, e.g. width 200 at density 3
     * gives 600 px.
     */
    private float scale;
    /**
     * Created on the first switch to full screen and reused for every later one.
     */
    private FrameLayout.LayoutParams fullLayoutParams;

    private VideoPlayerView nativeVideoView = null;
    /**
     * The receiver reaches the enclosing instance through this reference.
     */
    private VideoManager videoManager = this;
    private int margin;
    /**
     * True only between the player reporting full screen and reporting the switch back. While it
     * is set, resize leaves the view alone.
     */
    private boolean curfullScreen;

    /**
     * Any failure here is only logged, so fields may stay null. Every public method catches its
     * own exceptions.
     */
    public VideoManager(Activity context){
        try{
            SlugLog.i(TAG,"init VideoManager margin:" +margin);
            ctx = context;
            viewGroup = ctx.getWindow().getDecorView().findViewById(SlugMiniProgramActivity.WRAP_LAYOUT_ID);
            margin = 0;
            decorView = (ViewGroup) ctx.getWindow().getDecorView();
            scale = ctx.getResources().getDisplayMetrics().density;
            attachBroadCastReceiver();
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }
    /**
     * Each call builds a new instance, and each instance registers its own receiver.
     */
    public static VideoManager getVideManager(Activity con) {
        return  new VideoManager(con);
    }

    /**
     * 开始播放视频
     * @param vid 视频id
     * @param title 视频标题
     * @param left 视频在手机中的left
     * @param top  视频在手机中的top
     * @param width 视频在手机中的width
     * @param height 视频在手机中的height
     * @param fullScreen 初始是否全屏播放，
     */
    public boolean play(String vid, String title, int left, int top, int width, int height, boolean fullScreen) {
        try {
            SlugLog.i(TAG,"start play");
            initFullScreen = fullScreen;
            // Later calls keep the existing view and its placement and only swap vid and title.
            // They do not call resize.
            if (nativeVideoView == null) {
                // resize has to run first because addView below uses its layoutParams. With no
                // player yet, it only computes them.
                if(!resize(left,top,width,height)){
                    SlugLog.e(TAG,"resize false");
                    return false;
                }
                // The current orientation is saved before landscape is forced, so it can be
                // restored later.
                if(initFullScreen){
                    requestedOrientation =  ctx.getRequestedOrientation();
                    SlugLog.d("orienChanged3",""+requestedOrientation);
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                // Shared drawables are loaded once, from this activity, when they are still
                // missing.
                if (VideoPlayerView.VideoInfo.playDrawable == null){
                    VideoPlayerView.VideoInfo.setResourceFn(ctx);
                }
                // The player gets only a weak reference to the activity. Its callbacks route back
                // into this manager.
                nativeVideoView = new VideoPlayerView(new WeakReference<Activity>(ctx), vid, title, initFullScreen, new VideoPlayerView.VideoPlayerCallback() {
                    @Override
                    public void onSwitchMode(boolean fullScreen) {
                        onSwitchModeCallback(fullScreen);
                    }

                    @Override
                    public void onViewFinish() {
                        onViewFinishCallback();
                    }
                });
                // The view is added straight to the decor view, so the margins from resize are
                // screen coordinates.
                decorView.addView(nativeVideoView, layoutParams);
            } else {
                nativeVideoView.reload(vid, title);
            }
            return true;
        }catch (Exception e){
            SlugLog.e(TAG,e);
            return false;
        }
    }

    public boolean isSupport(){
        return true;
    }

    public void reStart() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.start();
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public void stop(){
        try {
            if (nativeVideoView != null) {
                nativeVideoView.pause();
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public void finish(){
        try {
            if (nativeVideoView != null) {
                // Orientation is restored only if the player is still in full screen. Setting the
                // field to null afterwards makes a repeat call do nothing and makes the next play
                // build a fresh player.
                if (curfullScreen) {
                    ctx.setRequestedOrientation(requestedOrientation);
                    curfullScreen = false;
                }
                nativeVideoView.release();
                if(decorView.indexOfChild(nativeVideoView) != -1){
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * 切换视频尺寸
     * @param left 相对容器的left
     * @param top  相对容器的top
     * @param width 视频的width
     * @param height 视频的height
     */
    public boolean resize(int left, int top, int width, int height) {
        try {
            int[] location = new int[2];
            // On-screen origin of the wrapper; the caller's left and top are relative to it.
            viewGroup.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            SlugLog.i(TAG,"start resize,left:" + left + ";top:" + top + ";width:" + width + ";height:" + height+"x:"+x+";y:"+y);

            //记住当前的嵌入方式，适配横竖屏切换
            int w = initFullScreen ? FrameLayout.LayoutParams.MATCH_PARENT : (int) (width * scale);
            int h = initFullScreen ? FrameLayout.LayoutParams.MATCH_PARENT : (int) (height * scale);
            layoutParams = new FrameLayout.LayoutParams(w, h);
            // A full-screen player fills its parent, so no margins are needed.
            if (initFullScreen){
                return true;
            }
            // The extra margin goes on the left edge in landscape and on the top edge in portrait.
            // Example with margin 0: left 10, scale 2, x 0 gives leftMargin 20.
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = (int) (left * scale) + x+margin;
                layoutParams.topMargin = (int) (top * scale) + y;
            } else {
                layoutParams.leftMargin = (int) (left * scale) + x;
                layoutParams.topMargin = (int) (top * scale) + y+margin;
            }
            if (nativeVideoView == null){
                return true;
            }
            // In full screen the new params are only stored. onSwitchModeCallback applies them
            // when the player returns to embedded mode.
            if(curfullScreen){
                return true;
            }
            nativeVideoView.setLayoutParams(layoutParams);
            return true;
        }catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    public void orienChanged(int orien) {
        try {
            if(nativeVideoView == null){
                return;
            }
            SlugLog.i(TAG,"start orienChanged："+orien);
            // Only the value 0 is treated as landscape. Landscape returns early and is not
            // forwarded to the player.
            boolean isLandscape = (orien == 0);
            if(initFullScreen) {
                nativeVideoView.setTitleVisible(isLandscape);
            }
            if(isLandscape){
                return;
            }else{
                // Any other value unlocks rotation to follow the sensor. The embedded placement is
                // then reapplied unless playback started in full screen.
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                SlugLog.i(TAG,"orienChanged: "+ctx.getRequestedOrientation());
                if (!initFullScreen){
                    nativeVideoView.setLayoutParams(layoutParams);
                }
            }
            nativeVideoView.orienChanged(orien);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**视频切换全屏
     */
    private void onSwitchModeCallback(boolean fullScreen) {
        try {
            SlugLog.i(TAG,"start onSwitchMode："+fullScreen);
            // Records the player's reported mode, so finish and resize know whether it is full
            // screen.
            curfullScreen = fullScreen;
            if (fullScreen) {
                // Saved so the else branch can put the same orientation back when full screen
                // ends.
                requestedOrientation =  ctx.getRequestedOrientation();
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if(fullLayoutParams == null)
                    fullLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                nativeVideoView.setLayoutParams(fullLayoutParams);
            } else {
                ctx.setRequestedOrientation(requestedOrientation);
                nativeVideoView.setLayoutParams(layoutParams);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Runs when the player ends itself. It detaches the view without calling release or restoring
     * orientation, which is unlike finish.
     */
    private void onViewFinishCallback(){
        try {
            SlugLog.i(TAG,"start onViewFinish");
            if(nativeVideoView != null) {
                if(decorView.indexOfChild(nativeVideoView) != -1){
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    private  void attachBroadCastReceiver(){
        try {
            SlugLog.i(TAG,"start attachBroadCastReceiver");
            // LocalBroadcastManager delivers only broadcasts sent within this app process.
            localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
            localReceiver = new LocalReceiver();
            IntentFilter localIntentFilter = new IntentFilter("slugsdk.broadcast.local.action");
            localBroadcastManager.registerReceiver(localReceiver, localIntentFilter);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Lifecycle events arrive as broadcasts carrying an activity name and a lifecycle string. Only
     * events whose name equals ctx.toString() act on this manager.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SlugLog.i(TAG,"start LocalReceiver onReceive");
                String action = intent.getAction();
                if (action.equals("slugsdk.broadcast.local.action")) {
                    String curActivityName = intent.getStringExtra("curActivityName");
                    SlugLog.i(TAG,"LocalReceiver curactivity:"+ctx.toString()+";intent activity:"+curActivityName);
                    // ctx.toString() identifies this activity instance, so other instances' events
                    // are ignored.
                    if(curActivityName.equals(ctx.toString())) {
                        String lifecycle = intent.getStringExtra("lifecycle");
                        SlugLog.i(TAG,"LocalReceiver lifecycle:"+lifecycle);
                        switch (lifecycle) {
                            case "onRestart":
                                if (videoManager != null) {
                                    videoManager.reStart();
                                }
                                break;
                            case "onStop":
                                if (videoManager != null) {
                                    videoManager.stop();
                                }
                                break;
                            case "onBackPressed":
                                if (videoManager != null) {
                                    videoManager.finish();
                                }
                                break;
                            case "onDestroy":
                                if (videoManager != null) {
                                    videoManager.finish();
                                }
                                // Unregistering after finish stops any later event from reaching
                                // this manager.
                                localBroadcastManager.unregisterReceiver(localReceiver);
                                break;
                        }
                    }

                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }
}
