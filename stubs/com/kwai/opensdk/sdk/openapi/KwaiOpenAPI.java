/*
 * Stand-in for the Kuaishou open SDK's API (com.kwai.opensdk.sdk.openapi.KwaiOpenAPI). A request goes
 * to the installed Kuaishou app (or its lite edition) as an intent whose extras carry it and name
 * the SDK's KwaiHandlerActivity, which the app starts with the answer; the answer reaches the
 * listeners of the API object whose session it names.
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class KwaiOpenAPI implements IKwaiOpenAPI {
    public static final String ACTION_REQUEST = "com.kwai.opensdk.action.REQUEST";
    public static final String PLATFORM_KWAI = "kwai_app";
    public static final String PLATFORM_NEBULA = "nebula_app";

    private static final Map<String, KwaiOpenAPI> sSessions = new HashMap<>();

    private final Context context;
    private final String appId;
    private final String sessionId = UUID.randomUUID().toString();
    private final List<IKwaiAPIEventListener> listeners = new ArrayList<>();
    private OpenSdkConfig config = new OpenSdkConfig.Builder().build();

    public KwaiOpenAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        synchronized (sSessions) {
            sSessions.put(sessionId, this);
        }
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeKwaiAPIEventListerer() {
        listeners.clear();
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    public static String packageOf(String platform) {
        if (PLATFORM_KWAI.equals(platform)) {
            return "com.smile.gifmaker";
        }
        if (PLATFORM_NEBULA.equals(platform)) {
            return "com.kuaishou.nebula";
        }
        return null;
    }

    private String installedTarget(String[] platforms) {
        if (platforms == null) {
            platforms = new String[]{PLATFORM_KWAI};
        }
        for (String platform : platforms) {
            String pkg = packageOf(platform);
            try {
                if (pkg != null) {
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    return pkg;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    @Override
    public boolean sendReq(BaseReq req, Activity activity) {
        String target = installedTarget(req.getPlatformArray());
        if (target == null || activity == null) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("kwai_sdk.app_id", appId);
        extras.putString("kwai_sdk.caller_package", activity.getPackageName());
        extras.putString("kwai_sdk.caller_entry", KwaiHandlerActivity.class.getName());
        Intent intent = new Intent(ACTION_REQUEST).setPackage(target).putExtras(extras);
        if (config.newTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (config.clearTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Hands an answer from the Kuaishou app to the listeners of its session. */
    static boolean dispatch(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return false;
        }
        BaseResp resp = new BaseResp(extras);
        KwaiOpenAPI api;
        synchronized (sSessions) {
            api = sSessions.get(resp.sessionId);
        }
        if (api == null) {
            return false;
        }
        for (IKwaiAPIEventListener listener : new ArrayList<>(api.listeners)) {
            listener.onRespResult(resp);
        }
        return true;
    }
}
