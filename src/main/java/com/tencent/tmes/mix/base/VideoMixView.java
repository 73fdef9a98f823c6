/*
 * Hosts the stream content in a FrameLayout, building either a native view or a web view from a
 * MixVideoEntryBean. Start, stop and lifecycle calls go to whichever of its two managers exist.
 * Every forwarding method null-checks each manager, so calls before setData or after onDestroyed
 * do nothing.
 */
package com.tencent.tmes.mix.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.nativeview.NativeViewMgr;
import com.tencent.tmes.mix.webview.WebViewMgr;

public class VideoMixView extends FrameLayout implements LifecycleImp {

    private static final String TAG = "VideoMixView";

    private AbstractVideoMixView nativeViewMgr;
    private AbstractVideoMixView webViewMgr;

    public VideoMixView(Context context) {
        super(context);
    }

    /**
     * Exceptions are only logged, which leaves the layout without a child.
     */
    public void setData(MixVideoEntryBean mixVideoEntryBean) {
        try {
            View view = getView(mixVideoEntryBean);
            addView(view);
        } catch (Exception e) {
            e.printStackTrace();
            TMELog.e(TAG, "init err : " + e.getMessage());
        }

    }

    /**
     * Launch type 2 tries the native view first over a semi-transparent background; if it returns
     * null, or for any other type, a freshly built web manager is used with a transparent
     * background. The native manager is reused and survives a web fallback, so it still receives
     * forwarded calls.
     */
    private View getView(MixVideoEntryBean mixVideoEntryBean) {
        TMELog.d(TAG, "getView");
        // 启动类型2为原生界面，其余为网页界面
        if ((2 == mixVideoEntryBean.getLaunchType())) {
            setBackgroundColor(0x40000000);

            if (nativeViewMgr == null) {
                nativeViewMgr = new NativeViewMgr(getContext());
            }
            nativeViewMgr.setData(mixVideoEntryBean);
            // Clearing children here means setData's addView leaves exactly one child.
            this.removeAllViews();
            View nativeView = nativeViewMgr.getView();
            // The native view is not built (null): the web view shows the live stream instead.
            if (nativeView != null) {
                // Only one displayed manager is kept; an older web manager is destroyed once the
                // native view is in use.
                if (webViewMgr != null) {
                    webViewMgr.onDestroyed();
                    webViewMgr = null;
                }
                return nativeView;
            }
        }
        setBackgroundColor(Color.TRANSPARENT);
        if (webViewMgr != null) {
            webViewMgr.onDestroyed();
            webViewMgr = null;
        }
        webViewMgr = new WebViewMgr(getContext());
        webViewMgr.setData(mixVideoEntryBean);
        this.removeAllViews();
        return webViewMgr.getView();
    }

    public void start() {
        if (nativeViewMgr != null) {
            nativeViewMgr.start();
        }
        if (webViewMgr != null) {
            webViewMgr.start();
        }
    }

    public void stop() {
        if (nativeViewMgr != null) {
            nativeViewMgr.stop();
        }
        if (webViewMgr != null) {
            webViewMgr.stop();
        }
    }

    /**
     * Called only from onDestroyed.
     */
    private void exit() {
        if (nativeViewMgr != null) {
            nativeViewMgr.exit();
        }
        if (webViewMgr != null) {
            webViewMgr.exit();
        }
    }

    /**
     * Children are removed before the managers are destroyed and dropped.
     */
    private void release() {
        this.removeAllViews();

        if (nativeViewMgr != null) {
            nativeViewMgr.onDestroyed();
            nativeViewMgr = null;
        }
        if (webViewMgr != null) {
            webViewMgr.onDestroyed();
            webViewMgr = null;
        }

    }

    @Override
    public void onStarted() {
        if (nativeViewMgr != null) {
            nativeViewMgr.onStarted();
        }
        if (webViewMgr != null) {
            webViewMgr.onStarted();
        }
    }

    @Override
    public void onResumed() {
        if (nativeViewMgr != null) {
            nativeViewMgr.onResumed();
        }
        if (webViewMgr != null) {
            webViewMgr.onResumed();
        }
    }

    @Override
    public void onPaused() {
        if (nativeViewMgr != null) {
            nativeViewMgr.onPaused();
        }
        if (webViewMgr != null) {
            webViewMgr.onPaused();
        }
    }

    @Override
    public void onStopped() {
        if (nativeViewMgr != null) {
            nativeViewMgr.onStopped();
        }
        if (webViewMgr != null) {
            webViewMgr.onStopped();
        }
    }

    /**
     * exit runs first so the managers receive it while they still exist.
     */
    @Override
    public void onDestroyed() {
        exit();
        release();
    }
}
