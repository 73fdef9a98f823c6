/*
 * Plays a vote burst over this layout each time addAnimationEl is called. Six randomly chosen
 * icons fly from the clicked view's screen position along random quadratic curves, fading and
 * growing as they go, and are removed when the 2000 ms set ends. From the second click on, a
 * banner shows a text image plus the click count drawn as digit images, then scales up, fades out
 * over 1500 ms and is hidden. The banner containers are built once by initTextPicView and reused
 * by showTextPicView. The start point, click count and the running banner sets are shared fields
 * that each call overwrites.
 */
package com.tencent.slugsdk.shortvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugResource;
import com.tencent.slugsdk.util.SlugUtil;

import java.util.Random;

public class VoteAnimationView extends RelativeLayout {
    private final String TAG = "VoteAnimation";
    private int mWidth;
    private int mHeight;
    /**
     * Scratch buffers filled by getPosTan in setImageViewPositioin and shared by every flying
     * image; pos is read right after each lookup, before the next image overwrites it.
     */
    private float[] pos = new float[2];
    private float[] tan = new float[2];
    private Context context;

    /**
     * Filled in the constructor; getBzierAnimator reads only index 2, the decelerate interpolator.
     */
    private Interpolator[] interpolators = new Interpolator[4];
    private Interpolator textPicInterpolator = new OvershootInterpolator();

    private Handler handler;

    private View clickView;
    /**
     * Nine fly-up icons, one picked per flying image with Random.nextInt(maxRandom), so maxRandom
     * must stay equal to this length.
     */
    private Drawable[] icons = new Drawable[]{SlugResource.sVideoAnimationPic0, SlugResource.sVideoAnimationPic1, SlugResource.sVideoAnimationPic2, SlugResource.sVideoAnimationPic3, SlugResource.sVideoAnimationPic4, SlugResource.sVideoAnimationPic5, SlugResource.sVideoAnimationPic6, SlugResource.sVideoAnimationPic7, SlugResource.sVideoAnimationPic8};
    /**
     * One banner text image per slot 0 to 5, matching textPic; addAnimationEl chooses the slot
     * from clickCount.
     */
    private Drawable[] textPicDrawable = new Drawable[]{SlugResource.sVideoAnimationText0, SlugResource.sVideoAnimationText1, SlugResource.sVideoAnimationText2, SlugResource.sVideoAnimationText3, SlugResource.sVideoAnimationText4, SlugResource.sVideoAnimationText5};
    /**
     * Indexed by the decimal digit value 0 to 9 in addNumPic.
     */
    private Drawable[] numPicDrawable = new Drawable[]{SlugResource.sVideoAnimationNum0, SlugResource.sVideoAnimationNum1, SlugResource.sVideoAnimationNum2, SlugResource.sVideoAnimationNum3, SlugResource.sVideoAnimationNum4, SlugResource.sVideoAnimationNum5, SlugResource.sVideoAnimationNum6, SlugResource.sVideoAnimationNum7, SlugResource.sVideoAnimationNum8, SlugResource.sVideoAnimationNum9};
    /**
     * textSet1 fades and scales the banner; textSet2 runs it alongside the overshoot driver and
     * hides the banner when it ends. Both are ended before a new banner animation starts.
     */
    private AnimatorSet textSet1;
    private AnimatorSet textSet2;
    /**
     * textNumWrap holds textPicWrap on the right and numPicWrap to its left; all three are created
     * together for the first banner and reused after that.
     */
    private RelativeLayout textNumWrap;
    private RelativeLayout textPicWrap;
    private RelativeLayout numPicWrap;
    /**
     * Text images created lazily, one per slot; hideAllTextPicView hides every one already created
     * before the current slot is shown.
     */
    private ImageView[] textPic = new ImageView[6];
    private int clickCount;
    /**
     * Screen position of the clicked view with y lifted by 10 px: the start of every curve and the
     * bottom-right anchor of the banner.
     */
    private float startX = 0;
    private float startY = 0;
    private int maxRandom = icons.length;
    private int[] screenLocation = new int[2];
    private int textPicDuration = 500;
    private final int animateImgCount = 6;

