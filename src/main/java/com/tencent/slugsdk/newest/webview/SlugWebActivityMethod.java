/*
 * Static lifecycle helper for a web-page activity. The activity passes its callbacks here, and
 * onCreateMethod checks the start URL and applies orientation and config values from the intent.
 * It then builds the layout, web view, loading view and back button and loads the page with a
 * one-minute timeout. All views, the activity and the handler are held in static fields, so one
 * page is served at a time and later callbacks act on whatever onCreateMethod stored. The other
 * methods pass events on to the web view, chrome client or short-video view, and onDestroyMethod
 * tears these down and clears most references.
 */
package com.tencent.slugsdk.newest.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Method;

public class SlugWebActivityMethod {

    private static final String TAG = "SlugWebActivityMethod";
    private static final String TEST_PACKAGE = "com.tencent.tga.plugin";

    private static final String KEY_URL = "url";
    private static final String KEY_INGAMEORIENT = "ingameorient";
    /**
     * 60,000 ms (one minute), the delay before the load-timeout error dialog is shown.
     */
    private static final int TIMEOUT = 1000 * 60;

    /**
     * The page URL, possibly rewritten by getEncodeUrl; onSaveInstanceStateMethod saves it under
     * KEY_URL so a recreated activity can reload it.
     */
    private static String homePage;
    private static SlugWebView webView;
    private static Context webViewContext;
    private static Activity webViewActivity;
    private static SlugLayout layout;
    private static BackButton uiLayer;
    private static Handler handler;
    private static SlugWebChromeClient chromeClient;
    /**
     * Cached from the layout at creation time; onRefreshLayoutMethod only re-applies layout params
     * when this is true.
     */
    private static boolean notchScreen;

