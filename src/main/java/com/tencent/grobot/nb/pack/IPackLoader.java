package com.tencent.grobot.nb.pack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.grobot.GRobotApplication;

/**
 * 包信息加载器基类
 */
abstract class IPackLoader {
    /**
     * callback
     */
    protected PackListener listener = null;
    /**
     * game id
     */
    protected final String gameId;
    /**
     * user id
     */
    protected final String openId;
    /**
     * 现网和测试
     */
    protected final boolean isDebug;

    /**
     * 构造函数
     * @param gameId    gameId
     * @param openId    openId
     * @param isDebug   debug
     */
    protected IPackLoader(String gameId, String openId, boolean isDebug) {
        this.gameId = gameId;
        this.openId = openId;
        this.isDebug = isDebug;
    }

    /**
     * 设置监听
     * @param listener  listener
     */
    public void listener(PackListener listener) {
        this.listener = listener;
    }

    /**
     * 回调
     * @param code      error code
     * @param info      info
     * @param force     forced
     */
    protected void callListener(int code, PackageInfo info, boolean force) {
        if (this.listener != null) {
            this.listener.onReceivePackInfo(this, code, info, force);
        }
    }

    /**
     * The package server: the app's meta-data setting com.tencent.grobot.PACK_URL
     * (com.tencent.grobot.PACK_URL_TEST in debug), else the placeholder host.
     */
    protected String urlBase() {
        String name = isDebug ? "com.tencent.grobot.PACK_URL_TEST" : "com.tencent.grobot.PACK_URL";
        String base = isDebug ? "https://testsdk.api.example" : "https://sdk.api.example";
        Context context = GRobotApplication.self();
        if (context != null) {
            try {
                Bundle settings = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (settings != null && settings.getString(name) != null) {
                    base = settings.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // no settings: the placeholder host
            }
        }
        return base;
    }

    /**
     * 请求功能
     */
    public abstract void request();
}
