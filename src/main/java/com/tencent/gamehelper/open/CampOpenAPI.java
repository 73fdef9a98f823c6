/*
 * Singleton that hands requests from the host app to the Camp app. openCamp needs init,
 * registerApp and setConfig to have run, while sendMessage needs init and registerApp. openCamp
 * validates a schema, rewrites it through QueryParamsUtils and opens it in Camp when installed,
 * otherwise in a caller's browser handler or a system browser chooser; sendMessage launches Camp's
 * entry activity with a CampMessage. Outcomes reach CampCallback, failures as negative codes, and
 * the stored callback field is what CampAgentActivity later calls with Camp's reply.
 */
package com.tencent.gamehelper.open;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gamehelper.open.utils.QueryParamsUtils;

import java.net.URI;

/**
 * 唤起Camp
 */
public class CampOpenAPI {

    /**
     * Single shared instance; CampAgentActivity reads its callback field to deliver Camp's result.
     */
    public static CampOpenAPI instance = new CampOpenAPI();



    /**
     * Package and activity names used to detect and launch Camp; CAMP_META_VERSION names the
     * manifest meta-data int checked by isVersionSupport.
     */
    public static String CAMP_PACKAGE = "com.tencent.gamehelper.zalvetra";
    public static String CAMP_ENTRY_CLASS = "com.tencent.gamehelper.open.host.CampEntryActivity";
    public static String CAMP_META_VERSION = "open_sdk_version";

    public static String EXTRA_PACKAGE = "extra_package";
    public static String EXTRA_DATA = "extra_data";
    public static String ROUTE_TYPE = "route_type";
    public static String OPEN_SDK = "openSdk";


    /**
     * Extra keys that Camp's reply Intent must use, read by CampAgentActivity.
     */
    public static String RESULT_CODE = "result_code";
    public static String RESULT_MESSAGE = "result_message";

    public static String TAG = "CampOpenAPI";

    //接入方填写
    private String appId = null;
    private Context context = null;
    private Config config = null;

    /**
     * Last callback given to openCamp, or to a sendMessage that passed the version check; a newer
     * request replaces the earlier one.
     */
    public CampCallback callback = null;

    public ContextCallback contextCallback = null;

    /**
     * Two contexts are kept: context serves package-manager queries, while
     * contextCallback.getContext() is asked at launch time for the context that starts activities.
     */
    void init(ContextCallback callback, Context context) {
        this.contextCallback = callback;
        this.context = context;
    }

    void setConfig(Config config) {
        this.config = config;
        CampLog.i(TAG, "config:" + config);
    }

    Config getConfig() {
        return this.config;
    }

    /**
     * With Camp installed, the rewritten schema is fired as an ACTION_VIEW Intent tagged
     * route_type=openSdk, and onSuccess follows as soon as startActivity returns, not when Camp
     * finishes.
     */
    void openCamp(String schema, String scene, OpenInnerBrowserHandler browserHandler, CampCallback callback) {
        // Stored before validation, so even a rejected call replaces the callback used by
        // CampAgentActivity.
        this.callback = callback;
        // When checkParameters returns true it has already reported the failure to callback.
        if (checkParameters(schema, callback)) return;
        boolean emptyQuery;
        try {
            URI uri = new URI(schema);
            emptyQuery = TextUtils.isEmpty(uri.getQuery());
        } catch (Exception e) {
            CampLog.e(TAG, "schema parse error.e:" + e);
            callback.onFail(-7, "schema格式不正确");
            return;
        }
        // Checked once: the result both chooses the branch below and is passed into
        // generateParams, so the rewritten link can depend on it.
        boolean isInstall = isInstall();
        String newSchema = QueryParamsUtils.generateParams(config, schema, scene, appId, isInstall, emptyQuery);
        CampLog.i(TAG, "schema:" + schema + "new schema:" + newSchema);
        if (isInstall) {
            try {
                Uri uri = Uri.parse(newSchema);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(ROUTE_TYPE, OPEN_SDK);
                //Activity外调起API是没有任务栈的，因此需要增加此标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextCallback.getContext().startActivity(intent);
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFail(-99, null);
                CampLog.e(TAG, "start camp entry activity error", e);
            }
        } else {
            // A caller-supplied handler takes precedence over the system browser and is reported
            // as success without any check.
            if (browserHandler != null) {
                browserHandler.onOpenBrowser(newSchema);
                callback.onSuccess();
            } else {
                //未安装，打开浏览器
                try {
                    Uri uri = Uri.parse(newSchema);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent destIntent = Intent.createChooser(intent, "请选择浏览器");
                    // resolveActivity runs on the inner intent rather than the chooser, so it
                    // checks that some app can view the link; without one the call fails with -7
                    // and nothing is started.
                    boolean hasEnabledBrowser = intent.resolveActivity(context.getPackageManager()) != null;
                    if (hasEnabledBrowser) {
                        contextCallback.getContext().startActivity(destIntent);
                        callback.onSuccess();
                    } else {
                        CampLog.e(TAG, "browser open failed. error:no enabled browser");
                        callback.onFail(-7, "schema格式不正确");
                    }

                } catch (Throwable throwable) {
                    // Any Throwable from parsing or launching is logged and reported as -7.
                    CampLog.e(TAG, "browser open failed. error:" + throwable);
                    callback.onFail(-7, "schema格式不正确");
                }


            }
        }
    }

