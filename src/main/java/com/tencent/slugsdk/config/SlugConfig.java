/*
 * Keeps one process-wide SlugConfig holding SDK settings and login state, and restores part of
 * that state from a JSON text file when the object is built. saveSharedConfig writes the same part
 * back. newSlugConfig must run first, because getInstance returns null until it does. initMsdkInfo
 * checks whether two packages are installed, reads the login record by reflection from up to three
 * library layouts tried in turn, and then always saves. Download failures pile up in errorMsg.
 * Values set only through setters, such as game, the app ids, orientation, colour and the class
 * and method names, are never written to the file.
 */
package com.tencent.slugsdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.slugsdk.util.SlugFile;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor is private, so objects come only from newSlugConfig. The constructor stores
 * itself in the static instance field.
 */
public class SlugConfig {
    private static final String TAG = "SlugConfig";
    /**
     * Assigned inside the constructor before loading starts. If loading throws, a registered but
     * only partly loaded instance is left behind.
     */
    private static SlugConfig instance;
    private Context ctx;

    /**
     * The same name is used for both reading and writing through SlugFile. Renaming it means state
     * saved under the old name is no longer found.
     */
    public final String LOCAL_CACHE_CONFIG = "ingamePreCacheConfig.txt";
    private static final String KEY_CONFIGURL = "config_url";
    private static final String KEY_GAME = "game";
    private static final String KEY_WXAPPID = "wx_appid";
    private static final String KEY_QQAPPID = "qq_appid";
    private static final String KEY_JUMPCLASSNAME = "jump_classname";
    private static final String KEY_DEFAULTORIENTATION = "default_orientation";
    private static final String KEY_BACKGROUNDCOLOR = "background_color";
    /**
     * Source of the initial backgroundColor, which is converted from this hex text where that
     * field is declared. It is also what getDefaultBackgroundColor returns, so setBackgroundColor
     * never changes it.
     */
    private final String defaultBackgroundColor = "#FF1A2C48";
    private static final String KEY_VERSION_MAP = "versionMap";
    private static final String KEY_CACHE_MAP = "cacheMap";
    private static final String KEY_MAXAGE = "maxAge";

    private static final String KEY_OPENID = "openId";
    private static final String KEY_LOGINPLATFORMTYPE = "loginPlatformType";
    private static final String KEY_WXINSTALLED = "wxInstalled";
    private static final String KEY_QQINSTALLED = "qqInstalled";
    private static final String KEY_ENABLECACHE = "enableCache";

    /**
     * Like enableCache, this flag is restored by loadSharedConfig and written by saveSharedConfig.
     */
    private static final String KEY_ENABLEREPORT = "enableReport";

    private static final String KEY_NEWVERSION = "newVersion";
    private static final String COMMUNITYOFFLINECACHECORE = "CommunityOfflineCacheCore";

    public static final String SDK_VERSION = "V3.3.0.3-41-g4336ce8";

    public static final String CONFIG_URL = "https://cdn.example/ingame/offline/pvp/offline.json";
    public static final String LOCALCACHEDIR_NAME = "/ingameOfflinePackage";

    public static final String BROADCAST_LOCAL_ACTION = "slugsdk.broadcast.local.action";

    /**
     * This default and the app ids below stay in place until a setter replaces them. They are not
     * saved, so each new process starts from these values again.
     */
    private String game = "zalvetra";

    private String openId;
    private String wxAppId = "YOUR_WX_APP_ID";
    private String qqAppId = "YOUR_QQ_APP_ID";

    private String jumpClassName = "";
    private int defaultOrientation = 1;
    private int backgroundColor = SlugUtil.HextoColor(defaultBackgroundColor);
    private String className;
    private String methodName;

    /**
     * Starts at 0. initMsdkInfo replaces it either with the raw platform field of the first login
     * layout, or with 1, 2 or 0 mapped from the channel text of the later layouts.
     */
    private int loginPlatformType;
    private boolean wxInstalled;
    private boolean qqInstalled;

