/*
 * Stand-in for the Douyin open SDK's API implementation. A share, a sign-in or a page to open
 * goes to the installed Douyin app as an intent whose extras carry the request; the app answers by
 * starting the caller's entry activity with the response in its extras, which handleIntent reads
 * back. The app tells the API level it offers in its application meta-data META_API_LEVEL.
 */
package com.bytedance.sdk.open.douyin.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiImpl implements DouYinOpenApi {
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE";
    public static final String ACTION_SHARE_TO_CONTACT = "com.bytedance.sdk.open.action.SHARE_TO_CONTACT";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.action.AUTHORIZE";
    public static final String ACTION_COMMON = "com.bytedance.sdk.open.action.COMMON";
    public static final String KEY_CLIENT_KEY = "douyin_sdk.client_key";
    public static final String META_API_LEVEL = "BD_PLATFORM_SDK_VERSION";
    public static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};

    public static final int LEVEL_SHARE = 1;
    public static final int LEVEL_SHARE_TO_PUBLISH = 2;
    public static final int LEVEL_SHARE_TO_CONTACTS = 3;
    public static final int LEVEL_FILE_PROVIDER = 4;
    public static final int LEVEL_MIX_SHARE = 5;

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApiImpl(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    private String douyinPackage() {
        if (activity == null) {
            return null;
        }
        for (String pkg : DOUYIN_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }

    /** The installed Douyin app's API level, or -1 without one. */
    private int apiLevel() {
        String pkg = douyinPackage();
        if (pkg == null) {
            return -1;
        }
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(META_API_LEVEL);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public boolean isAppSupportShareToPublish() {
        return apiLevel() >= LEVEL_SHARE_TO_PUBLISH;
    }

    @Override
    public boolean isAppSupportMixShare() {
        return apiLevel() >= LEVEL_MIX_SHARE;
    }

    @Override
    public boolean isAppSupportShareToContacts() {
        return apiLevel() >= LEVEL_SHARE_TO_CONTACTS;
    }

    @Override
    public boolean isShareSupportFileProvider() {
        return apiLevel() >= LEVEL_FILE_PROVIDER;
    }

    @Override
    public boolean isSupportApi(int type, int minVersion) {
        return apiLevel() >= minVersion;
    }

    @Override
    public boolean share(Share.Request request) {
        if (request == null || request.mMediaContent == null || request.mMediaContent.mMediaObject == null
                || !request.mMediaContent.mMediaObject.checkArgs()) {
            return false;
        }
        int level = request.shareToPublish ? LEVEL_SHARE_TO_PUBLISH : LEVEL_SHARE;
        return apiLevel() >= level && send(ACTION_SHARE, request);
    }

    @Override
    public boolean shareToContacts(ShareToContact.Request request) {
        return request != null && request.checkArgs() && isAppSupportShareToContacts()
                && send(ACTION_SHARE_TO_CONTACT, request);
    }

    @Override
    public boolean authorize(Authorization.Request request) {
        return request != null && !TextUtils.isEmpty(request.scope) && send(ACTION_AUTHORIZE, request);
    }

    @Override
    public boolean openCommon(CommonAbility.Request request) {
        return request != null && send(ACTION_COMMON, request);
    }

    private boolean send(String action, BaseReq request) {
        String pkg = douyinPackage();
        if (pkg == null || TextUtils.isEmpty(clientKey)) {
            return false;
        }
        request.callerPackage = activity.getPackageName();
        Bundle extras = new Bundle();
        request.toBundle(extras);
        extras.putString(KEY_CLIENT_KEY, clientKey);
        Intent intent = new Intent(action).setPackage(pkg).putExtras(extras);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        BaseResp resp = extras == null ? null : responseOf(extras.getInt(BaseReq.KEY_TYPE, -1));
        if (resp == null) {
            if (handler != null) {
                handler.onErrorIntent(intent);
            }
            return false;
        }
        resp.fromBundle(extras);
        if (handler != null) {
            handler.onResp(resp);
        }
        return true;
    }

    private static BaseResp responseOf(int type) {
        switch (type) {
            case Share.TYPE_RESPONSE:
                return new Share.Response();
            case ShareToContact.TYPE_RESPONSE:
                return new ShareToContact.Response();
            case Authorization.TYPE_RESPONSE:
                return new Authorization.Response();
            case CommonAbility.TYPE_RESPONSE:
                return new CommonAbility.Response();
            default:
                return null;
        }
    }
}
