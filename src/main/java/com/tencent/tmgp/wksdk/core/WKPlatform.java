/*
 * Keeps SDK-wide state in static fields: four credential strings set by initConfig, the Activity
 * cached by init, an optional current Activity and a debug flag. init stores the Activity, reads
 * the debug setting through WKTools.readFromAppLN to configure WKLog, and then loads the native
 * WKSDKCore library, returning false if that load fails. setCurrentUser wraps the user fields in a
 * UserInfo and passes it to KSCommon. getActivityCur falls back to the cached Activity when no
 * current one is set, and releaseActivity clears both. getServerHost looks up its key through the
 * cached Activity, so it depends on init having run.
 */
package com.tencent.tmgp.wksdk.core;

import android.app.Activity;

import com.tencent.tmgp.wksdk.core.bean.UserInfo;
import com.tencent.tmgp.wksdk.core.tools.WKLog;
import com.tencent.tmgp.wksdk.core.tools.WKTools;
import com.tencent.tmgp.wksdk.ks.KSCommon;

/**
 * SDK 平台对象
 */
public class WKPlatform {

    /**
     * Becomes true only after System.loadLibrary succeeds, and it never goes back to false, so
     * later loadSO calls skip the load.
     */
    protected static boolean mIsLoadedSO = false;
    /**
     * Marks a load in progress so a nested call does not try again; every loadSO call clears it
     * before returning.
     */
    private static boolean mIsLoadingSO = false;
    private static boolean isDebugEnable = false;

    /**
     * Volatile, so a write by init or releaseActivity is seen by reads on other threads.
     */
    private static volatile Activity mActivityCached = null;

    private static String mKsAppId = null;

    private static String mPdrAppId = null;

    private static String mSaasid = null;

    private static String mSecret = null;

    /**
     * When non-null, this takes priority over mActivityCached in getActivityCur.
     */
    private static Activity mActivityCur = null;

    /**
     * Returns whether the library is loaded. A failed load only logs and leaves both flags false,
     * so a later init call can retry it.
     */
    private static boolean loadSO() {
        if (mIsLoadedSO == false && mIsLoadingSO == false) // not loaded yet
        {
            mIsLoadingSO = true;
            WKLog.d("try to load WKSDKCore.so");
            boolean isLoaded = false;
            try {
                // 必须加载SO库，才可以调用C++功能
                System.loadLibrary("WKSDKCore");
                isLoaded = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

            if (isLoaded) {
                mIsLoadedSO = true;
            } else {
                WKLog.d("WKSDKCore.so loading failed.");
            }
        } else {
            WKLog.d("WKSDKCore.so have been loaded");
        }
        mIsLoadingSO = false;

        return mIsLoadedSO;
    }

    /**
     * 获取初始化时绑定的Activity
     *
     * @return Activity
     */
    public static Activity getActivity() {
        return mActivityCached;
    }

    public static Activity getActivityCur() {
        if (null == mActivityCur) {
            return WKPlatform.mActivityCached;
        } else {
            return mActivityCur;
        }
    }

    public static void setActivityCur(Activity activity) {
        WKPlatform.mActivityCur = activity;
    }

    /**
     * 必须先调用该函数，设置初始化参数
     *
     * @param ksAppid 业务方申请的快手AppId
     * @return 是否成功
     */
    public static boolean initConfig(String ksAppid, String pdrAppId, String saasid, String secret) {
        // All four values must be non-empty. On failure nothing is stored, and values from an
        // earlier successful call stay in place.
        if (WKTools.isEmpty(ksAppid) || WKTools.isEmpty(pdrAppId) || WKTools.isEmpty(saasid) || WKTools.isEmpty(secret)) {
            WKLog.e("WKPlatform initConfig failed with invalid parameters!!!");
            return false;
        }

        WKPlatform.mKsAppId = ksAppid;
        WKPlatform.mSaasid = saasid;
        WKPlatform.mPdrAppId = pdrAppId;
        WKPlatform.mSecret = secret;

        WKLog.d("WKPlatform initConfig success");
        return true;
    }

    /**
     * 设置用户信息
     *
     * @param openId      用户ID|游戏角色ID
     * @param uid         用户UID|游戏用户ID
     * @param roleId      用户的游戏唯一标识
     * @param accountType 用户账号类型
     * @param accessToken 登录Token
     * @param area        用户游戏大区
     * @param platId      用户游戏平台id
     * @param partition   用户游戏所属分组
     * @param headImg     用户头像地址
     * @param roleName    用户在游戏中的角色名称
     * @return 总是返回true
     */
    public static boolean setCurrentUser(String openId, String uid, String roleId, String accountType,
                                         String accessToken, String area, String platId, String partition, String headImg, String roleName) {

        UserInfo currentUserInfo = new UserInfo(openId, uid, roleId, accountType, accessToken,
                area, platId, partition, headImg, roleName);

        KSCommon.setCurrentUserInfo(currentUserInfo);

        return true;
    }

    /**
     * 必须先调用该函数，初始化SDK
     *
     * @param activity 接入方游戏的主Activity
     * @return true：成功；false：失败
     */
    public static boolean init(Activity activity) {
        if (activity == null) {
            WKLog.e("WKPlatform init failed with empty activity.");
            return false;
        }

        // Cached before the library load, so getActivity returns it even when init later returns
        // false.
        mActivityCached = activity;

        // Set before loadSO so that WKLog already has the debug setting when loadSO logs.
        isDebugEnable = WKTools.readFromAppLN(activity, IR.def.WKSDK_DEBUG, false);
        WKLog.setDebugEnable(isDebugEnable);

        if (loadSO() == false) {
            WKLog.d(" so library is not loaded");
            return false;
        }

        return true;
    }

    /**
     * 释放初始化时设置的Activity
     */
    public static void releaseActivity() {
        WKLog.d("onDestroy invoked");

        if (mActivityCached != null) {
            mActivityCached = null;
        }
        if (mActivityCur != null) {
            mActivityCur = null;
        }
    }

    /**
     * 获取接入层游戏配置的服务器地址
     *
     * @return 服务器地址，未配置时为空字符串
     */
    public static String getServerHost() {
        // Uses getActivity rather than getActivityCur, so the lookup always goes through the
        // Activity passed to init. Before init, or after releaseActivity, that Activity is null.
        return WKTools.readFromAppLN(WKPlatform.getActivity(), IR.def.WKSDK_SERVER_URL, IR.def.DEFAULT_EMPTY);
    }

    public static boolean isDebug() {
        return isDebugEnable;
    }

    public static String getKsAppId() {
        return mKsAppId;
    }

    public static String getSaasid() {
        return mSaasid;
    }

    public static String getPdrAppId() {
        return mPdrAppId;
    }

    public static String getSecret() {
        return mSecret;
    }

}