    public static void onCreateMethod(Intent intent, final Activity activity, Context context, Bundle savedInstanceState) {
        try {
            // Records the page-start timestamp in the shared config's tracking map before any
            // validation, so it is set even when the activity finishes early.
            SlugConfig.getInstance().trackMap.put("pageStart", System.currentTimeMillis());

            webViewActivity = activity;
            webViewContext = context;
            Tencent.setIsPermissionGranted(true);
            homePage = intent.getStringExtra(KEY_URL);

            // The intent extra takes priority; the saved bundle is only a fallback for an activity
            // recreated without the extra.
            if (homePage == null && savedInstanceState != null) {
                homePage = savedInstanceState.getString(KEY_URL);
            }

            // A missing or empty URL is reported and the activity finishes before any view is
            // built, so the later fields stay as they were.
            if (homePage == null || "".equals(homePage)) {
                SlugLog.e(TAG, "homePage is null");
                SlugReport.reportInNewThread("homePage is null");
                activity.finish();
                return;
            }

            if (homePage.trim().toLowerCase().startsWith("file:")) {
                SlugLog.e(TAG, "不支持file协议，url:" + homePage);
                SlugReport.reportInNewThread("不支持file协议 url:" + homePage);
                activity.finish();
                return;
            }

            Uri uri = Uri.parse(homePage);
            boolean isOpenIngame = intent.getBooleanExtra("openIngame", false);
            if (isOpenIngame) {
                MinProgramConfig.openPageInitParams = intent.getStringExtra("openPageInitParams");
                MinProgramConfig.msdkLoginInfo = intent.getStringExtra("msdkLoginInfo");
            }
            // Stored verbatim from the query string, or null when the parameter is absent.
            SlugConfig.getInstance().enableUrlOffline = uri.getQueryParameter("offlinePackage");
            String activityOrient = uri.getQueryParameter(KEY_INGAMEORIENT);
            // Runs after webViewActivity is assigned, because intiOrientation returns early when
            // that field is null.
            intiOrientation(activityOrient);
            initJumpClass(intent.getStringExtra("className"));
            SlugConfig.getInstance().setClassName(intent.getStringExtra("gameCallObjName"));
            SlugConfig.getInstance().setMethodName( intent.getStringExtra("gameCallObjMethod"));

            // Encoding is skipped when the host package is TEST_PACKAGE (compared
            // case-insensitively) or when the URL already carries the encode-param marker, so an
            // already-encoded URL is not encoded twice.
            if (!TEST_PACKAGE.equalsIgnoreCase(context.getApplicationInfo().packageName) && homePage.indexOf("msdkEncodeParam") == -1) {
                homePage = getEncodeUrl(homePage);
            }

            SlugLog.i(TAG, "homePage:" + homePage);
            try {
                String ingameWebviewBackground = intent.getStringExtra("webviewBackground");
                // An explicit background extra wins; otherwise the config default is parsed, and a
                // parse failure is only logged so page setup continues.
                if (ingameWebviewBackground != null && !ingameWebviewBackground.equals("")) {
                    SlugLog.i(TAG, "webviewBackground:" + ingameWebviewBackground);
                    SlugConfig.getInstance().setBackgroundColor(SlugUtil.HextoColor(ingameWebviewBackground));
                } else {
                    String defaultBackground = SlugConfig.getInstance().getDefaultBackgroundColor();
                    SlugConfig.getInstance().setBackgroundColor(SlugUtil.HextoColor(defaultBackground));
                }

            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }

            // The background colour is already stored in config at this point; the layout is built
            // before the web view because the web view takes its colour from the layout and the
            // notch flag is read from it.
            layout = new SlugLayout(activity);
            notchScreen = layout.isNotchScreen();
            webView = new SlugWebView(activity);
            webView.setBackgroundColor(layout.getBackgroundColor());
            layout.addViewForLayoutParams(webView);

            LoadingView loadingView = new LoadingView(activity);
            loadingView.addViewToGroup(layout);

            LoadingView.start();

            // Back handling: if the page history allows it, a local "onBackPressed" broadcast is
            // sent and the web view goes back one page; otherwise the activity finishes.
            uiLayer = new BackButton(context, new BackButton.Callback() {
                @Override
                public void onClick(View view) {
                    if (webView != null && webView.canGoBack()) {
                        SlugLog.i(TAG, "webView go back");
                        SlugUtil.sendLocalBroadcast("onBackPressed", activity);
                        webView.goBack();
                    } else {
                        activity.finish();
                    }
                }
            });
            uiLayer.addViewToGroup(layout);
            // Runs after the web view, loading view and back button have been added to the layout.
            layout.setLayoutToContentView();

            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                SlugLog.e(TAG, e.getMessage());
            }

            // Gets the notch height so the chrome client can allow for the cut-out.
            chromeClient = new SlugWebChromeClient(activity, layout, layout.getNotchHeight(), context);
            chromeClient.callback = new SlugWebChromeClient.WebChromeClientCallback() {
                @Override
                public void onUploadPhotosResult(final String callbackId, final String res) {
                    try {
                        if (webView == null) {
                            return;
                        }
                        // Here res is wrapped in single quotes, so it reaches the page callback as
                        // a string literal; the callback entry is then deleted so it fires only
                        // once.
                        String callback = "javascript:;if(customBrowserInterface && customBrowserInterface.responseCallbacks && customBrowserInterface.responseCallbacks['" + callbackId + "']){"
                                + "customBrowserInterface.responseCallbacks['" + callbackId + "']('" + res + "'); "
                                + "delete customBrowserInterface.responseCallbacks['" + callbackId + "'];}";
                        webView.evaluateJavascript(callback, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                SlugLog.i(TAG, "onReceiveValue:" + value);
                            }
                        });
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }

                }
            };
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new SlugWebViewClient(activity));
            // The timeout runnable is posted only after loadUrl has been called.
            webView.loadUrl(homePage);
            // The Handler is bound to the Looper of the thread running onCreateMethod; its pending
            // timeout is cleared only when onDestroyMethod empties its queue.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingView.showErrorDialog("加载超时");
                }
            }, TIMEOUT);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            SlugReport.reportInNewThread("acvitivy onCreate error ,message: " + e.getMessage() + ";url: " + homePage);
            activity.finish();
        }
    }

    public static void onSaveInstanceStateMethod(Bundle outState) {
        if (outState != null) {
            try {
                SlugLog.d(TAG, "onSaveInstanceStateMethod start");
                outState.putString(KEY_URL, homePage);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * Example: "2" requests sensor portrait, "3" follows the sensor, and "1" or any other number
     * requests sensor landscape. An empty value uses the config default, and non-numeric text
     * throws NumberFormatException, which is logged and leaves the orientation unchanged.
     */
    private static void intiOrientation(String activityOrient) {
        try {
            if (webViewActivity == null) {
                SlugLog.e(TAG, "intiOrientation ERROR: webViewActivity is null");
                return;
            }

            int activityOrientVal;
            if (SlugUtil.strIsEmpty(activityOrient)) {
                activityOrientVal = SlugConfig.getInstance().getDefaultOrientation();
            } else {
                activityOrientVal = Integer.parseInt(activityOrient);
            }

            SlugLog.i(TAG, "activityOrient:" + activityOrientVal);
            // 2: portrait, 3: follow the sensor, anything else: landscape
            switch (activityOrientVal) {
                case 2:
                    webViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case 3:
                    webViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                default:
                    webViewActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }

        } catch (Exception e) {
            SlugLog.e(TAG, "intiOrientation ERROR:" + e.getMessage());
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages clears every pending runnable and message on the
     * handler, including the load-timeout dialog.
     */
    private static void removeHandler(Handler handler) {
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
        }
    }

    /**
     * A null or empty class name leaves the config's jump class as it was instead of overwriting
     * it.
     */
    private static void initJumpClass(String jumpClassName) {
        try {
            SlugLog.i("initJumpClass", "" + SlugConfig.getInstance());
            if (jumpClassName == null || "".equals(jumpClassName)) {
                return;
            }
            SlugConfig.getInstance().setJumpClassName(jumpClassName);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Forwards activity results, such as a photo picked for upload, to the chrome client, which
     * then answers the page through its callback.
     */
    public static void onActivityResultMethod(int requestCode, int resultCode, Intent data) {
        try {
            if (chromeClient != null) {
                chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onCreateContextMenuMethod(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (webView != null) {
                webView.onCreateContextMenu(menu, v, menuInfo);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRequestPermissionsResultMethod(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (webView != null) {
                webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The layout is refreshed first, so it still runs if the short-video call below throws, for
     * example when no short-video view exists; that exception is only logged.
     */
    public static void onConfigurationChangedMethod(Configuration newConfig) {
        try {
            onRefreshLayoutMethod();
            ShortVideoView.shortVideoView.refreshOrientation(newConfig.orientation);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRefreshLayoutMethod() {
        try {
            // Only notch screens need their web view layout params re-applied after a
            // configuration change.
            if (notchScreen) {
                if (webView != null && layout != null) {
                    webView.setLayoutParams(layout.getLayoutParams());
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onBackPressedMethod() {
        try {
            // An open short-video view takes the back press and is destroyed; only when none
            // exists does the back button's click logic run.
            if( ShortVideoView.shortVideoView != null){
                ShortVideoView.shortVideoView.destroy();
            }else {
                if (uiLayer != null) {
                    uiLayer.performClick();
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void finishMethod() {
        try {
            SlugLog.i(TAG, "finishMethod");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Pauses and resumes the short-video playback together with the activity's stop and restart.
     */
    public static void onStopMethod() {
        try {
            if( ShortVideoView.shortVideoView != null){
                ShortVideoView.shortVideoView.sVideoPaused();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onRestartMethod() {
        try {
            if( ShortVideoView.shortVideoView != null){
                ShortVideoView.shortVideoView.sVideoStart();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void onDestroyMethod() {
        try {
            // Each teardown step sits inside the outer try, and webView.destroy has its own try so
            // a failure there does not skip removing the handlers and destroying the back button.
            LoadingView.destroy();
            if (null != webView) {
                try {
                    webView.destroy();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
            if (null != handler) {
                removeHandler(handler);
            }
            if (null != BackButton.backButtonHandler) {
                removeHandler(BackButton.backButtonHandler);
            }
            BackButton.destroy();
            if( ShortVideoView.shortVideoView != null){
                ShortVideoView.shortVideoView.destroy();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // These references are cleared outside the try, so they are released even when a teardown
        // step throws; later forwarded callbacks then find null and do nothing.
        webView = null;
        webViewActivity = null;
        webViewContext = null;
        layout = null;
        uiLayer = null;
        chromeClient = null;
    }

    public static void onJsCallBack(final String callbackId, final String res) {
        try {
            if (webView == null) {
                return;
            }
            // Unlike the upload callback, res is inserted raw, so it must already be a valid
            // JavaScript expression. For example, callbackId "cb1" with res {"code":0} runs
            // responseCallbacks['cb1']({"code":0}) and then deletes that entry.
            String callback = "javascript:;if(customBrowserInterface && customBrowserInterface.responseCallbacks && customBrowserInterface.responseCallbacks['" + callbackId + "']){"
                    + "customBrowserInterface.responseCallbacks['" + callbackId + "'](" + res + "); "
                    + "delete customBrowserInterface.responseCallbacks['" + callbackId + "'];}";
            webView.evaluateJavascript(callback, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    SlugLog.i(TAG, "onReceiveValue:" + value);
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

    }

    /**
     * Tries three static String-to-String encoders by reflection in a fixed order and returns the
     * first usable result; if all three fail, the input URL is returned unchanged.
     */
    public static String getEncodeUrl(String url) {
        String retPix = null;
        try {
            SlugLog.i(TAG, "start msdk WGPlatform v3");
            Class c = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method method = c.getDeclaredMethod("WGGetEncodeUrl", new Class[]{String.class});
            retPix = (String) method.invoke(null, url);
            // Used as a check: Uri.parse throws on a null result, which sends control to the next
            // attempt.
            Uri.parse(retPix).getEncodedQuery();
            return retPix;
        } catch (Exception ex) {
        }

        try {
            SlugLog.i(TAG, "start msdk WGPlatform v5");
            Class c = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
            Method method = c.getDeclaredMethod("getEncodeUrl", new Class[]{String.class});
            retPix = (String) method.invoke(null, url);
            Uri.parse(retPix).getEncodedQuery();
            return retPix;
        } catch (Exception ex) {
        }

        try {
            SlugLog.i(TAG, "start get msdk V5 PIX");
            Class c = Class.forName("com.itop.gcloud.msdk.api.webview.MSDKWebView");
            Method method = c.getDeclaredMethod("getEncodeUrl", new Class[]{String.class});
            retPix = (String) method.invoke(null, url);
            Uri.parse(retPix).getEncodedQuery();
        } catch (Exception ex) {
            // Only the last attempt logs its failure and falls back to the original url.
            SlugLog.e(TAG, "get pix v5 error : " + ex.getMessage());
            retPix = url;
        }
        return retPix;
    }
}
