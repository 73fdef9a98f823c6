/*
 * A spinner that draws a white stroked arc and redraws itself every frame. The arc's start angle
 * and sweep both grow by 5 degrees per frame until they wrap back to zero.
 */
package com.tencent.bugsubmit.sgame.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.bugsubmit.sgame.R;

public class BSSGLoadingView extends View {
    private final RectF mRectF;
    private final float mStrokeWidth;
    private final Paint mPaint;
    private int mProgress;

    public BSSGLoadingView(Context context) {
        this(context, null);
    }

    public BSSGLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BSSGLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BSSGLoadingView);
        // getDimension returns pixels, so with no stokeWidth attribute the stroke is 10 px.
        mStrokeWidth = ta.getDimension(R.styleable.BSSGLoadingView_stokeWidth, 10);
        ta.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(Color.WHITE);
        mRectF = new RectF();
        mProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int cx = w / 2;
        int cy = h / 2;
        // The radius is pulled in by half the stroke width so the stroke stays inside the view.
        // For a 100×100 view with a 10 px stroke, the center is (50, 50) and the radius is 50 − 5
        // = 45.
        float radius = Math.min(w, h) / 2.0f;
        radius -= mStrokeWidth / 2.0f;
        // Same example: the rect is (5, 5, 95, 95).
        mRectF.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of −90 is 12 o'clock. At a progress of 90, the arc starts at 3 o'clock and
        // sweeps 90 degrees to 6 o'clock.
        canvas.drawArc(mRectF, mProgress - 90, mProgress, false, mPaint);
        mProgress += 5;
        // The value 360 is still drawn as a full ring; the next step makes 365, which resets to 0.
        if (mProgress > 360) {
            mProgress = 0;
        }
        // Invalidating from inside onDraw asks for another frame, so the animation runs for as
        // long as the view is drawn.
        invalidate();
    }

}
