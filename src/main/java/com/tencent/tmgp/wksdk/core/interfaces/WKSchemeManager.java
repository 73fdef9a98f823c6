/*
 * A lazily created singleton that keeps a static SparseArray of IScheme observers keyed by int.
 * dispatchIntent passes an intent to each observer in ascending key order, since SparseArray keeps
 * its keys sorted. parseUrl2Bundle turns a query string into a Bundle of string values.
 */
package com.tencent.tmgp.wksdk.core.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.tmgp.wksdk.core.tools.WKLog;

public class WKSchemeManager {

    private static WKSchemeManager instance;

    private WKSchemeManager(){
    }

    /**
     * Double-checked locking, so the instance is created once, on the first call.
     */
    public static WKSchemeManager getInstance(){
        if(instance == null){
            synchronized (WKSchemeManager.class){
                if(instance == null){
                    instance = new WKSchemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static and shared by all callers. Each key holds one observer.
     */
    public static SparseArray<IScheme> mActivityMessageQueue = new SparseArray<>();

    /**
     * 分发处理SCHEME传递过来的参数
     * @param intent 包含路径参数信息
     */
    public void dispatchIntent(Intent intent) {
        WKLog.d("WKSchemeManager dispatchIntent: " + intent);

        for (int i = 0; i < mActivityMessageQueue.size(); i++) {
            int key = mActivityMessageQueue.keyAt(i);
            // 每一个观察者处理和自己相关的逻辑
            mActivityMessageQueue.get(key).handleIntent(intent);
        }
    }

    /**
     * Splits on '&' and then on '='. For example, "a=1&b&c=x=y" gives a="1", b="" and c="x",
     * because text after a second '=' is dropped. Values are not URL-decoded. A null or empty
     * query returns an empty Bundle.
     */
    public Bundle parseUrl2Bundle(String url) {
        Bundle bundle = new Bundle();

        try {
            if ((url == null) || (url.isEmpty())) {
                WKLog.e("url has no params");
                return bundle;
            }

            String[] params = url.split("[&]");

            for(String param : params) {
                String[] pair = param.split("[=]");

                if(pair.length > 1) {
                    bundle.putString(pair[0], pair[1]);
                }
                else {
                    bundle.putString(pair[0], "");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * put replaces any observer already registered under the same key.
     */
    public void addActivityMessage(int key, IScheme schemeObserver) {
        if (mActivityMessageQueue != null) {
            mActivityMessageQueue.put(key, schemeObserver);
        } else {
            WKLog.e("mActivityMessageQueue is null");
        }
    }

    public void removeActivityMessage(int key) {
        if (mActivityMessageQueue != null) {
            mActivityMessageQueue.remove(key);
        } else {
            WKLog.e("mActivityMessageQueue is null");
        }
    }
}
