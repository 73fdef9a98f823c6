package com.tencent.slugsdk.stable.webview;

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
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.superplayer.api.TVideoPlatformInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *
 * 视频播放
 *
 */
public class VideoPlayerView extends FrameLayout{
	private final static String  TAG = "VideoPlayerView";
	/**
	 * Minutes are not wrapped into hours, so 3725000 ms gives 3725 s, 62 minutes and 5 seconds,
	 * shown as "62:05".
	 */
	private final static String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";  // 00：00格式
	private static final int ONE_SECOND = 1000; // 1s

	private String APP_KEY;
	private int PLAT_FORM;
    private String STDFROM;
	/**
	 * Static flag read by initSupperPlayer; while it is true, SDK registration is skipped.
	 */
	private static boolean initedSupperPlayer = false;
	/**
	 * Static, so once the user accepts cellular playback through the replay button, players built
	 * later in this process open their video at once instead of showing the tip.
	 */
	private static boolean allowAutoPlayInNoWifi = false;  // 允许在非wifi环境下自动播放

	/**
	 * Static copies of the VideoInfo drawables, reassigned under the class lock by every
	 * constructor; the same Drawable objects are shared by all instances.
	 */
	private static Drawable playDrawable;  // 播放drawable
	private static Drawable pauseDrawable;  // 暂停drawable
	private static Drawable enterFullscreenDrawable;  // 进入全屏按钮drawable
	private static Drawable exitFullscreenDrawable;  // 退出全屏按钮drawable
	private static Drawable progressDrawable;  // 进度条图标drawable
	private static Drawable loadingDrawable;  // 加载drawable动画
	private static Drawable replayDrawable;  // 可重播drawable

    private ISuperPlayer mediaPlayer = null;
    private ImageView startPauseBtn = null;
    private SeekBar progressBar = null;
    private TextView currentPlayTime = null;
    private TextView totalTime = null;
    private TextView definition = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view; every UI
     * update posted from player callbacks, the progress tick and the auto-hide run there.
     */
    private Handler playTimeHandler = new Handler();  // 播放时间&隐藏ui控件handler
    private Runnable playTimeRunnable = null;  // 更新播放时间和进度条runnable
    private Runnable hideUiRunnable = null;  // 隐藏ui控件等runnable

    private boolean isPlaying = false;

    private Activity context = null;
    private LinearLayout playerController = null;  // 播放控制器 & 底部ui
    private LinearLayout playerTitle = null;  // 播放器标题 & 顶部ui
    private FrameLayout playerDefinition = null;  // 播放器清晰度 & 抽出的定义ui
    private ISPlayerVideoView videoView = null;
    private boolean fullscreen = false;  // 是否已经全屏
    /**
     * onVideoPrepared starts playback only while this is true, pause() stores the playing state
     * here, and start() resumes only if it is true.
     */
    private boolean isPlayingBeforePause = true;  // 进后台前是否在播放
    private ImageView fullScreenBtn = null;  // 全屏/切换按钮
    private boolean isFullscreenBeforeSwitch = false;  // 是否是全屏切换进来的
    private ViewGroup decorView = null;  // 最外层的decorView
    private ProgressBar loading = null;  // 加载中
    /**
     * Last position in ms that the user dragged the seek bar to; onStopTrackingTouch seeks to it.
     */
    private int currentPostion = 0;  // 当前播放进度
    /**
     * -1 means no definition row is highlighted; onTVideoNetInfoUpdate sets it by matching the
     * current definition name.
     */
    private int selectedPostion = -1;  // 当前清晰度选中的position
    /**
     * Replaced on every net-info update; the adapter and the item click handler index into it by
     * list position.
     */
    private ArrayList<TVideoNetInfo.DefinitionInfo> defnInfos = null; // 画质列表
    private ListView definitionList = null;  // 画质列表
    private DefinitionItemAdapter definitionItemAdapter = null;  // 画质列表适配器
    private boolean enterBackground = false;  // 是否处于后台
    private ImageView replayBtn = null;  // 可重播按钮
    private boolean initedMediaPlayer = false;  // 是否已经初始化过MediaPlayer
    /**
     * Lets the net-info callback build the definition panel only on the first update.
     */
    private boolean addedPlayerDefinition = false;  // 是否已经添加过player_defintion
    private TextView playerTipsText = null;  // 提示信息
    private String currentVid = null;  // 当前视频的id
    private String currentTitle = null;  // 当前播放视频的标题
    /**
     * Set by the error handler; it makes the replay button reload the video instead of resuming,
     * and reload uses it to remove the failure tip.
     */
    private boolean isPlayedFailed = false;  // 是否播放失败了
    private final String VIDEO_DEFINE = "shd";

    /**
     * Self reference used by release to detach this view from the decor view.
     */
    private VideoPlayerView videoPlayerView;
    private VideoPlayerCallback callback;  // 视频播放的callback
    private boolean isPortraitFullscreen = false;

	/**
	 * onViewFinish is called at the end of release; onSwitchMode receives the new fullscreen state
	 * when the fullscreen button toggles or when reload restores the starting mode.
	 */
	public interface VideoPlayerCallback {

        void onViewFinish();  // view被移出了

        void onSwitchMode(boolean isFullScreen);  //  switchMode
    }

