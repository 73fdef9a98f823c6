/*
 * Sets up the Douyin open SDK once and builds its API objects from the activity WDPlatform reports
 * as current. ensureInit needs a current activity and the client key from WDPlatform; it installs
 * the OkHttp network service, the host info service and the shared ticket service, then marks
 * itself done. The create methods do not check the init flag themselves. The class also holds the
 * signed-in user's info for other code to read.
 */
package com.tencent.tmgp.wdsdk.douyin.common;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.openprofile.api.DouYinProfileApi;
import com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.tencent.tmgp.wdsdk.core.WDPlatform;
import com.tencent.tmgp.wdsdk.core.bean.UserInfo;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.douyin.services.DyOpenHostInfoServiceImpl;
import com.tencent.tmgp.wdsdk.douyin.services.DyOpenHostTicketServiceImpl;

public class DouyinCommon {
    /**
     * Read and written only inside the synchronized ensureInit; once true it is never reset, so
     * later calls return early without rebuilding the config.
     */
    private static boolean isInit = false;

    public static synchronized boolean ensureInit(){
        if(isInit) {
            WDLog.d("Douyin SDK already initialized.");
            return true;
        }
        WDLog.d("Douyin SDK start init.");
        Activity activity = WDPlatform.getActivityCur();
        // Returning here leaves isInit false, so a later call retries once an activity has been
        // set.
        if(activity == null) {
            WDLog.d("Initialized failed, do you forget invoke WDPlatform.setActivity?");
            return false;
        }
        String clientKey = WDPlatform.getClientKey();

        // The ticket service passed in is the shared singleton, so parameters stored through
        // DyOpenHostTicketServiceImpl.setRequestParams reach the instance the SDK calls.
        DouYinOpenSDKConfig douyinConfig = new DouYinOpenSDKConfig.Builder()
                .context(activity)
                .clientKey(clientKey)
                .networkService(new OpenNetworkOkHttpServiceImpl()) // 设置网络服务
                .hostInfoService(new DyOpenHostInfoServiceImpl())
                .hostTicketService(DyOpenHostTicketServiceImpl.getInstance())
                .build();

        DouYinOpenApiFactory.setDebuggable(WDPlatform.isDebug());
        DouYinOpenApiFactory.initConfig(douyinConfig);
        isInit = true;
        return true;
    }

    /**
     * Binds to whatever activity WDPlatform reports at call time, so after the current activity is
     * cleared the factory receives null.
     */
    public static DouYinOpenApi createDouyinOpenApi(){
        return DouYinOpenApiFactory.create(WDPlatform.getActivityCur());
    }

    public static DouYinProfileApi createDouyinProfileApi() {
        return DouYinOpenApiFactory.createOpenApi(WDPlatform.getActivityCur(), DouYinProfileApi.class);
    }

    public static DouYinTicketApi createDoyinTicketApi() {
        return DouYinOpenApiFactory.createOpenApi(WDPlatform.getActivityCur(), DouYinTicketApi.class);
    }

    /**
     * Volatile so a value written on one thread is visible to readers on others; nothing else
     * guards it.
     */
    private static volatile UserInfo mCurrentUserInfo;
    public static UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }
    public static void setCurrentUserInfo(UserInfo currentUserInfo) {
        mCurrentUserInfo = currentUserInfo;
    }
}
