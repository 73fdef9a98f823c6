/*
 * Shows one video, picked by id, through the player SDK inside an Android FrameLayout, and draws
 * its own loading spinner, replay button, control bar, title bar and definition panel on top of
 * the video surface. The constructor reads its drawables from the static VideoInfo holder, which
 * setResourceFn must fill first. It initializes the SDK once per process, then either opens the
 * video at once (on Wi-Fi, or after the user has accepted mobile data) or shows a data-usage tip
 * behind the replay button. Player callbacks pass their UI work to playTimeHandler, which also
 * runs the one-second progress tick and the five-second auto-hide of the controls. The flags
 * isPlaying, fullscreen, isFullscreenBeforeSwitch, enterBackground and isPlayingBeforePause tie
 * the buttons, the pause/start lifecycle calls and the prepared listener together. release tears
 * everything down and detaches the view from the activity's decor view.
 */
package com.tencent.slugsdk.minprogram;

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
 * The view expects to sit directly in the activity's decor view, because release removes it from
 * there.
 */
public class VideoPlayerView extends FrameLayout {
	private static final String TAG = "VideoPlayerView";
	/**
	 * Shows minutes and seconds without wrapping minutes at 60, e.g. 125000 ms gives 125/60 = 2
	 * and 125%60 = 5, so "02:05"; 75 minutes shows as "75:00".
	 */
	private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";
	/**
	 * Used both as the progress tick interval and, times five, as the delay before the controls
	 * auto-hide.
	 */
	private static final int ONE_SECOND = 1000;
	//loading动画
	private static Drawable loadingDrawable;
    //重新播放
	private static Drawable replayDrawable;
	//播放
	private static Drawable playDrawable;
	//暂停
	private static Drawable pauseDrawable;
	//进入全屏
	private static Drawable enterFullscreenDrawable;
	//退出全屏
	private static Drawable exitFullscreenDrawable;
	//进度条小球
	private static Drawable progressDrawable;
	
    /**
     * Static, so it is shared by every instance in the process; it is set only after SDK init and
     * registration both return, so later views skip that work.
     */
    private static boolean initedSupperPlayer = false;
	private static String APP_KEY;
	private static int PLAT_FORM;
	private static String STDFROM;
	
	//视频播放器
	private ISuperPlayer mediaPlayer = null;
	//开始播放和暂停按钮
	private ImageView startPauseBtn = null;
	//进度条显示
	private SeekBar progressBar = null;
	//视频当前播放时间
	private TextView currentPlayTime = null;
	//视频总时长
	private TextView totalTime = null;
	//视频清晰度显示
	private TextView definition = null;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * view; every posted UI update, tick and hide runs there in posting order.
	 */
	private Handler playTimeHandler = new Handler();
	/**
	 * The repeating progress tick; non-null while the tick is scheduled, so releasePlayTimeHandler
	 * can cancel it.
	 */
	private Runnable playTimeRunnable = null;
	/**
	 * Non-null only while a hide is pending; delayHideUi uses this so that pending hides never
	 * stack.
	 */
	private Runnable hideUiRunnable = null;
	/**
	 * Flipped by the start/pause button and set directly when the prepared listener auto-starts
	 * playback; video taps are ignored while it is false.
	 */
	private boolean isPlaying = false;
	private Activity context = null;
	//视频播放控制条
	private LinearLayout playerController = null;
	private LinearLayout playerTitle = null;
	private FrameLayout playerDefinition = null;
	private VideoPlayerView videoPlayerView;
	//视频播放视图
	private ISPlayerVideoView videoView = null;
	//是否全屏
	private boolean fullscreen = false;
	//退出后台前是否正在播放
	private boolean isPlayingBeforePause = true;
	//切换全屏播放按钮
	private ImageView fullScreenBtn = null;
	/**
	 * 是否切换之前已经全屏
	 */
	private boolean isFullscreenBeforeSwitch = false;
	//activity DecorView
	private ViewGroup decorView = null;
	private ProgressBar loading = null;
	//拖动进度条选中的播放位置
	private int currentPostion = 0;
	//默认-1, 表示不需要高亮选择项; 选择项高亮
	private int selectedPostion = -1;
	/**
	 * Replaced on every network-info update and cleared by reload and release; the adapter reads
	 * this list directly rather than keeping its own copy.
	 */
	private ArrayList<TVideoNetInfo.DefinitionInfo> defnInfos = null;
	//视频清晰度listview
	private ListView definitionList = null;
	private DefinitionItemAdapter definitionItemAdapter = null;
	private VideoPlayerCallback callback;
	//是否退出后台
	private boolean enterBackground = false;
	private ImageView replayBtn = null;
	/**
	 * True once initCustomMediaPlayer has run; it decides what a replay tap does and lets
	 * onVideoPrepared auto-start.
	 */
	private boolean initedMediaPlayer = false;
	/**
	 * Makes sure the definition panel is built only once per video; reload sets it back to false.
	 */
	private boolean addedPlayerDefinition = false;
	private TextView playerTipsText = null;
	private String currentVid = null;
	private String currentTitle = null;
	/**
	 * Set by the error listener; while true, a replay tap reloads the current vid instead of
	 * toggling playback.
	 */
	private boolean isPlayedFailed = false;
	private boolean isPortraitFullscreen = false;
	/**
	 * Static, so once the user taps through the data warning, every later view in the process
	 * starts playing on mobile data without asking.
	 */
	private static boolean allowAutoPlayInNoWifi = false;
	