    /**
     * Defaults used when the saved file is missing or empty, or has no such key.
     */
    private boolean enableCache = false;
    public String enableUrlOffline = "";
    private boolean enableReport = false;

    /**
     * Filled by loadSharedConfig, which merges with put and never clears. It is saved as JSON text
     * held inside a string value rather than as a nested object, and loading parses it back the
     * same way.
     */
    public Map<String, String> versionMap = new HashMap<String, String>();
    private int preloadMaxAge = 0;
    /**
     * Static, so it belongs to the class rather than the instance. It is neither loaded nor saved
     * here.
     */
    public static boolean layoutFullScreen;
    
    public HashMap<String, String> cacheMap = new HashMap<String, String>();
    /**
     * Grows by one JSON object for each setCacheDownloadError call. Nothing in this class removes
     * entries.
     */
    public List<JSONObject> errorMsg = new ArrayList<JSONObject>();
    /**
     * Not read or written anywhere in this class.
     */
    public HashMap<String, Long> trackMap = new HashMap<String, Long>();

    /**
     * Every exception is caught and logged. Callers therefore cannot tell a failed load from a
     * successful one, except through the defaults that remain.
     */
    private SlugConfig(Context ctx) {
        try {
            this.ctx = ctx;
            instance = this;
            SlugLog.i(TAG, "start init SlugConfig");
            loadSharedConfig();
            SlugLog.i(TAG, "end init SlugConfig");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns null until newSlugConfig has run once, and logs that case each time.
     */
    public static SlugConfig getInstance() {
        try {
            if (instance == null) {
                SlugLog.i(TAG, "getInstance: null");
            }
            return instance;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Only the first call builds the object. Later calls with a different Context are ignored, and
     * the first Context keeps serving file access and package queries.
     */
    public static void newSlugConfig(final Context ctx) {
        try {
            SlugLog.i(TAG, "newSlugConfig");
            if (instance == null) {
                new SlugConfig(ctx);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * A missing or empty file leaves every field at its current value. Fields are assigned in
     * order, so a parse error partway through keeps the values already read and skips the rest.
     */
    public void loadSharedConfig() {
        try {
            SlugLog.i(TAG, "begin loadSharedConfig");

            String config = SlugFile.readLocalFile(this.ctx, LOCAL_CACHE_CONFIG);
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObj = new JSONObject(config);
                enableCache = jsonObj.optBoolean(KEY_ENABLECACHE, false);
                enableReport = jsonObj.optBoolean(KEY_ENABLEREPORT, false);
                preloadMaxAge = jsonObj.optInt(KEY_MAXAGE, 0);

                // The map was saved as a string, so optString yields its JSON text, which is then
                // parsed again. An empty saved map comes back as "{}", which is not empty text, so
                // it parses into an object with no keys and adds nothing.
                String versionMapStr = jsonObj.optString(KEY_VERSION_MAP, "");
                if (!TextUtils.isEmpty(versionMapStr)) {
                    JSONObject versionMapObj = new JSONObject(versionMapStr);
                    Iterator<String> it = versionMapObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // getString gives back text even for non-string JSON values. Keys already
                        // present in versionMap are overwritten, and keys missing from the file
                        // are kept.
                        String value = versionMapObj.getString(key);
                        versionMap.put(key, value);
                    }
                }
                
                String cacheMapStr = jsonObj.optString(KEY_CACHE_MAP, "");
                if (!TextUtils.isEmpty(cacheMapStr)) {
                    JSONObject cacheMapObj = new JSONObject(cacheMapStr);
                    Iterator<String> it = cacheMapObj.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = cacheMapObj.getString(key);
                        cacheMap.put(key, value);
                    }
                }

                // Android's JSONObject drops a key when null is put, so a null openId saved
                // earlier is absent here and the null fallback restores it as null.
                openId = jsonObj.optString(KEY_OPENID, null);
                loginPlatformType = jsonObj.optInt(KEY_LOGINPLATFORMTYPE, 0);
                wxInstalled = jsonObj.optBoolean(KEY_WXINSTALLED, false);
                qqInstalled = jsonObj.optBoolean(KEY_QQINSTALLED, false);
            }
            SlugLog.i(TAG, "end loadSharedConfig");

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Rebuilds the whole JSON object and overwrites the file. Any field that loadSharedConfig
     * reads must also be put here, or it will be lost on the next save.
     */
    public void saveSharedConfig() {
        try {
            SlugLog.i(TAG, "begin saveSharedConfig");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put(KEY_ENABLECACHE, enableCache);
            jsonObj.put(KEY_ENABLEREPORT, enableReport);
            JSONObject versionMapObj = new JSONObject();
            if (versionMap.size() > 0) {
                for (Map.Entry<String, String> e : versionMap.entrySet()) {
                    versionMapObj.put(e.getKey(), e.getValue());
                }
            }
            // Stored as a string to match the optString and reparse done at load time. Putting the
            // object itself would still load, since optString turns a nested object into text.
            jsonObj.put(KEY_VERSION_MAP, versionMapObj.toString());

            JSONObject cacheMapObj = new JSONObject();
            if (cacheMap.size() > 0) {
                for (Map.Entry<String, String> e : cacheMap.entrySet()) {
                    cacheMapObj.put(e.getKey(), e.getValue());
                }
            }
            jsonObj.put(KEY_CACHE_MAP, cacheMapObj.toString());
            jsonObj.put(KEY_MAXAGE, preloadMaxAge);

            // A null openId removes the key instead of storing a JSON null, which loadSharedConfig
            // then reads as absent.
            jsonObj.put(KEY_OPENID, openId);
            jsonObj.put(KEY_LOGINPLATFORMTYPE, loginPlatformType);
            jsonObj.put(KEY_WXINSTALLED, wxInstalled);
            jsonObj.put(KEY_QQINSTALLED, qqInstalled);
            SlugFile.writeLocalFile(this.ctx, LOCAL_CACHE_CONFIG, jsonObj.toString());

            SlugLog.i(TAG, "end saveSharedConfig " + getInstance());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Runs two install probes, then the login lookup, and always ends by saving, so both probe
     * results reach the file even if every login layout fails.
     */
    public void initMsdkInfo() {
        try {
            SlugLog.i(TAG, "begin initMsdkInfo");
            // This local shadows the field of the same name. The field changes only through the
            // setter call after the probe.
            boolean wxInstalled = false;
            try {
                PackageManager pm = ctx.getPackageManager();
                // getPackageInfo throws NameNotFoundException when the package is absent, so that
                // catch, not the null check, is the usual way to get false.
                PackageInfo info = pm.getPackageInfo("com.tencent.mm", 0);
                if (info != null) {
                    wxInstalled = true;
                }
                SlugLog.i(TAG, "wxInstalled:" + wxInstalled);
            } catch (PackageManager.NameNotFoundException e2) {
                SlugLog.e(TAG, "NameNotFoundException:" + e2.getMessage());
                wxInstalled = false;
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                wxInstalled = false;
            }
            setWxInstalled(wxInstalled);

            boolean qqInstalled = false;
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo info = pm.getPackageInfo("com.tencent.mobileqq", 0);
                if (info != null) {
                    qqInstalled = true;
                }
                SlugLog.i(TAG, "qqInstalled:" + qqInstalled);
            } catch (PackageManager.NameNotFoundException e2) {
                SlugLog.e(TAG, "NameNotFoundException:" + e2.getMessage());
                qqInstalled = false;
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                qqInstalled = false;
            }
            setQqInstalled(qqInstalled);

            // The three layouts form a cascade. Each one is tried only when the one before it
            // throws, and a successful layout stops the chain.
            try {
                SlugLog.i(TAG, "begin loginRet init");
                // Shared by all three layouts. If a later layout cannot map its channel, 0 is what
                // gets stored.
                int platform = 0;
                // MSDK 3.x
                try {
                    SlugLog.i(TAG, "get msdk info v3");
                    Class<?> loginRetClass = Class.forName("com.tencent.msdk.api.LoginRet");
                    Object loginRet = loginRetClass.newInstance();
                    Class<?> wGPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");
                    // getDeclaredMethod finds only methods declared on that exact class. Invoking
                    // with a null target works only for a static method, which fills the passed
                    // loginRet object in place.
                    Method wGGetLoginRecordMethod = wGPlatformClass.getDeclaredMethod("WGGetLoginRecord", loginRetClass);
                    wGGetLoginRecordMethod.invoke(null, loginRet);
                    // getField returns only public fields, including inherited ones. Unlike the
                    // later layouts, this path needs no declared-field lookup.
                    Field openIdField = loginRetClass.getField("open_id");
                    Field platformField = loginRetClass.getField("platform");
                    String openIdStr = (String) openIdField.get(loginRet);
                    SlugLog.i(TAG, "loginRet.open_id:" + openIdStr);
                    setOpenId(openIdStr);
                    // Unboxing the reflected value throws if the field does not hold an Integer.
                    // openId has already been set by then, so a later layout may overwrite it.
                    platform = (int) platformField.get(loginRet);
                    SlugLog.i(TAG, "loginRet.platform:" + platform);
                    setLoginPlatformType(platform);
                }
                catch (Exception e2) {
                    // MSDK 5.x
                    try {
                        SlugLog.i(TAG, "get msdk info v5");
                        SlugLog.i(TAG, "get msdk info v5");
                        Class<?> mSDKLoginClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLogin");
                        Method getLoginRetMethod = mSDKLoginClass.getDeclaredMethod("getLoginRet");
                        Object loginRet = getLoginRetMethod.invoke(null);
                        Class<?> mSDKLoginRetClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");
                        // get on these declared fields succeeds only when they are accessible from
                        // this class. Otherwise the exception sends control to the next layout.
                        Field openIdField = mSDKLoginRetClass.getDeclaredField("openID");
                        Field channelField = mSDKLoginRetClass.getDeclaredField("channel");
                        String openIdStr = (String) openIdField.get(loginRet);
                        SlugLog.i(TAG, "loginRet.openID:" + openIdStr);
                        setOpenId(openIdStr);
                        String channelString = (String) channelField.get(loginRet);
                        SlugLog.i(TAG, "loginRet.channel:" + channelString);
                        // Lowercasing makes the match ignore case. The first literal maps to 1 and
                        // the second to 2, and any other channel is only logged, leaving platform
                        // at 0.
                        if (channelString != null) {
                            channelString = channelString.toLowerCase();
                            if (channelString.equals("wechat")) {
                                platform = 1;
                            } else if (channelString.equals("qq")) {
                                platform = 2;
                            } else {
                                SlugLog.i(TAG, "loginRet platform is " + channelString);
                            }
                        } else {
                            SlugLog.e(TAG, "loginRet.channel is null");
                        }
                        SlugLog.i(TAG, "loginRet.platform:" + platform);
                        setLoginPlatformType(platform);
                    }
                    // MSDK 5.x under the com.itop package
                    catch (Exception e) {
                        SlugLog.e(TAG, "get v5 encodeUrl error : " + e.getMessage());
                        try {
                            SlugLog.i(TAG, "start get msdk V5 PIX");
                            SlugLog.i(TAG, "get msdk info v5 PIX");
                            // Same steps as the previous layout, but under a different package
                            // root. It is reached only after both earlier layouts have thrown.
                            Class<?> mSDKLoginClass = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLogin");
                            Method getLoginRetMethod = mSDKLoginClass.getDeclaredMethod("getLoginRet");
                            Object loginRet = getLoginRetMethod.invoke(null);
                            Class<?> mSDKLoginRetClass = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLoginRet");
                            Field openIdField = mSDKLoginRetClass.getDeclaredField("openID");
                            Field channelField = mSDKLoginRetClass.getDeclaredField("channel");
                            String openIdStr = (String) openIdField.get(loginRet);
                            SlugLog.i(TAG, "loginRet.openID:" + openIdStr);
                            setOpenId(openIdStr);
                            String channelString = (String) channelField.get(loginRet);
                            SlugLog.i(TAG, "loginRet.channel:" + channelString);
                            if (channelString != null) {
                                channelString = channelString.toLowerCase();
                                if (channelString.equals("wechat")) {
                                    platform = 1;
                                } else if (channelString.equals("qq")) {
                                    platform = 2;
                                } else {
                                    SlugLog.i(TAG, "loginRet platform is " + channelString);
                                }
                            } else {
                                SlugLog.e(TAG, "loginRet.channel is null");
                            }
                            SlugLog.i(TAG, "loginRet.platform:" + platform);
                            setLoginPlatformType(platform);
                        } catch (Exception ex) {
                            // The last fallback. Its failure is logged and swallowed, so
                            // loginPlatformType and openId keep whatever values they had before.
                            SlugLog.e(TAG, "get pix v5 error : " + ex.getMessage());
                        }
                    }
                }
                SlugLog.i(TAG, "end loginRet init");
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            } finally {
                SlugLog.i(TAG, "save msdk config");
                saveSharedConfig();
            }
            SlugLog.i(TAG, "end initMsdkInfo");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public boolean isWxInstalled() {
        return wxInstalled;
    }

    public void setWxInstalled(boolean wxInstalled) {
        this.wxInstalled = wxInstalled;
    }

    public boolean isQqInstalled() {
        return qqInstalled;
    }

    public void setQqInstalled(boolean qqInstalled) {
        this.qqInstalled = qqInstalled;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public boolean isEnableReport() {
        return enableReport;
    }

    public void setEnableReport(boolean enableReport) {
        this.enableReport = enableReport;
    }

    public int getPreloadMaxAge() {
        return preloadMaxAge;
    }

    public void setPreloadMaxAge(int preloadMaxAge) {
        this.preloadMaxAge = preloadMaxAge;
    }

    /**
     * Unlike the other getters, this one logs the value on every read.
     */
    public int getLoginPlatformType() {
        SlugLog.i(TAG, "getLoginPlatformType:" + loginPlatformType);
        return loginPlatformType;
    }

    public void setLoginPlatformType(int loginPlatformType) {
        this.loginPlatformType = loginPlatformType;
    }

    public String getJumpClassName() {
        return jumpClassName;
    }

    public void setJumpClassName(String jumpClassName) {
        this.jumpClassName = jumpClassName;
    }

    public int getDefaultOrientation() {
        return defaultOrientation;
    }

    public void setDefaultOrientation(int defaultOrientation) {
        this.defaultOrientation = defaultOrientation;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return this.methodName;
    }

    /**
     * The body only assigns and logs, and the catch just matches the logging pattern used across
     * this class.
     */
    public void setMethodName(String methodName) {
        try {
            SlugLog.i(TAG, "start methodName");
            this.methodName = methodName;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Maps codes 1 to 5 to fixed failure texts and leaves the message empty for any other code.
     * Every call appends a new object, so a repeated code makes a duplicate entry. For example,
     * code 3 with version "2" and project "p" adds
     * {"code":3,"version":"2","project":"p","message":<zip download failure text>}.
     */
    public void setCacheDownloadError(int code, String version, String project) {
        SlugLog.i(TAG, "download cache error code : " + code + "  version : " + version + "  project : " + project);
        String msgString = "";
        if (code == 1) {
            msgString = "下载JSON配置文件失败";
        } else if (code == 2) {
            msgString = "解析JSON配置文件失败";
        } else if (code == 3) {
            msgString = "下载zip包失败";
        } else if (code == 4) {
            msgString = "解压缩zip包失败";
        } else if (code == 5) {
            msgString = "更新离线包失败";
        }
        // A null version or project removes that key instead of storing null, so the entry simply
        // lacks it.
        JSONObject msg = new JSONObject();
        try {
            msg.put("code", code);
            msg.put("version", version);
            msg.put("project", project);
            msg.put("message", msgString);
        } catch (JSONException e) {
            // The JSONException is only logged, and the object is still appended below with
            // whatever keys were set before the failure.
            SlugLog.i(TAG, e.getMessage());
        }
        errorMsg.add(msg);
    }

    public String getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Returns true no matter what the saved file holds.
     */
    public boolean isNewVersionSDK() {
        return true;
    }

	/**
	 * These are public static final constants with literal values, so Java copies them into
	 * calling classes at compile time. Changing them means recompiling the code that uses them.
	 */
	public static final boolean USE_VIDEO_SDK = true;
	public static final int VIDEO_PLATFORM_NUM = 2230303;
	public static final String VIDEO_SDT_NUM = "v5167";
	public static final String VIDEO_APP_KEY_FORMAL = "X1UhPUN5nMn02RTrv2B0cdT+e0uSqTc3HHOC+I/1AVerqPSbPsSf4l92jUwCStyRp+mvHJ9PfNzRsY6qYluyCGlTTGqjUjLUcj8YERHXZBMOk4buICUAW9pSwrkXKVUnEhAkpToLi2k2c+H8YTKULSBEafIfYoMitrh6xaE+nvhSm7VKJLda/dpJxQrhrmXvhk/ydqY+Ythptfdum8DGuklP5ZbqhjUzPh8qbL6VylCkbM1IEz8uvmpFAQMv/yu84rxwgiOMqQPO/IWUmSFEKdNL7EGb6FiDpUI6ok6pGszktsxqukaH3hcO9ZK0C4UtZJPaMoK5Ej/lKUN4OHCJ0A==";
	public static final String VIDEO_APP_KEY_DEMO = "JnkKn0dgn5sLO7kBGhiWreoL1ZAtsbh0VLiFOllc1NHAaHYnbfz5GcPCZ/uS076JDlbcQ33BmXs2i4NhGIXlxS43ip/Cx5hh8trY/oMrMfrIkPLyfpIEAEt+9YlYUyjsIFInr2tzmp+hZiHPxIHwKfG1L0uzG8mPDxwy+/ScFrfbXPOzFgTwzRFjVCFzgn07HvAbDc39LQRRigIBnAi6Wcz9bQXJnbh3ZguxRe9pnWszalzNxDFgQPL1JL5w4v+IrltvtDUg4CUyFnp8qx24GJyRgxqYSCh2dfMdcpude3Xq2xnm0xpuPNWiJ21qC66wdcbmPKIt/dAmOsMFIzN8fv==";
	public static final String VIDEO_APP_KEY_EXPERIENCE = "U3HjrKZ5tpjY6vD/79+IZYNqo2f3tvwwfWN/d2fik428u69nelG2fGTlVlUVQ9aCGekkgJeH7qJz3GViSz89OhO7R8Z5LWJJvSevhPmyrG+R3R3J+OmxqurwZ3eu3u1onKI0regCcbgiWilmee8jibdfFHy1TihCxMSsk3FI3A4DB+SrCraFV3X6Hv1R5IKJKSFVKLsLFkltaYsmjlbGW8gwJ3jM9a/t6HjJ+iybt1v1rA/TaV1nD2oTokY6nDTd7L92LtWrVGumGrTEeg7zCE2VyQbnYPrW6hGSutxgDSrRK2kfHreUjcM6Ebn6YcuETiAnGnJqx8YNqp9MDwBR3p==";
	
	public static final String VIDEO_VS_KEY_FORMAL = "ScI/DxY3lOpC7TogIaYj5Y2QeoDk2aqi/lkK9rnW176678lMANRECQg+oHDiKxlW0mxLmPUXIH5XnGkK5teQYYs+v9S2A/BiPIU/OrRbwxMaMpGp5DTq9VS1I/nbTTULXdFc0Emvf+ozRXDPX6DxhApLzkFAr5cE2jmYgYQlxuYYXKr151LkAqSW2OwMKv6iBTkCOYPMtVPZ0urC3Z4Irps6Nq4z9iyg3mCiJ/PQOepqzdMRbF+NsqTTxwukJcv0oZJp0QVqcmMGCSLvF7FOitOT35GRh3NBWlCN7vpLmsuSVRzf+GEugESK6Ficvvn/Xp2pdK5wwY3q9/SQqfol0XIG/R08PsCgOsv8W18+87Kx1oJa4SeelOr9AjYsxm8Hbt2OfIPa4LHVibrsDErMp/+SGQXwSQeDswI7ZD3SuVXaSjCKRWtX4ELd5J7Nejx+eSknGNabxmcK6EfmXmkdSrdJXoqQQcRGiTmfDrvS1oR8Vlt/BWFUZJkNFcovuQSa";
	public static final String VIDEO_VS_KEY_DEMO ="TgxtIuDXk+OmOyKGVitkWTouRtEF3/jZyuhWZhGnjgZvqNfNLrZwCaPRWzT7d56+7msp/42JxptputbfeCMQOJYX1HfpcTclEMUB/jgnIKk4xv2AL+zM4ynSjoz43hfyQP8TT5sjS5KBiAkoxDjvR2OxnGTgIwBLNpSmLWWk+xO0EV5ag2f4D+RH8GxiyNFCfPd8dmcIYp3jsQwuYO0ndbXkJzZE6p3u6k1A6QA6yGDtVKz5f9/tTM/kFor+oZ8Ns9EfGdnHXM8iBPwTKFvq6yPMpQYq9pGGXhYpNCpmP4/fkg3FB7OYMCjhyouGPS9CDNxS8MFpXlx2fTmwt9vcQ3NgvLNvcrVFX1Uh4i7WgMuPESEReeByIE3zvvsnQ86PWfwnS2ormQnSLCqFgUagcDWPp0hCvZ/JbG/Oj6ogia30M6UlgN+qtQSWZc2c1fuPTu/aSsGHmGBGIELua42aJkFf72u/JEdE3CQqNfxj3YaQ2Gb+9Z/zqi/qwDMXJU6N";
	public static final String VIDEO_VS_KEY_EXPERIENCE = "Rp4U+ocJsC8845pd4Xy/AF7itY+6MsbHrQ/vWDZjBzDPB3TN6eDGTz6qpGOusoXQo4usI2NHLZuG+XYd8aOe0nZvnRf+Ddn/XwgWjdwHS1uD2f0f8XYl43wiC7a08DiY+NsYqALYzKWOBf7n6+L7DBdGD36byFoVFQwSrEZBq5SCh8YL2PQ0k9gFKl8i/Rs1vw3pW/suiIs5qnaNOaTDmDE0BKoo0hjhxaJK1VITh/4+M3jOQPiM8Y9WBPOPkjqFn2LY0rZP1yXE6yPdagpyJcF1SuXlYhKlAvZXuLkSwzE9Ztv7TbPb0WTUlg0y3HsnQxJ3bbPHB3LqQYTSV+OYxxifERHIVMTIdwU9/wBuyNJNYCx18MMNlpJ7tiI2Yp27KH+VMBrlfuroprSpd0Syg6X7zpL0IkX2RkXST/XvroaILkdL0CmucST6p9IsxksbeN2EH59xJDAi5Lh82k9a/0+PpZGg3uOUYci8JfpVPqjT3TmIZAFNExVJ89gwy3us";
}
