/*
 * Hosts a video player from the superplayer SDK inside a FrameLayout, with its own control shell
 * on top: play/pause, a seek bar with elapsed and total time, a definition list, a fullscreen
 * toggle, and a replay button with tip text. The constructor initialises the SDK once per process.
 * It then either opens the video at once (on Wi-Fi, or after the user has already accepted mobile
 * data) or shows the replay button with a data-usage tip and waits for a tap. Player listeners
 * post their UI work onto playTimeHandler, which also drives the one-second progress tick and the
 * five-second auto-hide of the controls. The host calls pause()/start() for background changes,
 * reload() to switch video while keeping the player, and release() to tear everything down and
 * detach from the window's decor view. VideoInfo.setResourceFn must run before construction,
 * because the constructor copies its drawables and every inflate reads its layout and view ids.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerSDKMgr;
import com.tencent.superplayer.api.SuperPlayerSdkOption;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.superplayer.api.TVideoPlatformInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Describe:播放控制壳的UI，包含全屏/窗口模式的切换，视频分辨率的切换，视频进度条的控制
 */
public class VideoPlayerView extends FrameLayout {
    /**
     * Log tag used by every log line in this class, including the nested classes.
     */
    private static final String TAG = "VideoPlayerView";

    /**
     * Static copies of the VideoInfo drawables, taken under the class lock in the constructor.
     * They are shared by every instance, so constructing a new view replaces them for all live
     * views.
     */
    private static Drawable playDrawable, pauseDrawable, enterFullscreenDrawable, exitFullscreenDrawable,
            progressDrawable, loadingDrawable, replayDrawable;
    /**
     * Created in addMediaPlayer. It is null before the first start and again after release, and
     * reload reuses the same instance instead of creating a new one.
     */
    private ISuperPlayer mediaPlayer = null;
    /**
     * Bound in getPlayerUi and rebound every time the controller is rebuilt. pause(), start() and
     * the replay button drive playback by calling performClick on it.
     */
    private ImageView startPauseBtn = null;
    private SeekBar progressBar = null;
    private TextView currentPlayTime = null, totalTime = null, definition = null;
    /**
     * Handler() with no arguments binds to the looper of the thread that constructs the view. All
     * posted UI updates, the progress tick and the hide delay run there, and release() clears its
     * whole queue.
     */
    private Handler playTimeHandler = new Handler();    // 播放进度handler
    /**
     * Non-null only while the progress tick chain is scheduled. startPlayTimeHandler sets it and
     * releasePlayTimeHandler clears it.
     */
    private Runnable playTimeRunnable = null;    // 播放进度runnable
    /**
     * Non-null while a hide is pending. delayHideUi does not reschedule in that state, so the five
     * seconds count from the first trigger, not the latest tap.
     */
    private Runnable hideUiRunnable = null;    // 延时隐藏UI
    /**
     * Flipped by the play/pause click and set true when a prepared video starts on its own. reload
     * resets it to false, and the video view's tap handler ignores taps while it is false.
     */
    private boolean isPlaying = false;    // 是否在播放
    /**
     * Millisecond base used to turn player positions into seconds for the mm:ss labels and to
     * space the progress tick.
     */
    private static final int ONE_SECOND = 1000;    // 一秒钟
    /**
     * Minutes are not wrapped at 60. For example, 3725000 ms gives 3725 s, so 3725/60 = 62 and
     * 3725%60 = 5, shown as "62:05".
     */
    private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
    /**
     * Strong reference taken from the WeakReference at construction and kept until release() sets
     * it to null. Every inflate, dp conversion and openMediaPlayer call uses it.
     */
    private Activity context = null;    // 当前页面窗口容器
    private LinearLayout playerController = null;    // 播放面板
    private LinearLayout playerTitle = null;    // 播放标题
    private FrameLayout playerDefinition = null;    // 播放分辨率列表
    private ISPlayerVideoView videoView = null;    // 播放器视图
    /**
     * Current display mode. The fullscreen button toggles it only for views entered in window
     * mode, and reload restores it to the entry mode.
     */
    private boolean fullscreen = false;    // 是否全屏播放
    /**
     * Defaults to true so that the first prepare after initCustomMediaPlayer plays, or, if the app
     * is in the background, plays when it returns.
     */
    private boolean isPlayingBeforePause = true;    // 是否在后台之前播放（默认前台进来）
    /**
     * Bound in getPlayerUi. orienChanged and the title's back button act through performClick on
     * it, so they behave exactly like a tap.
     */
    private ImageView fullScreenBtn = null;    // 全屏按钮
    /**
     * Entry mode, fixed in the constructor. When true, the back and fullscreen buttons release the
     * whole view instead of toggling the mode.
     */
    private boolean isFullscreenBeforeSwitch = false;    // 是否之前就以全屏模式朝向播放
    /**
     * The window's decor view. release() removes this view from it, which only has an effect when
     * this view is its direct child.
     */
    private ViewGroup decorView = null;    // 最外层View
    /**
     * Created in initCustomMediaPlayer and null until then. startLoading and finishLoading add and
     * remove it on the handler, and release sets it to null.
     */
    private ProgressBar loading = null;    // loading视图
    /**
     * Last position in milliseconds the user dragged the seek bar to. It is applied with seekTo
     * when the drag ends.
     */
    private int currentPostion = 0;    // 当前播放位置
    /**
     * Index into defnInfos of the definition in use; -1 means none is known yet. Net-info updates
     * and list clicks set it, and reload and release reset it.
     */
    private int selectedPostion = -1;    // 当前画质选定位置
    /**
     * Definition list from the latest net-info update. The adapter reads it live, and reload and
     * release set it to null.
     */
    private ArrayList<TVideoNetInfo.DefinitionInfo> defnInfos = null;    // 画质列表
    private ListView definitionList = null;    // 画质列表UI
    private DefinitionItemAdapter definitionItemAdapter = null;    // 画质列表每一项的UI适配器
    /**
     * Guards pause() and start() so a repeated call in the same state does not toggle playback a
     * second time.
     */
    private boolean enterBackground = false;    // 是否已经进入后台
    /**
     * The replay button has three roles: a start button after the non-Wi-Fi prompt, a resume
     * button after a pause, and a retry button after an error.
     */
    private ImageView replayBtn = null;    // 播放按钮（非WIFI提示、暂停、播放失败时显示）
    /**
     * Set once initCustomMediaPlayer has run. It chooses what a replay tap does, whether reload
     * reuses the player, and whether the first prepare starts playback.
     */
    private boolean initedMediaPlayer = false;    // 是否初始化video播放控制器了
    /**
     * Ensures the definition panel is built once per loaded video. reload clears it so the next
     * net-info update builds the panel again.
     */
    private boolean addedPlayerDefinition = false;    // 是否获取到画质信息
    /**
     * One TextView shared by the non-Wi-Fi tip and the failure tip. It is attached as a child only
     * while one of them is shown.
     */
    private TextView playerTipsText = null;    // 提示信息
    /**
     * Read at click and completion time, so replay, retry and looping always use the vid set most
     * recently by the constructor or reload.
     */
    private String currentVid = null;    // 当前视频的vid
    private String currentTitle = null;    // 当前视频的标题
    private VideoPlayerCallback callback;    // 状态回调
    /**
     * Static, so once the user taps play on mobile data in one view, views created later in the
     * process skip the tip and start directly.
     */
    private static boolean allowAutoPlayInNoWifi = false;    // 点击播放按扭后，允许在2/3/4G网络自动播放
    /**
     * Set by the error handler. The next replay tap then goes through reload instead of resuming.
     */
    private boolean isPlayedFailed = false;    // 视频是否播放失败
    private VideoPlayerView videoPlayerView;    // 当前View本身
    private boolean isPortraitFullscreen = false;    // 播放页是不是竖屏模式（横屏模式）

