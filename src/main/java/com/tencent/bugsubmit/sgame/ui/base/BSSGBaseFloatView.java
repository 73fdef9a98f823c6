/*
 * Base for a draggable floating view. Touches are tracked in raw screen coordinates, and each
 * move's offset is passed to the core service's float view manager through onPositionUpdate.
 * Closing asks the same manager to close this view and then fires onPageCloseCallback. setResult
 * hands a result code and Intent to onPageResultCallback. Whoever shows the view sets the public
 * layout params, intent and callbacks.
 */
package com.tencent.bugsubmit.sgame.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;

public abstract class BSSGBaseFloatView extends FrameLayout {
    public BSSGBaseFloatView(@NonNull Context context) {
        super(context);
    }

    public BSSGBaseFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Raw position of the last ACTION_DOWN, used to decide whether the gesture became a drag.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    /**
     * Previous raw sample, so each ACTION_MOVE reports only the step since the last event, not the
     * total distance.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Recomputed on every move from the distance to the down point. Dragging back within 10 px
     * clears it again.
     */
    private boolean mIsMove = false;

    /**
     * When false, touches skip the drag logic and go straight to the default dispatch.
     */
    private boolean mMovable = true;

    public WindowManager.LayoutParams windowLayoutParams;
    public Intent intent = new Intent();
    public IBSSGOnPageResultCallback onPageResultCallback;
    public IBSSGCallback<Object> onPageCloseCallback;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public void setMovable(boolean movable) {
        mMovable = movable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mMovable) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                mLastX = (int) ev.getRawX();
                mLastY = (int) ev.getRawY();
                mIsMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: last x 100, now 104 gives offsetX 4, and 104 becomes the new last x.
                int offsetX = (int) ev.getRawX() - mLastX;
                int offsetY = (int) ev.getRawY() - mLastY;

                mLastX = (int) ev.getRawX();
                mLastY = (int) ev.getRawY();
                onPositionUpdate(offsetX, offsetY);
                // Moving more than 10 px on either axis from the down point counts as a drag.
                // Returning true consumes every move, so children never see ACTION_MOVE.
                mIsMove = Math.abs(mLastX - mDownX) > 10 || Math.abs(mLastY - mDownY) > 10;
                return true;
            case MotionEvent.ACTION_UP:
                // Consuming the release after a drag keeps children from treating the gesture as a
                // click.
                if (mIsMove) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onPositionUpdate(int offsetX, int offsetY) {
        BSSGCoreService.getFloatViewManager().onPositionUpdate(this, offsetX, offsetY);
    }

    protected void closePage() {
        BSSGCoreService.getFloatViewManager().closePage(this);
        // The close callback runs only after the manager has been asked to close the view, and it
        // always receives null.
        if (onPageCloseCallback != null) {
            onPageCloseCallback.onCallback(null);
        }
    }

    protected void setResult(int resultCode, Intent data) {
        if (onPageResultCallback != null) {
            onPageResultCallback.onPageResult(resultCode, data);
        }
    }
}