	/**
	 * portraitFullscreen opens the view in fullscreen and also records that it started that way,
	 * so the back and fullscreen buttons then close the view instead of shrinking it.
	 */
	public VideoPlayerView(WeakReference<Activity> currentActivity, String vid, String title, boolean portraitFullscreen, final VideoPlayerCallback callback) {
		super(currentActivity.get());
		this.videoPlayerView = this;
		try {
			SlugLog.i(TAG, "new VideoPlayerView, vid:" + vid + "; title:" + title);
			this.context = currentActivity.get();
			this.currentVid = vid;
			this.currentTitle = title;
			this.callback = callback;
			setBackgroundColor(Color.BLACK);
			
			// 从VideoInfo中读取播放资源
			synchronized (VideoPlayerView.class) {
				playDrawable = VideoInfo.playDrawable;
				pauseDrawable = VideoInfo.pauseDrawable;
				enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
				exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
				progressDrawable = VideoInfo.progressDrawable;
				loadingDrawable = VideoInfo.loadingDrawable;
				replayDrawable = VideoInfo.replayDrawable;
			}
			
			// Kept so that release can detach this view from the window's root.
			decorView = (ViewGroup) context.getWindow().getDecorView();
			fullscreen = portraitFullscreen;
			isFullscreenBeforeSwitch = portraitFullscreen;
			// Runs before any player is created, because addMediaPlayer needs the SDK registered.
			this.initSupperPlayer(context);
			replayBtn = new ImageView(context);
			replayBtn.setImageDrawable(replayDrawable);
			// The replay button has three jobs: after a playback error it reloads the current
			// video, once a player exists it acts as the play toggle, and before a player exists
			// (the mobile-data gate) it accepts data use and creates the player.
			replayBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						replayBtn.setVisibility(View.INVISIBLE);
						if (isPlayedFailed) {
							reload(currentVid, currentTitle);
						}else if (initedMediaPlayer) {
							startPauseBtn.performClick();
						}else {
							// Recorded statically, so this choice also covers views created later.
							allowAutoPlayInNoWifi = true;
							playerTipsText.setVisibility(View.GONE);
							removeView(playerTipsText);
							initCustomMediaPlayer(currentVid, currentTitle);
						}
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			});
			// An 80dp square centered over the video; it starts INVISIBLE and the gate, pause and
			// error paths reveal it.
			LayoutParams replayBtnLayYoutParams = new LayoutParams(SlugUtil.dp2px(context, 80),SlugUtil.dp2px(context, 80));
			replayBtnLayYoutParams.gravity = Gravity.CENTER;
			this.addView(replayBtn, replayBtnLayYoutParams);
			replayBtn.setVisibility(View.INVISIBLE);
			SlugLog.i(TAG, "replayBtn position, leftMargin:" + replayBtnLayYoutParams.leftMargin + ";topMargin:" + replayBtnLayYoutParams.topMargin + "width:" + replayBtnLayYoutParams.width + ";height:" + replayBtnLayYoutParams.height + ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());
			
