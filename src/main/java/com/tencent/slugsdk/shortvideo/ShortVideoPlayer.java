/*
 * Embeds a player SDK media player in a RelativeLayout that shows one short video by its vid,
 * restarts it when it ends, and forwards player events to a MediaPlayerCallBack supplied by the
 * caller. The constructor runs a fixed sequence: one-time static SDK registration, then creation
 * of the video view and player, listener setup, opening the vid, and finally the pause icon and
 * non-WiFi tip drawn over the video. Each completion counts one play and reopens the same vid, and
 * getTotalPlayedTime builds on that count. reload swaps in a new vid on the same player. A static
 * flag shared by every instance records that the user chose to keep watching off WiFi, so later
 * players skip the pause overlay. After destroy, calls that reach the player only log and return
 * defaults.
 */
package com.tencent.slugsdk.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerSDKMgr;
import com.tencent.superplayer.api.SuperPlayerSdkOption;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.superplayer.api.TVideoPlatformInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;

/**
 * Desc: 短视频播放器，底层播放使用腾讯播放器sdk,上层封装了一个RelativeLayout
 */
public class ShortVideoPlayer extends RelativeLayout {
    private static final String TAG = "ShortVideoPlayer";

    /**
     * Static and shared by every instance, so SDK init and platform registration run once. It
     * stays false when setup returns early or throws, so the next constructor repeats the whole
     * setup.
     */
    private static boolean initedTencentSDK = false;

    //全局标注：用户此前是否已经选择“非WiFi下继续观看”
    private static boolean nonWiFiAutoPlay = false;

    private Context context;
    private String videoVid;
    private ShortVideoPlayer scope;

    private int videoWidth;
    private int videoHeight;

    private boolean hasSetPlayerSize = false;
    private MediaPlayerCallBack callBack;
    /**
     * Set by the prepared listener and cleared by reload. Until it is true, a tap in
     * clickPlayOrPause only logs and does not start playback.
     */
    private boolean mediaPrepared = false;

    //当前环境非wifi网络时是否暂停播放标注，当页面第二次及后续第二次进入时，会先读取全局变量nonWiFiAutoPlay（见上），若用户此前已经在看别的短视频并且选择“非WiFi下继续观看”，那么此标注为false表示在当前页面不显示WifiPausedView继续自动播放，非WiFi网络下继续播放。
    private boolean showWiFiPause = false;

    //当前环境是否为WiFi网络
    private boolean isWiFi;

    //记录播放完成次数
    private int playedTimes = 0;

    //当前是否处于播放状态，用户手动点击
    private boolean clickPlaying = true;

    private long headLen;

