/*
 * Connects a Unity game activity to an embedded Hippy-based view. Entry points pass a URL to
 * NBLoader, either as a direct download or as a package query. The load listener then either adds
 * an NBView to the activity's decor view on the UI thread or sends the fallback H5 URL to native
 * code. All state is static: the target activity (taken from UnityPlayer.currentActivity when
 * unset), an optional weak view context, the extra Hippy packages, the current NBView and a
 * native-action callback. Preloading stores the last successfully downloaded URL in shared
 * preferences so a repeat of the same URL is skipped, and closeMainView finds the tagged view and
 * removes it.
 */
package com.tencent.up.nbsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.up.nb.ILoadListener;
import com.tencent.up.nb.INBListener;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.common.ViewUtils;
import com.tencent.up.nb.engine.ExtendPackages;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.view.NBView;
import com.tencent.up.nbsdk.jni.JNIManager;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EnterManager implements INBListener {
    /**
     * Created only through getInstance and registered with NBLoader as the INBListener; all other
     * state is static, so the instance carries none of its own.
     */
    private static volatile EnterManager sInstance;
    /**
     * Extra Hippy API providers handed to each new NBView. setExtPackages replaces them, every
     * created view appends one ExtendPackages, and closeMainView empties the list.
     */
    private static ArrayList<HippyAPIProvider> hippyPackages = new ArrayList();
    /**
     * URL of the latest preloadPackage request that passed the isNewPackage check; preloadListener
     * persists it on a successful download.
     */
    private static String mPreloadUrl = "";
    private static Activity mActivity;
    /**
     * Held weakly so the context is not kept alive here; while it is still reachable, new NBViews
     * are built on it instead of on mActivity.
     */
    private static WeakReference<Context> viewCtxPtr;
    private static NBView mNBView;
    /**
     * Marks the added view inside the decor view, so showNBView does not add a second one and
     * closeMainView can find it.
     */
    public static final String NB_VIEW_TAG = "NB_VIEW_TAG";
    /**
     * Target of callNativeAction; while it is null, actions are dropped.
     */
    private static IEnterManager iEnterManager;
    // Remembers the preloaded URL once its download succeeded, so it is not fetched again.
    static ILoadListener preloadListener = new ILoadListener() {
        @Override
        public void onLoadResult(boolean status, boolean useNB) {
        }

        @Override
        public void onDownloadResult(boolean status) {
            // commit writes synchronously; isNewPackage later reads the same key to decide whether
            // a URL needs fetching.
            if (status && !TextUtils.isEmpty(EnterManager.mPreloadUrl)) {
                FuncUtils.getSharedPreferences(EnterManager.mActivity).edit().putString("PREF_NB_FILES_PRELOAD_URL", EnterManager.mPreloadUrl).commit();
            }
        }
    };
    /**
     * Handles the result of a normal load. When useNB is false, the H5 URL from ParamManager goes
     * to native code with action code "1008", and nothing happens if that URL is empty. Otherwise
     * the outcome is passed on to showView.
     */
    private static ILoadListener loadListener = new ILoadListener() {
        @Override
        public void onLoadResult(boolean succ, boolean useNB) {
            if (!useNB) {
                TLog.e("nb_java", "showView use h5 :" + ParamManager.getH5Url());
                String h5Url = ParamManager.getH5Url();
                if (!TextUtils.isEmpty(h5Url)) {
                    JNIManager.openActionResult("1008", h5Url);
                    return;
                }
                return;
            }
            // A failed load still reaches showView, but with useNB false showNBView adds nothing,
            // so no view appears.
            if (!succ) {
                EnterManager.showView(false);
            } else {
                EnterManager.showView(true);
            }
        }

        @Override
        public void onDownloadResult(boolean status) {
        }
    };

    /**
     * Lazy creation under the class lock; the field is volatile so other threads see the assigned
     * instance.
     */
    public static synchronized EnterManager getInstance() {
        if (sInstance == null) {
            sInstance = new EnterManager();
        }
        return sInstance;
    }

    /**
     * A path starting with "http" (which also covers https) starts a normal load through
     * initApplication. Any other non-empty path is opened with a VIEW intent, and an empty path
     * does nothing.
     */
    public static void showMainView(String path, String mode, String type) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.startsWith("http")) {
            initApplication(path, mode, type, true);
            return;
        }
        // Non-http paths are handed to another app via a VIEW intent
        if (mActivity != null) {
            // If the intent cannot be started, for example because no app handles the URI, the
            // exception is only logged.
            try {
                Uri uri = Uri.parse(path);
                Intent it = new Intent("android.intent.action.VIEW", uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(it);
            } catch (Exception e) {
                TLog.e("showMainView ", "other app " + e);
            }
        }
    }

    /**
     * Forwards the module name to the NBLoader bound to the current activity, using UnityPlayer's
     * activity when none has been set.
     */
    public static void setMuduleName(String moduleName) {
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        NBLoader.getInstance(mActivity).setModuleName(moduleName);
    }

    /**
     * Copies the given entries into the shared list; a null argument leaves the old list
     * untouched. Only views created afterwards pick them up.
     */
    public static void setExtPackages(ArrayList<HippyAPIProvider> packages) {
        if (packages != null && hippyPackages != null) {
            hippyPackages.clear();
            hippyPackages.addAll(packages);
        }
    }

    /**
     * Clears the extra packages at once. On the UI thread it then lets the tagged view run
     * onClosedView, detaches it and clears mNBView, so getHippyEngine returns null afterwards. The
     * catch covers only the scheduling, not the posted runnable.
     */
    public static void closeMainView() {
        TLog.e("EnterManager", "Enter closeMainView ");
        try {
            if (hippyPackages != null) {
                hippyPackages.clear();
            }
            TLog.e("EnterManager", "mActivity = " + mActivity);
            if (mActivity == null) {
                mActivity = UnityPlayer.currentActivity;
            }
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = EnterManager.mActivity.getWindow();
                    ViewGroup decorView = (ViewGroup) window.getDecorView();
                    if (decorView == null) {
                        return;
                    }
                    View nbview = decorView.findViewWithTag(NB_VIEW_TAG);
                    // If no NBView is attached, there is nothing to close and the call has no
                    // effect.
                    if (nbview instanceof NBView) {
                        NBView nbView = (NBView) nbview;
                        nbView.onClosedView();
                        decorView.removeView(nbView);
                        EnterManager.mNBView = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportEventLog(String actId, String eventId) {
        // Forwarded straight to native code.
        JNIManager.reportEvent(actId, eventId);
    }

    @Override
    public void callNativeAction(String json) {
        if (iEnterManager != null) {
            TLog.d("EnterManager_callNativeAction", json);
            iEnterManager.callNativeAction(json);
        }
    }

    public static void setIEnterManager(IEnterManager manager) {
        iEnterManager = manager;
    }

    /**
     * Sets the activity even when the URL is skipped. The partition id is set before the download
     * starts, and the URL is fetched only when it differs from the one stored after the last
     * successful preload.
     */
    public static void preloadPackage(Activity activity, String url, String actId) {
        TLog.e("nb_java", "preloadPackage url : " + url);
        mActivity = activity;
        if (isNewPackage(activity, url)) {
            DownloadFileManager.setPatitionId(actId);
            NBLoader.getInstance(activity).loadByDownloadUrl(url, preloadListener);
            mPreloadUrl = url;
        }
    }

    public static void preloadPackageByUrl(String url, String mode) {
        // Uses the package-query path with normalLoad false, so initApplication reports to
        // preloadListener and shows nothing. In debug or local-debug mode, however,
        // initApplication shows the view directly.
        initApplication(url, mode, "2", false);
    }

    private static boolean alreadyHasPackage(Activity activity) {
        // Makes sure the NBLoader singleton exists for this activity before the static check runs.
        NBLoader.getInstance(activity);
        return NBLoader.alreadyHasPackage();
    }

    /**
     * A null activity or empty URL counts as not new, so nothing is preloaded. Before any
     * successful preload the stored default is returned, so any non-empty URL counts as new.
     */
    private static boolean isNewPackage(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        SharedPreferences sharedPreferences = FuncUtils.getSharedPreferences(activity);
        String aboutUrl = sharedPreferences.getString("PREF_NB_FILES_PRELOAD_URL", "");
        TLog.e("nb_java", "isNewPackage oldUrl : " + aboutUrl);
        // XOR with true negates the comparison: equal URLs give false.
        return true ^ url.equals(aboutUrl);
    }

    /**
     * Initialises NBApplication with the activity and mode and stores the URL that
     * getPackageGetUrl reads, so both steps must come before any load. Debug modes and unknown
     * types skip NBLoader and show the view directly. The singleton becomes the INBListener only
     * after the load has been started, and any exception is printed and swallowed.
     */
    private static void initApplication(String url, String mode, String type, final boolean normalLoad) {
        try {
            TLog.d("nb_java", "initApplication");
            NBApplication.getInstance().init(mActivity, mode);
            ParamManager.setNBProtocolUrl(url);
            if (!NBApplication.getInstance().isDebug() && !NBApplication.getInstance().isLocalDebug()) {
                // "1": url is a direct package download, "2": url is queried for the package
                if ("1".equals(type)) {
                    NBLoader.getInstance(mActivity).loadByDownloadUrl(url, loadListener);
                } else if ("2".equals(type)) {
                    if (normalLoad) {
                        // The request URL is built from the protocol URL stored a few steps above.
                        NBLoader.getInstance(mActivity).loadByRequestUrl(getPackageGetUrl(), loadListener);
                    } else {
                        NBLoader.getInstance(mActivity).loadByRequestUrl(getPackageGetUrl(), preloadListener);
                    }
                } else {
                    showView(true);
                }
            } else {
                showView(true);
            }
            NBLoader.setINBListener(getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread, posted by showView. A view is added only when useNB is true and no
     * tagged NBView is present, so repeated calls do not stack views.
     */
    private static void showNBView(FrameLayout.LayoutParams params, boolean useNB) {
        TLog.e("nb_java", "showNBView :");
        if (params == null) {
            return;
        }
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        WeakReference<Context> weakReference = viewCtxPtr;
        Context viewCtx = weakReference == null ? null : weakReference.get();
        Window window = mActivity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (mActivity != null && decorView != null && useNB) {
            View nbview = decorView.findViewWithTag(NB_VIEW_TAG);
            if (!(nbview instanceof NBView)) {
                // Appended to the shared list each time a view is built; closeMainView clears the
                // list afterwards.
                hippyPackages.add(new ExtendPackages());
                if (viewCtx == null) {
                    nbview = new NBView(mActivity, hippyPackages);
                } else {
                    nbview = new NBView(viewCtx, hippyPackages);
                }
                // Kept so that getHippyEngine can reach the engine of the shown view.
                mNBView = (NBView) nbview;
                nbview.setLayoutParams(params);
                nbview.setTag(NB_VIEW_TAG);
                // Keep the game's surface from drawing over the added view
                SurfaceView surfaceview = findSurfaceChild(decorView);
                if (surfaceview != null) {
                    surfaceview.setZOrderOnTop(false);
                    surfaceview.setZOrderMediaOverlay(false);
                    TLog.e("nb_java", "surfaceivew setZOrderOnTop false");
                }
                // Added as the last child of the decor view, so it is drawn above the existing
                // content.
                decorView.addView(nbview);
                // Applied after adding, so it affects the children present at that moment.
                setFocusHighlight(nbview);
                TLog.e("nb_java", "showNBView addView");
            }
        }
    }

    /**
     * Returns null when no view has been shown or after closeMainView.
     */
    public static HippyEngine getHippyEngine() {
        if (mNBView != null) {
            return mNBView.getHippyEngine();
        }
        return null;
    }

    /**
     * Recursively turns off the default focus highlight on the view and every descendant. It has
     * effect only on API 26 and above; on older versions it just walks the tree.
     */
    private static void setFocusHighlight(View view) {
        TLog.e("nb_java", "setFocusHighlight");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                group.setDefaultFocusHighlightEnabled(false);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View one = group.getChildAt(i);
                if (one instanceof ViewGroup) {
                    setFocusHighlight(one);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    one.setDefaultFocusHighlightEnabled(false);
                }
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * Depth-first search that returns the first SurfaceView in child order, so a match nested in
     * an earlier child group wins over a later sibling. A null view or no match gives null.
     */
    private static SurfaceView findSurfaceChild(ViewGroup view) {
        if (view != null) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View one = view.getChildAt(i);
                if (one instanceof ViewGroup) {
                    SurfaceView found = findSurfaceChild((ViewGroup) one);
                    if (found != null) {
                        return found;
                    }
                    continue;
                }
                if (one instanceof SurfaceView) {
                    return (SurfaceView) one;
                }
            }
        }
        return null;
    }

    /**
     * Builds match-parent params with zero margins (dip2px of 0 is 0 px). It then posts showNBView
     * so the view is added on the UI thread whatever thread calls this.
     */
    private static void showView(final boolean useNB) {
        TLog.e("nb_java", "showView ");
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(ViewUtils.dip2px(mActivity, 0.0f), ViewUtils.dip2px(mActivity, 0.0f), ViewUtils.dip2px(mActivity, 0.0f), ViewUtils.dip2px(mActivity, 0.0f));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EnterManager.showNBView(params, useNB);
            }
        });
    }

    /**
     * Overrides the UnityPlayer fallback used by the other entry points.
     */
    public static void setActivity(Activity activity) {
        TLog.e("nb_java", "setActivity");
        mActivity = activity;
    }

    public static void setViewContext(Context ctx) {
        // Only a weak reference is kept; once the context is collected, showNBView falls back to
        // mActivity.
        viewCtxPtr = new WeakReference<>(ctx);
    }

    /**
     * Adds appKey, gameId, openId and system=Android only when the stored URL has no query yet; a
     * URL that already contains "?" is used as is. Example: ".../pkg" becomes
     * ".../pkg?appKey=A&gameId=G&openId=O&system=Android".
     */
    private static String getPackageGetUrl() {
        String appKey = ParamManager.getAppKey();
        String gameId = ParamManager.getGameId();
        String openId = ParamManager.getOpenId();
        String packageGetUrl = ParamManager.getNBProtocolUrl();
        if (!packageGetUrl.contains("?")) {
            packageGetUrl = packageGetUrl + "?appKey=" + appKey + "&gameId=" + gameId + "&openId=" + openId + "&system=Android";
        }
        TLog.d("getPackageGetUrl ", packageGetUrl);
        return packageGetUrl;
    }
}
