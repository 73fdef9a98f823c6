/*
 * Plays one video into a SurfaceView, with tap-to-play/pause and a seek bar that works in percent
 * of the duration. initView builds a single looping MediaPlayer and attaches it to the surface
 * whenever the surface is created or changed. When preparation finishes, it resizes the surface to
 * the video's aspect ratio, shows the duration row and seeks to 50 ms. setVideoUri only starts
 * async preparation, and taps do nothing until the prepared listener sets mIsPrepared. The view is
 * its own Runnable: run refreshes the bar and time text and reposts itself on mHandler for the
 * next whole second, and detaching stops, releases and nulls the player.
 */
package com.tencent.bugsubmit.sgame.ui.edit;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGVideoPlayerView extends FrameLayout implements Runnable {

    private TextView mDurationTextView;
    /**
     * Main-looper handler on which this view posts itself as the progress ticker; every path stops
     * the ticker with removeCallbacks(this).
     */
    private final Handler mHandler;

    private MediaPlayer mMediaPlayer;

    private SeekBar mProgressBar;

    private final View mRootView;

    /**
     * Set only by the prepared listener and never cleared; it gates the tap handler so start and
     * pause are not called on an unprepared player.
     */
    private boolean mIsPrepared;

    /**
     * Each constructor inflates the layout into this view before initView, because initView looks
     * up the inflated children by id.
     */
    public BSSGVideoPlayerView(@NonNull Context context) {
        super(context);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_video_player, this);
        mHandler = new Handler(Looper.getMainLooper());
        initView();
    }

    public BSSGVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_video_player, this);
        mHandler = new Handler(Looper.getMainLooper());
        initView();
    }

    public BSSGVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_video_player, this);
        mHandler = new Handler(Looper.getMainLooper());
        initView();
    }

    public BSSGVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.bssg_layout_video_player, this);
        mHandler = new Handler(Looper.getMainLooper());
        initView();
    }

    /**
     * 设置视频路径，不会自动播放
     */
    public void setVideoUri(Uri videoUri) {
        // Any exception from setDataSource or prepareAsync is only logged, so the prepared
        // listener never runs, mIsPrepared stays false and taps are ignored.
        try {
            mMediaPlayer.setDataSource(getContext(), videoUri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            BSSGLog.e(e);
        }
    }

    private void initView() {
        mDurationTextView = findViewById(R.id.tv_duration);
        mProgressBar = findViewById(R.id.video_progress_bar);
        View durationLayout = findViewById(R.id.layout_duration);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek here, since setProgress from updateProgress also fires this
                // callback. Progress is treated as a percent: 30 on a 200,000 ms video seeks to
                // 60,000 ms.
                if (fromUser) {
                    // Stops the ticker so it cannot move the bar back while the user is dragging.
                    mHandler.removeCallbacks(BSSGVideoPlayerView.this);
                    mMediaPlayer.seekTo((int) (mMediaPlayer.getDuration() * progress / 100f));
                    findViewById(R.id.iv_play).setVisibility(GONE);
                    mDurationTextView.setText(BSSGUtil.formatSeconds(mMediaPlayer.getCurrentPosition()) + "/" + BSSGUtil.formatSeconds(mMediaPlayer.getDuration()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // On touch-down the ticker stops and playback pauses, so the drag seeks a still
                // player.
                mHandler.removeCallbacks(BSSGVideoPlayerView.this);
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the final bar value, resumes playback first, then seeks and restarts the
                // ticker aligned to the next whole second.
                int progress = mProgressBar.getProgress();
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
                mMediaPlayer.seekTo((int) (mMediaPlayer.getDuration() * progress / 100f));

                mDurationTextView.setText(BSSGUtil.formatSeconds(mMediaPlayer.getCurrentPosition()) + "/" + BSSGUtil.formatSeconds(mMediaPlayer.getDuration()));
                findViewById(R.id.iv_play).setVisibility(View.GONE);
                runProgressRunnable();
            }
        });
        SurfaceView surfaceView = findViewById(R.id.video_player_view);
        SurfaceHolder holder = surfaceView.getHolder();

        mMediaPlayer = new MediaPlayer();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // The display is attached again on each create or resize of the surface, while
                // surfaceDestroyed does nothing.
                mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setOnPreparedListener(mp -> {
            mIsPrepared = true;
            // Sizing uses this view's current width and height, so the view needs to be laid out
            // by the time preparation finishes.
            adjustSurfaceViewSize(mp.getVideoWidth(), mp.getVideoHeight());

            durationLayout.setVisibility(VISIBLE);
            mProgressBar.setProgress(0);
            mDurationTextView.setText(BSSGUtil.formatSeconds(0L) + "/" + BSSGUtil.formatSeconds(mMediaPlayer.getDuration()));
            // Moves the paused player to 50 ms, while the bar and text stay at 0 until a tick or a
            // seek updates them.
            mMediaPlayer.seekTo(50);
        });
        mRootView.findViewById(R.id.video_container).setOnClickListener(v -> {
            // Pausing shows the play icon, refreshes the bar once and stops the ticker. Starting
            // hides the icon and calls run() for an immediate update, and runProgressRunnable then
            // drops that post and schedules the same next-second tick.
            if (mIsPrepared) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mRootView.findViewById(R.id.iv_play).setVisibility(VISIBLE);
                    updateProgress();
                    mHandler.removeCallbacks(this);
                } else {
                    mRootView.findViewById(R.id.iv_play).setVisibility(GONE);
                    mMediaPlayer.start();
                    run();
                    runProgressRunnable();
                }
            }
        });
    }

    /**
     * Ticks land on whole seconds of uptime: at now = 12,345 ms, next = 12,345 + (1000 − 345) =
     * 13,000. Removing first keeps at most one pending tick.
     */
    private void runProgressRunnable() {
        mHandler.removeCallbacks(this);
        long now = SystemClock.uptimeMillis();
        long next = now + (1000 - now % 1000);
        mHandler.postAtTime(this, next);
    }

    /**
     * Fits the video inside this view at its own aspect ratio. For a 1080×600 view (1.8) and a
     * 1280×720 video (1.778), height is 600, width is 1066 and the left margin is 7. Otherwise the
     * width fills and the height is width divided by the ratio, with no margin set. The cast needs
     * the surface's params to support margins.
     */
    private void adjustSurfaceViewSize(int videoWidth, int videoHeight) {
        SurfaceView view = findViewById(R.id.video_player_view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        float parentAspectRatio = 1f * getWidth() / getHeight();
        float videoAspectRatio = 1f * videoWidth / videoHeight;
        if (parentAspectRatio > videoAspectRatio) {
            layoutParams.height = getHeight();
            layoutParams.width = (int) (getHeight() * videoAspectRatio);

            FrameLayout.MarginLayoutParams marginLayoutParams = (FrameLayout.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins((int) ((getWidth() - layoutParams.width) / 2d), marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        } else {
            layoutParams.width = getWidth();
            layoutParams.height = (int) (getWidth() / videoAspectRatio);
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ticker is removed before release so no tick queries a released player, and nulling
        // makes updateProgress return early.
        try {
            mHandler.removeCallbacks(this);
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            BSSGLog.e(e);
        }
    }

    @Override
    public void run() {
        updateProgress();
        runProgressRunnable();
    }

    private void updateProgress() {
        if (mMediaPlayer == null) {
            return;
        }
        int currentPosition = mMediaPlayer.getCurrentPosition();
        // Rounded percent of the duration: 61,500 ms of 200,000 ms gives 30.75, shown as 31.
        int progressValue = Math.round(currentPosition * 100f / mMediaPlayer.getDuration());
        mDurationTextView.setText(BSSGUtil.formatSeconds(currentPosition) + "/" + BSSGUtil.formatSeconds(mMediaPlayer.getDuration()));
        mProgressBar.setProgress(progressValue);
    }
}
