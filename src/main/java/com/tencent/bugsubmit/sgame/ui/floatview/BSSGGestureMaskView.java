/*
 * Draws a ring-and-dot marker at each touch point it is fed and clears them shortly after input
 * stops. handleTouchEvent collects pointer coordinates and requests a redraw. onDraw paints the
 * collected points and empties the list, so each frame shows only points since the previous draw.
 * A 150 ms main-thread timer, with the view as its Runnable, clears the list and redraws once
 * events stop, leaving the overlay blank.
 */
package com.tencent.bugsubmit.sgame.ui.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.ArrayList;

public class BSSGGestureMaskView extends View implements Runnable {

    /**
     * Points gathered since the last draw. They are filled and drained on the main thread, since
     * the layout posts events through runOnUiThread.
     */
    private final ArrayList<PointF> mTouchPoint = new ArrayList<>();
    private Paint mGesturePaint;
    /**
     * Fill radius of 12 dp; the outline ring is drawn 2 px further out.
     */
    private final int pointRadius = BSSGUtil.dpToPx(12);
    private final Handler mHandler;

    public BSSGGestureMaskView(Context context) {
        super(context);
        // Not clickable or focusable, so the view only displays points and does not take input
        // itself.
        setClickable(false);
        setFocusable(false);
        mHandler = new Handler(Looper.getMainLooper());
        initGesturePaint();
    }

    private void initGesturePaint() {
        mGesturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGesturePaint.setColor(Color.RED);
        mGesturePaint.setStyle(Paint.Style.FILL);
    }

    public void handleTouchEvent(MotionEvent event) {
        int eventAction = event.getActionMasked();
        // Only down, move and pointer-down add points, one per active pointer; a two-finger move
        // adds two. Up and cancel still redraw and restart the clear timer.
        if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_MOVE || eventAction == MotionEvent.ACTION_POINTER_DOWN) {
            float[] x = new float[event.getPointerCount()];
            float[] y = new float[event.getPointerCount()];
            for (int i = 0; i < event.getPointerCount(); i++) {
                x[i] = event.getX(i);
                y[i] = event.getY(i);
                mTouchPoint.add(new PointF(x[i], y[i]));
            }
        }
        invalidate();
        // Restarting the timer on each event means the clear runs 150 ms after the last event.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, 150);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mTouchPoint.size(); i++) {
            PointF pointF = mTouchPoint.get(i);
            // The paint is reconfigured for every point: a black 2 px ring at radius + 2, then a
            // half-transparent white fill. The red set in initGesturePaint is overwritten before
            // anything is drawn.
            mGesturePaint.setColor(0xFF000000);
            mGesturePaint.setStyle(Paint.Style.STROKE);
            mGesturePaint.setStrokeWidth(2f);
            canvas.drawCircle(pointF.x, pointF.y, pointRadius + 2, mGesturePaint);
            mGesturePaint.setStyle(Paint.Style.FILL);
            mGesturePaint.setColor(Color.parseColor("#80FFFFFF"));
            canvas.drawCircle(pointF.x, pointF.y, pointRadius, mGesturePaint);
        }
        // Emptying after drawing means points stay visible only until the next redraw.
        mTouchPoint.clear();
    }

    @Override
    public void run() {
        mTouchPoint.clear();
        invalidate();
    }
}