    /**
     * 实例化ShortVideoPlayer类对象
     *
     * @param context         上下文
     * @param vid             播放的短视频唯一索引id
     * @param videoWidth      视频宽
     * @param videoHeight     视频高
     * @param headLen         头部大小
     * @param mediaPlayerCall 业务层实现的播放接口对象
     */
    public ShortVideoPlayer(Context context, String vid, int videoWidth, int videoHeight, long headLen, MediaPlayerCallBack mediaPlayerCall) {
        super(context);
        try {
            SlugLog.i(TAG, "start ShortVideoPlayer， vid:" + vid + ";headLen:" + headLen);
            scope = this;
            this.context = context;
            this.videoVid = vid;
            this.callBack = mediaPlayerCall;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.headLen = headLen;

            // Only an exact "WIFI" string counts as WiFi; every other network type is treated as
            // metered.
            isWiFi = SlugNetWork.getNetworkType(context).equals("WIFI") ? true : false;
            // Example: on a mobile network with nonWiFiAutoPlay still false this gives true and
            // the overlay shows; on WiFi it is false whatever the flag holds.
            showWiFiPause = (!isWiFi && !nonWiFiAutoPlay) ? true : false;

            // Created on the constructing thread's looper; destroy clears anything queued on it.
            handler = new Handler();
            // The order matters: the SDK is registered before a player exists, the player must
            // exist before listeners and openMediaPlayer, and the overlay is added last so it
            // draws above the video view.
            initTencentSDK(context);
            createPlayerView();
            initPlayerListeners();
            setPlayerInfo();
            initMediaPlayerPauseView();

        } catch (Exception e) {
            // A failure anywhere is only logged, so the layout can exist without a player; start,
            // pause, seekTo, switchDefinition and the getters check mVideoPlayer for null.
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 初始化腾讯视频播放SDK
     *
     * @param context 上下文
     */
    private void initTencentSDK(Context context) {
        try {
            SlugLog.i(TAG, "start initTencentSDK");

            // PLAT_FORM, STDFROM and APP_KEY are static, set once inside this branch for every
            // player. Every video info request later in this class reads PLAT_FORM.
            if (!initedTencentSDK) {

                // The host package name selects APP_KEY below and is also registered as pkgName.
                String packageName = context.getPackageName();

                SlugLog.i(TAG, "packageName：" + packageName);
                // An empty package name still gets a key, so setup goes on instead of stopping
                // here.
                if (SlugUtil.strIsEmpty(packageName)) {
                    SlugLog.e(TAG, "packageName is null");
                    APP_KEY = "YOUR_DEFAULT_APP_KEY";

                } else if ("com.tencent.tmgp.sgame".equals(packageName)) {
                    APP_KEY = "YOUR_DEFAULT_APP_KEY";

                } else if ("com.tencent.tmgp.sgamece".equals(packageName)) {
                    APP_KEY = "YOUR_SGAMECE_APP_KEY";

                } else if ("com.tencent.tga.plugin".equals(packageName)) {
                    APP_KEY = "YOUR_PLUGIN_APP_KEY";

                } else {
                    // Any package not matched above falls back to the same key as the empty-name
                    // case.
                    APP_KEY = "YOUR_DEFAULT_APP_KEY";
                }

                PLAT_FORM = 2230303;
                STDFROM = "v5167";

                SlugLog.i(TAG, "start initTencentSDK，PLAT_FORM：" + PLAT_FORM);

                // Returning here leaves initedTencentSDK false, so the next instance runs this
                // branch again.
                if (SlugUtil.strIsEmpty(APP_KEY) || SlugUtil.strIsEmpty(STDFROM)) {
                    SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                    return;
                }

                SuperPlayerSdkOption superPlayerSdkOption = SuperPlayerSdkOption.option();
                // initSDK must come before registerTVideoPlatformInfo, and both before
                // createPlayerView asks the factory for a player.
                SuperPlayerSDKMgr.initSDK(context, PLAT_FORM, null, superPlayerSdkOption);
                TVideoPlatformInfo tVideoPlatformInfo = new TVideoPlatformInfo.Builder()
                        .pkgName(packageName)
                        .platform(PLAT_FORM)
                        .sdtfrom(STDFROM)
                        .appKey(APP_KEY)
                        .build();
                SuperPlayerSDKMgr.registerTVideoPlatformInfo(tVideoPlatformInfo);
                // Reached only if both SDK calls return without throwing; an exception skips this
                // and a later instance tries again.
                initedTencentSDK = true;
            } else {
                SlugLog.i(TAG, "initedTencentSDK");
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Written only inside initTencentSDK; PLAT_FORM is 0 if no setup has reached its assignment.
     */
    private static int PLAT_FORM;
    private static String STDFROM;
    private static String APP_KEY;

    /**
     * Both stay null if createPlayerView throws, and destroy sets both back to null.
     */
    private ISuperPlayer mVideoPlayer = null;
    private ISPlayerVideoView videoPlayerView = null;

    /**
     * 创建播放视频界面View
     */
    private void createPlayerView() {
        try {
            SlugLog.i(TAG, "start createPlayerView");
            // The view is created first because the player is bound to it; reload rebinds this
            // same view through updatePlayerVideoView.
            videoPlayerView = SuperPlayerFactory.createPlayerVideoView(context);
            mVideoPlayer = SuperPlayerFactory.createMediaPlayer(context, 1, videoPlayerView);

            // Full width with height from content, centred, so the video sits in the middle of
            // this layout.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView((View) videoPlayerView, params);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Requested definition for every open in this class: setPlayerInfo, reload and the completion
     * restart. A definition chosen through switchDefinition is replaced by this one when the
     * completion listener reopens the video.
     */
    private final String VIDEO_DEFINE = "shd"; // 播放流畅档
    /**
     * 初始化电影mediaplayer监听器
     */
    private void initPlayerListeners() {
        try {
            SlugLog.i(TAG, "start initPlayerListeners");
            // Without a player no listener is set, including the click listener on this layout.
            if (mVideoPlayer != null) {
                mVideoPlayer.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {
                    @Override
                    public void onVideoPrepared(ISuperPlayer iSuperPlayer) {
                        try {
                            SlugLog.i(TAG, "start onVideoPrepared");
                            // From now on a tap in clickPlayOrPause may start playback.
                            mediaPrepared = true;
                            if (callBack != null) {
                                // Passes the shared flags so the caller decides whether to start;
                                // this listener does not start playback itself. The last argument
                                // is clickPlaying, the tap-driven state, not the player's.
                                callBack.onPrepared(iSuperPlayer, nonWiFiAutoPlay, isWiFi, clickPlaying);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                mVideoPlayer.setOnCompletionListener(new ISuperPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(ISuperPlayer iSuperPlayer) {
                        try {
                            //记录当前播放完成次数
                            playedTimes++;
                            SlugLog.i(TAG, "start onCompletion playedTimes：" + playedTimes);

                            //自动重复播放
                            mVideoPlayer.stop();
                            mVideoPlayer.reset();

                            SuperPlayerVideoInfo playerVideoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, videoVid);
                            playerVideoInfo.setRequestDefinition(VIDEO_DEFINE);
                            mVideoPlayer.setLoopback(false);
                            mVideoPlayer.openMediaPlayer(context, playerVideoInfo, 0);

                            // The caller hears of completion after the restart has already been
                            // requested.
                            if (callBack != null) {
                                //将播放完成回调交给各个业务模块
                                callBack.onCompleted(iSuperPlayer);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                mVideoPlayer.setOnErrorListener(new ISuperPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final ISuperPlayer iSuperPlayer, final int module, final int errorType, final int errorCode, final String extraInfo) {
                        try {
                            SlugLog.i(TAG, "start onError， model：" + module + ";errorType:" + errorType + "; errorCode:" + errorCode + ";extraInfo:" + extraInfo);
                            // module and extraInfo are only logged; the callback receives
                            // errorType and errorCode.
                            if (callBack != null) {
                                //将播放错误回调交给各个业务模块
                                callBack.onErrorFn(iSuperPlayer, errorType, errorCode);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        return false;
                    }
                });

                mVideoPlayer.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(ISuperPlayer iSuperPlayer, int what, long arg1, long arg2, Object extra) {
                        try {
                            SlugLog.i(TAG, "start onInfo");
                            if (callBack != null) {
                                // arg1 and arg2 are dropped; the callback gets only what and
                                // extra.
                                callBack.onInfoChange(iSuperPlayer, what, extra);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        return false;
                    }
                });

                mVideoPlayer.setOnVideoSizeChangedListener(new ISuperPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(ISuperPlayer iSuperPlayer, int width, int height) {

                    }
                });

                mVideoPlayer.setOnSeekCompleteListener(new ISuperPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(ISuperPlayer iSuperPlayer) {
                        try {
                            SlugLog.i(TAG, "start onSeekComplete");
                            if (callBack != null) {
                                callBack.onSeekComplete(iSuperPlayer);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                mVideoPlayer.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoListener() {
                    @Override
                    public void onTVideoNetInfoUpdate(ISuperPlayer mediaPlayer, TVideoNetInfo videoNetInfo) {
                        // Logs the definition name the SDK now reports, then forwards the whole
                        // net info.
                        SlugLog.i(TAG, "getCurrentDefinition" + videoNetInfo.getCurrentDefinition().getDefnName());
                        if (callBack != null) {
                            callBack.onTVideoNetInfoUpdate(mediaPlayer, videoNetInfo);
                        }
                    }
                });

                // Taps on the video or on the overlay reach this listener, since those child views
                // are not made clickable.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickPlayOrPause();
                    }
                });

            } else {
                SlugLog.e(TAG, "initPlayerListeners mVideoPlayer is null");
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 视频正在播放的点击控制
     */
    public void clickPlayOrPause() {
        try {
            SlugLog.i(TAG, "start onClick");
            // Decides from the player's own playing state rather than clickPlaying, so a video
            // paused through pause() is started by the next tap.
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
                // The pause icon also serves as the paused indicator after a manual pause.
                pausedImage.setVisibility(View.VISIBLE);
                clickPlaying = false;
                callBack.onClickPause(mVideoPlayer);
            } else {
                // Before the first prepare, or after reload until the new prepare arrives, a tap
                // only logs.
                if (mediaPrepared) {
                    mVideoPlayer.start();
                    pausedImage.setVisibility(View.INVISIBLE);
                    videoTips.setVisibility(View.INVISIBLE);
                    // Starting by tap off WiFi records the user's consent in the static flag, so
                    // players created later start without the overlay.
                    if (!isWiFi) {
                        nonWiFiAutoPlay = true;
                    }
                    clickPlaying = true;
                    callBack.onClickStart(mVideoPlayer);
                } else {
                    SlugLog.i(TAG, "mediaPlayer is preparing");
                }
            }
            SlugLog.i(TAG, "start onClick clickPlaying:" + clickPlaying);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 加载并播放下一条的小视频数据
     *
     * @param newVideoVid     新一条小视频数据对应的vid
     * @param videoWidth      新一条小视频数据对应的videoWidth
     * @param videoHeight     新一条小视频数据对应的videoHeight
     * @param headLen         新一条小视频数据对应的headLen
     */
    public void reload(String newVideoVid, int videoWidth, int videoHeight, long headLen) {
        try {
            SlugLog.i(TAG, "start reload video vid：" + newVideoVid +"; headLen:" + headLen);

            // Only the icon is hidden; videoTips keeps its current visibility.
            pausedImage.setVisibility(View.INVISIBLE);

            this.videoVid = newVideoVid;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.headLen =headLen;
            playedTimes = 0; //每次新加载一段页面的视频，需要将播放完成次数归0
            hasSetPlayerSize = false;
            mediaPrepared = false;
            // Set regardless of network type, so any player created after a reload starts without
            // the overlay.
            nonWiFiAutoPlay = true;
            clickPlaying = true;

            // Pause, stop and reset clear the old stream before the existing view is rebound and
            // the new vid opened.
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            }
            mVideoPlayer.stop();
            mVideoPlayer.reset();
            mVideoPlayer.updatePlayerVideoView(videoPlayerView);

            // No empty-vid check is made here, unlike setPlayerInfo.
            SuperPlayerVideoInfo playerVideoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, newVideoVid);
            playerVideoInfo.setRequestDefinition(VIDEO_DEFINE);
            mVideoPlayer.setLoopback(false);
            mVideoPlayer.openMediaPlayer(context, playerVideoInfo, 0);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 把从业务层传入的视频信息设置到腾讯播放器中
     */
    private void setPlayerInfo() {
        try {
            SlugLog.i(TAG, "start setPlayerInfo");
            // A null or empty vid leaves the player created but unopened, so no prepare callback
            // follows.
            if (videoVid == null || videoVid.equals("")) {
                SlugLog.e(TAG, "videoVid is null");
                return;
            }

            SuperPlayerVideoInfo playerVideoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, videoVid);
            playerVideoInfo.setRequestDefinition(VIDEO_DEFINE);
            mVideoPlayer.setLoopback(false);
            // Opening starts from position 0; mediaPrepared turns true only when the prepared
            // listener fires.
            mVideoPlayer.openMediaPlayer(context, playerVideoInfo, 0);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private ImageView pausedImage;
    private TextView videoTips;

    /**
     * 功能：加载暂停播放照片和文字（非wifi状态下使用）
     */
    private void initMediaPlayerPauseView() {
        try {
            SlugLog.i(TAG, "start initMediaPlayerPauseView");
            pausedImage = new ImageView(this.context);
            LayoutParams paramsPaused = SlugUtil.getRelativeWrapLayoutParams();
            // Width and height both pass through SlugUtil.densityPx with the same value, so the
            // icon is square.
            paramsPaused.width = SlugUtil.densityPx(context, 152);
            paramsPaused.height = SlugUtil.densityPx(context, 152);
            paramsPaused.addRule(CENTER_IN_PARENT);
            pausedImage.setImageDrawable(SlugResource.sVideoBtnPause);
            // A generated id lets videoTips be placed BELOW the icon.
            pausedImage.setId(generateViewId());
            // Both overlay views start visible only when showWiFiPause is true; afterwards only
            // clickPlayOrPause and reload change the icon, and only clickPlayOrPause hides the
            // tip.
            pausedImage.setVisibility(showWiFiPause ? View.VISIBLE : View.INVISIBLE);
            addView(pausedImage, paramsPaused);

            videoTips = new TextView(context);
            // Tip shown under the icon, warning that watching off WiFi uses mobile data.
            videoTips.setText("当前非WiFi网络，继续观看将产生流量费用");
            videoTips.setTextColor(SlugUtil.HextoColor("#ffffffff"));
            // Size 16 is read in sp by TextView.setTextSize.
            videoTips.setTextSize(16);
            LayoutParams paramsTextPause = SlugUtil.getRelativeWrapLayoutParams();
            paramsTextPause.addRule(CENTER_HORIZONTAL);
            paramsTextPause.addRule(BELOW, pausedImage.getId());
            // topMargin is in raw pixels, unlike the icon size above.
            paramsTextPause.topMargin = 10;
            videoTips.setVisibility(showWiFiPause ? View.VISIBLE : View.INVISIBLE);
            addView(videoTips, paramsTextPause);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 操作接口：开始播放
     */
    public void start() {
        try {
            SlugLog.i(TAG, "start player start");
            if (mVideoPlayer != null) {
                SlugLog.i(TAG, "mediaPlayer start play");
                // Unlike clickPlayOrPause, this ignores mediaPrepared and leaves clickPlaying, the
                // pause icon and the shared flag unchanged.
                mVideoPlayer.start();
            } else {
                SlugLog.i(TAG, "start mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 操作接口：暂停播放
     */
    public void pause() {
        try {
            SlugLog.i(TAG, "start player pause");
            if (mVideoPlayer != null) {
                // Leaves clickPlaying and the pause icon as they were, so isClickPlaying can still
                // report true.
                mVideoPlayer.pause();
            } else {
                SlugLog.i(TAG, "pause mediaPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 操作视频播放进度,快进或者快退
     * 注意：调整范围是0~video视频总时长
     *
     * @param seekTime 调整到相应时间单位为毫秒(ms)
     */
    public int seekTo(int seekTime) {
        try {
            SlugLog.i(TAG, "start seekTo");
            if (mVideoPlayer != null) {
                // seekTime is in milliseconds; completion arrives through the seek listener as
                // onSeekComplete.
                mVideoPlayer.seekTo(seekTime);
            } else {
                SlugLog.e(TAG, "seekTo mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns 0 whether or not the seek was issued.
        return 0;
    }

    //切换短视频的清晰度
    public void switchDefinition(String videoDefine, int mode) {
        try {
            SlugLog.i(TAG, "start switchDefinition");
            if (mVideoPlayer != null) {
                // videoDefine and mode go to the player unchanged; the completion restart reopens
                // with VIDEO_DEFINE again.
                mVideoPlayer.switchDefinition(videoDefine, mode);
            } else {
                SlugLog.e(TAG, "switchDefinition is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 返回当前的视频数据播放时间位置
     *
     * @return
     */
    public int getCurrentPosition() {
        try {
            SlugLog.i(TAG, "start getCurrentPosition");
            if (mVideoPlayer != null) {
                // Narrowed from long milliseconds to int; 0 also stands for no player or a caught
                // exception.
                return (int)mVideoPlayer.getCurrentPositionMs();
            } else {
                SlugLog.e(TAG, "getCurrentPosition mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 返回当前的视频数据总时长
     *
     * @return
     */
    public int getDuration() {
        try {
            SlugLog.i(TAG, "start getDuration");
            if (mVideoPlayer != null) {
                // Same narrowing as getCurrentPosition; 0 also means no player or a failure.
                return (int)mVideoPlayer.getDurationMs();
            } else {
                SlugLog.e(TAG, "getDuration mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 获取该view播放器的视频播放时长累计(包括完成的次数)
     *
     * @return
     */
    public int getTotalPlayedTime() {
        try {
            SlugLog.i(TAG, "start getTotalPlayedTime");
            if (mVideoPlayer != null) {
                SlugLog.i(TAG, "playedTimes:" + playedTimes +"; duration:" + mVideoPlayer.getDurationMs() + "; curPosition:" + getCurrentPosition());
                // Finished plays times duration plus current position, computed in long before the
                // int cast. Example: 2 completions of a 15000 ms video at 4000 ms gives 2 × 15000
                // + 4000 = 34000. reload resets the count to 0.
                return (int) (playedTimes * mVideoPlayer.getDurationMs() + getCurrentPosition());
            } else {
                SlugLog.e(TAG, "getTotalPlayedTime mVideoPlayer is null");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 获取当前视频播放状态（播放/暂停）
     *
     * @return
     */
    public boolean isClickPlaying() {
        // Starts true and changes only on taps and reload; start() and pause() called from code
        // leave it unchanged.
        return clickPlaying;
    }

    /**
     * 释放当前视频播放器
     * 当调用removeView或者removeAllView方法时，需要先调用destory方法来销毁播放器，然后再进行view移除操作
     */
    public void destroy() {
        try {
            SlugLog.i(TAG, "start Destroy");
            if (mVideoPlayer != null) {
                // Stop comes before release; nulling the field sends later calls into their null
                // branches or caught exceptions.
                mVideoPlayer.stop();
                mVideoPlayer.release();
                mVideoPlayer = null;
            }

            if (videoPlayerView != null) {
                // Only the SDK view is removed from this layout; the pause icon and tip stay
                // attached.
                removeView((View) videoPlayerView);
                videoPlayerView = null;
            }

            if (handler != null) {
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private Handler handler;

    /**
     * Implemented by the caller and invoked from the player listeners or from clickPlayOrPause.
     * The listener paths skip the call when callBack is null.
     */
    public interface MediaPlayerCallBack {

        //当用户通过WifiPaused界面点击播放时监听
        void onClickStart(ISuperPlayer mp);

        //当用户点击播放界面或者暂停按钮时监听
        void onClickPause(ISuperPlayer mp);

        //当媒体文件加载完成时监听
        void onPrepared(ISuperPlayer mp, boolean nonWiFiAutoPlay, boolean isWifi, boolean isPlaying);

        //当播放结束时监听
        void onCompleted(ISuperPlayer mp);

        //当播放时发生错误监听
        void onErrorFn(ISuperPlayer mp, int errorType, int errorCode);

        //播放信息变更
        void onInfoChange(ISuperPlayer mp, int what, Object extra);

        //异步seek位置完成
        void onSeekComplete(ISuperPlayer mp);

        //码率变化
        void onTVideoNetInfoUpdate(ISuperPlayer mediaPlayer, TVideoNetInfo videoNetInfo);
    }
}
