/*
 * Shows a spinner: an image centered in a relative layout and rotated continuously by a
 * ValueAnimator. bind applies the base style, adds the spinner image when both an image and a size
 * are given, reads the duration and starts the animation. The constructor binds and then registers
 * under viewId. unregister also cancels the animator, so destroy both stops the spin and detaches
 * the view. invokeMethod changes only rect, visibility and background color.
 */
package com.tencent.friday.uikit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.friday.uikit.base.codec.MethodDecoder;
import com.tencent.friday.uikit.core.registry.Registrable;
import com.tencent.friday.uikit.core.registry.ViewRegistry;
import com.tencent.friday.uikit.core.component.ErrorLogger;
import com.tencent.friday.uikit.core.component.ViewComponent;
import com.tencent.friday.uikit.ui.Bindable;
import com.tencent.friday.uikit.ui.style.DrawableFactory;
import com.tencent.friday.uikit.ui.style.ViewStyler;
import com.tencent.friday.uikit.jce.UnityKit.UKBool;
import com.tencent.friday.uikit.jce.UnityKit.UKColor;
import com.tencent.friday.uikit.jce.UnityKit.UKImage;
import com.tencent.friday.uikit.jce.UnityKit.UKInt;
import com.tencent.friday.uikit.jce.UnityKit.UKLoadingView;
import com.tencent.friday.uikit.jce.UnityKit.UKLoadingViewMethod;
import com.tencent.friday.uikit.jce.UnityKit.UKRect;
import com.tencent.friday.uikit.jce.UnityKit.UKSize;

public class LoadingWidget extends RelativeLayout implements ViewComponent, Bindable, Registrable {

    public int viewId = -1;
    private ImageView spinnerImage;
    private ValueAnimator spinAnimator;
    /**
     * Milliseconds per full turn. It stays 2000 unless bind receives a duration.
     */
    private int animationDuration = 2000;
    private Context context;

    public LoadingWidget(Context context, UKLoadingView loadingView) {
        super(context);
        this.context = context;
        bind(loadingView);
        register();
    }

    /**
     * Rotates from 0 to 360 degrees at a linear rate over animationDuration, so with 2000 ms the
     * image is at 180 degrees after 1000 ms. The listener checks spinnerImage because the animator
     * runs even when no image was added.
     */
    private void startSpin() {
        this.spinAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        this.spinAnimator.setDuration((long) this.animationDuration);
        this.spinAnimator.setInterpolator(new LinearInterpolator());
        this.spinAnimator.setRepeatMode(-1);
        this.spinAnimator.setRepeatCount(100000);
        this.spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value comes from ofFloat and is applied as the rotation in degrees.
                double value = Double.parseDouble(String.valueOf(animation.getAnimatedValue()));
                if (spinnerImage != null) {
                    spinnerImage.setRotation((float) value);
                }
            }
        });
        this.spinAnimator.start();
    }

    /**
     * Does nothing if no animator has been created.
     */
    private void stopSpin() {
        if (this.spinAnimator != null) {
            this.spinAnimator.cancel();
        }
    }

    public void bind(UKLoadingView loadingView) {
        if (loadingView == null) {
            ErrorLogger.log("parameter is null");
            return;
        }
        setId(loadingView.getId());
        ViewStyler.applyBaseStyle(this, loadingView.getBackgroundColor(), loadingView.getInvisible(), loadingView.getRect(), loadingView.getZIndex());
        showSpinner(loadingView.getLoadingImage(), loadingView.getImageSize());
        // The duration is read before startSpin because it is copied into the animator when the
        // animator is created. Changing animationDuration later does not affect a spin already
        // running.
        setAnimationDuration(loadingView.getAnimationDuration());
        startSpin();
        // A clickable view consumes touches, so touches on the overlay do not reach the views
        // beneath it.
        setClickable(true);
    }

    public void setAnimationDuration(UKInt duration) {
        if (duration != null) {
            this.animationDuration = duration.getVal();
        }
    }

    /**
     * Both the image and the size are required. The size values go straight into LayoutParams as
     * pixels, for example 48 by 48 with no conversion. CENTER_IN_PARENT keeps the image in the
     * middle whatever the rect.
     */
    public void showSpinner(UKImage loadingImage, UKSize imageSize) {
        if (loadingImage != null && imageSize != null) {
            this.spinnerImage = new ImageView(context);
            this.spinnerImage.setImageDrawable(DrawableFactory.createDrawable(this.context, loadingImage));
            LayoutParams lp = new LayoutParams(imageSize.getWidth().getVal(), imageSize.getHeight().getVal());
            lp.addRule(CENTER_IN_PARENT);
            addView(this.spinnerImage, lp);
        }
    }

    public void setId(UKInt id) {
        if (id == null) {
            return;
        }
        viewId = id.getVal();
    }

    @Override
    public void invokeMethod(byte[] data) {
        UKLoadingViewMethod method = MethodDecoder.decode(data, UKLoadingViewMethod.class);
        if (method != null) {
            UKRect rect = method.setRect;
            if (rect != null) {
                ViewStyler.applyRect(this, rect);
            }
            UKBool invisible = method.setInvisible;
            if (invisible != null) {
                ViewStyler.applyInvisible(this, invisible);
            }
            UKColor backgroundColor = method.setBackgroundColor;
            if (backgroundColor != null) {
                ViewStyler.applyBackgroundColor(this, backgroundColor);
            }
        }
    }

    @Override
    public void destroy() {
        unregister();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void register() {
        ViewRegistry.getInstance().register(viewId, this);
    }

    /**
     * Cancels the animator as well, so any caller of unregister, including destroy, stops the
     * spin.
     */
    @Override
    public void unregister() {
        ViewRegistry.getInstance().unregister(viewId);
        stopSpin();
    }
}