    /**
     * setWillNotDraw(false) lets this layout run onDraw. Any exception during setup is logged, not
     * thrown, so fields not yet reached keep their defaults.
     */
    public VoteAnimationView(Context context) {
        super(context);
        try {
            SlugLog.i(TAG, "start VoteAnimationView");
            this.context = context;
            setWillNotDraw(false);

            interpolators[0] = new AccelerateDecelerateInterpolator();
            interpolators[1] = new AccelerateInterpolator();
            interpolators[2] = new DecelerateInterpolator();
            interpolators[3] = new LinearInterpolator();

            handler = new Handler();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Creates the text image for slot tag, builds the banner containers on first use, adds the
     * count digits and starts the banner animation. It returns the image even if a step throws, so
     * the caller still stores it in textPic.
     */
    private ImageView initTextPicView(int tag) {
        ImageView textPic = new ImageView(context);

        try {
            SlugLog.i(TAG, "start initTextPicView, index:" + tag);
            // Ending the previous sets fires their end listener, which hides textNumWrap. That
            // happens before the else branch makes it visible again, so this order must be kept.
            if (textSet1 != null) {
                textSet1.end();
            }
            if (textSet2 != null) {
                textSet2.end();
            }

            if (textNumWrap == null) {
                textNumWrap = new RelativeLayout(context);
                RelativeLayout.LayoutParams layoutParams =
                        SlugUtil.getRelativeWrapLayoutParams();
                layoutParams.width = SlugUtil.densityPx(context, 226);
                layoutParams.height = SlugUtil.densityPx(context, 58);
                // The margins put the banner's bottom-right corner at the start point, so it sits
                // up and to the left of the clicked view; e.g. startX 600 and a width of 500 px
                // give leftMargin 100.
                layoutParams.leftMargin = (int) startX - layoutParams.width;
                layoutParams.topMargin = (int) startY - layoutParams.height;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addView(textNumWrap, layoutParams);

                textPicWrap = new RelativeLayout(context);
                RelativeLayout.LayoutParams textPicWrapLayoutParams =
                        SlugUtil.getRelativeWrapLayoutParams();
                textPicWrapLayoutParams.width = SlugUtil.densityPx(context, 182);
                textPicWrapLayoutParams.height = SlugUtil.densityPx(context, 40);
                textPicWrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textPicWrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The id lets numPicWrap be placed LEFT_OF it.
                textPicWrap.setId(generateViewId());
                textNumWrap.addView(textPicWrap, textPicWrapLayoutParams);

                numPicWrap = new RelativeLayout(context);
                RelativeLayout.LayoutParams numPicWrapLayoutParams =
                        SlugUtil.getRelativeWrapLayoutParams();
                numPicWrapLayoutParams.width = SlugUtil.densityPx(context, 44);
                numPicWrapLayoutParams.height = SlugUtil.densityPx(context, 58);
                numPicWrapLayoutParams.addRule(RelativeLayout.LEFT_OF, textPicWrap.getId());
                textNumWrap.addView(numPicWrap, numPicWrapLayoutParams);
            } else {
                // On reuse only visibility changes here; the top margin keeps its first-creation
                // value, while addNumPic recomputes the width and left margin.
                textNumWrap.setVisibility(VISIBLE);
            }

            RelativeLayout.LayoutParams textPicLayoutParams = SlugUtil.getRelativeWrapLayoutParams();
            textPicLayoutParams.width = SlugUtil.densityPx(context, 182);
            textPicLayoutParams.height = SlugUtil.densityPx(context, 40);
            textPic.setImageDrawable(textPicDrawable[tag]);
            // Each new text image is stacked into the same textPicWrap; older ones stay as
            // children but hideAllTextPicView makes them invisible.
            textPicWrap.addView(textPic, textPicLayoutParams);

            addNumPic();

            textNumWrap.bringToFront();

            textPicAnimate(textNumWrap);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return textPic;
    }

    /**
     * Rebuilds the digit images for clickCount and widens the banner to fit them; it does nothing
     * for a count of 1 or less, or before the containers exist.
     */
    private void addNumPic() {
        try {
            SlugLog.i(TAG, "start addNumPic");
            if (numPicWrap == null || clickCount <= 1) {
                SlugLog.e(TAG, "addNumPic failed, clickCount:" + clickCount);
                return;
            }
            numPicWrap.removeAllViews();
            String text = String.valueOf(clickCount);
            ImageView[] num = new ImageView[text.length()];

            // digits are laid out right to left, each one left of the previous
            for (int i = text.length() - 1, count = text.length(); i >= 0; i--) {
                // Each char is parsed as one digit to index numPicDrawable; counts that get this
                // far are above 1, so no minus sign appears.
                Drawable img = numPicDrawable[Integer.parseInt(String.valueOf(text.charAt(i)))];
                ImageView numPic = new ImageView(context);
                RelativeLayout.LayoutParams layoutParams = SlugUtil.getRelativeWrapLayoutParams();
                layoutParams.width = SlugUtil.densityPx(context, 44);
                layoutParams.height = SlugUtil.densityPx(context, 58);

                numPic.setId(generateViewId());
                // num[count - 1] is null only on the first pass, the last digit, which is pinned
                // to the right edge; each later digit goes LEFT_OF the one placed just before it.
                // For 127: 7 at the right, 2 left of 7, 1 left of 2.
                if (num[count - 1] == null) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    layoutParams.addRule(RelativeLayout.LEFT_OF, num[i + 1].getId());
                }
                num[i] = numPic;

                numPic.setImageDrawable(img);

                numPicWrap.addView(numPic, layoutParams);
            }

            RelativeLayout.LayoutParams numPicWrapLayoutParams = (LayoutParams) numPicWrap.getLayoutParams();
            // Width grows by 44 dp per digit, e.g. 88 dp for 12. The banner becomes that plus the
            // 182 dp text area, and leftMargin is recomputed so its right edge stays at startX.
            numPicWrapLayoutParams.width = SlugUtil.densityPx(context, text.length() * 44);
            numPicWrap.setLayoutParams(numPicWrapLayoutParams);
            RelativeLayout.LayoutParams textNumWrapLayoutParams = (LayoutParams) textNumWrap.getLayoutParams();
            textNumWrapLayoutParams.width = numPicWrapLayoutParams.width + SlugUtil.densityPx(context, 182);
            textNumWrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textNumWrapLayoutParams.leftMargin = (int) startX - textNumWrapLayoutParams.width;
            textNumWrap.setLayoutParams(textNumWrapLayoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Hides only slots already created; null slots are skipped.
     */
    private void hideAllTextPicView() {
        try {
            SlugLog.i(TAG, "start hideAllTextPicView");
            for (int i = 0, count = textPic.length; i < count; i++) {
                if (textPic[i] != null) {
                    SlugLog.i(TAG, "start hideAllTextPicView textPic" + i);
                    textPic[i].setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Reuses an existing slot's text image. The old sets are ended first because their end
     * listener hides the banner; then the banner is made visible, its digits are refreshed and the
     * animation restarts.
     */
    private void showTextPicView(final ImageView textPic) {
        try {
            SlugLog.i(TAG, "start showTextPicView");
            if (textSet1 != null) {
                textSet1.end();
            }
            if (textSet2 != null) {
                textSet2.end();
            }
            textNumWrap.setVisibility(VISIBLE);
            textNumWrap.bringToFront();
            addNumPic();
            textPic.setVisibility(View.VISIBLE);
            textPicAnimate(textNumWrap);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void textPicAnimate(final RelativeLayout textNumWrap) {
        try {
            SlugLog.i(TAG, "start textPicAnimate");
            textSet1 = new AnimatorSet();
            // Eight evenly spaced keyframes keep full opacity for the first two of seven
            // intervals, then fade linearly to 0.
            ObjectAnimator objectAnimator0 =
                    ObjectAnimator.ofFloat(textNumWrap, "alpha",
                            1f, 1f, 1f, 0.8f, 0.6f, 0.4f, 0.2f, 0f);
            // Scales up to 1.8 around the view's default pivot, its centre.
            ObjectAnimator objectAnimator1 =
                    ObjectAnimator.ofFloat(textNumWrap, "scaleX", 1f, 1.2f, 1.4f, 1.6f, 1.8f);
            ObjectAnimator objectAnimator2 =
                    ObjectAnimator.ofFloat(textNumWrap, "scaleY", 1f, 1.2f, 1.4f, 1.6f, 1.8f);

            textSet1.playTogether(objectAnimator0, objectAnimator1, objectAnimator2);

            // Driver over 0 to 1 with the overshoot interpolator; its update listener does
            // nothing, so it only adds a parallel animator to textSet2.
            ValueAnimator va = ValueAnimator.ofFloat(0, 1f);
            va.setInterpolator(textPicInterpolator);
            va.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                        }
                    }
            );

            textSet2 = new AnimatorSet();
            textSet2.play(va).with(textSet1);
            // The duration set on the AnimatorSet applies to every child, so the fade, the scale
            // and the driver all run for 1500 ms.
            textSet2.setDuration(1500L);
            textSet2.start();
            // On end, including an early end() from the next banner call, the banner is hidden.
            textSet2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    textNumWrap.setVisibility(INVISIBLE);
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Drops every pending callback and message on handler, then nulls it, so later calls skip the
     * work.
     */
    private void removeHandler() {
        try {
            SlugLog.i(TAG, "start VoteAnimationView removeHandler");
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Caches the measured size. mHeight bounds the random y of curve points, and addAnimationEl
     * falls back to the display size while it is still 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            SlugLog.i(TAG, "start onMeasure");
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Entry point for each vote: records the count and start point, shows the banner slot for the
     * count, then launches six flying icons. clickCount 1 shows no banner and 2 to 6 map to slots
     * 0 to 4. Any other value, including 7 and above or 0, uses slot 5.
     */
    public void addAnimationEl(View view, int clickCount) {
        try {
            SlugLog.i(TAG, "start addAnimationEl");
            this.clickCount = clickCount;
            clickView = view;
            clickView.getLocationOnScreen(screenLocation);
            startX = screenLocation[0];
            // Subtracting 10 moves the curve start and the banner anchor 10 px above the clicked
            // view's top-left corner.
            startY = screenLocation[1] - 10;
            if (mWidth <= 0) {
                mWidth = getResources().getDisplayMetrics().widthPixels;
            }
            if (mHeight <= 0) {
                mHeight = getResources().getDisplayMetrics().heightPixels;
            }

            // Hiding every slot first leaves only the slot chosen below visible.
            hideAllTextPicView();

            switch (clickCount) {
                case 1:
                    break;
                case 2:
                    if (textPic[0] == null) {
                        textPic[0] = initTextPicView(0);
                    } else {
                        showTextPicView(textPic[0]);
                    }
                    break;
                case 3:
                    if (textPic[1] == null) {
                        textPic[1] = initTextPicView(1);
                    } else {
                        showTextPicView(textPic[1]);
                    }
                    break;
                case 4:
                    if (textPic[2] == null) {
                        textPic[2] = initTextPicView(2);
                    } else {
                        showTextPicView(textPic[2]);
                    }
                    break;
                case 5:
                    if (textPic[3] == null) {
                        textPic[3] = initTextPicView(3);
                    } else {
                        showTextPicView(textPic[3]);
                    }
                    break;
                case 6:
                    if (textPic[4] == null) {
                        textPic[4] = initTextPicView(4);
                    } else {
                        showTextPicView(textPic[4]);
                    }
                    break;
                default:
                    if (textPic[5] == null) {
                        textPic[5] = initTextPicView(5);
                    } else {
                        showTextPicView(textPic[5]);
                    }
                    break;
            }

            // All six images share this one 55 by 52 dp params object.
            RelativeLayout.LayoutParams params = SlugUtil.getRelativeWrapLayoutParams();
            params.width = SlugUtil.densityPx(context, 55);
            params.height = SlugUtil.densityPx(context, 52);
            final ImageView[] animateImgs = new ImageView[animateImgCount];
            for (int i = 0; i < animateImgCount; i++) {
                final ImageView animateImg = new ImageView(context);
                animateImgs[i] = animateImg;
                // A new Random for each image picks any of the nine icons, and repeats are
                // allowed.
                animateImg.setImageDrawable(icons[new Random().nextInt(maxRandom)]);
                addView(animateImg, params);
            }

            AnimatorSet set = getAnimationElSet(animateImgs);
            set.start();
            // Removes the six images when the set ends, so views from each call do not pile up in
            // the layout.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        SlugLog.i(TAG, "start onAnimationEnd");
                        for (int i = 0; i < animateImgCount; i++) {
                            removeView(animateImgs[i]);
                        }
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
     * Builds one set that moves each image along its curve and, in parallel, fades it from full
     * opacity to 0 while scaling it from 1 to 1.5. The 2000 ms duration on the outer set applies
     * to all children.
     */
    private AnimatorSet getAnimationElSet(final ImageView... imgs) {
        final AnimatorSet sixAnimatorSet = new AnimatorSet();
        AnimatorSet finalAnimatorSet = new AnimatorSet();

        try {
            SlugLog.i(TAG, "start getAnimationElSet");

            for (int i = 0; i < imgs.length; i++) {
                ObjectAnimator objectAnimator0 =
                        ObjectAnimator.ofFloat(imgs[i], "alpha", 1f, 1f, 0.8f, 0.5f, 0f);
                ObjectAnimator objectAnimator1 =
                        ObjectAnimator.ofFloat(imgs[i], "scaleX", 1f, 1f, 1.2f, 1.5f, 1.5f);
                ObjectAnimator objectAnimator2 =
                        ObjectAnimator.ofFloat(imgs[i], "scaleY", 1f, 1f, 1.2f, 1.5f, 1.5f);

                // Each pass adds its three animators to the same set, so with six images all
                // eighteen play together.
                sixAnimatorSet.playTogether(objectAnimator0, objectAnimator1, objectAnimator2);
            }

            finalAnimatorSet.play(getBzierAnimator(imgs)).with(sixAnimatorSet);
            finalAnimatorSet.setDuration(2000);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return finalAnimatorSet;
    }

    /**
     * Returns a random whole number in [0, bound) as a float, or 0 when bound is 0 or negative;
     * e.g. bound 300 gives 0 to 299.
     */
    private float randomD(int bound) {
        float result = 0;

        try {
            SlugLog.i(TAG, "start randomD");
            if (bound <= 0) {
                SlugLog.i(TAG, "randomD distance is bound:" + bound);
                return result;
            }

            result = new Random().nextInt(bound);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return result;
    }

    /**
     * One 0 to 1 animator drives every image along its own random quadratic curve. On each frame
     * it places each image at that fraction of its path length.
     */
    private ValueAnimator getBzierAnimator(final ImageView... imgs) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);

        try {
            SlugLog.i(TAG, "start getBzierAnimator");
            final Path[] path = new Path[imgs.length];
            for (int i = 0, icon = imgs.length; i < icon; i++) {
                // random quadratic curve starting at the clicked view's screen position
                Path bzier = new Path();
                bzier.moveTo(startX, startY);
                // quadTo takes a control point and then an end point, so controlX1/controlY1 bend
                // the curve and controlX2/controlY2 are where it ends. Control x lies in [0,
                // startX) and end x in [0, controlX1), so curves head left, and both y values fall
                // in [0, mHeight). E.g. with startX 400 and control x 250, the end x is below 250;
                // with startX 0 both are 0.
                float controlX1 = randomD((int) startX);
                float controlY1 = randomD(mHeight);
                float controlX2 = randomD((int) controlX1);
                float controlY2 = randomD(mHeight);

                bzier.quadTo(controlX1, controlY1, controlX2, controlY2);
                path[i] = bzier;
            }

            // The decelerate interpolator makes the images move fast at first and slow near the
            // end.
            valueAnimator.setInterpolator(interpolators[2]);

            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                SlugLog.i(TAG, "start onAnimationUpdate");
                                float value = (float) animation.getAnimatedValue();
                                for (int i = 0, ii = imgs.length; i < ii; i++) {
                                    // At the final value each path is reset to empty before its
                                    // position is looked up.
                                    if (value == 1) {
                                        path[i].reset();
                                    }
                                    setImageViewPositioin(path[i], imgs[i], value);
                                }
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return valueAnimator;
    }

    /**
     * Measures the path afresh on each call and places the image's top-left corner at length ×
     * value along it; e.g. value 0.5 on a 600 px path puts it 300 px along. setX and setY are
     * relative to this layout, while the path was built from screen coordinates.
     */
    private void setImageViewPositioin(Path path, ImageView v, float value) {
        try {
            SlugLog.i(TAG, "start setIvXY");
            PathMeasure pathMeasure = new PathMeasure(path, false);

            pathMeasure.getPosTan(pathMeasure.getLength() * value, pos, tan);
            v.setX(pos[0]);
            v.setY(pos[1]);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
