/*
 * Shows a sequence of images as a frame animation, loading each URL in turn through the
 * ImageService into this view. startImageAnimation(true) schedules a java.util.Timer whose
 * background thread posts imageRunnable to the main handler every period. showImage then loads the
 * current frame, advances playOrder and stops once the list has played repeatCount times.
 * playTimer, playOrder, repeatTimes and alreadyAnimated are shared between the timer thread and
 * the main thread, and stopAnimation resets them and drops pending posts. Set URLs, duration and
 * repeat count before starting, because period is computed from them at start; attaching to a
 * window starts playback and detaching stops it.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.imageloader.ImageService;
import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class XYAnimatedImageView extends ImageView implements HippyViewBase {
  private Context context;
  private Timer playTimer = new Timer();
  /**
   * Index of the next URL to load; it wraps to 0 after the last one.
   */
  private int playOrder = 0;
  private ArrayList<String> imageUrls = new ArrayList<String>();
  /**
   * Number of full passes through imageUrls before playback stops; 0 and 1 both stop after the
   * first pass because the check is repeatTimes >= repeatCount.
   */
  private int repeatCount = 1;
  /**
   * Passes completed so far; reset by stopAnimation.
   */
  private int repeatTimes = 0;
  /**
   * Total milliseconds for one pass, split evenly across the frames to get period.
   */
  private int playDuration = 1;
  private int period = DEFAULT_PERIOD;
  /**
   * Set by the first timer tick and cleared by stopAnimation; while true, further start requests
   * are ignored so a running sequence is not restarted.
   */
  private boolean alreadyAnimated = false;

  private static final int DEFAULT_PERIOD = 50;

  public XYAnimatedImageView(Context context) {
    this(context, null);
  }

  public XYAnimatedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public XYAnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void initView() {
    setScaleType(ScaleType.CENTER_CROP);
    setBackgroundResource(R.drawable.translate);
  }

  public void setImageUrls(final ArrayList<String> urls) {
    imageUrls.clear();
    imageUrls.addAll(urls);
  }

  public void setDuration(double duration) {
    // Converts seconds to whole milliseconds, truncating: 1.5 becomes 1500.
    playDuration = (int) (duration * 1000);
  }

  public void setRepeatCount(int count) {
    this.repeatCount = count;
  }

  public void startImageAnimation(boolean animating) {
    TLog.e("animate", "showImage");
    if (imageUrls == null || imageUrls.size() == 0) {
      return;
    }
    if (alreadyAnimated && animating) {
      TLog.e("animate", "showImage return");
      return;
    }
    if (animating) {
      // Cancels any existing timer and resets the counters so two timers never post frames at the
      // same time.
      if (playTimer != null) {
        stopAnimation();
      }
      playTimer = new Timer();
      // Example: playDuration 2000 with 4 URLs gives 500 ms per frame; a duration of 0, or fewer
      // milliseconds than frames, gives 0 and falls back to 50 ms.
      period = playDuration / imageUrls.size();
      if (period <= 0) {
        period = DEFAULT_PERIOD;
      }
      // The first frame appears after one period, not at once; the task runs on the Timer thread,
      // so the view is touched only through the main handler post.
      playTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (playTimer != null) {
            alreadyAnimated = true;
            HandlerUtils.getMainHandler().post(imageRunnable);
          }
        }
      }, period, period);
    } else {
      stopAnimation();
    }
  }

  private void showImage() {
    if (imageUrls == null || imageUrls.size() == 0) {
      stopAnimation();
      return;
    }
    ImageService imageService = (ImageService) GRobotManager.getInstance().getServices("ImageService");
    Drawable defaultDrawable = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      defaultDrawable = getContext().getDrawable(R.drawable.translate);
    }
    // Loads only when the service is registered; playOrder still advances when the load is
    // skipped, so the timing keeps going.
    if (imageService != null && playOrder < this.imageUrls.size()) {
      Log.e("animate", "url = " + this.imageUrls.get(playOrder));
      imageService.universalLoad(getContext(), this.imageUrls.get(playOrder), defaultDrawable, defaultDrawable, 0,
          this, null);
    }

    playOrder++;

    // Example: 3 URLs and repeatCount 2 load frames 0,1,2,0,1,2 over six ticks and then stop.
    if (playOrder >= imageUrls.size()) {
      playOrder = 0;
      repeatTimes++;
      if (repeatTimes >= repeatCount) {
        stopAnimation();
      }
    }
  }

  Runnable imageRunnable = new Runnable() {
    @Override
    public void run() {
      TLog.d("animate", "order = " + playOrder);
      // playTimer is null after stopAnimation, so a post that was already queued does nothing.
      if (playTimer != null) {
        showImage();
      }
    }
  };

  private void stopAnimation() {
    TLog.e("animate", "stopAnimation");
    if (playTimer != null) {
      playTimer.cancel();
      playTimer = null;
    }
    playOrder = 0;
    repeatTimes = 0;
    // Drops frames already posted to the main thread but not yet run.
    HandlerUtils.getMainHandler().removeCallbacks(imageRunnable);
    alreadyAnimated = false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startImageAnimation(true);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    TLog.e("animate", "onDetachedFromWindow stopAnimation");
    stopAnimation();
  }

  @Override
  public NativeGestureDispatcher getGestureDispatcher() {
    return null;
  }

  @Override
  public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
  }
}
