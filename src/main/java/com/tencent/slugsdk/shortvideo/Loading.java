/*
 * Shows a 72 dp spinning loading image centred in a parent view group laid out with RelativeLayout
 * params. The constructor adds the image hidden. show starts an endless linear rotation and makes
 * the image visible, hide ends the rotation and hides the image, and remove ends the rotation and
 * detaches the image for good.
 */
package com.tencent.slugsdk.shortvideo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugUtil;

public class Loading {
    private final String TAG = "ShortVideoLoading";
    private Context context;
    private ImageView loadingImg;
    private ObjectAnimator animator;
    private ViewGroup parentView;

    /**
     * Setup exceptions are only logged, so a failure can leave loadingImg null or not attached to
     * the parent.
     */
    public Loading(final Context c, final ViewGroup parentView) {
        try {
            SlugLog.i(TAG, "start ShortVideoLoading");
            context = c;
            this.parentView = parentView;
            initLoadingView();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 初始化小视频loading视图
     */
    private void initLoadingView() {
        try {
            SlugLog.i(TAG, "start initLoadingView");
            loadingImg = new ImageView(context);
            loadingImg.setImageDrawable(SlugResource.sVideoLoading);
            // The 72 dp size is converted to pixels by SlugUtil.densityPx, and the
            // CENTER_IN_PARENT rule takes effect only when the parent is a RelativeLayout.
            RelativeLayout.LayoutParams loaddingParam = SlugUtil.getRelativeWrapLayoutParams();

            loaddingParam.width = SlugUtil.densityPx(context, 72);
            loaddingParam.height = SlugUtil.densityPx(context,72);
            loaddingParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Starts invisible, so it keeps its place in the layout but shows nothing until show
            // is called.
            loadingImg.setVisibility(View.INVISIBLE);
            parentView.addView(loadingImg, loaddingParam);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void show() {
        try {
            SlugLog.i(TAG, "start loading show");

            // Built once and reused; each show restarts it at 0 degrees, making one full turn
            // every 900 ms at constant speed and repeating without end.
            if(null == animator) {
                animator = new ObjectAnimator();
                animator.setPropertyName("rotation");
                animator.setTarget(loadingImg);
                animator.setFloatValues(0f, 360f);
                animator.setDuration(900);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
            }

            animator.start();

            loadingImg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void hide() {
        try {
            SlugLog.i(TAG, "start loading hide");
            // Does nothing before the first show, because animator is still null until then.
            if (null != loadingImg && null != animator) {
                animator.end();
                loadingImg.setVisibility(View.INVISIBLE);
                SlugLog.i(TAG, "start loading hided");
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void remove() {
        try {
            SlugLog.i(TAG, "start loading remove");
            // Needs show to have run at least once, since otherwise animator is null and the image
            // stays in the parent. After removal, both fields are null, so later hide and remove
            // calls do nothing.
            if (null != loadingImg && null !=  parentView && null != animator) {
                SlugLog.i(TAG, "start loading removeView");
                animator.end();
                parentView.removeView(loadingImg);
                loadingImg = null;
                animator = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