    /**
     * Host notifications. onSwitchMode reports a mode change made by the fullscreen button or by
     * reload, and onViewFinish is called from release().
     */
    public interface VideoPlayerCallback {
        public void onSwitchMode(boolean isFullscreen);

        public void onViewFinish();
    }

    // 判断当前是否是WIFI网络
    private boolean isWifi(Context context) {
        // The network counts as Wi-Fi only when the reported type equals "WIFI". A null type or
        // any exception counts as not Wi-Fi, which leads to the tap-to-play prompt.
        try {
            String networkType = SlugNetWork.getNetworkType(context);
            return (networkType != null && networkType.equals("WIFI"));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return false;
        }
    }

    // superplayer播放器接口服务信息
    private final String VIDEO_DEFINE = "shd";// 视频的分辨率
    // 按包名选择相应的key
    // sgame的key
    private final String APP_KEY_ONE = "YOUR_SGAME_APP_KEY";
    // sgamece的key
    private final String APP_KEY_TWO = "YOUR_SGAMECE_APP_KEY";
    // 其他包名使用的key
    private final String APP_KEY_THREE = "YOUR_DEFAULT_APP_KEY";
    /**
     * Compared in initSupperPlayer against the host's package name to choose the app key.
     */
    private final String PACKAGE_NAME_ONE = "com.tencent.tmgp.sgame";
    private final String PACKAGE_NAME_TWO = "com.tencent.tmgp.sgamece";
    /**
     * Static SDK settings assigned in initSupperPlayer. PLAT_FORM is also passed to every
     * createVideoInfoForTVideo call, so it must be set before any video opens.
     */
    private static String APP_KEY = null;// 需要配置
    private static int PLAT_FORM;
    private static String STDFROM = null;

    /**
     * Process-wide flag. It is set only after both SDK calls return, so a failed or skipped init
     * is tried again by the next view constructed.
     */
    private static boolean initedSupperPlayer = false;

