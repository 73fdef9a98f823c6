/*
 * A toggle switch drawn on a canvas: a rounded track with a gold gradient when checked or flat
 * grey when not, and a white shadowed knob. The knob's x center slides between two rest positions
 * in a 200 ms ValueAnimator, and each frame calls invalidate so onDraw redraws with the new
 * position. A tap toggles the state only when no animation is running. setChecked notifies the
 * listener only on a real state change and can be called before layout, because its work is posted
 * until the view has a width.
 */
package com.tencent.bugsubmit.sgame.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.bugsubmit.sgame.util.BSSGUtil;

public class BSSGSwitch extends View {
    private boolean mIsChecked;
    private Paint mCirclePaint;
    private Paint mBackgrondPaint;
    /**
     * 开关的四周空隙
     */
    private final float mGap;
    private ValueAnimator mAnimator;
    /**
     * The knob's center x. While it is 0, before onSizeChanged, no knob is drawn.
     */
    private float mCurrentX;
    private float mSlidePercent;
    private OnCheckedListener mOnCheckedListener;
    private float mCircleRadius;

    public BSSGSwitch(Context context) {
        super(context);
        mSlidePercent = 0f;
        mIsChecked = false;
        mGap = BSSGUtil.dpToPx(2f);
        init();
    }

    public BSSGSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlidePercent = 0f;
        mIsChecked = false;
        mGap = BSSGUtil.dpToPx(2f);
        init();
    }

    public BSSGSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSlidePercent = 0f;
        mIsChecked = false;
        mGap = BSSGUtil.dpToPx(2f);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius leaves 2 dp above and below the knob, the same as mGap. For example, with h =
        // 28 px and 2 dp = 2 px, the radius is 12, the unchecked x is 14 and, for a 52 px width,
        // the checked x is 52 − 2 − 12 = 38.
        mCircleRadius = (h - BSSGUtil.dpToPx(4f)) / 2f;
        mCurrentX = mIsChecked
                ? getMeasuredWidth() - mGap - mCircleRadius
                : mCircleRadius + mGap;
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.WHITE);
        mBackgrondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(true);
        setFocusable(true);
        // Taps that arrive while the knob is still sliding are ignored.
        setOnClickListener(v -> {
            if (mAnimator == null) {
                setChecked(!mIsChecked);
            } else if (!mAnimator.isRunning()) {
                setChecked(!mIsChecked);
            }
        });
    }

    public void setChecked(boolean checked) {
        Runnable runnable = () -> {
            mSlidePercent = checked ? 1 : 0;
            boolean stateDiff = checked != mIsChecked;
            mIsChecked = checked;
            if (mOnCheckedListener != null && stateDiff) {
                mOnCheckedListener.onChecked(checked);
            }
            performCheckAnimation();
        };
        // Before measurement the width is 0 and the targets would be wrong, so only the posted run
        // acts after layout. When already measured, the work runs now and again from the post; the
        // second run sees no state change, so the listener is not called twice.
        if (getMeasuredWidth() != 0) {
            runnable.run();
        }
        post(runnable);
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.mOnCheckedListener = onCheckedListener;
    }

    /**
     * The animation starts from the knob's present x, so cancelling it part way lets the next
     * slide continue smoothly from that point.
     */
    private void performCheckAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(
                mCurrentX,
                mIsChecked
                        ? getMeasuredWidth() - mGap - mCircleRadius
                        : mCircleRadius + mGap
        );
        mAnimator.addUpdateListener(animation -> {
            mCurrentX = (float) animation.getAnimatedValue();
            // This is the fraction of the 200 ms that has passed, from 0 to 1.
            mSlidePercent = animation.getCurrentPlayTime() * 1f / animation.getDuration();
            invalidate();
        });
        // The end listener, which sets the track paint back to full alpha, is added only on API 19
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mBackgrondPaint.setAlpha(255);
                }
            });
        }
        mAnimator.setDuration(200);
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawDot(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (mIsChecked) {
            // A vertical gradient from the top edge to the bottom edge, through the horizontal
            // center.
            LinearGradient lg = new LinearGradient(
                    getMeasuredWidth() / 2f,
                    0,
                    getMeasuredWidth() / 2f,
                    getMeasuredHeight(),
                    new int[] {
                            Color.parseColor("#8A714A"),
                            Color.parseColor("#ECD586")
                    },
                    new float[] {0, 1},
                    Shader.TileMode.CLAMP
            );
            mBackgrondPaint.setShader(lg);
        } else {
            // The shader is cleared so that the flat color is used instead of the last gradient.
            mBackgrondPaint.setShader(null);
            mBackgrondPaint.setColor(Color.parseColor("#CCD3D5"));
        }
        canvas.drawRoundRect(
                new RectF(
                        0,
                        0,
                        1f * getMeasuredWidth(),
                        1f * getMeasuredHeight()
                ),
                getMeasuredHeight(),
                getMeasuredHeight(),
                mBackgrondPaint
        );
    }

    private void drawDot(Canvas canvas) {
        float cx = mCurrentX;
        float cy = getMeasuredHeight() / 2f;
        if (mCurrentX == 0) {
            return;
        }
        // The shadow is 5 px blurred and offset 3 px down, drawn in gray under the knob.
        mCirclePaint.setShadowLayer(5, 0, 3, Color.GRAY);
        canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
    }

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }
}
