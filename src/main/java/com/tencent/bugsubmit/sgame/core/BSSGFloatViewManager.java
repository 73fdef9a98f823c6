/*
 * Tracks every overlay view the SDK adds through the system WindowManager, mapping each one to a
 * flag that records whether it should be visible when overlays are restored. init builds the main
 * float view and the gesture mask and, when permissions allow, adds them; showFloatView, openPage
 * and openPageForResult add further windows through the shared addView path, and closePage and
 * closeFloatView remove them. Show and hide calls change both the view's visibility and its flag,
 * and showAllFloatView, onAppForeground and onAppBackground read those flags to restore or blank
 * the overlays. Drag handlers clamp positions to the screen and persist coordinates through
 * BSSGSPUtil.
 */
package com.tencent.bugsubmit.sgame.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGOnPageResultCallback;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBaseFloatView;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatLoadingView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGGestureMaskLayout;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGVideoRecordView;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * init must run first: most methods use mWindowManager, mMainFloatView or mHandler directly, and
 * addView returns silently while mWindowManager is still null.
 */
public class BSSGFloatViewManager {

    public static final String TAG = "BSSGFloatViewManager";

    /**
     * Set only after init finishes its setup, so a later init call returns at once; release does
     * not reset it.
     */
    public AtomicBoolean inited = new AtomicBoolean(false);//是否初始化

    /**
     * 安全空间
     */
    private int mSafeSpace = 0;

    /**
     * Created in init but added to the window only once permissions pass; a null
     * windowLayoutParams marks it as not yet added.
     */
    private BSSGFloatView mMainFloatView;//主悬浮窗
    private WindowManager mWindowManager;
    /**
     * Full-screen window that does not take touches itself; it gets them through performTouch.
     */
    private BSSGGestureMaskLayout mGestureMaskView;

    /**
     * Cleared by onAppBackground and set by onAppForeground; onAppForeground restores views only
     * when this is false.
     */
    private boolean mIsAppInForeground = true;//当前app是否在前台
    /**
     * Set by hideAllFloatView and cleared by showAllFloatView; while true, returning to the
     * foreground leaves the views hidden.
     */
    private boolean mIsHideAllView = false;//是否调用过hideAllFloatView

    /**
     * The value true means the view should be visible when overlays are restored, and false means
     * it stays hidden while its window remains attached. ConcurrentHashMap iterators are weakly
     * consistent, so the loops below may remove or re-put entries mid-iteration without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<BSSGBaseFloatView, Boolean> mFloatViewMap = new ConcurrentHashMap<>();

    /**
     * Static and bound to the main looper in init; it holds the delayed re-show tasks posted by
     * onAppForeground.
     */
    private static Handler mHandler;

    /**
     * Returns the first tracked view that is an instance of pageClass, subclasses included, or
     * null if there is none. With several matches, which one comes back depends on the map's
     * iteration order.
     */
    public <T extends BSSGBaseFloatView> T getPage(Class<T> pageClass) {
        Iterator<BSSGBaseFloatView> iterator = mFloatViewMap.keySet().iterator();

        while (iterator.hasNext()) {
            BSSGBaseFloatView view = iterator.next();

            if (pageClass.isInstance(view))
                return pageClass.cast(view);
        }
        return null;
    }

    public boolean isAppInForeground() {
        return mIsAppInForeground;
    }

    /**
     * The views are built even without permissions so that showMainFloatView can add the main view
     * later, once permissions are granted.
     */
    public void init(Context context) {
        if (inited.get()) return;

        // The main looper ensures that the delayed tasks from onAppForeground run on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());

        mGestureMaskView = new BSSGGestureMaskLayout(context); //初始化手势面板

        mMainFloatView = new BSSGFloatView(context);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mSafeSpace = (int) context.getResources().getDimension(R.dimen.safe_space);

        // Without permissions nothing is added here; the gesture mask is added only on this path,
        // while the main view can also be added later by showMainFloatView.
        if (BSSGUtil.checkNecessaryPermissions()) {
            initMainFloatView(false);
            initGestureMaskView();
        }

        inited.set(true);
    }

