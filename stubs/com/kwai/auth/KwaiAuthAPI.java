/*
 * Stand-in for the Kuaishou login SDK (com.kwai.auth.KwaiAuthAPI). A request goes to the first
 * installed Kuaishou app of its platforms as an intent whose extras carry it and name
 * KwaiAuthActivity, which the app starts with its answer; the answer goes to the listener of the
 * request whose state it carries.
 */
package com.kwai.auth;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KwaiAuthAPI {
    public static final String ACTION_AUTH = "com.kwai.auth.action.AUTH";
    public static final int ERROR_NO_APP = -1005;

    private static volatile KwaiAuthAPI sInstance;

    private final Map<String, ILoginListener> pending = new ConcurrentHashMap<>();

    public static void init(Application application) {
        sInstance = new KwaiAuthAPI();
    }

    public static KwaiAuthAPI getInstance() {
        return sInstance;
    }

    private static String installedTarget(Activity activity, KwaiAuthRequest request) {
        for (String platform : request.platforms()) {
            String pkg = KwaiOpenAPI.packageOf(platform);
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    public void sendRequest(Activity activity, KwaiAuthRequest request, ILoginListener listener) {
        String target = activity == null ? null : installedTarget(activity, request);
        if (target == null) {
            listener.onFailed(request.state, ERROR_NO_APP, "no Kuaishou app to sign in with");
            return;
        }
        Bundle extras = new Bundle();
        request.toBundle(extras);
        extras.putString("kwai_auth.caller_package", activity.getPackageName());
        extras.putString("kwai_auth.caller_entry", KwaiAuthActivity.class.getName());
        pending.put(String.valueOf(request.state), listener);
        try {
            activity.startActivity(new Intent(ACTION_AUTH).setPackage(target).putExtras(extras));
        } catch (ActivityNotFoundException e) {
            pending.remove(String.valueOf(request.state));
            listener.onFailed(request.state, ERROR_NO_APP, e.getMessage());
        }
    }

    /** Hands an answer from the Kuaishou app to its request's listener. */
    static void dispatch(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || sInstance == null) {
            return;
        }
        InternalResponse response = new InternalResponse(extras);
        ILoginListener listener = sInstance.pending.remove(String.valueOf(response.getState()));
        if (listener == null) {
            return;
        }
        if (response.getErrorCode() == InternalResponse.CANCEL) {
            listener.onCancel();
        } else {
            listener.onSuccess(response);
        }
    }
}
