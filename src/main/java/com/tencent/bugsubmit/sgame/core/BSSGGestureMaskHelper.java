/*
 * Intercepts touch input on the game's activity window and mirrors it to the bug-submit service.
 * The constructor attaches to the current game activity, and as an activity lifecycle listener it
 * attaches again to each created activity, replacing the window callback with a wrapper that holds
 * the previous one. The wrapper sends each touch event to the service over AIDL before passing it
 * on, and delegates the other window callbacks unchanged, so the game's own handling and return
 * values stay in force. release restores the wrapped callback on the tracked activity.
 */
package com.tencent.bugsubmit.sgame.core;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.tencent.bugsubmit.sgame.IBSSGBugSubmitAidlInterface;
import com.tencent.bugsubmit.sgame.SGameBSHelper;
import com.tencent.bugsubmit.sgame.util.BSSGGameUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;

import java.util.List;

/**
 * 包装游戏Activity的窗口回调，将触摸事件转发给提单服务
 */
public class BSSGGestureMaskHelper implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "BSSGGestureMaskHelper";

    /**
     * The activity whose window was wrapped last; cleared when it is destroyed or on release.
     */
    private Activity mCurrentActivity;

    /**
     * Passing null makes setTouchCallback fall back to the current game activity; if that is also
     * null, nothing is attached.
     */
    public BSSGGestureMaskHelper() {
        setTouchCallback(null);
    }

    /**
     * Each call wraps whatever callback the window has now, so repeated calls on one window stack
     * wrappers, and mCurrentActivity always points at the activity from the latest call.
     */
    private void setTouchCallback(Activity activity) {
        if (activity == null) {
            activity = BSSGGameUtil.getCurrentGameActivity();
        }
        mCurrentActivity = activity;
        if (mCurrentActivity != null) {
            BSSGLog.i(TAG, "setCallback activity=" + activity);
            // 设置窗口监听器
            activity.getWindow().setCallback(new WindowCallbackWrap(activity.getWindow().getCallback()));
        }
    }

    /**
     * Gives the tracked activity's window its own callback back, so touches stop going to the
     * helper.
     */
    public void release() {
        // Restores only when the top callback is the wrapper, so a callback installed over it
        // later is left in place; one call removes one wrapper layer, and only on the tracked
        // activity.
        if (mCurrentActivity != null && mCurrentActivity.getWindow().getCallback() instanceof WindowCallbackWrap) {
            mCurrentActivity.getWindow().setCallback(
                    ((WindowCallbackWrap) mCurrentActivity.getWindow().getCallback()).mWindowCallback);
        }
        mCurrentActivity = null;
    }

    /**
     * Only logs the activity; it is called from onActivityStopped for any activity.
     */
    private void hideMaskView(Activity activity) {
        BSSGLog.i(TAG, "hideMaskView activity=" + activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each newly created activity becomes the tracked one and gets its window wrapped, while
        // the previously tracked window keeps its wrapper.
        setTouchCallback(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        hideMaskView(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the reference, so the helper does not hold a destroyed
        // activity; that window's callback is not restored.
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
    }

    /**
     * Delegating Window.Callback: each method passes straight to the wrapped callback, except
     * dispatchTouchEvent, which notifies the service first, and the methods gated by API level.
     */
    private static class WindowCallbackWrap implements Window.Callback {

        private final Window.Callback mWindowCallback;

        public WindowCallbackWrap(Window.Callback windowCallback) {
            mWindowCallback = windowCallback;
        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {
            // Callbacks that exist only from a given API level are forwarded only at that level;
            // below it they are skipped, and false or null is returned where a value is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWindowCallback.onPointerCaptureChanged(hasCapture);
            }
        }

        @Override
        public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mWindowCallback.onProvideKeyboardShortcuts(data, menu, deviceId);
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return mWindowCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return mWindowCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // The service is looked up on every event, so touches are sent once it connects and
            // skipped while it is null. A RemoteException is logged and does not stop local
            // dispatch, and the wrapped callback's result is returned, so the service never
            // consumes a touch.
            IBSSGBugSubmitAidlInterface service = SGameBSHelper.getBugSubmitService();
            if (service != null) {
                try {
                    service.onTouch(event);
                } catch (RemoteException e) {
                    BSSGLog.e(TAG, e);
                }
            }
            return mWindowCallback.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return mWindowCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return mWindowCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return mWindowCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return mWindowCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return mWindowCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return mWindowCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return mWindowCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return mWindowCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            mWindowCallback.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            mWindowCallback.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            BSSGLog.i(TAG, "onWindowFocusChanged hasFocus=" + hasFocus);
            mWindowCallback.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            mWindowCallback.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            mWindowCallback.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            mWindowCallback.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return mWindowCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return mWindowCallback.onSearchRequested(searchEvent);
            } else {
                return false;
            }
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return mWindowCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return mWindowCallback.onWindowStartingActionMode(callback, type);
            } else {
                return null;
            }
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            mWindowCallback.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            mWindowCallback.onActionModeFinished(mode);
        }
    }
}