			// Always created, even on Wi-Fi, because the error listener and reload reuse this same
			// TextView for the failure tip.
			playerTipsText = new TextView(context);
			playerTipsText.setTextColor(Color.rgb(230,231 ,232));
			// A null or failed network lookup counts as not Wi-Fi, so an unknown network still
			// shows the gate.
			if (isWifi(context) || allowAutoPlayInNoWifi) {
				initCustomMediaPlayer(vid, title);
			}else {
				replayBtn.setVisibility(View.VISIBLE);
				playerTipsText.setVisibility(View.VISIBLE);
				playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
				playerTipsText.setTextSize(12);
				playerTipsText.setGravity(Gravity.CENTER);
				playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				LayoutParams textLayYoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				textLayYoutParams.gravity = Gravity.CENTER;
				textLayYoutParams.topMargin = SlugUtil.dp2px(this.context, 70);
				this.addView(playerTipsText, textLayYoutParams);
			}
			
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}
	
	/**
	 * True only when the reported type string equals "WIFI" exactly; a null type or an exception
	 * gives false.
	 */
	private boolean isWifi(Context mContext) {
		try {
			String networkType = SlugNetWork.getNetworkType(mContext);
			if (networkType != null && networkType.equals("WIFI")) {
			    return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
			return false;
		}

	}
	
	/**
	 * Chooses an app key from the host package name, then initializes the SDK and registers the
	 * platform info once per process. An empty key or STDFROM, or any exception, returns without
	 * setting the flag, so the next view tries again.
	 */
	private void initSupperPlayer(Context context){
		try {
			SlugLog.i(TAG, "start initSupperPlayer");
			if (!initedSupperPlayer) {
				String packageName = context.getPackageName();
			    if (SlugUtil.strIsEmpty(packageName)) {
			    	SlugLog.e(TAG, "packageName is null");
			    	APP_KEY = "APP_KEY_PLACEHOLDER_A";
			    } else if (packageName.equals("com.tencent.tmgp.sgame")) {
			    	SlugLog.i(TAG, "packageName is sgame");
			    	APP_KEY = "APP_KEY_PLACEHOLDER_A";
			    } else if (packageName.equals("com.tencent.tmgp.sgamece")) {
			    	SlugLog.i(TAG, "packageName is sgamece");
			    	APP_KEY = "APP_KEY_PLACEHOLDER_B";
			    } else {
			    	SlugLog.i(TAG, "packageName is " + packageName);
			    	APP_KEY = "APP_KEY_PLACEHOLDER_C";
			    }
			    
			    PLAT_FORM = 2230303;
			    STDFROM = "v5167";
			    
			    SlugLog.i(TAG, "start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);
			    if (SlugUtil.strIsEmpty(APP_KEY) || SlugUtil.strIsEmpty(STDFROM)) {
					SlugLog.e(TAG, "video APP_KEY or STDFROM is empty");
					return;
				}
			    // Init must come before registering platform info; if either call throws,
			    // initedSupperPlayer stays false.
			    SuperPlayerSDKMgr.initSDK(context, PLAT_FORM, null);
			    SuperPlayerSDKMgr.registerTVideoPlatformInfo(new TVideoPlatformInfo.Builder().pkgName(context.getPackageName()).platform(PLAT_FORM).sdtfrom(STDFROM).appKey(APP_KEY).build());
			    initedSupperPlayer = true;
			}else {
				SlugLog.i(TAG, "SupperPlayer is inited");
			}
			
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}
	
	/**
	 * The spinner must exist before addMediaPlayer runs, because its startLoading posts a runnable
	 * that adds `loading` to the view. The title bar is added only in fullscreen.
	 */
	private void initCustomMediaPlayer(String vid, String title){
		try {
			SlugLog.i(TAG, "start initCustomMediaPlayer");
			loading = new ProgressBar(context);
			loading.setIndeterminateDrawable(loadingDrawable);
			this.addMediaPlayer(vid, title);
			if (this.fullscreen) {
				this.addPlayerTitle(title);
			}
			// Set after addMediaPlayer returns; onVideoPrepared auto-starts only when this flag is
			// true, together with isPlayingBeforePause.
			initedMediaPlayer = true;
			isPlayingBeforePause = true;
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	/**
	 * onSwitchMode gets the fullscreen state after a change; onViewFinish fires from release once
	 * the view has been detached.
	 */
	public interface VideoPlayerCallback{
		public void onSwitchMode(boolean fullscreen);
		public void onViewFinish();
	}
	
	/**
	 * Order matters here. It stops the tick, mutes, stops and releases the player, removes every
	 * overlay, clears the definition state, detaches from the decor view, notifies the callback,
	 * drops the activity, and finally clears every pending post on the handler.
	 */
	public void release(){
		try {
			releasePlayTimeHandler();
			if (mediaPlayer != null) {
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

			selectedPostion = -1;
			// Removes this view from the window root, as described at the class declaration.
			decorView.removeView(this);
			if (callback != null) {
				callback.onViewFinish();
			}
			
			if (context != null) {
				context = null;
			}
			
			// Passing null clears every pending runnable, including the auto-hide and any posted
			// player UI updates, so none of them run against the fields cleared above.
			if (playTimeHandler != null) {
				playTimeHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}
	
	/**
	 * Docks the control bar at the bottom with a 20-pixel margin (raw pixels, not dp) and starts
	 * the five-second hide countdown. isWifi is passed through to getPlayerUi.
	 */
	private void addPlayerUI(String title, boolean isWifi){
		try {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.bottomMargin = 20;
			this.playerController = getPlayerUi(isWifi, title);
			this.addView(this.playerController, layoutParams);
			this.delayHideUi();
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	/**
	 * Inflates a new title bar each time it is called, so callers remove the old one first. The
	 * back button closes the view if it started fullscreen; otherwise it leaves fullscreen through
	 * the fullscreen button.
	 */
	private void addPlayerTitle(final String title){
		try {
			playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);
			TextView videoTitle = playerTitle.findViewById(VideoInfo.videoTitle);
			videoTitle.setText(title);
			
			playerTitle.findViewById(VideoInfo.backBtn).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						if (isFullscreenBeforeSwitch) {
							release();
						} else {
							// fullScreenBtn is bound in getPlayerUi; the title bar exists only in
							// fullscreen, so this click goes back to the inline view.
							fullScreenBtn.performClick();
						}
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			});
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP;
			// 32 raw pixels from the top.
			layoutParams.topMargin = 32;
			this.addView(playerTitle, layoutParams);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}
	
	/**
	 * 显示隐藏标题
	 */
	public void setTitleVisible(boolean visible){
		// Only the title text changes; the back button in the same bar stays. INVISIBLE keeps the
		// text's space, so the bar's layout does not shift.
		try {
			if (playerTitle != null) {
				TextView videoTitle = playerTitle.findViewById(VideoInfo.videoTitle);
				int visibility = visible ? View.VISIBLE : View.INVISIBLE;
				if (videoTitle != null) {
					videoTitle.setVisibility(visibility);
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}
	
	public void orienChanged(int orientation){
		try {
			SlugLog.i(TAG, "orienChanged:" + orientation);
			// Acts only when fullscreen was entered from the inline view; any nonzero orientation
			// value then clicks the fullscreen button to go back inline, and a value of 0 is
			// ignored.
			if (!isFullscreenBeforeSwitch && fullscreen && orientation != 0) {
				this.fullScreenBtn.performClick();
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}
	
	/**
	 * Has two paths. When no panel exists it builds the list and adds it INVISIBLE (the first
	 * network-info update does this). Later calls, from a tap on the definition label, refresh the
	 * list and show it. With no definition list yet it returns, so an early tap only hides the
	 * controls.
	 */
	private void addPlayerDefinition(){
		try {
			SlugLog.i(TAG, "start addPlayerDefinition");
			if (defnInfos == null) {
				return;
			}
			if (playerDefinition == null || definitionList == null) {
				SlugLog.i(TAG, "addPlayerDefinition defnInfos" + defnInfos.toString());
				definitionItemAdapter = new DefinitionItemAdapter(selectedPostion);
				playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerDefinition, null);
				playerDefinition.setVisibility(View.INVISIBLE);
				definitionList = playerDefinition.findViewById(VideoInfo.definitionList);
				definitionList.setAdapter(definitionItemAdapter);
				// The width is fixed when the panel is built: 240dp in fullscreen, 160dp inline.
				// Switching mode later does not resize it.
				LayoutParams defintionLayoutParams = new LayoutParams(fullscreen ? SlugUtil.dp2px(context, 240) : SlugUtil.dp2px(context, 160), ViewGroup.LayoutParams.MATCH_PARENT);
				defintionLayoutParams.gravity = Gravity.RIGHT;
				this.addView(playerDefinition, defintionLayoutParams);
				
				definitionItemAdapter.setSelectedItem(selectedPostion);
				definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// The row index is used directly as an index into defnInfos; the label
							// shows the first two characters of the chosen name.
							TVideoNetInfo.DefinitionInfo tVideoNetInfo = defnInfos.get(position);
							SlugLog.i(TAG, "getDefn:" + tVideoNetInfo.getDefn() + ";position:" + position);
							mediaPlayer.switchDefinition(tVideoNetInfo.getDefn(), 0);
							String defName = tVideoNetInfo.getDefnName();
							definition.setText(defName.substring(0, 2));
							
							selectedPostion = position;
							definitionItemAdapter.setSelectedItem(position);
							playerDefinition.setVisibility(View.INVISIBLE);
							// Makes sure playback goes on after the switch, even if it is paused
							// for the background later.
							isPlayingBeforePause = true;
						} catch (Exception e) {
							SlugLog.e(TAG, e);
						}
					}
					
				});
			}else {
				SlugLog.i(TAG, "addPlayerDefinition notifyDataSetChanged" + defnInfos.toString() + ";selectedPostion:" + selectedPostion);
				if (definitionItemAdapter != null) {
					definitionItemAdapter.notifyDataSetChanged();
					definitionItemAdapter.setSelectedItem(selectedPostion);
				}
				playerDefinition.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
	}

	/**
	 * Schedules at most one hide. A tap while a hide is pending does not restart the countdown:
	 * controls shown at t=0 and tapped at t=3 s still hide at t=5 s. The runnable clears its own
	 * reference, so the next show schedules a new hide.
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
						hideUiRunnable = null;
					}
				};
				playTimeHandler.postDelayed(hideUiRunnable, 5 * ONE_SECOND);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}
	
    /**
     * Points this view at a new vid. Before a player exists, it only creates one on Wi-Fi and
     * otherwise leaves the gate in place. Once a player exists, it restores the initial fullscreen
     * mode, removes every overlay, resets and reopens the same player and video surface, then
     * rebuilds the controls.
     */
    public void reload(String vid, String title){
    	try {
        	SlugLog.i(TAG, "reload, vid:" + vid + "; title:" + title);
        	currentVid = vid;
			currentTitle = title;
			
    		boolean isWifi = isWifi(context);
    		// Clears the failure tip and flag first, so the reloaded video does not start in the
    		// error state.
    		if (isPlayedFailed) {
    			playerTipsText.setVisibility(View.GONE);
    			removeView(playerTipsText);
    			isPlayedFailed = false;
			}
    		
    		if (!initedMediaPlayer) {
    			if (isWifi) {
    				replayBtn.setVisibility(View.INVISIBLE);
    				playerTipsText.setVisibility(View.GONE);
    				removeView(playerTipsText);
    				initCustomMediaPlayer(vid, title);
				}
    			return;
			}
    		
    		isPlayingBeforePause = true;
			// For example, a view that started inline and was made fullscreen (fullscreen=true,
			// before=false) first reports onSwitchMode(false), then goes inline.
			if (fullscreen != isFullscreenBeforeSwitch && callback != null) {
				callback.onSwitchMode(isFullscreenBeforeSwitch);
			}
			fullscreen = isFullscreenBeforeSwitch;
			isPlaying = false;
			releasePlayTimeHandler();
			if (playerController != null) {
				removeView(playerController);
				playerController = null;
			}
			
			// The spinner is detached but kept, because startLoading below adds the same instance
			// again.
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
			selectedPostion = -1;
			replayBtn.setVisibility(View.INVISIBLE);
			
			if (mediaPlayer != null) {
				mediaPlayer.setOutputMute(true);
				mediaPlayer.stop();
				// Reset clears the old source so openMediaPlayer can take a new one on the same
				// player and surface.
				mediaPlayer.reset();
				SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, vid);
				videoInfo.setRequestDefinition(VIDEO_DEFINE);
				startLoading();
				mediaPlayer.setLoopback(true);
				mediaPlayer.setOutputMute(false);
				mediaPlayer.openMediaPlayer(context, videoInfo, 0);
			}
			this.addPlayerUI(title, isWifi);
			if (this.fullscreen) {
				this.addPlayerTitle(title);
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

    }
	
    /**
     * Call when going to the background. The enterBackground guard keeps repeated calls from
     * overwriting the remembered playing state. Pausing goes through the button click, so the
     * icon, tick and overlays update the same way as a user tap.
     */
    public void pause(){
      	try {
          	if (!enterBackground) {
          		isPlayingBeforePause = isPlaying;
          		if (isPlaying) {
          			startPauseBtn.performClick();
    			}
              	enterBackground = true;
    		}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}
    	

    }
    
    /**
     * The counterpart to pause: it resumes through the same button only if playback was running,
     * or was expected to start, when the view went to the background.
     */
    public void start(){
    	try {
          	if (enterBackground) {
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
	 * Builds the video surface and player, wires the prepared, info, network-info and error
	 * listeners, opens the video, and adds the surface at child index 0 so that every overlay
	 * draws above it. The control bar is built last; the posted prepared runnables depend on its
	 * fields.
	 */
	public void addMediaPlayer(String vid, String title){
		try {
			SlugLog.i(TAG, "start addMediaPlayer");
			boolean isWifi = isWifi(context);
			videoView = SuperPlayerFactory.createPlayerVideoView(context);
			mediaPlayer = SuperPlayerFactory.createMediaPlayer(context, 1, videoView);
			mediaPlayer.setLoopback(true);
			
			// Has three outcomes: in the background it only records the duration and defers the
			// start, when auto-start is allowed it starts now, and otherwise it shows the replay
			// button for a manual start.
			mediaPlayer.setOnVideoPreparedListener(new ISuperPlayer.OnVideoPreparedListener() {

				@Override
				public void onVideoPrepared(ISuperPlayer player) {
					try {
						SlugLog.i(TAG, "start onVideoPrepared");
						// A video that finishes preparing while in background is given its
						// duration and is started on resume.
						if (enterBackground) {
							// The state is checked again inside the posted runnable, because the
							// app may have come back to the foreground in between; if so and the
							// video is not playing, it is started through the button.
							playTimeHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										long totalTimeMs = mediaPlayer.getDurationMs();
										// The bar works in milliseconds, like the tick's
										// setProgress, e.g. a 90500 ms video gives max 90500 and a
										// label of "01:30".
										progressBar.setMax((int) totalTimeMs);
										totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, totalTimeMs / 1000 / 60, totalTimeMs / 1000 % 60));
										removeView(loading);
										if (enterBackground) {
											isPlayingBeforePause = true;
										} else if (!isPlaying) {
											startPauseBtn.performClick();
										}
									} catch (Exception e) {
										SlugLog.e(TAG, e);
									}
								}
							});
							return;
						}
						
						// Playback starts right away; only the duration labels and spinner removal
						// wait for the handler.
						if (isPlayingBeforePause && initedMediaPlayer) {
							mediaPlayer.start();
							isPlaying = true;
							playTimeHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										long totalTimeMs = mediaPlayer.getDurationMs();
										progressBar.setMax((int) totalTimeMs);
										totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, totalTimeMs / 1000 / 60, totalTimeMs / 1000 % 60));
										removeView(loading);
									} catch (Exception e) {
										SlugLog.e(TAG, e);
									}

								}
							});
							startPlayTimeHandler();
							
							return;
						}
						
						// The prepared video waits: the controls are hidden and the replay button
						// becomes the way to start.
						playTimeHandler.post(new Runnable() {
							@Override
							public void run() {
								
								try {
									long totalTimeMs = mediaPlayer.getDurationMs();
									progressBar.setMax((int) totalTimeMs);
									totalTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, totalTimeMs / 1000 / 60, totalTimeMs / 1000 % 60));
									removeView(loading);
									
									if (playerController != null) {
										playerController.setVisibility(View.GONE);
									}
									
									if (playerTitle != null) {
										playerTitle.setVisibility(View.GONE);
									}
									
									replayBtn.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									SlugLog.e(TAG, e);
								}
							}
						});
						
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			});
			
			mediaPlayer.setOnInfoListener(new ISuperPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(ISuperPlayer player, int what, long extra1, long extra2, Object extraObject) {
					// Info codes 105, 111 and 113 remove the spinner and 112 adds it back; other
					// codes are ignored. It returns false in every case.
					switch (what) {
						case 105:
						case 111:
						case 113: {
							try {
								finishLoading();
							} catch (Exception e) {
								SlugLog.e(TAG, e);
							}
							break;
						}
						case 112: {
							try {
								startLoading();
							} catch (Exception e) {
								SlugLog.e(TAG, e);
							}
							break;
						}
					}
					return false;
				}
			});
			mediaPlayer.setOnTVideoNetInfoUpdateListener(new ISuperPlayer.OnTVideoNetInfoListener(){

				@Override
				public void onTVideoNetInfoUpdate(ISuperPlayer player, final TVideoNetInfo tVideoNetInfo) {
					try {
						SlugLog.i(TAG, "start onTVideoNetInfoUpdate");
						// Assigned at once on the callback's thread, while the label and panel are
						// updated later on the handler.
						defnInfos = tVideoNetInfo.getDefinitionList();
						playTimeHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									String defName = tVideoNetInfo.getCurrentDefinition().getDefnName();
									definition.setText(defName.substring(0, 2));
									definition.setVisibility(View.VISIBLE);
									if (defnInfos != null) {
										for (int i = 0; i < defnInfos.size(); i++) {
											// Matches names ignoring case, and the last match
											// wins. With no match, selectedPostion keeps its old
											// value, which is -1 after a reload, so no row is
											// highlighted.
											if (defnInfos.get(i).getDefnName().equalsIgnoreCase(defName)) {
												selectedPostion = i;
											}
										}
									} else {
										SlugLog.e(TAG, "defnInfos is null");
									}

									SlugLog.i(TAG, "onTVideoNetInfoUpdate selectedPostion:" + selectedPostion);
									// The definition panel is built once per video; reload clears
									// the flag. Later updates only move the highlighted position.
									if (!addedPlayerDefinition) {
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
			mediaPlayer.setOnErrorListener(new ISuperPlayer.OnErrorListener(){

				@Override
				public boolean onError(ISuperPlayer player, final int module, final int errorType, final int errorCode, final String extraInfo) {
					// Removes the controls, title and definition panel, then shows the replay
					// button and the failure tip. The player and video surface stay, so a replay
					// tap can call reload on the same view.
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
								
								replayBtn.setVisibility(View.VISIBLE);
								
								playerTipsText.setVisibility(View.VISIBLE);
								playerTipsText.setText("播放失败，请重试");
								playerTipsText.setTextSize(12);
								playerTipsText.setGravity(Gravity.CENTER);
								playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								LayoutParams textLayYoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
								textLayYoutParams.gravity = Gravity.CENTER;
								textLayYoutParams.topMargin = SlugUtil.dp2px(context, 70);
								addView(playerTipsText, textLayYoutParams);
								
								// Set last, so a replay tap only takes the reload path once the
								// tip has been added.
								isPlayedFailed = true;
							} catch (Exception e) {
								SlugLog.e(TAG, "setOnErrorListener:" + e);
							}
						}
					});

					return false;
				}
				
			});
			// Every open asks for the definition in VIDEO_DEFINE; the surface is attached after
			// the open call.
			SuperPlayerVideoInfo videoInfo = SuperPlayerFactory.createVideoInfoForTVideo(PLAT_FORM, vid);
			videoInfo.setRequestDefinition(VIDEO_DEFINE);
			startLoading();
			mediaPlayer.openMediaPlayer(context, videoInfo, 0);
			LayoutParams videoLayOutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			videoLayOutParams.gravity = Gravity.CENTER;
			// Index 0 puts the video below the replay button and any overlays already added.
			this.addView((View) videoView, 0, videoLayOutParams);

			SlugLog.i(TAG, "videoView index:" + indexOfChild((View) videoView));
			
			((View) videoView).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps count only while playing; they reveal the controls and title, arm the
					// auto-hide, and close the definition panel. While paused, the replay button
					// handles taps.
					try {
						if (!isPlaying) {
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
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			});
			
			// Builds the control bar; the prepared listener's posted runnables write to
			// progressBar and totalTime, which are bound here.
			addPlayerUI(title, isWifi);
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

    }
	/**
	 * Removing the spinner before adding it makes repeated calls safe, because adding a view that
	 * already has a parent throws. The work is posted, so it runs in order with the other handler
	 * updates.
	 */
	private void startLoading() {
		try {
			SlugLog.i(TAG, "start startLoading");
			playTimeHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						removeView(loading);
						FrameLayout.LayoutParams loadingLayYoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						loadingLayYoutParams.gravity = Gravity.CENTER;
						addView(loading, loadingLayYoutParams);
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
	 * Posted like startLoading, so a show followed by a hide keeps its order.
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
	 * Cancels only the progress tick; a pending auto-hide stays scheduled.
	 */
	private void releasePlayTimeHandler() {
		try {
			SlugLog.i(TAG, "start releasePlayTimeHandler");
			if (playTimeHandler != null) {
				if (playTimeRunnable != null) {
					try {
						playTimeHandler.removeCallbacks(playTimeRunnable);
						playTimeRunnable = null;
					} catch (Exception e) {
						SlugLog.e(TAG, e);
					}
				}
			}
		} catch (Exception e) {
			SlugLog.e(TAG, e);
		}

	}

	/**
	 * Cancels any earlier tick, so only one chain runs. The first update comes one second after
	 * start, and each run posts the next. An exception skips the repost and ends the chain until
	 * the next start.
	 */
	private void startPlayTimeHandler() {
		try {
			releasePlayTimeHandler();
			playTimeRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						long currentPositionMs = mediaPlayer.getCurrentPositionMs();
						currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, currentPositionMs / 1000 / 60, currentPositionMs / 1000 % 60));
						progressBar.setProgress((int) currentPositionMs);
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
	 * Posting to the parent delays the measurement until layout, so getHitRect returns real
	 * bounds. Each side grows by expandTouchWidth pixels: with 3, a 40x40 button gets a 46x46
	 * touch area. A parent holds only one delegate, so this replaces any earlier one.
	 */
	private void setTouchDelegate(final View view, final int expandTouchWidth) {
		try {
			SlugLog.i(TAG, "start setTouchDelegate");
			final View parent = (View) view.getParent();
			parent.post(new Runnable() {
				@Override
				public void run() {
					try {
						final Rect bounds = new Rect();
						view.getHitRect(bounds);
						bounds.top -= expandTouchWidth;
						bounds.bottom += expandTouchWidth;
						bounds.left -= expandTouchWidth;
						bounds.right += expandTouchWidth;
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
	 * Inflates the control bar and binds the shared fields startPauseBtn, currentPlayTime,
	 * totalTime, progressBar, definition and fullScreenBtn. If binding fails partway, the layout
	 * is still returned partly wired; if inflating fails, it returns null.
	 */
	private LinearLayout getPlayerUi(boolean isWifi, final String title){
		try {
			SlugLog.i(TAG, "start getPlayerUi");
			LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
			try {
				startPauseBtn = playerController.findViewById(VideoInfo.startPauseBtn);
				// Starts with the pause icon, because playback is expected to begin once the video
				// is prepared.
				startPauseBtn.setImageDrawable(pauseDrawable);
				startPauseBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							SlugLog.i(TAG, "start startPauseBtn click");
							// When pausing, the replay button is shown as the resume control, the
							// overlays and the tick are hidden or stopped, and isPlaying is
							// flipped below. If the player call throws, the flag keeps its old
							// value.
							if (isPlaying) {
								replayBtn.setVisibility(View.VISIBLE);
								//暂停播放
								mediaPlayer.pause();
								//暂停按钮切换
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
							}else {
								replayBtn.setVisibility(View.INVISIBLE);
								mediaPlayer.start();
								startPauseBtn.setImageDrawable(pauseDrawable);
								startPlayTimeHandler();
								// A manual start also marks that playback should continue after
								// the next background and foreground cycle.
								isPlayingBeforePause = true;
							}
							isPlaying = !isPlaying;
						} catch (Exception e) {
							SlugLog.e(TAG, e);
						}
					}
				});
				
				currentPlayTime = playerController.findViewById(VideoInfo.currentPlayTime);
				totalTime = playerController.findViewById(VideoInfo.totalTime);
				
				progressBar = playerController.findViewById(VideoInfo.progressBar);
				progressBar.setThumb(progressDrawable);
				progressBar.setThumbOffset(0);
				progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only drags change the stored seek target; the tick's own setProgress
						// calls are ignored here.
						if (fromUser) {
							try {
								currentPostion = progress;
								currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, progress / 1000 / 60, progress / 1000 % 60));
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
							// Seeks once, when the drag ends, to the last dragged position in
							// milliseconds.
							mediaPlayer.seekTo(currentPostion);
						} catch (Exception e) {
							SlugLog.e(TAG, e);
						}
						
					}
				});

				progressBar.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch to the SeekBar's own handling.
						return false;
					}
				});
				
				definition = playerController.findViewById(VideoInfo.definition);
				definition.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
							// This names the field explicitly, because getPlayerUi has a local
							// variable with the same name.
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
				
				fullScreenBtn = playerController.findViewById(VideoInfo.fullScreenBtn);
				// The icon shows the action the next tap will take, based on the current mode.
				if (fullscreen) {
					fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
				}else {
					fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
				}
				fullScreenBtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
							SlugLog.i(TAG, "start fullScreenBtn click");
							// When the view started fullscreen there is no inline mode to go back
							// to, so the button closes the view.
							if (isFullscreenBeforeSwitch) {
								release();
								return;
							}
							
							if (fullscreen) {
								fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
								if (playerTitle != null) {
									removeView(playerTitle);
									playerTitle = null;
								}
								
							}else {
								fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
								addPlayerTitle(title);
							}
							// The callback is told the new mode after the title bar has been added
							// or removed.
							fullscreen = !fullscreen;
							if (callback != null) {
								callback.onSwitchMode(fullscreen);
							}
						} catch (Exception e) {
							SlugLog.e(TAG, e);
						}
					}
				});
				// Adds 3 pixels to the button's touch area on every side.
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
	
	//清晰度对应列表
	private class DefinitionItemAdapter extends BaseAdapter{
		/**
		 * Vertical padding of each row, converted once from 28dp.
		 */
		private int padding = 0;
		//小屏文本大小
		private int textSize = 0;
		//全屏时文本大小
		private int fullScreenTextSize = 0;
		
		/**
		 * Index of the highlighted row; -1 highlights nothing.
		 */
		private int selectedItem = 0;
		
		public DefinitionItemAdapter(int selectedPostion) {
			try {
				padding = SlugUtil.dp2px(context, 28);
				fullScreenTextSize = SlugUtil.dp2sp(context, 10);
				textSize = SlugUtil.dp2sp(context, 9);
				selectedItem = selectedPostion;
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			
		}
		
		public void setSelectedItem(int position) {
            selectedItem = position;
        }
		
		@Override
		public int getCount() {
			// Reads the live defnInfos, so a new list shows after notifyDataSetChanged; a null
			// list gives an empty panel.
			try {
				SlugLog.i(TAG, "start getCount");
				if (defnInfos != null) {
					return defnInfos.size();
				} else {
					return 0;
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			try {
				// Returns the position itself, boxed, rather than the definition entry.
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
			// Builds a new TextView for each row and ignores convertView. Drawing the selected row
			// also rewrites the short definition label with the first two characters of its name.
			TextView tv = new TextView(context);
			try {
				tv.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, padding, 0, padding);
				String defName = defnInfos.get(position).getDefnName();
				tv.setText(defName);
				tv.setTextSize(14);
				
				if (selectedItem == position) {
					definition.setText(defName.substring(0, 2));
					tv.setTextColor(Color.rgb(85,149, 255));
				}else {
					tv.setTextColor(Color.rgb(255,255, 255));
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}
			
	        return tv;
		}
    	
    }
	
	private class PositionParameter{
	  public int leftMargin = 0;
	  public int topMargin = 0;
	  public int width = 0;
	  public int height = 0;
	}
	
	/**
	 * The definition requested for every open, in both addMediaPlayer and reload.
	 */
	private final String VIDEO_DEFINE = "shd";
	
	/**
	 *自定义资源
	 */
	public static class VideoInfo {
		//loading动画
		public static Drawable loadingDrawable = null;
	    //重新播放
		public static Drawable replayDrawable = null;
		//播放
		public static Drawable playDrawable = null;
		//暂停
		public static Drawable pauseDrawable = null;
		//进入全屏
		public static Drawable enterFullscreenDrawable = null;
		//退出全屏
		public static Drawable exitFullscreenDrawable = null;
		//进度条小球
		public static Drawable progressDrawable = null;
		//播放控制条
		public static int layoutPlayerController = 0;
		//播放标题
		public static int layoutPlayerTitle = 0;
		//清晰度
		public static int layoutPlayerDefinition = 0;
		
		
		//返回按钮
		public static int backBtn = 0;
		//视频清晰度list
		public static int definitionList = 0;
		//视频总时长
		public static int totalTime = 0;
		//视频当前播放时间
		public static int currentPlayTime = 0;
		//视频清晰度
		public static int definition = 0;
		//开始或暂停按钮
		public static int startPauseBtn = 0;
		//全屏缩屏
		public static int fullScreenBtn = 0;
		//标题
		public static int videoTitle = 0;
		//播放进度条
		public static int progressBar = 0;
		
		/**
		 * Looks up each resource by name in the host package and fills a slot only while it is
		 * still null or 0, so repeated calls are cheap and the first values found are kept. It
		 * must run before any VideoPlayerView is built. A missing drawable name gives id 0, and
		 * getDrawable then throws; the single catch leaves that slot and every later one unset
		 * until the next call.
		 */
		public static void setResourceFn(Context context){
			try {
				Resources res = context.getResources();
				String packageName = context.getPackageName();
				if (playDrawable == null) {
					playDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn__play", "drawable", packageName));
				}
				
				if (pauseDrawable == null) {
					pauseDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_pause", "drawable", packageName));
				}
				
				if (enterFullscreenDrawable == null) {
					enterFullscreenDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_enter_fullscreen", "drawable", packageName));
				}
				
				if (exitFullscreenDrawable == null) {
					exitFullscreenDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_exit_fullscreen", "drawable", packageName));
				}
				
				if (progressDrawable == null) {
					progressDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packageName));
				}
				
				if (loadingDrawable == null) {
					loadingDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_loading_animation", "drawable", packageName));
				}
				
				if (replayDrawable == null) {
					replayDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_replay", "drawable", packageName));
				}

				// getIdentifier returns 0 for a name it cannot find, which leaves the slot open
				// for the next call to retry.
				if (layoutPlayerTitle == 0) {
					layoutPlayerTitle = res.getIdentifier("slugsdk_video_player_title", "layout", packageName);
				}
				
				if (layoutPlayerDefinition == 0) {
					layoutPlayerDefinition = res.getIdentifier("slugsdk_video_player_definition", "layout", packageName);
				}

				if (layoutPlayerController == 0) {
					layoutPlayerController = res.getIdentifier("slugsdk_video_player_controller", "layout", packageName);
				}
				
				if (videoTitle == 0) {
					videoTitle = res.getIdentifier("slugsdkVideoTitle", "id", packageName);
				}
                
				if (backBtn == 0) {
					backBtn = res.getIdentifier("slugsdkVideoBackBtn", "id", packageName);
				}
				
				if (definitionList == 0) {
					definitionList = res.getIdentifier("slugsdkVideoDefinitionList", "id", packageName);
				}
				
				if (startPauseBtn == 0) {
					startPauseBtn = res.getIdentifier("slugsdkVideoStartPauseBtn", "id", packageName);
				}
				
				if (currentPlayTime == 0) {
					currentPlayTime = res.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packageName);
				}
				
				if (totalTime == 0) {
					totalTime = res.getIdentifier("slugsdkVideoTotalTime", "id", packageName);
				}
				
				if (progressBar == 0) {
					progressBar = res.getIdentifier("slugsdkVideoProgressBar", "id", packageName);
				}
				
				if (definition == 0) {
					definition = res.getIdentifier("slugsdkVideoDefinition", "id", packageName);
				}
				
				if (fullScreenBtn == 0) {
					fullScreenBtn = res.getIdentifier("slugsdkVideoFullScreenBtn", "id", packageName);
				}
			} catch (Exception e) {
				SlugLog.e(TAG, e);
			}

		}
	}
}
