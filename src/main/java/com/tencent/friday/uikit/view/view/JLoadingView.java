/*
 * Builds a loading spinner from a UKLoadingView description and keeps it in step with later style
 * events. The constructor applies the id, the base style, a centred image and the turn duration,
 * then starts a linear 0 to 360 degree rotation of that image and registers the view with
 * JEventManager under its id. Incoming byte-array events are parsed into UKLoadingViewMethod and
 * can change only the rect, visibility and background colour. The id must be set before onCreate
 * registers the view, and the duration must be set before startRotate reads it.
 */
package com.tencent.friday.uikit.view.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.friday.uikit.common.jce.JceParser;
import com.tencent.friday.uikit.controller.event.IEventMonitor;
import com.tencent.friday.uikit.controller.event.JEventManager;
import com.tencent.friday.uikit.controller.exception.UKExceptionConstant;
import com.tencent.friday.uikit.controller.exception.UKExceptionManager;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKLoadingView;
import com.tencent.friday.uikit.jce.UnityKit.UKLoadingViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKSize;
import com.tencent.friday.uikit.view.ILifeCycle;
import com.tencent.friday.uikit.view.style.DrawableStyle;
import com.tencent.friday.uikit.view.style.ViewStyle;

public class JLoadingView extends RelativeLayout implements UKExceptionConstant, ILifeCycle, IEventMonitor {

    /**
     * Stays -1 when the description has no id; onCreate and onDestroy use this value as the
     * JEventManager key, so it must not change between the two calls.
     */
    public int id = -1;

    private Context mContext;
    private ImageView imageView;
    /**
     * Time for one full turn, in milliseconds; the default of 2000 applies when the description
     * carries no duration.
     */
    private int duration = 2000;
    /**
     * Created by startRotate and cancelled by stopRotate; it stays null if initView returned
     * early.
     */
    private ValueAnimator rotateAnimation;


    public JLoadingView(final Context context, UKLoadingView loadingView) {
        super(context);
        this.mContext = context;
        // initView runs first so that onCreate registers under the parsed id rather than the
        // default -1.
        initView(loadingView);
        onCreate();
    }

    public void initView(final UKLoadingView loadingView) {

        // If throwException returns, the view is left unstyled, keeps id -1 and never gets an
        // animator.
        if (loadingView == null) {
            UKExceptionManager.throwException("parameter is null");
            return;
        }
        setId(loadingView.getId());
        ViewStyle.setBaseViewStyle(this, loadingView.getBackgroundColor(), loadingView.getInvisible(), loadingView.getRect(), loadingView.getZIndex());
        // The animation duration is set before startRotate because the animator copies duration
        // only once, when it is created; changing duration later does not affect the running
        // animation.
        setLoadingImage(loadingView.getLoadingImage(), loadingView.getImageSize());
        setAnimationDuration(loadingView.getAnimationDuration());
        startRotate();
        setClickable(true);
    }

    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        this.id = id.getVal();
    }

    /**
     * @param loadingImage 设置图片
     * @param imageSize    设置图片大小
     */
    public void setLoadingImage(UKImage loadingImage, UKSize imageSize) {
        // Both arguments are required; if either is null no ImageView is added, imageView stays
        // null and the rotation listener has nothing to turn.
        if (loadingImage == null || imageSize == null) {
            return;
        }
        imageView = new ImageView(mContext);
        imageView.setImageDrawable(DrawableStyle.getDrawble(mContext, loadingImage));
        // The width and height values go straight into LayoutParams, which treats them as pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize.getWidth().getVal(), imageSize.getHeight().getVal());
        params.addRule(CENTER_IN_PARENT);
        addView(imageView, params);
    }

    /**
     * @param animationDuration 设置动画时长
     */
    public void setAnimationDuration(UKInt animationDuration) {
        if (animationDuration == null) {
            return;
        }
        duration = animationDuration.getVal();
    }


    /**
     * 开启旋转动画
     */
    private void startRotate() {
        // A linear interpolator over 0 to 360 gives a steady speed; with the default 2000 ms, the
        // image is at 90 degrees after 500 ms.
        rotateAnimation = ValueAnimator.ofFloat(0, 360);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(ValueAnimator.RESTART);
        // The repeat count is finite: 100000 repeats plus the first run at 2000 ms each come to
        // about 55.6 hours of rotation before the animator ends.
        rotateAnimation.setRepeatCount(100000);
        rotateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float; it is turned into a String, parsed as a double
                // and cast back to float for setRotation.
                double angle = Double.parseDouble(String.valueOf(animation.getAnimatedValue()));
                // The check is needed because imageView exists only when setLoadingImage received
                // both an image and a size.
                if (imageView != null) {
                    imageView.setRotation((float) angle);
                }
            }
        });
        rotateAnimation.start();
    }

    /**
     * 取消旋转动画
     */
    private void stopRotate() {
        // rotateAnimation is null when initView returned early, so cancel is skipped in that case.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    @Override
    public void onCreate() {
        JEventManager.getInstance().addMonitor(id, this);
    }

    @Override
    public void onDestroy() {
        JEventManager.getInstance().removeMonitor(id);
        stopRotate();
    }

    @Override
    public void onRemoveFromParent() {
        // Unregisters and stops the animation before detaching, so a removed view no longer
        // receives events or drives an animator.
        onDestroy();
        if (null != getParent()) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    @Override
    public void onEvent(byte[] event) {
        // Events carry no image or duration changes; only the three style fields below are
        // applied, and each one is applied only when present.
        UKLoadingViewMethod method = JceParser.Parser(event, UKLoadingViewMethod.class);
        if (method == null) {
            return;
        }
        if (method.setRect != null) {
            ViewStyle.setRec(this, method.setRect);
        }
        if (method.setInvisible != null) {
            ViewStyle.setInvisible(this, method.setInvisible);
        }
        if (method.setBackgroundColor != null) {
            ViewStyle.setBackgroundColor(this, method.setBackgroundColor);
        }
    }
}
