package com.tencent.grobot.nb.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

/**
 * The voice input's waveform: three sine lines across the view, the strongest in the middle, that
 * move while animated and lie flat when not.
 */
public class XYWaver extends View implements HippyViewBase {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private NativeGestureDispatcher gestureDispatcher;
    private boolean animated;
    private float phase;

    public XYWaver(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
        invalidate();
    }

    public boolean isAnimated() {
        return animated;
    }

    /** A color as "#RRGGBB" or "#AARRGGBB"; anything else keeps the current color. */
    public void setLineColor(String color) {
        try {
            paint.setColor(Color.parseColor(color));
            invalidate();
        } catch (IllegalArgumentException | NullPointerException e) {
            // not a color: keep the current one
        }
    }

    public int getLineColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        float amplitude = animated ? getHeight() * 0.4f : 0;
        int color = paint.getColor();
        for (int line = 0; line < LINES; line++) {
            float scale = 1f - line * 0.3f;
            paint.setAlpha(Color.alpha(color) * (255 - line * 70) / 255);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                // strongest in the middle of the view, fading to the edges
                double envelope = Math.sin(Math.PI * x / Math.max(width, 1));
                float y = (float) (middle + amplitude * scale * envelope * Math.sin(2 * Math.PI * 1.5 * x / Math.max(width, 1) + phase + line));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setColor(color);
        if (animated) {
            phase += 0.3f;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        gestureDispatcher = dispatcher;
    }
}