    /**
     * 添加view到wm
     *
     * @param baseFloatView base类型view
     * @param layoutParams  布局参数
     */
    private void addView(BSSGBaseFloatView baseFloatView, WindowManager.LayoutParams layoutParams) {
        // Does nothing before init has set the WindowManager, so the view is then neither shown
        // nor tracked.
        if (baseFloatView == null || mWindowManager == null) return;
        mWindowManager.addView(baseFloatView, layoutParams);
        // Each newly added window starts with the flag true, so restore passes show it.
        mFloatViewMap.put(baseFloatView, true);
        mWindowManager.updateViewLayout(baseFloatView, layoutParams);
        baseFloatView.requestFocus();
    }

    /**
     * Builds params for one overlay window. For example, full-screen with isOneClick true gives
     * NO_LIMITS|IN_SCREEN|NOT_TOUCH_MODAL, a focusable window that pages can type into; a
     * non-full-screen window also gets NOT_FOCUSABLE, so key input stays with the app below;
     * isOneClick false adds NOT_TOUCHABLE, so every touch passes through the window.
     */
    private WindowManager.LayoutParams getWindowLayoutParams(int x, int y, boolean isFullScreen, boolean isOneClick) {
        int flag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!isFullScreen) flag |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //不可点击的view不接收触摸与焦点
        if (!isOneClick) flag |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        WindowManager.LayoutParams layoutParams;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//兼容Android 8.0
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    flag,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    flag,
                    PixelFormat.TRANSLUCENT);
        }
        // Full-screen windows take the screen size; the others keep WRAP_CONTENT.
        if (isFullScreen) {
            layoutParams.width = BSSGUtil.getScreenWidth();
            layoutParams.height = BSSGUtil.getScreenHeight();
        }
        // With START|TOP gravity, x and y are offsets from the top-left corner, which the clamping
        // code below depends on.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = x;
        layoutParams.y = y;

        return layoutParams;
    }

    /**
     * 显示悬浮窗
     *
     * @param baseFloatView base类型view
     * @param x             x坐标
     * @param y             y坐标
     */
    public void showFloatView(BSSGBaseFloatView baseFloatView, int x, int y) {
        if (baseFloatView == null) return;
        // The params are stored on the view, so later drag updates change this same object and
        // then pass it to updateViewLayout.
        baseFloatView.windowLayoutParams = getWindowLayoutParams(x, y, false, true);
        addView(baseFloatView, baseFloatView.windowLayoutParams);
    }

    /**
     * 打开页面
     */
    public void openPage(BSSGBasePage basePage) {
        if (basePage == null) return;

        // Pages cover the whole screen at 0,0 and stay focusable, so that text fields can receive
        // keyboard input.
        WindowManager.LayoutParams layoutParams = getWindowLayoutParams(0, 0, true, true);
        // ADJUST_NOTHING lets the keyboard cover the page instead of resizing it; setSoftInputMode
        // can change this later.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

        basePage.windowLayoutParams = layoutParams;

        addView(basePage, layoutParams);

        basePage.requestFocus();
    }

    /**
     * 打开页面，并获取页面结果
     */
    public void openPageForResult(BSSGBaseFloatView basePage, IBSSGOnPageResultCallback onPageResultCallback) {
        if (basePage == null) return;

        WindowManager.LayoutParams layoutParams = getWindowLayoutParams(0, 0, true, true);
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

        basePage.windowLayoutParams = layoutParams;
        // setResultAndClosePage calls this callback, so pages that report a result must be opened
        // here.
        basePage.onPageResultCallback = onPageResultCallback;
        addView(basePage, layoutParams);

        basePage.requestFocus();
    }

    /**
     * 关闭页面
     */
    public void closePage(BSSGBaseFloatView baseFloatView) {
        if (baseFloatView == null) return;
        // Only tracked views are removed, so closing twice or closing a view that was never added
        // does nothing. Views that are hidden but tracked are still removed.
        if (mFloatViewMap.containsKey(baseFloatView)) {
            mWindowManager.removeView(baseFloatView);
            mFloatViewMap.remove(baseFloatView);
        }
    }

    /**
     * 设置结果，并关闭页面
     *
     * @param baseFloatView base类型view
     * @param intent        结果
     */
    public void setResultAndClosePage(BSSGBaseFloatView baseFloatView, Intent intent) {
        if (baseFloatView == null) return;
        // The result is always RESULT_OK, and the callback runs before the window is removed; the
        // view needs the callback that openPageForResult set.
        baseFloatView.onPageResultCallback.onPageResult(Activity.RESULT_OK, intent);
        closePage(baseFloatView);
    }

    /**
     * 关闭悬浮窗
     *
     * @param name 子类名
     */
    public void closeFloatView(String name) {
        // Matches the exact runtime class name, so a subclass of the named class is not closed;
        // every match is closed.
        Iterator<BSSGBaseFloatView> iterator = mFloatViewMap.keySet().iterator();

        while (iterator.hasNext()) {
            BSSGBaseFloatView basePage = iterator.next();
            if (basePage.getClass().getName().equals(name)) {
                closePage(basePage);
            }
        }
    }

    /**
     * 隐藏主悬浮窗
     */
    public void hideMainFloatView() {
        BSSGUtil.runOnUiThread(() -> {
            if (mMainFloatView == null) return;
            mMainFloatView.setVisibility(View.GONE);
            // The map entry is written only if the view was actually added, so release never meets
            // a main view that has no window.
            if (mMainFloatView.windowLayoutParams != null) mFloatViewMap.put(mMainFloatView, false);
        });
    }

    private void initMainFloatView(boolean isShow) {
        Context context = BSSGUtil.getGlobalContext();
        if (context == null) return;
        // The view starts INVISIBLE so the y adjustment made in the post below is not seen as a
        // jump.
        mMainFloatView.setVisibility(View.INVISIBLE);
        int x, y;

        x = BSSGSPUtil.getFloatViewX(mSafeSpace);
        // The saved x is clamped to [mSafeSpace, screenWidth - dp_179 - mSafeSpace]; for example,
        // with mSafeSpace 20, width 1080 and the dimension at 500 px, a saved 900 becomes 560.
        x = Math.max(mSafeSpace, x);
        x = Math.min(BSSGUtil.getScreenWidth() - (int) context.getResources().getDimension(R.dimen.dp_179) - mSafeSpace, x);
        // y is left unclamped here because the view height is not yet measured; the posted block
        // clamps it.
        y = BSSGSPUtil.getFloatViewY(BSSGUtil.getScreenHeight() - (int) context.getResources().getDimension(R.dimen.dp_90));

        showFloatView(mMainFloatView, x, y);

        // post runs after layout, so getMeasuredHeight returns the real height.
        mMainFloatView.post(() -> {
            //对悬浮窗坐标进行调整（防止遮挡虚拟按键）
            int tempY = BSSGSPUtil.getFloatViewY(BSSGUtil.getScreenHeight() - BSSGUtil.getNavigationBarHeight() -
                    mMainFloatView.getMeasuredHeight() / 2 - (int) context.getResources().getDimension(R.dimen.dp_90));
            // Keeps the view above the navigation bar; for example, with height 2400, bar 100 and
            // view 200, y is clamped to [0, 2100].
            tempY = Math.max(0, Math.min(BSSGUtil.getScreenHeight() - BSSGUtil.getNavigationBarHeight() - mMainFloatView.getMeasuredHeight(), tempY));

            mMainFloatView.windowLayoutParams.y = tempY;
            mWindowManager.updateViewLayout(mMainFloatView, mMainFloatView.windowLayoutParams);
            //重新记录新位置
            BSSGSPUtil.setFloatViewX(mMainFloatView.windowLayoutParams.x);
            BSSGSPUtil.setFloatViewY(mMainFloatView.windowLayoutParams.y);
            // Leaves the view hidden and its flag false until showMainFloatView runs.
            mFloatViewMap.put(mMainFloatView, false);

            // isShow is true only on the showMainFloatView path; that call now finds
            // windowLayoutParams set and takes the visible branch.
            if (isShow) showMainFloatView();
        });
    }

    private void initGestureMaskView() {
        Context context = BSSGUtil.getGlobalContext();
        if (context == null) return;
        if (mGestureMaskView == null) {
            mGestureMaskView = new BSSGGestureMaskLayout(context);
        }
        // isOneClick is false, so this window has NOT_TOUCHABLE and touches reach it only through
        // performTouch.
        WindowManager.LayoutParams layoutParams = getWindowLayoutParams(0, 0, true, false);
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        mGestureMaskView.windowLayoutParams = layoutParams;

        addView(mGestureMaskView, layoutParams);
    }

    /**
     * 显示主悬浮窗
     */
    public void showMainFloatView() {
        BSSGUtil.runOnUiThread(() -> {
            if (mMainFloatView == null) return;
            // Null params mean the view was never added; it is added now if permissions allow, and
            // initMainFloatView calls back here to show it.
            if (mMainFloatView.windowLayoutParams == null) {
                if (BSSGUtil.checkNecessaryPermissions()) initMainFloatView(true);
                return;
            }

            mMainFloatView.setVisibility(View.VISIBLE);
            mMainFloatView.expandMenu();

            // The stored position is reloaded, with the current coordinates passed as the
            // argument. The video record view writes the same keys while it is dragged, so its
            // last position can carry over here.
            mMainFloatView.windowLayoutParams.x = BSSGSPUtil.getFloatViewX(mMainFloatView.windowLayoutParams.x);
            mMainFloatView.windowLayoutParams.y = BSSGSPUtil.getFloatViewY(mMainFloatView.windowLayoutParams.y);

            mWindowManager.updateViewLayout(mMainFloatView, mMainFloatView.windowLayoutParams);
            mFloatViewMap.put(mMainFloatView, true);
        });
    }

    /**
     * 隐藏悬浮窗视图
     */
    public void hideFloatView(BSSGBaseFloatView baseFloatView) {
        BSSGUtil.runOnUiThread(() -> {
            // No null check is made, so callers must pass a view. The flag is written even for a
            // view that was never added.
            baseFloatView.setVisibility(View.GONE);
            mFloatViewMap.put(baseFloatView, false);
        });
    }

    /**
     * 隐藏悬浮窗视图
     *
     * @param name 子类名
     */
    public void hideFloatView(String name) {
        BSSGUtil.runOnUiThread(() -> {
            Iterator<BSSGBaseFloatView> iterator = mFloatViewMap.keySet().iterator();
            while (iterator.hasNext()) {
                BSSGBaseFloatView baseFloatView = iterator.next();
                if (baseFloatView.getClass().getName().equals(name)) {
                    baseFloatView.setVisibility(View.GONE);
                    mFloatViewMap.put(baseFloatView, false);
                }
            }
        });
    }

    /**
     * 显示悬浮窗视图
     *
     * @param baseFloatView base类型view
     */
    public void showFloatView(BSSGBaseFloatView baseFloatView) {
        // Unlike the hide methods, this runs on the calling thread, which therefore has to be the
        // UI thread.
        baseFloatView.setVisibility(View.VISIBLE);
        mFloatViewMap.put(baseFloatView, true);
    }

    public void showLoading() {
        // The loading view is built on the service's context, and any existing loading view is
        // closed first, so only one is ever shown.
        BSSGFloatLoadingView bssgFloatLoadingView = new BSSGFloatLoadingView(BSSGCoreService.bssgCoreService);

        BSSGCoreService.getFloatViewManager().closeFloatView(BSSGFloatLoadingView.class.getName());
        BSSGCoreService.getFloatViewManager().openPage(bssgFloatLoadingView);
    }

    public void hideLoading() {
        BSSGCoreService.getFloatViewManager().closeFloatView(BSSGFloatLoadingView.class.getName());
    }

    /**
     * 显示所有悬浮窗视图
     */
    public void showAllFloatView() {
        // A visible video record view (API 21 and later) keeps the main view hidden, so the two
        // are not shown together.
        boolean isShowMainFloatView = true;

        Iterator<BSSGBaseFloatView> iterator = mFloatViewMap.keySet().iterator();
        while (iterator.hasNext()) {
            BSSGBaseFloatView baseFloatView = iterator.next();

            if (Boolean.TRUE.equals(mFloatViewMap.get(baseFloatView))) {
                baseFloatView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        baseFloatView instanceof BSSGVideoRecordView) {
                    isShowMainFloatView = false;
                }
            }
        }
        if (mMainFloatView == null) return;
        // A main view that was never added stays untouched; otherwise it is forced visible and its
        // flag set to true.
        if (isShowMainFloatView && mMainFloatView.windowLayoutParams != null) {
            mMainFloatView.initStatusCheck();
            mFloatViewMap.put(mMainFloatView, true);
            mMainFloatView.setVisibility(View.VISIBLE);
        }
        mIsHideAllView = false;
    }

    /**
     * 隐藏所有悬浮窗视图
     */
    public void hideAllFloatView() {
        //隐藏前先停止正在进行的录制
        Iterator<BSSGBaseFloatView> iterator = mFloatViewMap.keySet().iterator();
        // The first pass stops any visible recording before its view is hidden.
        while (iterator.hasNext()) {
            BSSGBaseFloatView baseFloatView = iterator.next();

            if (Boolean.TRUE.equals(mFloatViewMap.get(baseFloatView))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        baseFloatView instanceof BSSGVideoRecordView) {
                    ((BSSGVideoRecordView) baseFloatView).forceStopRecord();
                }
            }
        }

        // The second pass hides the flagged views but leaves their flags true, so showAllFloatView
        // can bring them back. The gesture mask stays attached and is not hidden.
        iterator = mFloatViewMap.keySet().iterator();
        while (iterator.hasNext()) {
            BSSGBaseFloatView baseFloatView = iterator.next();
            if (Boolean.TRUE.equals(mFloatViewMap.get(baseFloatView)) && !(baseFloatView instanceof BSSGGestureMaskLayout)) {
                baseFloatView.setVisibility(View.GONE);
            }
        }
        // Cancels any delayed re-show posted by onAppForeground, so it cannot undo this hide.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mIsHideAllView = true;
    }

    /**
     * 释放所有悬浮窗
     */
    public void release() {
        // Removes every tracked window, including hidden ones, then clears the map in a single
        // step; inited stays true.
        Iterator<BSSGBaseFloatView> iterator = mFloatViewMap.keySet().iterator();
        while (iterator.hasNext()) {
            BSSGBaseFloatView baseFloatView = iterator.next();
            mWindowManager.removeView(baseFloatView);
        }
        mFloatViewMap.clear();
    }

    public void setSoftInputMode(BSSGBasePage basePage, int mode) {
        // Only views that already have window params are updated; this is called with a page that
        // was opened as a window.
        if (basePage.windowLayoutParams != null) {
            basePage.windowLayoutParams.softInputMode = mode;
            mWindowManager.updateViewLayout(basePage, basePage.windowLayoutParams);
        }
    }

    /**
     * 根据手指移动的距离更新悬浮窗位置
     *
     * @param baseFloatView base类型view
     * @param movedX        x轴移动
     * @param movedY        y轴移动
     */
    public void onPositionUpdate(BSSGBaseFloatView baseFloatView, int movedX, int movedY) { //控件自身拖动
        // Adds the drag delta, then clamps. For example, with mSafeSpace 20, width 1080 and view
        // width 200, x of 870 plus 50 gives 920, which is clamped to 860.
        baseFloatView.windowLayoutParams.x += movedX;//移动状态下实时位置
        baseFloatView.windowLayoutParams.y += movedY;

        baseFloatView.windowLayoutParams.x = Math.min(Math.max(mSafeSpace, baseFloatView.windowLayoutParams.x),
                BSSGUtil.getScreenWidth() - mSafeSpace - baseFloatView.getMeasuredWidth());
        baseFloatView.windowLayoutParams.y = Math.min(Math.max(0, baseFloatView.windowLayoutParams.y),
                BSSGUtil.getScreenHeight() - BSSGUtil.getNavigationBarHeight() - baseFloatView.getMeasuredHeight());
        mWindowManager.updateViewLayout(baseFloatView, baseFloatView.windowLayoutParams);

        //主悬浮窗以及视频录制窗口才记录悬浮窗位置
        if (baseFloatView == mMainFloatView || baseFloatView instanceof BSSGVideoRecordView) {
            BSSGSPUtil.setFloatViewX(baseFloatView.windowLayoutParams.x);
            BSSGSPUtil.setFloatViewY(baseFloatView.windowLayoutParams.y);
        }
    }

    /**
     * 根据手指移动的距离更新多个悬浮窗位置
     *
     * @param movedX         x轴移动
     * @param movedY         y轴移动
     * @param baseFloatViews base类型view
     */
    public void onPositionUpdate(int movedX, int movedY, BSSGBaseFloatView... baseFloatViews) {
        Rect rect = null;
        // Builds the union of all the views' bounds, so the group is tested as one rectangle.
        for (BSSGBaseFloatView baseFloatView : baseFloatViews) {
            int left = baseFloatView.windowLayoutParams.x;
            int top = baseFloatView.windowLayoutParams.y;
            int right = baseFloatView.windowLayoutParams.x + baseFloatView.getMeasuredWidth();
            int bottom = baseFloatView.windowLayoutParams.y + baseFloatView.getMeasuredHeight();

            if (rect == null) {
                rect = new Rect(left, top, right, bottom);
            } else {
                rect.union(new Rect(left, top, right, bottom));
            }
        }

        if (rect == null) return;

        for (BSSGBaseFloatView baseFloatView : baseFloatViews) {
            // Each axis is checked on its own against the union computed before any move, so all
            // views move together or not at all. For example, with a union left of 30, mSafeSpace
            // 20 and movedX of -15, x stays fixed while y can still change.
            if (rect.left + movedX >= mSafeSpace &&
                    rect.left + movedX + rect.width() <= BSSGUtil.getScreenWidth() - mSafeSpace) {
                baseFloatView.windowLayoutParams.x += movedX;
            }
            if (rect.top + movedY >= 0 &&
                    rect.top + rect.height() + movedY <= BSSGUtil.getScreenHeight() - BSSGUtil.getNavigationBarHeight()) {
                baseFloatView.windowLayoutParams.y += movedY;
            }
            mWindowManager.updateViewLayout(baseFloatView, baseFloatView.windowLayoutParams);

            // Unlike the single-view drag, only the main view persists its position here.
            if (baseFloatView == mMainFloatView) {
                BSSGSPUtil.setFloatViewX(baseFloatView.windowLayoutParams.x);
                BSSGSPUtil.setFloatViewY(baseFloatView.windowLayoutParams.y);
            }
        }
    }

    /**
     * app在前台
     */
    public void onAppForeground() {
        BSSGScreenShotObserver screenShotObserver = BSSGCoreService.getScreenShotObserver();

        //确认app在前台
        if (!mIsAppInForeground && !mIsHideAllView) {
            //恢复所有FloatView的显示状态
            Iterator<Map.Entry<BSSGBaseFloatView, Boolean>> iterator = mFloatViewMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BSSGBaseFloatView, Boolean> entry = iterator.next();
                BSSGBaseFloatView baseFloatView = entry.getKey();
                // Flagged views reappear after 800 ms through mHandler; onAppBackground and
                // hideAllFloatView cancel that task if they run first.
                if (entry.getValue()) {
                    baseFloatView.setVisibility(View.INVISIBLE);
                    mHandler.postDelayed(() -> baseFloatView.setVisibility(View.VISIBLE), 800);
                } else {
                    baseFloatView.setVisibility(View.GONE);
                }
                // Clears focus so that no restored window holds input focus when the app returns.
                baseFloatView.clearFocus();
            }

            if (screenShotObserver != null) {
                // Screenshot observing runs only while the app is in the foreground;
                // onAppBackground stops it.
                screenShotObserver.startObserve();
            }

            BSSGLog.i(TAG, "app in foreground and update float view");
        }
        BSSGLog.i(TAG, "app in foreground");
        mIsAppInForeground = true;
    }

    /**
     * app在后台
     */
    public void onAppBackground() {
        BSSGScreenShotObserver screenShotObserver = BSSGCoreService.getScreenShotObserver();

        Iterator<Map.Entry<BSSGBaseFloatView, Boolean>> iterator = mFloatViewMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BSSGBaseFloatView, Boolean> entry = iterator.next();
            BSSGBaseFloatView baseFloatView = entry.getKey();
            // Every view, the gesture mask included, is hidden, and the flags are kept so that
            // onAppForeground can restore them.
            baseFloatView.setVisibility(View.GONE);
        }

        // Cancels any pending re-show from an earlier onAppForeground.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);

        if (screenShotObserver != null) {
            screenShotObserver.stopObserve();
        }

        BSSGLog.i(TAG, "app in background and update float view");
        mIsAppInForeground = false;
    }

    /**
     * 执行触摸事件
     *
     * @param motionEvent 触摸事件
     */
    public void performTouch(MotionEvent motionEvent) {
        // The mask window has NOT_TOUCHABLE, so touch events reach it only when forwarded here.
        if (mGestureMaskView != null) {
            mGestureMaskView.handleTouchEvent(motionEvent);
        }
    }
}