	/**
	 * Only the Activity inside the weak reference is used: it is read once and kept in a strong
	 * field until release clears it. isFullscreen sets both the current mode and the mode the
	 * player was opened in; when it is true, the fullscreen and back buttons close the player
	 * instead of switching modes. Any exception is logged and leaves a partly built view.
	 */
	public VideoPlayerView(WeakReference<Activity> context, String vid, String title, boolean isFullscreen,
			VideoPlayerCallback callback) {
		super(context.get());
		try{
			videoPlayerView = this;
			SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
			this.context = context.get();
			this.currentVid = vid;
			this.currentTitle = title;
			this.callback = callback;

			setBackgroundColor(Color.BLACK);

			// The shared static drawable fields are written here, so the lock keeps two
			// constructors from interleaving the copy from VideoInfo.
			synchronized (VideoPlayerView.class){
				playDrawable = VideoInfo.playDrawable;
				pauseDrawable = VideoInfo.pauseDrawable;
				enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
				exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
				progressDrawable = VideoInfo.progressDrawable;
				loadingDrawable = VideoInfo.loadingDrawable;
				replayDrawable = VideoInfo.replayDrawable;
			}
			// Kept only so release can remove this view from the window's root view.
			decorView = (ViewGroup)this.context.getWindow().getDecorView();

			this.fullscreen = isFullscreen;
			this.isFullscreenBeforeSwitch = isFullscreen;
			// PLAT_FORM, which addMediaPlayer and reload pass when building each video request, is
			// assigned in this call, so it runs before any player is created.
			initSupperPlayer(this.context);

			// The replay button stays hidden except while paused, after a failure, after a prepare
			// that did not auto-start, or while the cellular tip is shown; its click resolves
			// which of these applies.
			replayBtn = new ImageView(this.context);
			replayBtn.setImageDrawable(replayDrawable);
			replayBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						replayBtn.setVisibility(View.INVISIBLE);

						// 如果是已经播放失败了，则走这个
						if (isPlayedFailed){
							reload(currentVid, currentTitle);
						}
						// 如果是普通非wifi回到就走这个
						else{
							// 下次就允许自动播放
							if (initedMediaPlayer){
								startPauseBtn.performClick();
							}else{
								// Static, so this consent also lets later instances skip the tip.
								allowAutoPlayInNoWifi = true;
								playerTipsText.setVisibility(View.GONE);
								removeView(playerTipsText);
								initCustomMediaPlayer(currentVid, currentTitle);
							}
						}

					}catch(Exception e){
						SlugLog.e(TAG, e);
					}
				}
			});

			// An 80dp square converted to device pixels.
			int replayBtnWith = SlugUtil.dp2px(this.context, 80);
			int replayBtnHeight = SlugUtil.dp2px(this.context, 80);
			LayoutParams replayParams = new LayoutParams(replayBtnWith, replayBtnHeight);
			replayParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			addView(replayBtn, replayParams);
			replayBtn.setVisibility(View.INVISIBLE);
			// Logged before any layout pass, so getWidth and getHeight report 0 and the margins
			// are still their defaults.
			SlugLog.i(TAG, "replayBtn position, leftMargin:" + replayParams.leftMargin + ";topMargin:" + replayParams.topMargin + "width:" + replayParams.width + ";height:"
					+ replayParams.height + ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());

			// Created in every case but added only when a tip is shown; the error handler reuses
			// the same view for the failure message.
			playerTipsText = new TextView(this.context);
			playerTipsText.setTextColor(Color.rgb(230, 231, 232));

			// 1) 如果当前不是wifi的环境, 且没有允许自动播放, 则提示
			if (!isWifi(this.context) && !allowAutoPlayInNoWifi){
				replayBtn.setVisibility(View.VISIBLE);
				playerTipsText.setVisibility(View.VISIBLE);
				playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
				playerTipsText.setTextSize(12);
				playerTipsText.setGravity(Gravity.CENTER);
				playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				contentParams.gravity = Gravity.CENTER;
				// With centre gravity, FrameLayout adds topMargin to the centred position, so the
				// text's centre sits 70dp below the view centre, under the 80dp replay button
				// whose lower edge is 40dp below it.
				contentParams.topMargin = SlugUtil.dp2px(this.context, 70);
				addView(playerTipsText, contentParams);
			}
			// 2) 如果当前是wifi的环境, 则直接播放
			else {
				initCustomMediaPlayer(vid, title);
			}

		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Returns true only when SlugNetWork reports exactly "WIFI"; a null type or any exception
	 * yields false, so an unknown network is treated like cellular and the data-usage tip is
	 * shown.
	 */
	private boolean isWifi(Context context){
		try{
			String networkType = SlugNetWork.getNetworkType(context);
			return networkType != null && networkType.equals("WIFI");
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
		return false;
	}

	/**
	 * Chooses an app key from the host package name, then initialises the player SDK and registers
	 * the platform info. If the key or STDFROM is empty, it logs and returns without touching the
	 * SDK; any exception is logged.
	 */
	private void initSupperPlayer(Context context){
		try{
			SlugLog.i(TAG, "start initSupperPlayer");
			if (!initedSupperPlayer){
				String packageName = context.getPackageName();
				// An empty package name takes the same key as the first named package; each branch
				// only decides which key string is registered.
				if (SlugUtil.strIsEmpty(packageName)){
					SlugLog.e(TAG, "packageName is null");
					APP_KEY = "YOUR_APP_KEY";
				}else if (packageName.equals("com.tencent.tmgp.sgame")){
					SlugLog.i(TAG, "packageName is sgame");
					APP_KEY = "YOUR_APP_KEY";
				}else if (packageName.equals("com.tencent.tmgp.sgamece")){
					SlugLog.i(TAG, "packageName is sgamece");
					APP_KEY = "YOUR_APP_KEY_CE";
				}else{
					SlugLog.i(TAG, "packageName is " + packageName);
					APP_KEY = "YOUR_APP_KEY_DEFAULT";
				}
				// Used again when each video request is built in addMediaPlayer and reload, so it
				// must be set before a video is opened.
				PLAT_FORM = 2230303; // 平台号
                STDFROM = "YOUR_SDTFROM";
                SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);

                if (SlugUtil.strIsEmpty(APP_KEY) || SlugUtil.strIsEmpty(STDFROM)){
                	SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
					return;
                }

				// initSDK runs before registerTVideoPlatformInfo; the registered package name is
				// read from the context again.
				SuperPlayerSDKMgr.initSDK(context, PLAT_FORM, null);
				SuperPlayerSDKMgr.registerTVideoPlatformInfo(new TVideoPlatformInfo.Builder().
						pkgName(context.getPackageName()).
						platform(PLAT_FORM).
						sdtfrom(STDFROM).
						appKey(APP_KEY).
						build());
			}else{
				SlugLog.i(TAG, "SupperPlayer is inited");
			}

		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Creates the spinner, builds the player and bottom controller through addMediaPlayer, adds
	 * the top title bar only in fullscreen mode, and marks the player as created. onVideoPrepared
	 * auto-starts only when initedMediaPlayer and isPlayingBeforePause are both true, so both are
	 * set here after the video is opened.
	 */
	private void initCustomMediaPlayer(String vid, String title){
		try{
			SlugLog.i(TAG, "start initCustomMediaPlayer");
			// 初始化加载动画
			loading = new ProgressBar(context);
			loading.setIndeterminateDrawable(loadingDrawable);
			addMediaPlayer(vid, title);
			if (fullscreen){
				addPlayerTitle(title);
			}
			initedMediaPlayer = true;
			isPlayingBeforePause = true;
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 释放掉所有的ui资源
	 */
	public void release(){
		// Teardown order: stop the progress tick, silence and release the player, remove each
		// child view and drop its reference, reset the selection, detach from the decor view,
		// notify the callback, drop the Activity, then clear every pending post. Exceptions are
		// logged and stop the remaining steps.
		try {
			releasePlayTimeHandler();
			if (null != mediaPlayer) {
				mediaPlayer.setOutputMute(true);
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if(videoView != null){
				removeView((View)videoView);
				videoView = null;
			}
			if (playerController != null){
                removeView(playerController);
                playerController = null;
            }
			removeView(loading);
			loading = null;
			if (playerTitle != null){
			    removeView(playerTitle);
			    playerTitle = null;
			}
			if (definitionList != null){
			    definitionList = null;
			}
			if (playerDefinition != null){
				removeView(playerDefinition);
				playerDefinition = null;
			}
			if (defnInfos != null){
			    defnInfos = null;
			}
			if (definitionItemAdapter != null){
			    definitionItemAdapter = null;
			}
			// Back to -1 so no row is highlighted.
			selectedPostion = -1;
			decorView.removeView(videoPlayerView);

            if (callback != null){
                callback.onViewFinish();
            }

            if (context != null){
            	context = null;
            }

			if (playTimeHandler != null) {
				// A null token removes every pending runnable on this handler, including the
				// auto-hide, loading posts and queued prepared or error updates, so none of them
				// touch the removed views.
				playTimeHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

    /**
     * 底部的状态栏
     */
	private void addPlayerUI(String title, boolean isWifi){
		try {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = 20;
			playerController = getPlayerUi(isWifi, title);
			addView(playerController, params);
			delayHideUi();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}


    /**
     * 顶部的状态栏
     */
	private void addPlayerTitle(String title){
		try {
			playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(
					VideoInfo.layoutPlayerTitle, null);
			TextView videoTitle = playerTitle.findViewById(VideoInfo.videoTitle);
			videoTitle.setText(title);
			View backBtn = playerTitle.findViewById(VideoInfo.backBtn);
			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (isFullscreenBeforeSwitch){
							release();
						}else {
							fullScreenBtn.performClick();
						}
					}catch (Exception e){
						SlugLog.e(TAG, e);
					}
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;
			params.topMargin = 32;
			addView(playerTitle, params);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 设置titleTools是否可见
	 * @param isVisible
	 */
	public void setTitleVisible(boolean isVisible){
		try {
			if (playerTitle != null){
				TextView videoTitle = playerTitle.findViewById(VideoInfo.videoTitle);
				int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
				if (videoTitle != null){
					videoTitle.setVisibility(visibility);
				}
			}
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 非全屏进入且当前为全屏时，方向不为0则切换回非全屏
	 * @param event
	 */
	public void orienChanged(int event){
		try{
			SlugLog.i(TAG, "orienChanged:" + event);
			if (!isFullscreenBeforeSwitch &&
					fullscreen &&
					event != 0){
				fullScreenBtn.performClick();
			}
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

    /**
     * 显示清晰度选择列表
     */
    private void addPlayerDefinition() {
        try{
        	SlugLog.i(TAG, "start addPlayerDefinition");
        	if (defnInfos == null){
        		return;
        	}
            // Both references are nulled by reload, release and the error handler, so the next
            // call after any of them builds a new panel.
            if (playerDefinition != null && definitionList != null) {
            	SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
            	if (definitionItemAdapter != null){
            		// The adapter reads defnInfos directly, so notifying picks up a list replaced
            		// by a later net-info update.
            		definitionItemAdapter.notifyDataSetChanged();
                	definitionItemAdapter.setSelectedItem(selectedPostion);
            	}
                playerDefinition.setVisibility(View.VISIBLE);
            } else {
            	SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
            	definitionItemAdapter = new DefinitionItemAdapter(selectedPostion);
                playerDefinition = (FrameLayout) LayoutInflater.from(
                        context).inflate(VideoInfo.layoutPlayerDefinition, null);
                // Starts hidden; the net-info callback builds it this way, and the definition
                // button click makes it visible.
                playerDefinition.setVisibility(View.INVISIBLE);
                definitionList = playerDefinition
                        .findViewById(VideoInfo.definitionList);
                definitionList.setAdapter(definitionItemAdapter);
                // Example: built while inline, the panel is 160dp wide and stays that width after
                // switching to fullscreen until it is rebuilt.
                int definitionWidth = fullscreen ?
                		SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160);
                LayoutParams params = new LayoutParams(definitionWidth,
                        LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
                addView(playerDefinition, params);
                definitionItemAdapter.setSelectedItem(selectedPostion);
                definitionList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                            	try{
	                                // The clicked position indexes defnInfos directly, matching
	                                // the adapter's getCount and getView.
	                                TVideoNetInfo.DefinitionInfo definfo = defnInfos.get(position);
	                                SlugLog.i(TAG, "getDefn:" + definfo.getDefn() + ";position:" + position);
	                                mediaPlayer.switchDefinition(definfo.getDefn(), 0);
	
	                                // The controller's button shows only the first two characters
	                                // of the chosen definition name, the same short form the
	                                // adapter and net-info callback write.
	                                definition
	                                        .setText(definfo.getDefnName().substring(0, 2) );
	                                selectedPostion = position;
	                                definitionItemAdapter.setSelectedItem(selectedPostion);
	                                playerDefinition.setVisibility(View.INVISIBLE);
	                                // If onVideoPrepared fires again after the switch, this flag
	                                // lets it start playback instead of showing the replay button.
	                                isPlayingBeforePause = true;
                            	}catch(Exception e){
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
	 * 延时隐藏控制的ui
	 */
	private void delayHideUi(){
		try{
			if (hideUiRunnable == null){
				hideUiRunnable = new Runnable() {

					@Override
					public void run() {
						try{
							if (playerController != null){
								playerController.setVisibility(View.GONE);
							}
							if (playerTitle != null){
								playerTitle.setVisibility(View.GONE);
							}
						}catch(Exception e){
							SlugLog.e(TAG, e);
						}
						hideUiRunnable = null;
					}
				};
				playTimeHandler.postDelayed(hideUiRunnable, 5000);  // 5s后隐藏
			}
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * 让播放器重新播放视频, 适用于下一个视频播放
	 * @param vid
	 * @param title
	 */
	public void reload(String vid, String title){
		try{
			SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
			this.currentVid = vid;
			this.currentTitle = title;

			boolean isWifi = isWifi(context);
            // 1) 如果之前已经出现过播放失败了
            if (isPlayedFailed){
            	playerTipsText.setVisibility(View.GONE);
            	removeView(playerTipsText);
                isPlayedFailed = false;
            }
            // 2）如果之前没没有播放过了视频，然后再次reload，那把之前播放失败的ui去掉
            if (!initedMediaPlayer){
            	if (isWifi){
					replayBtn.setVisibility(View.INVISIBLE);
					playerTipsText.setVisibility(View.GONE);
					removeView(playerTipsText);
            		initCustomMediaPlayer(vid, title);
            	}
            	return;
            }
			isPlayingBeforePause = true;
			// Example: opened inline (false) and now fullscreen (true), the values differ, so
			// onSwitchMode(false) is called and fullscreen goes back to false. No call is made
			// when they already match.
			if (fullscreen != isFullscreenBeforeSwitch && callback != null){
				callback.onSwitchMode(isFullscreenBeforeSwitch);
			}
			fullscreen = isFullscreenBeforeSwitch;
			// Taps on the video view are ignored while this is false, until onVideoPrepared or the
			// start button sets it.
			isPlaying = false;
			releasePlayTimeHandler();

			if (playerController != null){
	            removeView(playerController);
	            playerController = null;
			}
			removeView(loading);
			if (playerTitle != null){
			    removeView(playerTitle);
			    playerTitle = null;
			}
			if (definitionList != null){
			    definitionList = null;
			}
			if (playerDefinition != null){
				removeView(playerDefinition);
				playerDefinition = null;
			}
			if (defnInfos != null){
			    defnInfos = null;
			}
			if (definitionItemAdapter != null){
			    definitionItemAdapter = null;
			}
			selectedPostion = -1;
			replayBtn.setVisibility(View.INVISIBLE);

			// stop and reset clear the old video from the same player and video view before the
			// new request opens; output was muted before stop and is unmuted just before opening.
			if (mediaPlayer != null){
				mediaPlayer.setOutputMute(true);
				mediaPlayer.stop();
				mediaPlayer.reset();

				SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, vid);
				videoInfo.setRequestDefinition("shd");  // 默认请求的清晰度

				startLoading();
				mediaPlayer.setLoopback(true);
				mediaPlayer.setOutputMute(false);
				mediaPlayer.openMediaPlayer(context, videoInfo, 0);
			}

			// getPlayerUi replaces startPauseBtn, definition, fullScreenBtn and the time views
			// with the new controller's views, since the old ones were removed above.
			addPlayerUI(title, isWifi);
			if (fullscreen){
				addPlayerTitle(title);
			}
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Used when the host goes to the background. It stores whether the video was playing and
	 * pauses through the start/pause button so the icon, replay button and tick stay in step.
	 * Repeated calls are ignored until start runs, so a second pause cannot overwrite the stored
	 * state with false.
	 */
	public void pause(){
		try{
			if (!enterBackground){
				isPlayingBeforePause = isPlaying;
				if (isPlaying){
					startPauseBtn.performClick();
				}
				enterBackground = true;
			}
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Resumes only if the video was playing when pause ran; otherwise it just clears the
	 * background flag. If the video finished preparing while in the background, onVideoPrepared
	 * set isPlayingBeforePause, so this click starts it.
	 */
	public void start(){
		try{
			if (enterBackground){
				if (isPlayingBeforePause){
					startPauseBtn.performClick();
				}
				enterBackground = false;
			}
		}catch(Exception e){
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Creates the video view and the media player (type 1, as the inline comment notes), wires
	 * prepared, info, net-info and error listeners, requests the vid at "shd", puts the video view
	 * beneath every other child, makes a tap show the controls, then builds the controller.
	 * Listener UI work is posted to playTimeHandler so it runs on that handler's thread.
	 */
	public void addMediaPlayer(String vid, String title) {
		try {
			SlugLog.i(TAG, "start addMediaPlayer");

			boolean isWifi = isWifi(context);
			
			videoView = SuperPlayerFactory.createPlayerVideoView(context);
			mediaPlayer = SuperPlayerFactory.createMediaPlayer(context,
					1, videoView);  // 播放器类型
			mediaPlayer.setLoopback(true);

			mediaPlayer
					.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {
						@Override
						public void onVideoPrepared(ISuperPlayer player) {
							try {
								SlugLog.i(TAG, "start onVideoPrepared");
								// A prepare that arrives in the background sets the flag here, so
								// start() will later resume it.
								if (enterBackground){
									// 后台中准备完成，回到前台时再开始播放
									isPlayingBeforePause = true;
								}
								// Playback is not started when in the background, when the user
								// had paused, or when initCustomMediaPlayer has not yet marked the
								// player as created; the duration and spinner are still set up,
								// and the bars are hidden with the replay button shown so the user
								// can start it.
								if (enterBackground || !isPlayingBeforePause || !initedMediaPlayer) {
									playTimeHandler.post(new Runnable() {
										@Override
										public void run() {
											try{
												long duration = mediaPlayer
														.getDurationMs();
												// The seek bar works in milliseconds, matching
												// setProgress in the tick and seekTo on release of
												// the thumb. Example: 95000 ms gives a max of 95000
												// and a total of 95 s, shown as "01:35".
												progressBar.setMax((int) duration);
												totalTime.setText(String.format(
														TIME_FORMAT_WITHOUT_HOUR,
														duration / ONE_SECOND / 60,
														duration / ONE_SECOND % 60));
												removeView(loading);
												if (playerController != null) {
													playerController.setVisibility(View.GONE);
												}
												if (playerTitle != null) {
													playerTitle.setVisibility(View.GONE);
												}
												replayBtn.setVisibility(View.VISIBLE);
											}catch(Exception e){
												SlugLog.e(TAG, e);
											}
										}
									});
									return;
								}
								// Starts playback directly, then the posted runnable fills in the
								// duration and removes the spinner, and the tick begins updating
								// the position one second later.
								mediaPlayer.start();
								isPlaying = true;
								playTimeHandler.post(new Runnable() {
									@Override
									public void run() {
										try{
											long duration = mediaPlayer
													.getDurationMs();
											progressBar.setMax((int) duration);
											totalTime.setText(String.format(
													TIME_FORMAT_WITHOUT_HOUR,
													duration / ONE_SECOND / 60,
													duration / ONE_SECOND % 60));
											removeView(loading);
										}catch(Exception e){
											SlugLog.e(TAG, e);
										}
									}
								});
								startPlayTimeHandler();
							}catch(Exception e){
								SlugLog.e(TAG, e);
							}
						}
					});

			mediaPlayer
					.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(ISuperPlayer player, int what,
								long extra1, long extra2, Object extraData) {
							try {
								// Code 112 shows the spinner and codes 105, 111 and 113 hide it;
								// every other code is ignored. The listener always returns false.
								switch (what) {
								case 112: {
									startLoading();
									break;
								}
								case 105:
								case 111:
								case 113: {
									finishLoading();
									break;
								}
								}

							}catch(Exception e){
								SlugLog.e(TAG, e);
							}
							return false;
						}
					});

			mediaPlayer// 视频信息更新
					.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoListener() {
						@Override
						public void onTVideoNetInfoUpdate(ISuperPlayer player,
								final TVideoNetInfo infomation) {
							try{
								SlugLog.i(TAG, "start onTVideoNetInfoUpdate");
								// defnInfos is replaced at once on the callback's thread, while
								// the label and selection updates are posted.
								defnInfos = infomation.getDefinitionList();  // 设置选择列表

								playTimeHandler.post(new Runnable() {
									@Override
									public void run() {
										try{
											String defString = infomation.getCurrentDefinition().getDefnName();
											definition.setText(defString.substring(0, 2));
											definition.setVisibility(View.VISIBLE);
	
											// 查找选中的清晰度列表的position
											if (defnInfos != null){
												// Matching is case-insensitive and the last match
												// wins; if no name matches, selectedPostion keeps
												// its earlier value, which is -1 after reload.
												// Example: names A, B, C with a current name "b"
												// select index 1.
												for (int i = 0; i < defnInfos.size(); i++){
													if (defnInfos.get(i).getDefnName().equalsIgnoreCase(defString)){
														selectedPostion = i;
													}
												}
											}else{
												SlugLog.e(TAG, "defnInfos is null");
											}
											SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPostion);
				
											// Only the first update builds the panel, hidden;
											// later updates rely on the definition button to
											// refresh it.
											if (!addedPlayerDefinition)  {
									        	addedPlayerDefinition = true;
												addPlayerDefinition();
											}
										}catch(Exception e){
											SlugLog.e(TAG, "setOnTVideoNetInfoUpdateListener error:" + e);
										}
									}
								});
							}catch(Exception e){
								SlugLog.e(TAG, e);
							}
						}
					});

			mediaPlayer
					.setOnErrorListener(new ISuperPlayer.OnErrorListener() {
						@Override
						public boolean onError(ISuperPlayer player,
								final int module, final int errorType, final int errorCode,
								final String extraInfo) {
							
							// The error UI is posted: the controller, spinner, title bar and
							// definition panel are removed, and the replay button and failure text
							// are shown. isPlayedFailed makes the replay click call reload. The
							// listener returns false.
							playTimeHandler.post(new Runnable() {
								@Override
								public void run() {
									try{
										SlugLog.i(TAG, "module:" + module + ";errorType:" + errorType + ";errorCode:" + errorCode + ";extraInfo:" + extraInfo);
										if (null != playerController){
											removeView(playerController);
											playerController = null;
										}
										if (loading != null){
										    removeView(loading);
										}
										if (playerTitle != null){
										    removeView(playerTitle);
										    playerTitle = null;
										}
										if (definitionList != null){
										    definitionList = null;
										}
										if (playerDefinition != null){
											removeView(playerDefinition);
											playerDefinition = null;
										}
										replayBtn.setVisibility(View.VISIBLE);
										playerTipsText.setVisibility(View.VISIBLE);
										playerTipsText.setText("播放失败，请重试");
										playerTipsText.setTextSize(12);
										playerTipsText.setGravity(Gravity.CENTER);
										playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
										LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
										contentParams.gravity = Gravity.CENTER;
										contentParams.topMargin = SlugUtil.dp2px(context, 70);
										// The tip view gets the same centred, 70dp-offset
										// placement as the cellular tip.
										addView(playerTipsText, contentParams);
										isPlayedFailed = true;
									}catch(Exception e){
										SlugLog.e(TAG, "setOnErrorListener:" + e);
									}
								}
							});
							return false;
						}
					});

			SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, vid);
			videoInfo.setRequestDefinition("shd");  // 默认请求的清晰度
			// The spinner is attached by a posted runnable, so it appears after this method
			// returns.
			startLoading();
			mediaPlayer.openMediaPlayer(context, videoInfo, 0);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			// Index 0 puts the video view first, so every later child is drawn above it.
			addView((View) videoView, 0, params);  // 放在最底层，其余控件显示在其上
			SlugLog.i(TAG, "videoView index:" + indexOfChild((View) videoView));
			((View) videoView).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// Taps do nothing while not playing; otherwise they show both bars, start
						// the auto-hide if none is pending, and hide the definition panel.
						if (!isPlaying){
							return;
						}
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
					}catch(Exception e){
						SlugLog.e(TAG, e);
					}
				}
			});
			addPlayerUI(title, isWifi);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Posted to the handler. Removing before adding keeps the spinner from being added twice,
	 * since adding a view that already has a parent throws IllegalStateException, and it leaves
	 * the spinner as the last, topmost child.
	 */
	private void startLoading() {
		try {
			SlugLog.i(TAG, "start startLoading");
			playTimeHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
						removeView(loading);
						LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						addView(loading, params);
					}catch(Exception e){
						SlugLog.e(TAG, e);
					}
				}
			});
			
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Posted so the removal runs on the handler's thread after any earlier queued startLoading.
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
	 * Cancels the pending tick and drops its reference; since the tick reposts itself each time it
	 * runs, removing the pending post ends the loop. Other handler posts are left alone.
	 */
	private void releasePlayTimeHandler() {
		try {
			SlugLog.i(TAG, "start ");
			if (null != playTimeHandler && null != playTimeRunnable) {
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
	 * Cancels any running tick first so only one loop exists, then schedules a runnable that every
	 * 1000 ms reads the position, updates the time text and seek bar, and reposts itself. The
	 * first update comes one second after this call. If a read throws, the catch skips the repost
	 * and the loop stops. Example: position 61500 ms shows "01:01" and sets progress to 61500.
	 */
	private void startPlayTimeHandler() {
		try {
			releasePlayTimeHandler();
			playTimeRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						long position = mediaPlayer.getCurrentPositionMs();
	
						currentPlayTime.setText(String.format(
								TIME_FORMAT_WITHOUT_HOUR, position / ONE_SECOND / 60,
								position / ONE_SECOND % 60));
						progressBar.setProgress((int) position);
						
						playTimeHandler
								.postDelayed(this, 1000);
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}

				}
			};
			playTimeHandler.postDelayed(playTimeRunnable, 1000);

		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	// setTouchDelegate 扩大控件的点击区域
	private void setTouchDelegate(final View view, final int expandTouchWidth) {
		try {
			SlugLog.i(TAG, "start setTouchDelegate");
			view.post(new Runnable() {
				@Override
				public void run() {
					try {
						View parentView = (View) view.getParent(); // 获取父控件
						Rect touchDelegateArea = new Rect();
						view.getHitRect(touchDelegateArea); // 得到视图的hitRect
						touchDelegateArea.top -= expandTouchWidth; // 扩大上下左右的touch area
						touchDelegateArea.bottom += expandTouchWidth;
						touchDelegateArea.left -= expandTouchWidth;
						touchDelegateArea.right += expandTouchWidth;
						parentView.setTouchDelegate(new TouchDelegate(
								touchDelegateArea, view));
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
	 * Inflates the bottom controller and wires its controls, storing startPauseBtn, the two time
	 * views, progressBar, definition and fullScreenBtn in fields so other methods always use the
	 * latest controller. A failure while wiring still returns the inflated layout; a failure to
	 * inflate returns null. The local playerController shadows the field, so the definition click
	 * names the field through VideoPlayerView.this.
	 */
	private LinearLayout getPlayerUi(boolean isWifi, final String title) {
		try {
			SlugLog.i(TAG, "start getPlayerUi");
			final LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(
					VideoInfo.layoutPlayerController, null);
			try {

				startPauseBtn = playerController
						.findViewById(VideoInfo.startPauseBtn);
				// Starts with the pause icon, since a newly built controller is shown while the
				// video is expected to play.
				startPauseBtn.setImageDrawable(pauseDrawable);
				startPauseBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							SlugLog.i(TAG, "start startPauseBtn click");
							// Pausing shows the replay button, swaps to the play icon, stops the
							// tick and hides every panel; resuming hides the replay button,
							// restarts the tick and records isPlayingBeforePause. isPlaying flips
							// after either branch. The pausing branch leaves isPlayingBeforePause
							// unchanged, which is why pause() records it before clicking.
							if (isPlaying) {
								replayBtn.setVisibility(View.VISIBLE);
								mediaPlayer.pause();
								startPauseBtn.setImageDrawable(playDrawable);
								releasePlayTimeHandler();
								if (null != playerController){
									playerController.setVisibility(View.GONE);
								}
								if (playerTitle != null){
									playerTitle.setVisibility(View.GONE);
								}
								if (playerDefinition != null) {
									playerDefinition.setVisibility(View.GONE);
								}
							} else {
								replayBtn.setVisibility(View.INVISIBLE);
								mediaPlayer.start();
								startPauseBtn.setImageDrawable(pauseDrawable);
								startPlayTimeHandler();
								isPlayingBeforePause = true;
							}
							isPlaying = !isPlaying;
						}catch(Exception e){
							SlugLog.e(TAG, e);
						}
					}
				});
				currentPlayTime = playerController
						.findViewById(VideoInfo.currentPlayTime);
				totalTime = playerController.findViewById(VideoInfo.totalTime);
				progressBar = playerController
						.findViewById(VideoInfo.progressBar);
				progressBar.setThumb(progressDrawable);
				// 默认有个偏移，所以设为0，使正好在原点
				progressBar.setThumbOffset(0);
				progressBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								try{
									// Seeks to the last dragged value kept by onProgressChanged.
									mediaPlayer.seekTo(currentPostion);
								}catch(Exception e){
									SlugLog.e(TAG, e);
								}
								
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								// Only user drags are recorded; the tick's setProgress calls
								// arrive with fromUser false and leave currentPostion alone.
								// Example: dragging to 125000 shows "02:05".
								if (fromUser) {
									try{
										currentPostion = progress;
										currentPlayTime.setText(String.format(
												TIME_FORMAT_WITHOUT_HOUR, progress / 1000 / 60,
												progress / 1000 % 60));
									}catch(Exception e){
										SlugLog.e(TAG, e);
									}
								}
							}
						});
				progressBar.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the SeekBar handle the touch itself.
						return false;
					}
				});

				definition = playerController.findViewById(VideoInfo.definition);
				definition.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hides both bars and builds or refreshes the panel; it becomes visible
						// only once net-info has supplied defnInfos.
						try{
							if (VideoPlayerView.this.playerController != null) {
								VideoPlayerView.this.playerController.setVisibility(View.GONE);
							}
							if (playerTitle != null) {
								playerTitle.setVisibility(View.GONE);
							}
						    addPlayerDefinition();
						    if (playerDefinition != null) {
						    	playerDefinition.setVisibility(View.VISIBLE);
						    }
						}catch(Exception e){
							SlugLog.e(TAG, e);
						}
					}
				});

				fullScreenBtn = playerController.findViewById(VideoInfo.fullScreenBtn);
				// The icon reflects the mode at the time the controller is built, which reload
				// resets to the starting mode.
				if (fullscreen){
					fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
				}else{
					fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
				}
				fullScreenBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							SlugLog.i(TAG, "start fullScreenBtn click");
							// A player opened fullscreen is closed outright. Otherwise the mode
							// toggles: leaving fullscreen removes the title bar, entering adds a
							// new one, and the callback receives the new state.
							if (isFullscreenBeforeSwitch){
								release();
								return;
							}
							if (fullscreen){
								fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
								if (playerTitle != null){
									removeView(playerTitle);
									playerTitle = null;
								}
							}else{
								fullScreenBtn.setImageDrawable(exitFullscreenDrawable);

								addPlayerTitle(title);
							}
							fullscreen = !fullscreen;

							if (callback != null){
								callback.onSwitchMode(fullscreen);
							}
						}catch(Exception e){
							SlugLog.e(TAG, e);
						}
					}
				});
				// Grows the button's touch area by 3 pixels on each side.
				setTouchDelegate(fullScreenBtn,
						3);
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			return playerController;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * 清晰度的展示适配器
	 */
	private class DefinitionItemAdapter extends BaseAdapter {

		private int padding = 0;
		private int textSize = 0;
		private int fullScreenTextSize = 0;
		/**
		 * Replaced by the constructor argument, which can be -1, in which case no row is
		 * highlighted.
		 */
		private int selectedItem = 0;

		public DefinitionItemAdapter(int selectedItem) {
			try {
				padding = SlugUtil.dp2px(context, 28);
				fullScreenTextSize = SlugUtil.dp2sp(context, 10);
				textSize = SlugUtil.dp2sp(context, 9);
				this.selectedItem = selectedItem;
			}catch (Exception e){
				SlugLog.e(TAG, e);
			}
		}

		public void setSelectedItem(int selectedItem){
			this.selectedItem = selectedItem;
		}

		@Override
		public int getCount() {
			try {
				SlugLog.i(TAG, "start getCount");
				// Reads the outer defnInfos each time, so the count follows the latest net-info
				// update.
				if (defnInfos != null){
					return defnInfos.size();
				}else{
					return 0;
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			try {
				return position;
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView definition = new TextView(context);
			try {
				definition
						.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
				definition.setGravity(Gravity.CENTER);
				definition.setPadding(0, padding, 0, padding);
				final String string = defnInfos.get(position).getDefnName();
				definition.setText(string);
				definition.setTextSize(14);
				if (selectedItem == position){
					// Side effect while rendering: the controller label is set to the first two
					// characters of the selected name.
					VideoPlayerView.this.definition
							.setText(string.substring(0, 2) );
					definition.setTextColor(Color.rgb(85, 149, 255));
				}else {
					definition.setTextColor(Color.rgb(255, 255, 255));
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			return definition;
		}
	}


	/**
	 * Static registry of drawables and resource ids looked up by name in the host app's package
	 * through getIdentifier. Each field is loaded only while it is still null or 0, so repeated
	 * calls keep the first values. getIdentifier returns 0 for a missing name, leaving that id 0
	 * to be retried on the next call; getDrawable with 0 throws Resources.NotFoundException, which
	 * is logged and skips every lookup after it.
	 */
	public static class VideoInfo{
		public static Drawable playDrawable;  // 播放drawable
		public static Drawable pauseDrawable;  // 暂停drawable
		public static Drawable enterFullscreenDrawable;  // 进入全屏按钮drawable
		public static Drawable exitFullscreenDrawable;  // 退出全屏按钮drawable
		public static Drawable progressDrawable;  // 进度条图标drawable
		public static Drawable loadingDrawable;  // 加载drawable动画
		public static Drawable replayDrawable;  // 可重播drawable

		public static int layoutPlayerTitle;  // 播放器的标题ui
        public static int layoutPlayerDefinition;  // 播放器的清晰度ui
        public static int layoutPlayerController;  // 播放器的控制ui

        public static int videoTitle;  // 播放器标题名字ui
        public static int backBtn;  // 播放器返回按钮ui
        public static int definitionList;  // 画质列表ui
        public static int startPauseBtn;  // 播放或者暂停按钮ui
        public static int currentPlayTime;  // 当前播放时间
        public static int totalTime;  // 总播放时间
        public static int progressBar;  // 进度条ui
        public static int definition;  // 清晰度按钮ui
        public static int fullScreenBtn;  // 全屏按钮


		public static void setResourceFn(Context context){
			try{
				Resources res = context.getResources();
				String packageName = context.getPackageName();

				if (playDrawable == null){
					playDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn__play", "drawable", packageName));  // 播放drawable
				}
				if (pauseDrawable == null){
					pauseDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_pause", "drawable", packageName));  // 暂停drawable
				}
				if (enterFullscreenDrawable == null){
					enterFullscreenDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_enter_fullscreen", "drawable", packageName));  // 进入全屏按钮drawable
				}
				if (exitFullscreenDrawable == null){
					exitFullscreenDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_exit_fullscreen", "drawable", packageName));  // 退出全屏按钮drawable
				}
				if (progressDrawable == null){
					progressDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packageName));  // 进度条图标drawable
				}
				if (loadingDrawable == null){
					loadingDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_loading_animation", "drawable", packageName));  // 加载drawable动画
				}
				if (replayDrawable == null){
					replayDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_replay", "drawable", packageName));  // 可重播drawable
				}

				if (layoutPlayerTitle == 0){
					layoutPlayerTitle = res.getIdentifier("slugsdk_video_player_title", "layout", packageName) ;  //播放器的标题ui
				}
				if (layoutPlayerDefinition == 0){
					layoutPlayerDefinition = res.getIdentifier("slugsdk_video_player_definition", "layout", packageName) ;
				}
				if (layoutPlayerController == 0){
					layoutPlayerController = res.getIdentifier("slugsdk_video_player_controller", "layout", packageName) ;
				}

				if (videoTitle == 0){
					videoTitle = res.getIdentifier("slugsdkVideoTitle", "id", packageName) ;
				}
				if (backBtn == 0){
					backBtn = res.getIdentifier("slugsdkVideoBackBtn", "id", packageName) ;
				}
				if (definitionList == 0){
					definitionList = res.getIdentifier("slugsdkVideoDefinitionList", "id", packageName) ;
				}
				if (startPauseBtn == 0){
					startPauseBtn = res.getIdentifier("slugsdkVideoStartPauseBtn", "id", packageName) ;
				}
				if (currentPlayTime == 0){
					currentPlayTime = res.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packageName) ;
				}
				if (totalTime == 0){
					totalTime = res.getIdentifier("slugsdkVideoTotalTime", "id", packageName) ;
				}
				if (progressBar == 0){
					progressBar = res.getIdentifier("slugsdkVideoProgressBar", "id", packageName) ;
				}
				if (definition == 0){
					definition = res.getIdentifier("slugsdkVideoDefinition", "id", packageName) ;
				}
				if (fullScreenBtn == 0){
					fullScreenBtn = res.getIdentifier("slugsdkVideoFullScreenBtn", "id", packageName) ;
				}
			}catch(Exception e){
				SlugLog.e(TAG, e);
			}
		}
	}

	private class PositionParameter{
		public int leftMargin = 0;
		public int topMargin = 0;
		public int width = 0;
		public int height = 0;
	}
}
