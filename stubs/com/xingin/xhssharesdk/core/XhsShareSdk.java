/*
 * Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk.core.XhsShareSdk). A note goes to
 * the Xiaohongshu app as an intent whose extras carry it, local files as content URIs of the app's
 * FileProvider with read access granted; the app reports the outcome with a broadcast
 * ACTION_RESULT, which reaches the share callback.
 */
package com.xingin.xhssharesdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    public static final String ACTION_SHARE = "com.xingin.xhssharesdk.action.SHARE_NOTE";
    public static final String ACTION_RESULT = "com.xingin.xhssharesdk.action.SHARE_RESULT";
    public static final String KEY_SESSION_ID = "xhs_sdk.session_id";
    public static final String KEY_ERROR_CODE = "xhs_sdk.error_code";
    public static final String KEY_ERROR_MESSAGE = "xhs_sdk.error_message";

    public static final int ERROR_EMPTY_APP_KEY = -1001;
    public static final int ERROR_NOT_REGISTERED = -1002;
    public static final int ERROR_NOT_INSTALLED = -1003;
    public static final int ERROR_VERSION_TOO_LOW = -1004;
    public static final int ERROR_EMPTY_NOTE = -1005;

    private static String sAppKey;
    private static XhsShareGlobalConfig sConfig;
    private static XhsShareCallback sCallback;
    private static BroadcastReceiver sReceiver;

    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config,
                                   XhsShareRegisterCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onError(ERROR_EMPTY_APP_KEY, "empty app key", null);
            return;
        }
        sAppKey = appKey;
        sConfig = config;
        if (sReceiver == null) {
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int code = intent.getIntExtra(KEY_ERROR_CODE, 0);
                    String session = intent.getStringExtra(KEY_SESSION_ID);
                    if (sCallback == null) {
                        return;
                    }
                    if (code == 0) {
                        sCallback.onSuccess(session);
                    } else {
                        sCallback.onError(session, code, intent.getStringExtra(KEY_ERROR_MESSAGE), null);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_RESULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(sReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(sReceiver, filter);
            }
        }
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        sCallback = callback;
    }

    /** Returns the share's session id; failures before the app is opened go to the callback. */
    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        VersionCheckResult check = XhsShareSdkTools.isSupportShareNote(context);
        if (sAppKey == null) {
            fail(sessionId, ERROR_NOT_REGISTERED, "not registered");
        } else if (check.checkResultCode == VersionCheckResult.NOT_INSTALLED) {
            fail(sessionId, ERROR_NOT_INSTALLED, "Xiaohongshu is not installed");
        } else if (check.checkResultCode != VersionCheckResult.SUPPORTED) {
            fail(sessionId, ERROR_VERSION_TOO_LOW, "Xiaohongshu is too old to share notes");
        } else if ((note.imageInfo == null || note.imageInfo.images.isEmpty())
                && (note.videoInfo == null || note.videoInfo.video == null)) {
            fail(sessionId, ERROR_EMPTY_NOTE, "the note has no image or video");
        } else {
            Intent intent = new Intent(ACTION_SHARE).setPackage(XhsShareSdkTools.XHS_PACKAGE)
                    .putExtra(KEY_SESSION_ID, sessionId)
                    .putExtra("xhs_sdk.app_key", sAppKey)
                    .putExtra("xhs_sdk.caller_package", context.getPackageName())
                    .putExtra("xhs_sdk.title", note.title)
                    .putExtra("xhs_sdk.content", note.content)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (note.imageInfo != null) {
                ArrayList<String> images = new ArrayList<>();
                for (XhsImageResourceBean image : note.imageInfo.images) {
                    images.add(location(context, image.uri, image.url));
                }
                intent.putStringArrayListExtra("xhs_sdk.images", images);
            }
            if (note.videoInfo != null) {
                intent.putExtra("xhs_sdk.video", location(context, note.videoInfo.video.uri, note.videoInfo.video.url));
                if (note.videoInfo.cover != null) {
                    intent.putExtra("xhs_sdk.cover", location(context, note.videoInfo.cover.uri, note.videoInfo.cover.url));
                }
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return sessionId;
    }

    /** A web address as it is; a local file through the FileProvider, readable by the app. */
    private static String location(Context context, Uri uri, String url) {
        if (uri == null) {
            return url;
        }
        if ("file".equalsIgnoreCase(uri.getScheme()) && sConfig != null && sConfig.fileProviderAuthority != null) {
            uri = FileProvider.getUriForFile(context, sConfig.fileProviderAuthority, new File(uri.getPath()));
        }
        context.grantUriPermission(XhsShareSdkTools.XHS_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    private static void fail(String sessionId, int code, String message) {
        if (sCallback != null) {
            sCallback.onError(sessionId, code, message, null);
        }
    }
}