    /**
     * Order matters here: the drawables are copied before replayBtn uses replayDrawable, and the
     * SDK is initialised before any player is created. The replay button is always added; playback
     * then starts only when the Wi-Fi or acceptance check passes.
     */
    public VideoPlayerView(WeakReference<Activity> activity, String vid, String title, boolean fullscreen, VideoPlayerCallback callback) {
        super(activity.get());
        videoPlayerView = this;
        try {
            SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
            context = activity.get();
            currentVid = vid;
            currentTitle = title;
            this.callback = callback;
            setBackgroundColor(Color.BLACK);
            // Locks on the class because the drawable fields are static and shared by all
            // instances.
            synchronized (VideoPlayerView.class) {
                playDrawable = VideoInfo.playDrawable;
                pauseDrawable = VideoInfo.pauseDrawable;
                enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
                exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
                progressDrawable = VideoInfo.progressDrawable;
                loadingDrawable = VideoInfo.loadingDrawable;
                replayDrawable = VideoInfo.replayDrawable;
            }
            // 获取全屏播放需要的参数信息
            decorView = (ViewGroup) context.getWindow().getDecorView();
            this.fullscreen = fullscreen;
            // Records the entry mode once. reload later uses it to return to that mode, and the
            // buttons use it to decide between releasing and toggling.
            isFullscreenBeforeSwitch = fullscreen;
            initSupperPlayer(context);

            replayBtn = new ImageView(context);
            replayBtn.setImageDrawable(replayDrawable);
            // A replay tap has three cases. After a failure it reloads the current vid. After a
            // pause it clicks play/pause, which resumes because isPlaying is false. With no player
            // yet it marks mobile data as accepted and starts the first playback.
            replayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The button is hidden first. In the resume case the play branch of the
                        // play/pause click hides it again.
                        replayBtn.setVisibility(View.INVISIBLE);
                        if (isPlayedFailed) {
                            // 从播放失败中，重新播放视频，调用重新加载视频方法
                            reload(currentVid, currentTitle);
                        } else {
                            if (initedMediaPlayer) {
                                // 已经初始化过播放，前一次是在播放过程中暂停视频
                                startPauseBtn.performClick();
                            } else {
                                // 在检测到非WIFI网络状态下，没有初始化播放过，允许非WIFI网络状态下，自动播放
                                allowAutoPlayInNoWifi = true;
                                playerTipsText.setVisibility(View.GONE);
                                // The tip is detached as well as hidden, so the error handler can
                                // attach it again later without adding a child that is already
                                // present.
                                removeView(playerTipsText);
                                initCustomMediaPlayer(currentVid, currentTitle);
                            }
                        }
                    } catch (Exception e1) {
                        SlugLog.e(TAG, e1);
                    }
                }
            });
            // 80dp square, centred over the video.
            LayoutParams replayBtnLayoutParams = new LayoutParams(SlugUtil.dp2px(context, 80), SlugUtil.dp2px(context, 80));
            replayBtnLayoutParams.gravity = Gravity.CENTER;
            // Added before the video view exists. The video view is later inserted at index 0, so
            // this button stays drawn above it.
            addView(replayBtn, replayBtnLayoutParams);
            replayBtn.setVisibility(View.INVISIBLE);
            SlugLog.i(TAG, "replayBtn position," + " leftMargin:" + replayBtnLayoutParams.leftMargin + ";" + "topMargin:" + replayBtnLayoutParams.topMargin + "" + "width:" + replayBtnLayoutParams.width + ";" + "height:" + replayBtnLayoutParams.height + ";" + "getwidth:" + replayBtn.getWidth() + ";" + "getHeight:" + replayBtn.getHeight());

            // Always created, but attached only when the non-Wi-Fi tip or the failure tip is
            // shown.
            playerTipsText = new TextView(context);
            playerTipsText.setTextColor(Color.rgb(230, 231, 232));

            // Starts at once on Wi-Fi or after an earlier acceptance; otherwise shows the prompt
            // and leaves the player uncreated until the replay tap.
            if (!isWifi(context) && !allowAutoPlayInNoWifi) {
                // 非wifi状态下，显示播放按钮和流量提示
                replayBtn.setVisibility(View.VISIBLE);
                playerTipsText.setVisibility(View.VISIBLE);
                playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
                playerTipsText.setTextSize(12);
                playerTipsText.setGravity(Gravity.CENTER);
                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                LayoutParams playerTipsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                playerTipsLayoutParams.gravity = Gravity.CENTER;
                // Centre gravity plus a 70dp top margin moves the text 70dp below centre, below
                // the 80dp replay button centred above it.
                playerTipsLayoutParams.topMargin = SlugUtil.dp2px(context, 70);
                addView(playerTipsText, playerTipsLayoutParams);

            } else {
                // 初始化播放控制器
                initCustomMediaPlayer(vid, title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // superplayer服务接口初始化，传入context即可
    private void initSupperPlayer(Context context) {
        // Returns early when the flag is already set, so the SDK is initialised and registered
        // once per process, not once per view.
        try {
            SlugLog.i(TAG, "start initSupperPlayer");
            if (initedSupperPlayer) {
                SlugLog.i(TAG, "SupperPlayer is inited");
                return;
            }

            // The app key is chosen by matching the package name against the two package names. An
            // empty package name falls back to the first key, and any other name uses the third.
            String packageName = context.getPackageName();
            if (SlugUtil.strIsEmpty(packageName)) {
                SlugLog.e(TAG, "packageName is null");
                APP_KEY = APP_KEY_ONE;
            } else if (packageName.equals(PACKAGE_NAME_ONE)) {
                SlugLog.i(TAG, "packageName is sgame");
                APP_KEY = APP_KEY_ONE;
            } else if (packageName.equals(PACKAGE_NAME_TWO)) {
                SlugLog.i(TAG, "packageName is sgamece");
                APP_KEY = APP_KEY_TWO;
            } else {
                SlugLog.i(TAG, "packageName is " + packageName);
                APP_KEY = APP_KEY_THREE;
            }

            // Both values are set on every first init. If strIsEmpty reports either the key or
            // this value empty, the method returns without initialising and the flag stays false.
            PLAT_FORM = 2230303;
            STDFROM = "v5167";
            SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);
            if (SlugUtil.strIsEmpty(APP_KEY) || SlugUtil.strIsEmpty(STDFROM)) {
                SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
                return;
            }

            // 初始化播放器SDK
            SuperPlayerSdkOption option = SuperPlayerSdkOption.option();
            String logParentPrivateDirPath = null;
            SuperPlayerSDKMgr.initSDK(context, PLAT_FORM, logParentPrivateDirPath, option);
            // Registers the package, platform, from-value and key after initSDK. The flag is set
            // only after this succeeds.
            SuperPlayerSDKMgr.registerTVideoPlatformInfo(
                    new TVideoPlatformInfo.Builder().pkgName(context.getPackageName()).platform(PLAT_FORM).sdtfrom(STDFROM).appKey(APP_KEY).build());
            initedSupperPlayer = true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 初始化本地UI处理等
    private void initCustomMediaPlayer(String vid, String title) {
        // loading must exist before addMediaPlayer, because addMediaPlayer calls startLoading,
        // whose posted runnable adds loading as a child.
        try {
            SlugLog.i(TAG, "start initCustomMediaPlayer");
            loading = new ProgressBar(context);
            loading.setIndeterminateDrawable(loadingDrawable);
            addMediaPlayer(vid, title);
            // Only fullscreen mode shows the title bar; window mode gets it later when the
            // fullscreen button is tapped.
            if (fullscreen) {
                // 全屏播放时需要加标题
                addPlayerTitle(title);
            }
            // Both flags are set after the video has been opened. When the prepared callback
            // arrives later, both are true and the video starts by itself; a prepare reported
            // before these lines would instead show the replay button.
            initedMediaPlayer = true;
            isPlayingBeforePause = true;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 提供给外部的主动释放
    public void release() {
        // Stops the tick, then mutes, stops and releases the player, then removes the child views.
        // It detaches itself and notifies the host last, and finally clears every pending handler
        // post so no queued UI update runs after teardown.
        try {
            releasePlayTimeHandler();
            if (mediaPlayer != null) {
                // Output is muted before stop.
                mediaPlayer.setOutputMute(true);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (videoView != null) {
                removeView((View) videoView);
                videoView = null;
            }

            if (playerController != null) {
                removeView(playerController);
                playerController = null;
            }
            removeView(loading);
            loading = null;

            if (playerTitle != null) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;
            if (playerDefinition != null) {
                removeView(playerDefinition);
                playerDefinition = null;
            }
            defnInfos = null;
            definitionItemAdapter = null;
            // Resets to "no definition known", the same state as a new view.
            selectedPostion = -1;
            // Detaches this view from the window. The callback below runs after the view has left
            // the hierarchy.
            decorView.removeView(this);
            if (callback != null) {
                callback.onViewFinish();
            }
            if (context != null) {
                context = null;
            }
            if (playTimeHandler != null) {
                // A null token removes every pending runnable and message on this handler,
                // including a pending hide, loading changes and posted prepared or error updates.
                playTimeHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Places the controller along the bottom with a 20-pixel margin (pixels, not dp) and starts
     * the auto-hide countdown, so the controls fade out five seconds after they first appear.
     */
    private void addPlayerUI(String title, boolean isWifi) {
        try {
            LayoutParams playerControllerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            playerControllerParams.gravity = Gravity.BOTTOM;
            playerControllerParams.bottomMargin = 20;
            playerController = getPlayerUi(isWifi, title);
            addView(playerController, playerControllerParams);
            delayHideUi();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Inflates the title bar from the layout id in VideoInfo, fills in the title text and wires
     * the back button. It is called when entering fullscreen and, in fullscreen, on initial load
     * and on reload.
     */
    private void addPlayerTitle(final String title) {
        try {
            // Inflated with a null root, so the root's XML layout params are dropped and the
            // titleParams below apply.
            playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);
            TextView titleView = playerTitle.findViewById(VideoInfo.videoTitle);
            titleView.setText(title);
            playerTitle.findViewById(VideoInfo.backBtn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same decision as the fullscreen button: a view that entered fullscreen
                        // is released, while a view that entered in window mode toggles back by
                        // clicking that button.
                        if (isFullscreenBeforeSwitch) {
                            // 如果是全屏进入的，需要释放退出，叫外层回收
                            release();
                        } else {
                            // 小窗模式下进入的全屏，切回小窗
                            fullScreenBtn.performClick();
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.TOP;
            // 32-pixel offset from the top edge.
            titleParams.topMargin = 32;
            addView(playerTitle, titleParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 提供给外部调用，隐藏/显示标题
    public void setTitleVisible(boolean visible) {
        // Changes only the title text; the back button and the bar itself stay visible.
        try {
            if (playerTitle != null) {
                TextView titleView = playerTitle.findViewById(VideoInfo.videoTitle);
                int visibility = visible ? View.VISIBLE : View.INVISIBLE;
                if (titleView != null) {
                    titleView.setVisibility(visibility);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 屏幕方向变化时调用
    public void orienChanged(int rotation) {
        // Reacts only when a view that entered in window mode is currently fullscreen. Any
        // rotation other than ROTATION_0 then returns it to window mode. Views that entered
        // fullscreen ignore rotation.
        try {
            SlugLog.i(TAG, "orienChanged:" + rotation);
            if (!isFullscreenBeforeSwitch) {
                // 小窗模式播放
                if (fullscreen) {
                    if (rotation != Surface.ROTATION_0) {
                        // 全屏模式下方向变化，切回小窗
                        fullScreenBtn.performClick();
                    }
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Does nothing until a net-info update has supplied defnInfos. The first call builds the panel
     * hidden, and later calls refresh its rows and make it visible.
     */
    private void addPlayerDefinition() {
        try {
            SlugLog.i(TAG, "start addPlayerDefinition");
            if (defnInfos == null) {
                return;
            }

            // Reuse path, taken by definition-label taps after the panel exists. The data is
            // refreshed and the current selection is reapplied before the panel is shown.
            if (playerDefinition != null && definitionList != null) {
                SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
                if (definitionItemAdapter != null) {
                    definitionItemAdapter.notifyDataSetChanged();
                    definitionItemAdapter.setSelectedItem(selectedPostion);
                }
                playerDefinition.setVisibility(View.VISIBLE);
            } else {
                SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
                // The adapter starts with the selection found in the latest net-info update, so
                // the current definition is highlighted on first bind.
                definitionItemAdapter = new DefinitionItemAdapter(selectedPostion);
                playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerDefinition, null);
                // Created hidden because the first call comes from the net-info update. Only a
                // later definition-label tap, through the reuse branch, shows the panel.
                playerDefinition.setVisibility(View.INVISIBLE);
                definitionList = playerDefinition.findViewById(VideoInfo.definitionList);
                definitionList.setAdapter(definitionItemAdapter);
                // 240dp wide in fullscreen and 160dp in window mode, chosen once at creation. A
                // later mode toggle does not resize the panel.
                LayoutParams definitionParams = new LayoutParams(fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160), LayoutParams.MATCH_PARENT);
                definitionParams.gravity = Gravity.RIGHT;
                addView(playerDefinition, definitionParams);
                definitionItemAdapter.setSelectedItem(selectedPostion);
                // A row tap asks the player to switch to that definition, updates the short label
                // and the highlight, and hides the panel.
                definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            TVideoNetInfo.DefinitionInfo curDefinition = defnInfos.get(position);
                            SlugLog.i(TAG, "getDefn:" + curDefinition.getDefn() + ";position:" + position);
                            mediaPlayer.switchDefinition(curDefinition.getDefn(), 0);
                            // Shows the first two characters of the name. A name shorter than two
                            // characters throws here after the switch has already been requested,
                            // so the remaining updates in this handler are skipped and the
                            // exception is logged.
                            definition.setText(curDefinition.getDefnName().substring(0, 2));
                            selectedPostion = position;
                            definitionItemAdapter.setSelectedItem(selectedPostion);
                            playerDefinition.setVisibility(View.INVISIBLE);
                            // Marks playback as wanted, so a pause()/start() cycle resumes after a
                            // definition switch.
                            isPlayingBeforePause = true;
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Schedules one hide of the controller and title five seconds out; while a hide is pending,
     * later calls do nothing.
     */
    private void delayHideUi() {
        try {
            if (hideUiRunnable == null) {
                hideUiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (playerController != null) {
                                playerController.setVisibility(View.GONE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                        // Cleared after running, so the next tap or controller build can schedule
                        // a new hide.
                        hideUiRunnable = null;
                    }
                };
                playTimeHandler.postDelayed(hideUiRunnable, 5 * ONE_SECOND);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 重新加载视频，还原初始播放器状态
    public void reload(String vid, String title) {
        // Switches to another vid. Without a player it either starts fresh on Wi-Fi or waits for
        // the replay tap. With a player it resets the controls and reopens the new vid on the same
        // player, with the mode restored to the entry mode.
        try {
            SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
            currentVid = vid;
            currentTitle = title;
            boolean isWifi = isWifi(context);
            // Removes the failure tip so a retry starts with a clean overlay.
            if (isPlayedFailed) {
                // 之前播放失败过，需要移除错误提示
                playerTipsText.setVisibility(View.GONE);
                removeView(playerTipsText);
                isPlayedFailed = false;
            }
            // No player yet: on Wi-Fi it starts with the new vid. On mobile data it returns and
            // leaves the prompt in place, and the later replay tap uses the vid stored above.
            if (!initedMediaPlayer) {
                if (isWifi) {
                    // 是Wifi情况，直接执行播放
                    replayBtn.setVisibility(View.INVISIBLE);
                    playerTipsText.setVisibility(View.GONE);
                    removeView(playerTipsText);
                    initCustomMediaPlayer(vid, title);
                }
                // 非Wifi时等待点击播放按钮
                return;
            }
            // 重置播放状态
            isPlayingBeforePause = true;
            // Example: a view entered in window mode and the user switched to fullscreen, so
            // fullscreen is true and the entry mode false. modeChanged is true, fullscreen becomes
            // false, and the host is told false.
            boolean modeChanged = fullscreen != isFullscreenBeforeSwitch;
            fullscreen = isFullscreenBeforeSwitch;
            if (modeChanged && callback != null) {
                callback.onSwitchMode(fullscreen);
            }
            // Reset so taps on the video are ignored until the new video starts. Because
            // isPlayingBeforePause and initedMediaPlayer are both true, the prepared listener
            // starts the new video.
            isPlaying = false;
            // 移除播放控制UI
            releasePlayTimeHandler();

            if (playerController != null) {
                removeView(playerController);
                playerController = null;
            }
            removeView(loading);

            if (playerTitle != null) {
                removeView(playerTitle);
                playerTitle = null;
            }

            definitionList = null;
            if (playerDefinition != null) {
                removeView(playerDefinition);
                playerDefinition = null;
            }
            defnInfos = null;
            definitionItemAdapter = null;
            addedPlayerDefinition = false;
            // Cleared to -1 so the next net-info update picks the index again for the new video's
            // list.
            selectedPostion = -1;
            replayBtn.setVisibility(View.INVISIBLE);

            // The same player is stopped, reset and opened with the new vid. It is unmuted just
            // before the open because release and reload mute it while stopping.
            if (mediaPlayer != null) {
                mediaPlayer.setOutputMute(true);
                mediaPlayer.stop();
                // 重置播放器
                mediaPlayer.reset();
                SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, vid);
                videoInfo.setRequestDefinition(VIDEO_DEFINE);
                // 呈现加载动画条
                startLoading();
                mediaPlayer.setLoopback(true);
                mediaPlayer.setOutputMute(false);
                mediaPlayer.openMediaPlayer(context, videoInfo, 0);
            }
            // Rebuilds the controller, which also rebinds startPauseBtn, the time labels, the seek
            // bar and the fullscreen button to the new views.
            addPlayerUI(title, isWifi);
            if (fullscreen) {
                // 全屏播放时需要加标题
                addPlayerTitle(title);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 进入后台时暂停播放
    public void pause() {
        // Records whether the video was playing, then pauses through the button so the icon, the
        // tick and the overlays follow. The guard makes a second pause() without a start() do
        // nothing.
        try {
            if (!enterBackground) {
                // 记录前台播放与否，并暂停播放
                isPlayingBeforePause = isPlaying;
                if (isPlayingBeforePause) {
                    startPauseBtn.performClick();
                }
                enterBackground = true;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    // 回到前台时继续播放
    public void start() {
        // Resumes through the button only when the video was playing before the background change,
        // or when it was prepared while in the background.
        try {
            if (enterBackground) {
                // 后台切换前台，如果之前在播放，继续播放
                if (isPlayingBeforePause) {
                    startPauseBtn.performClick();
                }
                enterBackground = false;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Creates the video view and the player, wires the prepared, info, net-info, error and
     * completion listeners, and opens the vid. It then inserts the video view beneath all overlays
     * and builds the controller.
     */
    public void addMediaPlayer(final String vid, String title) {
        try {
            SlugLog.i(TAG, "start addMediaPlayer");

            boolean isWifi = isWifi(context);

            videoView = SuperPlayerFactory.createPlayerVideoView(context);
            mediaPlayer = SuperPlayerFactory.createMediaPlayer(context, 1, videoView);
            // Loopback is set here, on every reload and on every completion reopen.
            mediaPlayer.setLoopback(true);

            // The prepared handler has three cases. In the foreground with playback wanted after
            // init, it starts and begins the tick. In the foreground otherwise, it stays paused
            // and shows the replay button. In the background, it stays paused but marks playback
            // as wanted for start().
            mediaPlayer.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {
                @Override
                public void onVideoPrepared(ISuperPlayer iSuperPlayer) {
                    try {
                        SlugLog.i(TAG, "start onVideoPrepared");
                        if (!enterBackground) {
                            // Playback waits when it is not wanted or init has not finished yet.
                            // All three branches fill in the duration and remove the spinner.
                            if (!isPlayingBeforePause || !initedMediaPlayer) {
                                // 初始加载不播放
                                playTimeHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            long duration = mediaPlayer.getDurationMs();
                                            // The seek bar range is the duration in milliseconds,
                                            // cast to int. For example, 90500 ms gives 90 s, shown
                                            // as "01:30".
                                            progressBar.setMax((int) duration);
                                            totalTime.setText(
                                                    String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, duration / ONE_SECOND % 60));
                                            removeView(loading);
                                            if (playerController != null) {
                                                playerController.setVisibility(View.GONE);
                                            }
                                            if (playerTitle != null) {
                                                playerTitle.setVisibility(View.GONE);
                                            }
                                            // With the controls hidden, the replay button is the
                                            // only way to start playback, and a tap on it resumes
                                            // through play/pause.
                                            replayBtn.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                            } else {
                                // 之前是播放状态，准备完成后继续播放
                                mediaPlayer.start();
                                isPlaying = true;
                                playTimeHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            long duration = mediaPlayer.getDurationMs();
                                            progressBar.setMax((int) duration);
                                            totalTime.setText(
                                                    String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, duration / ONE_SECOND % 60));
                                            removeView(loading);
                                        } catch (Exception e) {
                                            SlugLog.e(TAG, e);
                                        }
                                    }
                                });
                                // The tick starts only in this branch, because only here does
                                // playback begin.
                                startPlayTimeHandler();
                            }
                        } else {
                            // 后台中准备完成，回到前台时再开始播放
                            isPlayingBeforePause = true;
                            playTimeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        long duration = mediaPlayer.getDurationMs();
                                        progressBar.setMax((int) duration);
                                        totalTime.setText(
                                                String.format(TIME_FORMAT_WITHOUT_HOUR, duration / ONE_SECOND / 60, duration / ONE_SECOND % 60));
                                        removeView(loading);
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // Maps three SDK info codes to hiding the loading spinner and one code to showing it;
            // all other codes are ignored. It returns false.
            mediaPlayer.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(ISuperPlayer iSuperPlayer, int what, long arg1, long arg2, Object extra) {
                    switch (what) {
                        case 112:
                            // 显示加载动画
                            try {
                                startLoading();
                            } catch (Exception e) {
                                SlugLog.e("VideoPlayerView", e);
                            }
                            break;
                        case 105:
                        case 111:
                        case 113:
                            // 移除加载动画
                            try {
                                finishLoading();
                            } catch (Exception e) {
                                SlugLog.e("VideoPlayerView", e);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // Stores the definition list, then on the handler shows the current definition's short
            // name and finds its index in the list by case-insensitive name; the last match wins.
            mediaPlayer.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoListener() {
                @Override
                public void onTVideoNetInfoUpdate(ISuperPlayer iSuperPlayer, final TVideoNetInfo tVideoNetInfo) {
                    try {
                        SlugLog.i(TAG, "start onTVideoNetInfoUpdate");
                        // 设置清晰度选项列表
                        defnInfos = tVideoNetInfo.getDefinitionList();
                        playTimeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The label shows the first two characters of the current
                                    // definition's name and is made visible only once net info has
                                    // arrived.
                                    String definitionInUse = tVideoNetInfo.getCurrentDefinition().getDefnName();
                                    definition.setText(definitionInUse.substring(0, 2));
                                    definition.setVisibility(View.VISIBLE);
                                    if (defnInfos != null) {
                                        for (int i = 0; i < defnInfos.size(); i++) {
                                            if (defnInfos.get(i).getDefnName().equalsIgnoreCase(definitionInUse)) {
                                                selectedPostion = i;
                                            }
                                        }
                                    } else {
                                        SlugLog.e(TAG, "defnInfos is null");
                                    }
                                    SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPostion);
                                    // reload clears addedPlayerDefinition, so the list panel is
                                    // built again for the new video.
                                    if (!addedPlayerDefinition) {
                                        // 只添加一次画质列表
                                        addedPlayerDefinition = true;
                                        addPlayerDefinition();
                                    }
                                } catch (Exception e) {
                                    SlugLog.e(TAG, "setOnTVideoNetInfoUpdateListener error:" + e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });

            // On an error it removes the controller, spinner, title and definition panel on the
            // handler. It then shows the replay button with the failure tip and marks the failure
            // so the next replay tap reloads. It returns false.
            mediaPlayer.setOnErrorListener(new ISuperPlayer.OnErrorListener() {
                @Override
                public boolean onError(ISuperPlayer iSuperPlayer, final int module, final int errorType, final int errorCode, final String extraInfo) {
                    playTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SlugLog.i(TAG, "module:" + module + ";errorType:" + errorType + ";errorCode:" + errorCode + ";extraInfo:" + extraInfo);
                                if (playerController != null) {
                                    removeView(playerController);
                                    playerController = null;
                                }
                                if (loading != null) {
                                    removeView(loading);
                                }
                                if (playerTitle != null) {
                                    removeView(playerTitle);
                                    playerTitle = null;
                                }
                                definitionList = null;
                                if (playerDefinition != null) {
                                    removeView(playerDefinition);
                                    playerDefinition = null;
                                }
                                // 显示播放失败提示
                                replayBtn.setVisibility(View.VISIBLE);
                                playerTipsText.setVisibility(View.VISIBLE);
                                playerTipsText.setText("播放失败，请重试");
                                playerTipsText.setTextSize(12);
                                playerTipsText.setGravity(Gravity.CENTER);
                                playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                                LayoutParams playerTipsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                playerTipsLayoutParams.gravity = Gravity.CENTER;
                                playerTipsLayoutParams.topMargin = SlugUtil.dp2px(context, 70);
                                addView(playerTipsText, playerTipsLayoutParams);

                                isPlayedFailed = true;
                            } catch (Exception e) {
                                SlugLog.e(TAG, "setOnErrorListener:" + e);
                            }
                        }
                    });
                    return false;
                }
            });
            // 播放结束后重新打开视频
            mediaPlayer.setOnCompletionListener(new ISuperPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(ISuperPlayer iSuperPlayer) {
                    // currentVid is read at completion time, so after a reload a completion
                    // reopens the vid that reload set.
                    if (mediaPlayer != null) {
                        // When playback completes, the player is reset and the current vid
                        // reopened, unmuted and with loopback. The prepared listener then decides
                        // from the same flags whether it starts again.
                        mediaPlayer.reset();
                        SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, currentVid);
                        videoInfo.setRequestDefinition(VIDEO_DEFINE);
                        mediaPlayer.setLoopback(true);
                        mediaPlayer.setOutputMute(false);
                        mediaPlayer.openMediaPlayer(context, videoInfo, 0);
                    }
                }
            });

            // First open for this player. The spinner is requested before the open, and info
            // events or the prepared handler remove it.
            SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, vid);
            videoInfo.setRequestDefinition(VIDEO_DEFINE);
            startLoading();
            mediaPlayer.openMediaPlayer(context, videoInfo, 0);

            LayoutParams videoViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            videoViewParams.gravity = Gravity.CENTER;
            // Index 0 puts the video view under the replay button, tips, spinner and panels, so
            // those overlays are always drawn above it.
            addView((View) videoView, 0, videoViewParams);
            SlugLog.i(TAG, "videoView index:" + indexOfChild((View) videoView));

            ((View) videoView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // 只有当前在播放的时候，才显示UI
                        if (!isPlaying) {
                            return;
                        }
                        // A tap brings back the controller and title only while playing, starts or
                        // keeps the auto-hide countdown, and closes the definition panel.
                        if (playerController != null) {
                            playerController.setVisibility(View.VISIBLE);
                        }
                        if (playerTitle != null) {
                            playerTitle.setVisibility(View.VISIBLE);
                        }
                        delayHideUi();
                        if (playerDefinition != null) {
                            playerDefinition.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
            // The controller is added last, so it is drawn above the video view and the replay
            // button.
            addPlayerUI(title, isWifi);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The posted runnable first removes the spinner and then adds it again. This makes it the top
     * child and never adds it twice, which addView would reject.
     */
    private void startLoading() {
        try {
            SlugLog.i(TAG, "start startLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeView(loading);
                        LayoutParams loadingLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        loadingLayoutParams.gravity = Gravity.CENTER;
                        addView(loading, loadingLayoutParams);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Removal is posted so it runs in order after any pending startLoading on the same handler.
     */
    private void finishLoading() {
        try {
            SlugLog.i(TAG, "start finishLoading");
            playTimeHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeView(loading);
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Cancels only the progress tick; other posts such as the hide delay and loading changes stay
     * queued.
     */
    private void releasePlayTimeHandler() {
        try {
            SlugLog.i(TAG, "start ");
            if (playTimeHandler != null && playTimeRunnable != null) {
                try {
                    playTimeHandler.removeCallbacks(playTimeRunnable);
                    playTimeRunnable = null;
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Cancels any earlier chain first, so only one tick runs at a time. The first update comes one
     * second after the call, and each run reposts itself one second later.
     */
    private void startPlayTimeHandler() {
        try {
            releasePlayTimeHandler();
            playTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // An exception in this run skips the repost below, which ends the chain
                        // until startPlayTimeHandler is called again.
                        long currentPosition = mediaPlayer.getCurrentPositionMs();
                        currentPlayTime.setText(
                                String.format(TIME_FORMAT_WITHOUT_HOUR, currentPosition / ONE_SECOND / 60, currentPosition / ONE_SECOND % 60));
                        // Progress set from code reports fromUser as false, so the seek listener
                        // does not change the seek target.
                        progressBar.setProgress((int) currentPosition);
                        playTimeHandler.postDelayed(this, ONE_SECOND);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            };
            playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The hit rect is read once, after the pending layout pass, and is not updated on later layout. expandTouchWidth
     * is in pixels on each side, so 3 grows a 40x40 rect to 46x46. The parent must be a View, or
     * the cast throws and is logged.
     */
    private void setTouchDelegate(final View view, final int expandTouchWidth) {
        try {
            SlugLog.i(TAG, "start setTouchDelegate");
            final View parent = (View) view.getParent();

            // Posted to the parent so the rect is read after the parent's pending layout pass,
            // when the view's bounds are known.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Rect bounds = new Rect();
                        view.getHitRect(bounds);
                        bounds.top -= expandTouchWidth;
                        bounds.bottom += expandTouchWidth;
                        bounds.left -= expandTouchWidth;
                        bounds.right += expandTouchWidth;
                        // A View holds a single TouchDelegate, so this replaces any delegate set
                        // earlier on the parent.
                        parent.setTouchDelegate(new TouchDelegate(bounds, view));
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Inflates the controller and binds the play/pause button, time labels, seek bar, definition
     * label and fullscreen button into the view's fields. Any failure inside binding is logged,
     * and the partly bound layout is still returned; a failed inflate returns null.
     */
    private LinearLayout getPlayerUi(boolean isWifi, final String title) {
        try {
            SlugLog.i(TAG, "start getPlayerUi");
            LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
            try {
                // 1.开始播放/暂停
                startPauseBtn = playerController.findViewById(VideoInfo.startPauseBtn);
                // Starts with the pause icon, since a newly built controller is shown while the
                // video plays or is about to play.
                startPauseBtn.setImageDrawable(pauseDrawable);
                startPauseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SlugLog.i(TAG, "start startPauseBtn click");
                            // Pausing shows the replay button, stops the tick and hides every
                            // overlay. Playing hides the replay button, restarts the tick and
                            // marks playback as wanted.
                            if (isPlaying) {
                                // 播放的时候，点击，暂停
                                replayBtn.setVisibility(View.VISIBLE);
                                mediaPlayer.pause();
                                startPauseBtn.setImageDrawable(playDrawable);
                                releasePlayTimeHandler();
                                if (playerController != null) {
                                    playerController.setVisibility(View.GONE);
                                }
                                if (playerTitle != null) {
                                    playerTitle.setVisibility(View.GONE);
                                }
                                if (playerDefinition != null) {
                                    playerDefinition.setVisibility(View.GONE);
                                }
                            } else {
                                // 没有播放的时候，点击，播放
                                replayBtn.setVisibility(View.INVISIBLE);
                                mediaPlayer.start();
                                startPauseBtn.setImageDrawable(pauseDrawable);
                                startPlayTimeHandler();
                                isPlayingBeforePause = true;
                            }
                            // The flag flips only after the branch has finished. If the branch
                            // throws, the state stays as it was and the exception is logged.
                            isPlaying = !isPlaying;
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // 2.当前播放进度
                currentPlayTime = playerController.findViewById(VideoInfo.currentPlayTime);
                // 3.总时长
                totalTime = playerController.findViewById(VideoInfo.totalTime);
                // 3.滑动栏
                progressBar = playerController.findViewById(VideoInfo.progressBar);
                progressBar.setThumb(progressDrawable);
                // A thumb offset of 0 lets the thumb sit flush with the ends of the track.
                progressBar.setThumbOffset(0);
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the target and the elapsed label; tick updates
                        // come with fromUser set to false.
                        if (fromUser) {
                            try {
                                currentPostion = progress;
                                currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / ONE_SECOND / 60, progress / ONE_SECOND % 60));
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            // Seeks once when the finger lifts, to the last dragged position,
                            // rather than on every change.
                            mediaPlayer.seekTo(currentPostion);
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });

                progressBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning false leaves every touch to the SeekBar's own handling.
                        return false;
                    }
                });

                // 4.切换清晰度
                definition = playerController.findViewById(VideoInfo.definition);
                definition.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 在ui控制器上方出现分辨率列表
                            if (VideoPlayerView.this.playerController != null) {
                                VideoPlayerView.this.playerController.setVisibility(View.GONE);
                            }
                            if (playerTitle != null) {
                                playerTitle.setVisibility(View.GONE);
                            }
                            addPlayerDefinition();
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // 5.全屏按钮
                fullScreenBtn = playerController.findViewById(VideoInfo.fullScreenBtn);
                if (fullscreen) {
                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                } else {
                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                }
                fullScreenBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SlugLog.i(TAG, "start fullScreenBtn click");
                            // A view entered in fullscreen is released. Otherwise the mode
                            // toggles: leaving fullscreen removes the title, entering adds it, the
                            // icon is swapped, and the host is told the new mode.
                            if (isFullscreenBeforeSwitch) {
                                // 如果是全屏进入的，需要释放退出，叫外层回收
                                release();
                            } else {
                                if (fullscreen) {
                                    fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
                                    if (playerTitle != null) {
                                        removeView(playerTitle);
                                        playerTitle = null;
                                    }
                                } else {
                                    fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
                                    addPlayerTitle(title);
                                }
                                fullscreen = !fullscreen;
                                if (callback != null) {
                                    callback.onSwitchMode(fullscreen);
                                }
                            }
                        } catch (Exception e) {
                            SlugLog.e(TAG, e);
                        }
                    }
                });
                // Enlarges the button's touch area by 3 pixels on each side.
                setTouchDelegate(fullScreenBtn, 3);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            return playerController;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return null;
        }
    }

    private class PositionParameter {
        public int leftMargin = 0;
        public int topMargin = 0;
        public int width = 0;
        public int height = 0;
    }

    /**
     * Static registry of resource ids and drawables resolved by name at runtime. A value of 0 or
     * null means not resolved yet. Each is looked up only while unresolved, so repeated calls keep
     * the first values.
     */
    public static class VideoInfo {
        // 布局
        public static int layoutPlayerTitle = 0;
        public static int layoutPlayerDefinition = 0;
        public static int layoutPlayerController = 0;

        public static int videoTitle = 0;
        public static int backBtn = 0;
        public static int definitionList = 0;
        public static int startPauseBtn = 0;
        public static int currentPlayTime = 0;
        public static int totalTime = 0;
        public static int progressBar = 0;
        public static int definition = 0;
        public static int fullScreenBtn = 0;

        // 图片
        public static Drawable playDrawable = null;
        public static Drawable pauseDrawable = null;
        public static Drawable enterFullscreenDrawable = null;
        public static Drawable exitFullscreenDrawable = null;
        public static Drawable progressDrawable = null;
        public static Drawable loadingDrawable = null;
        public static Drawable replayDrawable = null;


        /**
         * getIdentifier returns 0 for a missing name, and getDrawable(0) throws
         * Resources.NotFoundException. That exception is caught and logged, and every lookup after
         * it in this call is skipped.
         */
        public static void setResourceFn(Context context) {
            try {
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                // 按资源名动态获取资源id
                String drawableClass = "drawable";

                // 图片资源生效
                if (playDrawable == null) {
                    // Each drawable is resolved by name from the host package's drawable
                    // resources.
                    playDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn__play", drawableClass, packageName));
                }
                if (pauseDrawable == null) {
                    pauseDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_pause", drawableClass, packageName));
                }
                if (enterFullscreenDrawable == null) {
                    enterFullscreenDrawable =
                            resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_enter_fullscreen", drawableClass, packageName));
                }
                if (exitFullscreenDrawable == null) {
                    exitFullscreenDrawable =
                            resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_exit_fullscreen", drawableClass, packageName));
                }
                if (progressDrawable == null) {
                    progressDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_player_seekbar_thumb", drawableClass, packageName));
                }
                if (loadingDrawable == null) {
                    loadingDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_loading_animation", drawableClass, packageName));
                }
                if (replayDrawable == null) {
                    replayDrawable = resources.getDrawable(resources.getIdentifier("slugsdk_video_btn_replay", drawableClass, packageName));
                }

                // 布局资源生效
                if (layoutPlayerTitle == 0) {
                    // Layout ids come from the host package's layout resources and are later
                    // passed to LayoutInflater.
                    layoutPlayerTitle = resources.getIdentifier("slugsdk_video_player_title", "layout", packageName);
                }
                if (layoutPlayerDefinition == 0) {
                    layoutPlayerDefinition = resources.getIdentifier("slugsdk_video_player_definition", "layout", packageName);
                }
                if (layoutPlayerController == 0) {
                    layoutPlayerController = resources.getIdentifier("slugsdk_video_player_controller", "layout", packageName);
                }
                // 布局-id生效
                if (videoTitle == 0) {
                    // View ids come from the host package's id resources and are used in
                    // findViewById on the inflated layouts.
                    videoTitle = resources.getIdentifier("slugsdkVideoTitle", "id", packageName);
                }
                if (backBtn == 0) {
                    backBtn = resources.getIdentifier("slugsdkVideoBackBtn", "id", packageName);
                }
                if (definitionList == 0) {
                    definitionList = resources.getIdentifier("slugsdkVideoDefinitionList", "id", packageName);
                }
                if (startPauseBtn == 0) {
                    startPauseBtn = resources.getIdentifier("slugsdkVideoStartPauseBtn", "id", packageName);
                }
                if (currentPlayTime == 0) {
                    currentPlayTime = resources.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packageName);
                }
                if (totalTime == 0) {
                    totalTime = resources.getIdentifier("slugsdkVideoTotalTime", "id", packageName);
                }
                if (progressBar == 0) {
                    progressBar = resources.getIdentifier("slugsdkVideoProgressBar", "id", packageName);
                }
                if (definition == 0) {
                    definition = resources.getIdentifier("slugsdkVideoDefinition", "id", packageName);
                }
                if (fullScreenBtn == 0) {
                    fullScreenBtn = resources.getIdentifier("slugsdkVideoFullScreenBtn", "id", packageName);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    // 画质列表适配器
    private class DefinitionItemAdapter extends BaseAdapter {
        /**
         * Vertical padding in pixels, converted from 28dp, applied above and below each row's
         * text.
         */
        private int padding = 0;
        private int textSize = 0;
        private int fullScreenTextSize = 0;
        /**
         * Position whose row is highlighted.
         */
        private int selectedItem = 0;

        /**
         * Takes the initial highlighted position; -1 highlights no row.
         */
        public DefinitionItemAdapter(int defaultItem) {
            try {
                padding = SlugUtil.dp2px(context, 28);
                fullScreenTextSize = SlugUtil.dp2sp(context, 10);
                textSize = SlugUtil.dp2sp(context, 9);
                selectedItem = defaultItem;
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }

        /**
         * Only stores the position. Rows pick it up the next time the list binds them.
         */
        public void setSelectedItem(int position) {
            selectedItem = position;
        }

        @Override
        public int getCount() {
            try {
                SlugLog.i(TAG, "start getCount");
                if (defnInfos != null) {
                    return defnInfos.size();
                }
                return 0;
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns the position itself rather than the DefinitionInfo.
                return position;
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and builds a new TextView for every row bind.
            TextView result = new TextView(context);
            try {
                result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                result.setGravity(Gravity.CENTER);
                result.setPadding(0, padding, 0, padding);
                TVideoNetInfo.DefinitionInfo info = defnInfos.get(position);
                String name = info.getDefnName();
                result.setText(name);
                result.setTextSize(14);
                // Binding the highlighted row also sets the controller's definition label to the
                // first two characters of that row's name; that row is blue and the others white.
                if (selectedItem == position) {
                    definition.setText(name.substring(0, 2));
                    result.setTextColor(Color.rgb(85, 149, 255));
                } else {
                    result.setTextColor(Color.rgb(255, 255, 255));
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            return result;
        }
    }
}