    /**
     * 检查参数是否正确
     *
     * @param schema   跳转的schema
     * @param callback 用于回调的对象
     * @return 校验有问题，则返回true，否则返回false
     */
    private boolean checkParameters(String schema, CampCallback callback) {
        // Checks run in order appId (-1), config (-6), schema (-7), and only the first failing one
        // is reported.
        if (TextUtils.isEmpty(appId)) {
            callback.onFail(-1, "appId不能为空");
            CampLog.d(TAG, "appId not init");
            return true;
        }
        if (config == null) {
            callback.onFail(-6, "config不能为空");
            CampLog.d(TAG, "config is null ");
            return true;
        }
        if (!TextUtils.isEmpty(schema)) {
            if (!schema.startsWith(Constant.CAMP_ROUTER_PREFIX) || schema.length() <= Constant.CAMP_ROUTER_PREFIX.length()) {
                //判断格式是否正确
                callback.onFail(-7, "schema不能为空");
                CampLog.e(TAG, "schema is not empty");
                return true;
            }
        } else {
            callback.onFail(-7, "schema不能为空");
            CampLog.e(TAG, "schema is not empty");
            return true;
        }
        return false;
    }

    /**
     * 注册appId
     *
     * @param appId app id
     */
    void registerApp(String appId) {
        this.appId = appId;
    }

    /**
     * 向Camp发送消息,Camp未安装或者未安装支持版本，则会调用onFail回调
     *
     * @param message
     */
    void sendMessage(CampMessage message, CampCallback callback) {
        // Steps run in order: appId (-1), Camp package present (-2), supported version (-4),
        // launch (-99); onSuccess is never called here, since the result comes back through
        // CampAgentActivity.
        CampLog.d(TAG, "sendMessage");
        if (TextUtils.isEmpty(appId)) {
            callback.onFail(-1, null);
            CampLog.d(TAG, "appId not init");
            return;
        }
        // Uses the init context for the package name and lookups, but launches with
        // contextCallback's context.
        Context context = this.context;
        Intent intent = new Intent();
        intent.setClassName(CAMP_PACKAGE, CAMP_ENTRY_CLASS);
        // EXTRA_PACKAGE names the sending app for Camp; EXTRA_DATA carries the parcelled
        // CampMessage.
        intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_DATA, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // getPackageInfo throws NameNotFoundException when Camp is absent, which maps to -2.
            context.getPackageManager().getPackageInfo(CAMP_PACKAGE, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            callback.onFail(-2, null);
            CampLog.e(TAG, "getPackageInfo error", e);
            return;
        }

        if (isVersionSupport()) {
            try {
                contextCallback.getContext().startActivity(intent);
            } catch (Exception e) {
                callback.onFail(-99, null);
                CampLog.e(TAG, "start camp entry activity error", e);
            }

        } else {
            callback.onFail(-4, null);
            CampLog.e(TAG, "camp version not support");
            return;
        }
        // Reached after any launch attempt, including one that failed with -99, so the callback is
        // then kept for Camp's reply.
        this.callback = callback;
    }

    /**
     * 判断camp是否安装
     *
     * @return
     */
    public boolean isInstall() {
        // Any failure, such as the package not being found, is logged and yields false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(CAMP_PACKAGE, PackageManager.GET_ACTIVITIES);
            return packageInfo != null;
        } catch (Exception e) {
            CampLog.e(TAG, "isInstall error", e);
        }
        return false;
    }

    /**
     * 判断版本是否支持
     *
     * @return
     */
    public boolean isVersionSupport() {
        CampLog.d(TAG, "isVersionSupport");
        try {
            // Supported means Camp's manifest meta-data holds a positive int under
            // open_sdk_version; a missing key gives getInt's default 0, hence false.
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(CAMP_PACKAGE, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData.getInt(CAMP_META_VERSION) > 0;
            }
        } catch (Exception e) {
            CampLog.e(TAG, "isVersionSupport error", e);
        }

        return false;
    }
}
