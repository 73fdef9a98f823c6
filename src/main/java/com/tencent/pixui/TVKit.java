/*
 * Bridges native callers to a video-info player library. Static entry points create TVKit
 * instances, either one global instance or several kept in an id-keyed map, and each instance owns
 * a handler thread whose looper backs its CGI request model. A geturl call first checks the static
 * init flag and verifies the secret key with PxAuthAPI. DoGetVInfo then builds playback parameters
 * and issues a request tagged with the vid. Results reach the per-instance TVKPlayerCGICallback,
 * which packs them into JSON, posts them to the main looper and forwards them to native code
 * through whichever delegate handles are set.
 */
package com.tencent.pixui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pixui.pxauth.PxAuthAPI;
import com.tencent.qqlive.tvkplayer.TVideoMgr;
import com.tencent.qqlive.tvkplayer.playerwrapper.player.TVKMediaSource;
import com.tencent.qqlive.tvkplayer.vinfo.TVKLiveVideoInfo;
import com.tencent.qqlive.tvkplayer.vinfo.TVKNetVideoInfo;
import com.tencent.qqlive.tvkplayer.vinfo.TVKPlatformInfo;
import com.tencent.qqlive.tvkplayer.vinfo.TVKPlaybackInfo;
import com.tencent.qqlive.tvkplayer.vinfo.TVKPlaybackParam;
import com.tencent.qqlive.tvkplayer.vinfo.TVKPlayerVideoInfo;
import com.tencent.qqlive.tvkplayer.vinfo.TVKPlayerWrapperCGIModel;
import com.tencent.qqlive.tvkplayer.vinfo.TVKUserInfo;
import com.tencent.qqlive.tvkplayer.vinfo.TVKVideoInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TVKit {
    static {
        // Loads the native library before any native method of this class can be called; it runs
        // once, when the class is first initialised.
        System.loadLibrary("pxtv");
    }

    public static final String TAG = TVKit.class.getSimpleName();
    /**
     * Built in the constructor over this instance's own looper and callback; it stays null if
     * construction throws before that step.
     */
    private TVKPlayerWrapperCGIModel mWrapperCGI = null;
    private TVKPlayerCGICallback mWrapperCGICallback = null;
    private Context mContext = null;
    private String mPackageName = "";
    private String mAppKey = "";
    private String mSdtFrom = "";
    /**
     * An empty qimei leaves the player manager uninitialised (see innerInitTVideoMgr), and then
     * every geturl and getsecretkey entry point refuses to run.
     */
    private String mQimei = "";
    private String mSecretKey = "";
    /**
     * Static, so each constructor overwrites the platform number that every instance then uses in
     * later requests.
     */
    static private int mPlatformNum = -1;
    /**
     * Static flag read by every geturl and getsecretkey entry point; the latest innerInitTVideoMgr
     * call decides it for all instances.
     */
    static private boolean mInitTVideoMgr = false;
    /**
     * Single instance used by the non-v2 entry points, kept apart from the id-keyed map.
     */
    static private TVKit mTVKit = null;

    /**
     * Each instance has its own handler thread; it is stopped by the destroy methods, by
     * replacement in create_pixuitvkit_instance, or in finalize.
     */
    private HandlerThread mHandlerThread = null;
    private Looper mLooper = null;

    /**
     * When this is left null, creation falls back to the current Unity activity's application
     * context.
     */
    public static void setContext(Context ctx) {
        presetContext = ctx;
    }

    /**
     * Initialises the player manager only when a qimei is given; otherwise it clears the static
     * flag so geturl calls fail early. The installed log listener returns 0 from every level
     * without forwarding the message, so library log output is dropped.
     */
    private void innerInitTVideoMgr() {
        Context appContext = mContext.getApplicationContext();
        if (!"".equals(mQimei)) {
            // Uses the static platform number the constructor has just set.
            TVideoMgr.init(mContext, mPlatformNum, mQimei);
            mInitTVideoMgr = true;
            TVideoMgr.setOnLogListener(new TVideoMgr.OnTVideoLogListener() {
                @Override
                public int v(String tag, String msg) {
                    return 0;
                }

                @Override
                public int i(String tag, String msg) {
                    return 0;
                }

                @Override
                public int d(String tag, String msg) {
                    return 0;
                }

                @Override
                public int e(String tag, String msg) {
                    return 0;
                }

                @Override
                public int w(String tag, String msg) {
                    return 0;
                }
            });
        } else {
            mInitTVideoMgr = false;
        }
    }

    /**
     * Any exception is only logged, so the caller still gets an object whose later fields keep
     * their defaults; for example, a null context throws at getPackageName and leaves mWrapperCGI
     * and the init flag untouched.
     */
    public TVKit(Context context, String appKey, int platform, String sdtfrom, String qimei, String secretKey) {
        try {
            mHandlerThread = new HandlerThread("TVKit-handlethread");
            mHandlerThread.start();
            // getLooper waits until the started thread has prepared its looper, so start must run
            // first.
            mLooper = mHandlerThread.getLooper();

            mContext = context;
            mPackageName = context.getPackageName();
            mWrapperCGICallback = new TVKPlayerCGICallback();
            mWrapperCGI = new TVKPlayerWrapperCGIModel(mLooper, mWrapperCGICallback);
            mAppKey = appKey;
            mPlatformNum = platform;
            mSdtFrom = sdtfrom;
            mQimei = qimei;
            mSecretKey = secretKey;
            // Player-manager init runs before platform registration; both read the fields assigned
            // just above.
            innerInitTVideoMgr();
            registerTVideoPlatformInfo();
        } catch (Exception e) {
            Log.i("pixuiTVKit", e.toString());
        }
    }

    static Context presetContext = null;
    /**
     * Holds the instances created by the v2 entry points, keyed by ids from gInstanceId; every
     * access is guarded by mMapLock.
     */
    private static Map<Integer, TVKit> s_mapInstance = new HashMap<>();
    private static Object mMapLock = new Object();
    /**
     * Ids start at 1 and only increase, so a destroyed id is not handed out again unless the
     * counter wraps past Integer.MAX_VALUE.
     */
    private static AtomicInteger gInstanceId = new AtomicInteger(1);
    private static int get_free_instance_id() {
        return gInstanceId.getAndIncrement();
    }
    private static void quitHandlerThread(TVKit kit) {
        if (kit != null && kit.mHandlerThread != null) {
            // quitSafely lets messages that are already due be handled before the looper stops.
            kit.mHandlerThread.quitSafely();
        }
    }
    /**
     * This drops the reference and stops the instance's handler thread.
     */
    public static void destroy_pixuitvkit_instance() {
        // destroy pixuitvkit TVKit instance
        if (mTVKit != null) {
            quitHandlerThread(mTVKit);
            mTVKit = null;
        }
    }

    /**
     * Replaces any previous single instance and stops its handler thread.
     */
    public static void create_pixuitvkit_instance(String appKey, int platform, String sdtfrom, String qimei, String secretKey) {
        // create mTVKit
        TVKit previous = mTVKit;
        // The new instance is built before the old one is stopped, so the previous handler thread
        // keeps running until its replacement exists.
        mTVKit = new TVKit(presetContext != null ? presetContext : UnityPlayer.currentActivity.getApplicationContext(),
                appKey, platform, sdtfrom, qimei, secretKey);
        quitHandlerThread(previous);
    }

    /**
     * Returns a fresh id even when the constructor logged an exception, because the object is
     * stored regardless. The id is taken before construction, and construction runs outside the
     * lock.
     */
    public static int create_pixuitvkit_instance_v2(
            String appKey,
            int platform,
            String sdtfrom,
            String qimei,
            String secretKey) {
        int free_instance_id = get_free_instance_id();
        // create TVKit
        TVKit tVKit = new TVKit(presetContext != null ? presetContext : UnityPlayer.currentActivity.getApplicationContext(),
                appKey, platform, sdtfrom, qimei, secretKey);
        synchronized (mMapLock) {
            s_mapInstance.put(free_instance_id, tVKit);
        }
        return free_instance_id;
    }
    /**
     * Removes the instance and stops its handler thread; returns false for an unknown id, such as
     * one already destroyed.
     */
    public static boolean destroy_pixuitvkit_instance_v2(int instanceId) {
        synchronized (mMapLock) {
            if (s_mapInstance.containsKey(instanceId)) {
                quitHandlerThread(s_mapInstance.remove(instanceId));
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * A delegate of 0 sends results through plain nativePostEvent instead of the V2 variant.
     */
    public static boolean pixuitvkit_set_delegate_v2(long delegate, int instanceId) {
        synchronized (mMapLock) {
            if (s_mapInstance.containsKey(instanceId)) {
                s_mapInstance.get(instanceId).setDelegate(delegate);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A value of 0 sends results through nativePostEventNew instead of nativePostEventV2New.
     */
    public static boolean pixuitvkit_set_delegate_v2_new(long delegateNew, int instanceId) {
        synchronized (mMapLock) {
            if (s_mapInstance.containsKey(instanceId)) {
                s_mapInstance.get(instanceId).setDelegateNew(delegateNew);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Also records the instance id, which is passed with every multi event; a value of 0 turns
     * multi events off.
     */
    public static boolean pixuitvkit_set_delegate_multi(long delegateMulti, int instanceId) {
        synchronized (mMapLock) {
            if (s_mapInstance.containsKey(instanceId)) {
                s_mapInstance.get(instanceId).setDelegateMulti(delegateMulti, instanceId);
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Returns an empty string when the player manager is not initialised or when the id is
     * unknown.
     */
    public static String pixuitvkit_getsecretkey_v2(int instanceId) {
        if (!mInitTVideoMgr) {
            return "";
        }
        synchronized (mMapLock) {
            if (s_mapInstance.containsKey(instanceId)) {
                TVKit tVKit = s_mapInstance.get(instanceId);
                if (tVKit != null) {
                    return tVKit.mSecretKey;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
    }

    /**
     * A true return only means the request was issued; the URL arrives later through the callback.
     * If verification fails, result "-3" is posted asynchronously on the main looper and false is
     * returned.
     */
    public static boolean pixuitvkit_geturl_v2(
            String vid,
            String definition,
            int watchdefinition,
            int playtype,
            String pid,
            boolean enableHEVC,
            int instanceId) {
        if (!mInitTVideoMgr) {
            return false;
        }
        // DoGetVInfo runs while mMapLock is held, so a concurrent destroy for the same id waits
        // until the request has been issued.
        synchronized (mMapLock) {
            if (s_mapInstance.containsKey(instanceId)) {
                TVKit tVKit = s_mapInstance.get(instanceId);
                if (tVKit != null) {
                    String secretKey = tVKit.mSecretKey;
                    // Verify returning 1 counts as success; any other value takes the failure
                    // path.
                    if (PxAuthAPI.Verify(secretKey) != 1) {
                        Log.e("pixuiTVKit", "pixuitvkit_geturl_v2 pxa_verify_auth failed");

                        TVKPlayerCGICallback delegate = tVKit.mWrapperCGICallback;
                        if (delegate != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("result", "-3");
                                json.put("vid", vid);
                                json.put("url", "");
                                json.put("errMsg", "pxa_verify_auth failed");

                                delegate.callback(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }

                    tVKit.DoGetVInfo(vid, definition, watchdefinition, playtype, pid, enableHEVC);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Single-instance counterpart of pixuitvkit_getsecretkey_v2, reading mTVKit without taking a
     * lock.
     */
    public static String pixuitvkit_getsecretkey() {
        if (!mInitTVideoMgr) {
            return "";
        }
        if (mTVKit != null) {
            return mTVKit.mSecretKey;
        } else {
            return "";
        }
    }

    /**
     * Returns 0 when PxAuthAPI.Init returns 1 and -1 for any other value.
     */
    public static int pixuitvkit_init(String authKey) {
        int iRet = PxAuthAPI.Init(authKey);
        if (iRet != 1) {
            return -1;
        }

        return 0;
    }

    /**
     * Reports its own failures straight to native code rather than through the callback: "-4" when
     * the player manager is not initialised, "-5" when verification fails and "-6" when no
     * instance exists. Each failure posts both the two-string event and the JSON event, ignoring
     * any delegate handles.
     */
    public static void pixuitvkit_geturl(String vid, String definition, int watchdefinition, int playtype, String pid, boolean enableHEVC) {
        try {
            JSONObject json = new JSONObject();
            if (!mInitTVideoMgr) {
                json.put("result", "-4");
                json.put("vid", vid);
                json.put("url", "");
                json.put("errMsg", "geturl failed, InitTVideoMgr failed");
                nativePostEvent(vid, "geturl failed, InitTVideoMgr failed");
                nativePostEventNew(json.toString());
            } else if (mTVKit != null) {
                String secretKey = pixuitvkit_getsecretkey();
                int iRet = PxAuthAPI.Verify(secretKey);
                if (iRet != 1) {
                    Log.e("pixuiTVKit", "pixuitvkit_geturl pxa_verify_auth failed");
                    json.put("result", "-5");
                    json.put("vid", vid);
                    json.put("url", "");
                    json.put("errMsg", "pxa_verify_auth failed");
                    nativePostEvent(vid, "pxa_verify_auth failed");
                    nativePostEventNew(json.toString());
                    return;
                }

                // Success is not posted here; the callback posts the result once the request
                // completes.
                mTVKit.DoGetVInfo(vid, definition, watchdefinition, playtype, pid, enableHEVC);
            } else {
                json.put("result", "-6");
                json.put("vid", vid);
                json.put("url", "");
                json.put("errMsg", "geturl failed, TVKit is null");
                nativePostEvent(vid, "geturl failed, TVKit is null");
                nativePostEventNew(json.toString());
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
    }

    /**
     * The callback chooses among these receivers according to which delegate handles are non-zero.
     */
    static public native void nativePostEvent(String result, String url);

    static public native void nativePostEventV2(String result, String url, long delegate);
    static public native void nativePostEventV2New(String jsonString, long delegateNew);
    static public native void nativePostEventMulti(String jsonString, long delegateMulti, int instanceId);
    static public native void nativePostEventNew(String jsonString);


    /**
     * Handles are read when the posted runnable runs, so a request already in flight is delivered
     * with whatever handle is set at that moment.
     */
    public void setDelegate(long delegate) {
        if (mWrapperCGICallback != null) {
            mWrapperCGICallback.delegate = delegate;
        }
    }
    public void setDelegateNew(long delegateNew) {
        if (mWrapperCGICallback != null) {
            mWrapperCGICallback.delegateNew = delegateNew;
        }
    }
    public void setDelegateMulti(long delegateMulti, int instanceId) {
        if (mWrapperCGICallback != null) {
            mWrapperCGICallback.delegateMulti = delegateMulti;
            mWrapperCGICallback.instanceId = instanceId;
        }
    }

    static final public String Version = "3.2.0";

    /**
     * There is one callback per TVKit. Each result carries the vid that DoGetVInfo tagged its
     * request with, so overlapping requests keep their own vids.
     */
    private class TVKPlayerCGICallback implements TVKPlayerWrapperCGIModel.CGIWrapperCallback {
        /**
         * Native delegate handles where 0 means unset: delegate and delegateNew each choose
         * between a plain and a V2 post, and delegateMulti adds one extra post when non-zero.
         */
        public long delegate = 0;
        public long delegateNew = 0;
        public long delegateMulti = 0;
        private int instanceId = 0;
        /**
         * Holds the vid of the most recent DoGetVInfo call; it is used only when a result's task
         * is null or lacks a String tag.
         */
        public String vid = "";

        /** The vid the request was tagged with; the latest request's vid when the task has none. */
        private String vidOf(TVKPlaybackInfo.RequestInfo task) {
            return task != null && task.tag instanceof String ? (String) task.tag : vid;
        }

        /**
         * Builds a main-looper Handler on each call and posts the forwarding, so native code runs
         * on the main thread after this method returns. The two-string events carry the URL when
         * result is "0" and errMsg otherwise; for example, result "-7" with errMsg
         * "onGetVodInfoFailed x" posts the vid and "onGetVodInfoFailed x".
         */
        protected void callback(JSONObject jsonObj) {
            Handler handle_to_main = new Handler(mContext.getMainLooper());
            handle_to_main.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     try {
                                         // getString throws JSONException if a key is missing;
                                         // every caller here puts vid, url, result and errMsg.
                                         String result = jsonObj.getString("vid");
                                         String str_result = jsonObj.getString("url");
                                         if (!jsonObj.getString("result").equals("0")) {
                                             str_result = jsonObj.getString("errMsg");
                                         }
                                         if (delegate == 0) {
                                             nativePostEvent(result, str_result);
                                         } else {
                                             nativePostEventV2(result, str_result, delegate);
                                         }

                                         if (delegateNew == 0) {
                                             nativePostEventNew(jsonObj.toString());
                                         } else {
                                             nativePostEventV2New(jsonObj.toString(), delegateNew);
                                         }
                                         // The multi event is posted in addition to the two events
                                         // above, not instead of them.
                                         if (delegateMulti != 0) {
                                             nativePostEventMulti(jsonObj.toString(), delegateMulti, instanceId);
                                         }
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                }
                             });
        }

        // 点播获取vinfo成功回调
        @Override
        public void onGetVodInfoSuccess(int nErrorCode, TVKPlaybackInfo.RequestInfo task,
                TVKVideoInfo videoInfo) {
            // The result is always "0" on this path; failures arrive through onGetVodInfoFailed as
            // "-7".
            String result = "0";
            String url = "";
            // For download types 4 and 5 the URL comes from the section list, and the last section
            // with a non-empty URL wins; if none has one, url stays empty while the result is
            // still "0".
            if (videoInfo.getDownloadType() == 4 || videoInfo.getDownloadType() == 5) {
                for (TVKVideoInfo.Section section : videoInfo.getSectionList()) {
                    if (!TextUtils.isEmpty(section.getUrl())) {
                        url = section.getUrl();
                    }
                }
            } else {
                url = videoInfo.getPlayUrl();
            }

            try {
                JSONObject json = new JSONObject();
                JSONObject subjson = new JSONObject();
                // Keys follow list order: a two-entry definition list gives defn0 and defn1, each
                // mapped to its definition name.
                for (int i = 0; i < videoInfo.getDefinitionList().size(); i++) {
                    subjson.put(String.format("defn%d", i),
                            ((TVKNetVideoInfo.DefnInfo) videoInfo.getDefinitionList().get(i)).getDefn());
                }
                json.put("result", result);
                // Uses the vid tagged on this request, so overlapping requests keep their own
                // labels.
                json.put("vid", vidOf(task));
                json.put("url", url);
                if (videoInfo.isHevc()) {
                    json.put("isHevc", "1");
                } else {
                    json.put("isHevc", "0");
                }
                json.put("curDefn", videoInfo.getCurDefinition().getDefn());
                json.put("defnDict", subjson);
                json.put("errMsg", "");
                callback(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 点播获取vinfo失败
        @Override
        public void onGetVodInfoFailed(int nErrorCode, TVKPlaybackInfo.RequestInfo task, int nErrType,
                String strErrMsg, int what, String extraMsg) {
            // Only extraMsg is passed on; nErrorCode, nErrType, strErrMsg and what are not
            // included in the JSON.
            JSONObject json = new JSONObject();
            try {
                json.put("result", "-7");
                json.put("vid", vidOf(task));
                json.put("url", "");
                json.put("errMsg", "onGetVodInfoFailed " + extraMsg);
                callback(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Live counterpart of the on-demand success path; the URL is always liveInfo.getPlayUrl(),
         * with no section handling.
         */
        @Override
        public void onGetLiveInfoSuccess(int nErrorCode, TVKPlaybackInfo.RequestInfo task, TVKLiveVideoInfo liveInfo) {
            String result = "0";
            try {
                JSONObject json = new JSONObject();
                JSONObject subjson = new JSONObject();
                for (int i = 0; i < liveInfo.getDefinitionList().size(); i++) {
                    subjson.put(String.format("defn%d", i),
                            ((TVKNetVideoInfo.DefnInfo) liveInfo.getDefinitionList().get(i)).getDefn());
                }
                json.put("result", result);
                json.put("vid", vidOf(task));
                json.put("url", liveInfo.getPlayUrl());
                if (liveInfo.isHevc()) {
                    json.put("isHevc", "1");
                } else {
                    json.put("isHevc", "0");
                }
                json.put("curDefn", liveInfo.getCurDefinition().getDefn());
                json.put("defnDict", subjson);
                json.put("errMsg", "");
                callback(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Live failures also report "-7", with errMsg built from liveInfo.getErrInfo().
         */
        @Override
        public void onGetLiveInfoFailed(int nErrorCode, TVKPlaybackInfo.RequestInfo task, TVKLiveVideoInfo liveInfo) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", "-7");
                json.put("vid", vidOf(task));
                json.put("url", "");
                json.put("errMsg", "onGetLiveInfoFailed " + liveInfo.getErrInfo());
                callback(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the handler thread if the instance is collected without an explicit destroy, then
     * drops its references.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        mWrapperCGICallback = null;
        mWrapperCGI = null;
        mContext = null;
    }

    /**
     * Runs after innerInitTVideoMgr, even when that step skipped initialisation because qimei was
     * empty.
     */
    private void registerTVideoPlatformInfo() {
        TVKPlatformInfo info = new TVKPlatformInfo();
        info.setPlatform(mPlatformNum);
        info.setSdtfrom(mSdtFrom);
        info.setAppKey(mAppKey);
        info.setPackageName(mPackageName);
        TVideoMgr.registerTVideoPlatformInfo(info);
    }

    /**
     * The enableHEVC flag is only checked for the log message and is not put into the request. pid
     * must be non-null because isEmpty is called on it. The result comes back asynchronously to
     * TVKPlayerCGICallback.
     */
    public void DoGetVInfo(String vid, String definition, int watchdefinition, int playtype, String pid, Boolean enableHEVC) {
        if (!enableHEVC) {
            Log.e("pixuiTVKit", "pixuitvkit_geturl enableHEVC should be true in android");
        }
        // For example, caller play type 0 becomes video type 2 before the video info is built.
        playtype = ConvertPlayTypeToAndroid(playtype);
        TVKPlayerVideoInfo videoInfo = new TVKPlayerVideoInfo(playtype, vid, null);
        if (!pid.isEmpty()) {
            videoInfo.setPid(pid);
        }
        if (mWrapperCGICallback != null) {
            // Kept only as the fallback vid for results whose task carries no String tag.
            mWrapperCGICallback.vid = vid;
        }
        videoInfo.setPlatform(mPlatformNum);

        videoInfo.addExtraRequestParamsMap("sphttps", "1");

        TVKPlaybackParam pa = new TVKPlaybackParam();
        pa.context(mContext);

        TVKUserInfo userInfo = new TVKUserInfo();
        // Requests are sent with no login cookie.
        userInfo.setLoginCookie(null);
        pa.userInfo(userInfo);
        pa.videoInfo(videoInfo);
        pa.definition(definition);
        TVKMediaSource mediaSource = new TVKMediaSource(videoInfo);
        pa.mediaSource(mediaSource);

        TVKPlaybackInfo playbackInfo = new TVKPlaybackInfo();
        // Flow id and definition are copied from the playback params so the request info matches
        // them.
        playbackInfo.requestInfo().flowId(pa.flowId());
        playbackInfo.requestInfo().definition(pa.definition());
        // watchdefinition is passed through unchanged as the format id.
        playbackInfo.requestInfo().formatId(watchdefinition);
        Object o = vid;
        // Each request is tagged with its own vid, which its result carries back.
        playbackInfo.requestInfo().tag(o);

        // If the constructor failed before mWrapperCGI was created, this call throws
        // NullPointerException.
        mWrapperCGI.request(0, pa, playbackInfo);
    }

    // Maps the caller's play type to the player's video type
    private int ConvertPlayTypeToAndroid(int playtype)
    {
        // The cases map 0 to 2, 1 to 1, 2 to 3, 6 to 4, 7 and 8 both to 5, 9 to 6, 10 to 7 and 11
        // to 8. Any other value, such as 3, 4 or 5, falls to the default of 2, the same as 0.
        int convertVal = 0;
        switch (playtype) {
            case 0:
                convertVal = 2;
                break;
            case 1:
                convertVal = 1;
                break;
            case 2:
                convertVal = 3;
                break;
            case 6:
                convertVal = 4;
                break;
            case 7:
                convertVal = 5;
                break;
            case 8:
                convertVal = 5;
                break;
            case 9:
                convertVal = 6;
                break;
            case 10:
                convertVal = 7;
                break;
            case 11:
                convertVal = 8;
                break;
            default:
                convertVal = 2;
                break;
        }

        return convertVal;
    }
}
