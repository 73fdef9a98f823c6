/*
 * Bridges static calls from the game side to the bundle SDK's EnterManager and to JNIManager.
 * showMainView and closeMainView post their work to the main handler. Showing runs
 * initApplication, then showNBView, then turns off focus highlights. Closing finishes a current
 * GRobotActivity, closes the SDK view and tears down the keyboard listener and the manager. Static
 * state shared by all methods is mActivity (set by setActivity or taken from
 * UnityPlayer.currentActivity), extPack (rebuilt on every in-place show) and mCallback. SDK link
 * actions reach the host through iEnterManager and urlCallback, and preLoad throttles package
 * preloading with a timestamp kept in shared preferences.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.common.Const;
import com.tencent.grobot.common.Debug;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.grobot.nb.pack.PackManager;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nbsdk.EnterManager;
import com.tencent.up.nbsdk.IEnterManager;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XYEnterManager
{
    private static final String TAG = "XYEnterManager";
    private static final String CHAT_VIEW_TAG = "XIAOYUE_CHAT_VIEW_TAG";

    /**
     * Receives links the SDK asks the host to open; urlCallback invokes it on whatever thread
     * delivered the link.
     */
    public interface IURLCallback
    {
        void onUrlCallback(final String url);
    }

    /**
     * Activity used for init, navigation, intents and focus work; null until setActivity,
     * showMainView or preLoad fills it.
     */
    private static Activity mActivity;

    private static volatile XYEnterManager sInstance;

    /**
     * Lazily creates the holder under the class lock; every other member is static, so this
     * instance carries no state.
     */
    public static synchronized XYEnterManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new XYEnterManager();
        }
        return sInstance;
    }

    /**
     * 展示GRobot界面
     * @param parameters JSON格式的初始化参数
     */
    public static void showMainView(final String parameters)
    {
        // Filled before posting, so the runnable sees an Activity; one already given through
        // setActivity is kept.
        if (mActivity == null) {
            mActivity = UnityPlayer.currentActivity;
        }

        // initApplication runs first so the application and loader are set up from these
        // parameters before showNBView reads the game parameters; empty or "null" parameters skip
        // it and leave earlier settings in place.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                initApplication(parameters);
                XYEnterManager.showNBView(mActivity);
                XYEnterManager.setActivityFocusHighlight();
            }
        });
    }

    /**
     * 关闭view
     */
    public static void closeMainView()
    {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only a GRobotActivity is finished; any other current context is just cleared, so
                // later checks of getCurrContext see null.
                if (GRobotApplication.getInstance().getCurrContext() != null)
                {
                    Context context = GRobotApplication.getInstance().getCurrContext();
                    if (context != null)
                    {
                        if (context instanceof GRobotActivity) {
                            ((GRobotActivity) context).finish();
                        }
                        GRobotApplication.getInstance().setCurrContext(null);
                    }
                }
                // After the SDK view closes, the native side is told through onGRobotClose, then
                // the keyboard is hidden, its listener released and the manager destroyed, in that
                // order.
                EnterManager.closeMainView();

                XYEnterManager.onGRobotClose();
                FuncUtils.hideSoftkeyboard();
                NativeManager.getInstance().releaseKeyBoardListener();
                GRobotManager.onDestroy();
            }
        });
    }

    /**
     * 预加载包(会自动控制时间间隔小于1小时的就不会重新拉取线上包)
     */
    public static void preLoad(final String params) {
        // Needs JSON with non-empty gameId and openId, otherwise it returns silently; malformed
        // JSON or any failure below ends in the catch and is only printed.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String gameId = jsonObject.optString("gameId");
            if (TextUtils.isEmpty(gameId)) {
                return;
            }
            String openId = jsonObject.optString("openId");
            if (TextUtils.isEmpty(openId)) {
                return;
            }

            boolean isDebug = jsonObject.optBoolean("debug", false);

            if (mActivity == null) {
                mActivity = UnityPlayer.currentActivity;
            }
            // The root context and a non-forced PackManager are registered as update delegate
            // before any request, so a preload uses this game and user.
            GRobotApplication.getInstance().setRootContext(mActivity);
            NBLoader loader = NBLoader.getInstance(mActivity);
            EnterManager.setMuduleName("GRobotSDK");
            PackManager packManager = new PackManager(gameId, openId, isDebug);
            packManager.setForced(false);
            loader.setUpdateManagerDelegate(packManager);
            SharedPreferences spf = com.tencent.up.nb.common.FuncUtils.getSharedPreferences(mActivity);
            // -1 means no recorded preload. Example: last at t, now t + 30 min gives 1,800,000 <
            // 3,600,000, so the request is skipped and logged. The time is stored before the
            // request, so a request that fails still starts a new interval.
            long lastInit = spf.getLong(SP_PRE_INIT, -1);
            if (lastInit == -1 || (System.currentTimeMillis() - lastInit) >= INIT_INTERVAL) {
                spf.edit().putLong(SP_PRE_INIT, System.currentTimeMillis()).apply();
                JSONObject paramsObj = new JSONObject();
                paramsObj.put("gameId", gameId);
                paramsObj.put("openId", openId);
                paramsObj.put("appKey", "xiaoyue");
                EnterManager.preloadPackageByUrl("https://sdk.xyapi.game.qq.com/native/pack/url", paramsObj.toString());
            } else {
                TLog.d(TAG, "preLoad less than 1 hour.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single listener; each setURLCallback replaces it, and null turns the host callback off.
     */
    private static IURLCallback mCallback;

    /**
     * 注册url回调
     * @param callback 接口
     */
    public static void setURLCallback(IURLCallback callback)
    {
        mCallback = callback;
    }

    private static final String SP_PRE_INIT = "sp_pre_init";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour between preloads.
     */
    private static final long INIT_INTERVAL = 60 * 60 * 1000;

    /**
     * 开始录音
     */
    public static void onStartRecord()
    {
        TLog.d(TAG, "onStartRecord");
        JNIManager.getsInstance().startRecord();
    }

    /**
     * 停止录音
     */
    public static void onStopRecord(int res)
    {
        // res is passed unchanged to the JNI layer.
        JNIManager.getsInstance().stopRecord(res);
    }

    /**
     * view被隐藏时的回调
     */
    public static void onGRobotClose()
    {
        JNIManager.getsInstance().onGRobotClose();
    }

    /**
     * view被显示时的回调
     */
    public static void onGRobotShow()
    {
        JNIManager.getsInstance().onGRobotShow();
    }

    /**
     * 通知java播放语音
     */
    public static void playVoice(String url)
    {
        JNIManager.getsInstance().playVoice(url);
    }

    /**
     * 通知java停止播放语音
     */
    public static void stopVoice()
    {
        JNIManager.getsInstance().stopVoice();
    }

    /**
     * Forwards a speech result to the VoiceService if one is registered under that name, otherwise
     * the result is only logged; note the service takes (res, result), the reverse of this
     * method's order.
     */
    public static void OnSpeechToText(String result, int res) {
        TLog.d("Voice_SDK", "onSpeechToText completeCode:" + res + ",result:" + result);
        VoiceService service = (VoiceService) GRobotManager.getInstance().getServices("VoiceService");
        if (service != null) {
            service.onSpeechToText(res, result);
        }
    }

    /**
     * Registered with EnterManager in showNBView; link actions go to urlCallback and reported
     * events are ignored.
     */
    private static IEnterManager iEnterManager= new IEnterManager() {
        @Override
        public void callNativeAction(String openLinkURL) {
            XYEnterManager.urlCallback(openLinkURL);
        }

        @Override
        public void reportEvent(String keyname, String datain) {
        }
    };

    /**
     * The host callback runs synchronously on the caller's thread, while the JNI notification is
     * posted to the main thread and so runs later.
     */
    public static void urlCallback(final String url) {
        if (mCallback != null) {
            mCallback.onUrlCallback(url);
        }

        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                JNIManager.getsInstance().urlCallback(url);
            }
        });
    }

    /**
     * Extension package handed to the SDK; null before the first in-place show, so the lifecycle
     * forwards below do nothing until then.
     */
    private static XYExtendPackages extPack;

    public static void onPause() {
        if (extPack != null) {
            extPack.onPause();
        }
    }

    public static void onResume() {
        if (extPack != null) {
            extPack.onResume();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (extPack != null) {
            extPack.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static void initApplication(String parameters) {
        // The literal text "null" is treated the same as no parameters.
        if (!TextUtils.isEmpty(parameters) && !"null".equals(parameters)) {
            GRobotApplication.getInstance().init(mActivity, parameters);
            NBLoader loader = NBLoader.getInstance(mActivity);
            GRobotApplication appInst = GRobotApplication.getInstance();
            EnterManager.setMuduleName("GRobotSDK");
            // A debug value of 1 becomes the PackManager debug flag; any other value means
            // non-debug.
            loader.setUpdateManagerDelegate(new PackManager(appInst.getGameParam().gameId, appInst.getGameParam().openid, appInst.getGameParam().debug == 1));
            // The voice engine is set up after the loader, using the application context and the
            // Activity.
            gVoiceInitInvoke(mActivity.getApplicationContext(), mActivity);
        }
    }

    public static void showNBView(final Activity act) {
        // A separate GRobotActivity starts only when act is not one already and the game parameter
        // or the persisted debug switch asks for it; the act check keeps a call made with a
        // GRobotActivity from launching another.
        if (!(act instanceof GRobotActivity) && (GRobotApplication.getInstance().getGameParam().newActivity || Debug.isNewActivityDebug())) {//新页面方式打开
            Intent intent = new Intent(mActivity, GRobotActivity.class);
            mActivity.startActivity(intent);
        } else {//正常
            try {
                TLog.e("grobot_java", "initApplication");
                GRobotApplication.getInstance().setCurrContext(act);
                // Each SDK flag is on if either the game parameter or the matching persisted Debug
                // switch is on.
                ParamManager.setIsDebug(GRobotApplication.getInstance().getGameParam().debugNB || Debug.isNBDebug());
                ParamManager.setIsLocalDebug(GRobotApplication.getInstance().getGameParam().debugLocal || Debug.isLocalDebug());
                ParamManager.setLogEnable(true);
                if (act != null) {
                    EnterManager.setActivity(act);
                }
                ArrayList<HippyAPIProvider> providers = new ArrayList<HippyAPIProvider>();
                // A new extension package is made on every in-place show and is the only provider;
                // onPause and onResume reach this newest one.
                extPack = new XYExtendPackages();
                providers.add(extPack);
                EnterManager.setExtPackages(providers);
                EnterManager.setMuduleName("GRobotSDK");
                EnterManager.setIEnterManager(iEnterManager);
                JSONObject params = new JSONObject();
                params.put("gameId", GRobotApplication.getInstance().getGameParam().gameId);
                params.put("openId", GRobotApplication.getInstance().getGameParam().openid);
                params.put("appKey", "xiaoyue");
                // The base is chosen by debug: 1 gives URL_BASE_TEST + URL_PATH_UPDATER_V1,
                // anything else gives URL_BASE + URL_PATH_UPDATER_V1; the request body carries
                // gameId, openId and a fixed appKey.
                EnterManager.showMainView((GRobotApplication.getInstance().getGameParam().debug == 1 ? Const.URL_BASE_TEST : Const.URL_BASE) + Const.URL_PATH_UPDATER_V1, params.toString(), "2");
                FuncUtils.hideVirtualNavigation(mActivity);
                onGRobotShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs mActivity to be set; showMainView guarantees the fallback before posting.
     */
    private static void setActivityFocusHighlight() {
        setFocusHighlight((ViewGroup) mActivity.getWindow().getDecorView());
    }

    /**
     * Walks the whole view tree recursively; on API 26 and up each group and leaf has its default
     * focus highlight turned off, and below that the walk changes nothing.
     */
    private static void setFocusHighlight(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                group.setDefaultFocusHighlightEnabled(false);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setFocusHighlight(child);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        child.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /**
     * Stores the Activity for later calls, turns off the highlight on the root content view and
     * hands the Activity to the SDK.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
        setRootViewDefaultFocusHighlight(activity);
        EnterManager.setActivity(activity);
    }

    public static void setViewContext(Context context) {
        EnterManager.setViewContext(context);
        // Only a weak reference is kept, so the application does not keep the Context alive.
        GRobotApplication.getInstance().viewContextPtr = new WeakReference<Context>(context);
    }

    /**
     * Touches only the first child of the content view, unlike the full tree walk in
     * setFocusHighlight.
     */
    private static void setRootViewDefaultFocusHighlight(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rootView.setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * True only while a view tagged "NB_VIEW_TAG" is attached under the decor view of the Activity
     * that shows it: GRobotActivity when it is the current context, else the game's Activity.
     */
    public static boolean isShowMainView() {
        Context context = GRobotApplication.getInstance().getCurrContext();
        Activity activity = context instanceof Activity ? (Activity) context : mActivity;
        if (activity != null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            return decorView.findViewWithTag(EnterManager.NB_VIEW_TAG) != null;
        }
        return false;
    }

    /**
     * Loaded by reflection so the voice engine stays optional. A missing class or method ends in
     * the catch, which only logs.
     */
    public static void gVoiceInitInvoke(Context context, Activity activity) {
        try {
            String gcloudVoiceEngineClass = "com.gcloudsdk.gcloud.voice.GCloudVoiceEngine";
            Class clazz = Class.forName(gcloudVoiceEngineClass);

            if (clazz != null) {
                //获取实例
                Method instanceM = clazz.getDeclaredMethod("getInstance");
                if (instanceM != null) {
                    Object gCloudVoiceEngine = instanceM.invoke(null);
                    //获取初始化方法
                    Method initM = clazz.getDeclaredMethod("init", Context.class, Activity.class);
                    if (initM != null) {
                        initM.invoke(gCloudVoiceEngine, context, activity);
                    }
                }
            }
        } catch (Exception ex) {
            TLog.e("grobot_java", "gVoiceInitInvoke 失败");
        }
    }
}
