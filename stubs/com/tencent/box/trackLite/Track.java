/*
 * Stand-in for the maker's event reporting library (com.tencent.box.trackLite), which sends events
 * with the reporter's common fields to the maker's Atta service. That service is not rebuilt: init
 * logs the common fields under the tag "Track" as "init <fields>", and each event as
 * "event <name> <params>", the params being the event's own followed by the param provider's.
 */
package com.tencent.box.trackLite;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Track {
    private static final String TAG = "Track";
    private static final Track INSTANCE = new Track();
    private volatile ContentProvider contentProvider;
    private volatile boolean debug;

    public static Track getInstance() {
        return INSTANCE;
    }

    public Track setIsDebug(boolean isDebug) {
        debug = isDebug;
        return this;
    }

    public Track setContentProvider(ContentProvider provider) {
        contentProvider = provider;
        return this;
    }

    public void init(Context context) {
        Log.i(TAG, "init " + (contentProvider == null ? "{}" : contentProvider.fields) + (debug ? " debug" : ""));
    }

    public Map<String, String> buildAdditionParamsMap(String code, String costMs, String msg) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        params.put("cost", costMs);
        params.put("msg", msg);
        return params;
    }

    public Map<String, String> buildAdditionParamsMap(String code, String costMs, String msg, String openId, String ts) {
        Map<String, String> params = buildAdditionParamsMap(code, costMs, msg);
        params.put("openid", openId);
        params.put("ts", ts);
        return params;
    }

    public void event(String name, Map<String, String> params) {
        Map<String, String> all = new LinkedHashMap<>(params);
        ContentProvider provider = contentProvider;
        if (provider != null) {
            all.putAll(provider.paramProvider.getParams());
        }
        Log.i(TAG, "event " + name + " " + all);
    }
}
