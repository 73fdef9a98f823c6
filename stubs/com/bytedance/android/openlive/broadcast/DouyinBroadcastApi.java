/*
 * Stand-in for the Douyin live broadcast SDK (com.bytedance.android.openlive.broadcast.DouyinBroadcastApi).
 * Douyin's live servers are not rebuilt; this keeps what they would: the set-up, the Douyin token
 * the host hands over, and the one open room. Set-up needs the broadcast plugin at pluginPath; the
 * broadcast dialog asks the host's start check before it opens a room, whose RTMP push URL points
 * at this machine.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.android.openlive.broadcast.api.AccountAuthCallback;
import com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig;
import com.bytedance.android.openlive.broadcast.api.IAccountInfoCallback;
import com.bytedance.android.openlive.broadcast.api.IBroadcastDialogCallback;
import com.bytedance.android.openlive.broadcast.api.IBroadcastIntercept;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;

import java.io.File;
import java.util.Map;

public class DouyinBroadcastApi {
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_CANNOT_ATTACH = -2;
    public static final int ERROR_NO_TOKEN = -3;
    public static final int ERROR_NO_ROOM = -4;
    /** The account has no valid authorisation for the live service. */
    public static final int ERROR_AUTH_INVALID = 4019002;

    private static BroadcastInitConfig sConfig;
    private static boolean sInitialized;
    private static Token sToken;
    private static String sRoomId;
    private static String sPushUrl;
    private static int sRoomCount;

    public static void init(BroadcastInitConfig config) {
        sConfig = config;
        sInitialized = config.pluginPath != null && new File(config.pluginPath).exists();
        if (!sInitialized) {
            if (config.initListener != null) {
                config.initListener.onInitializeFail("broadcast plugin: not found at " + config.pluginPath);
            }
            return;
        }
        if (config.authInfoDelegate != null) {
            config.authInfoDelegate.getAuthInfo(DouyinBroadcastApi::setToken);
        }
        if (config.initListener != null) {
            config.initListener.onInitializeSuccess();
        }
    }

    private static boolean setToken(Token token) {
        if (token == null || TextUtils.isEmpty(token.accessToken) || TextUtils.isEmpty(token.openId)) {
            return false;
        }
        sToken = token;
        return true;
    }

    public static boolean isAuthorized() {
        return sInitialized && sToken != null;
    }

    /** The account is known to the live service by its Douyin open id. */
    public static void fetchAccountInfo(IAccountInfoCallback callback) {
        AccountInfoResp resp = new AccountInfoResp();
        if (isAuthorized()) {
            resp.statusCode = 0;
            resp.nickName = sToken.openId;
        } else {
            resp.statusCode = ERROR_AUTH_INVALID;
        }
        callback.onResult(resp);
    }

    /** Logs in with a fresh token from the host; the callback runs once. */
    public static void login(Activity activity, boolean forceAuth, boolean useH5, boolean syncAccount,
                             AccountAuthCallback callback) {
        if (!sInitialized || sConfig.authInfoDelegate == null) {
            callback.onFailed(ERROR_NOT_INITIALIZED, "not initialized");
            return;
        }
        final boolean[] answered = {false};
        sConfig.authInfoDelegate.updateAuthInfo(token -> {
            if (answered[0]) {
                return;
            }
            answered[0] = true;
            if (setToken(token)) {
                callback.onSuccess();
            } else {
                callback.onFailed(ERROR_NO_TOKEN, "no token");
            }
        });
    }

    /**
     * Resumes the open room, or shows the broadcast dialog: Start asks the host's start check and
     * opens a room, Cancel and More report to the callback.
     */
    public static void startGameBroadcastWithDialog(Activity activity, Map<String, String> params,
                                                    IBroadcastDialogCallback callback) {
        if (!sInitialized) {
            callback.onError(ERROR_NOT_INITIALIZED, "not initialized");
            return;
        }
        if (!callback.canAttach(activity)) {
            callback.onError(ERROR_CANNOT_ATTACH, "cannot attach to the activity");
            return;
        }
        if (!isAuthorized()) {
            callback.onError(ERROR_AUTH_INVALID, "authorization required");
            return;
        }
        if (sRoomId != null) {
            ResumeLiveResp resp = new ResumeLiveResp();
            resp.pushUrl = sPushUrl;
            callback.onContinueResult(resp);
            return;
        }
        String title = params.get("title");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? "Douyin live" : title)
                .setPositiveButton("Start", null)
                .setNegativeButton("Cancel", null)
                .setNeutralButton("More", null)
                .setOnCancelListener(d -> callback.onCancel())
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> dialog.cancel());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> callback.onMoreClick());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            IBroadcastIntercept.IInterceptResult result = (canStart, tips) -> {
                if (!canStart) {
                    if (!TextUtils.isEmpty(tips)) {
                        Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                dialog.dismiss();
                sRoomId = sConfig.appId + "_" + sToken.openId + "_" + (++sRoomCount);
                sPushUrl = "rtmp://localhost/live/" + sRoomId;
                StartLiveResp resp = new StartLiveResp();
                resp.openRoomId = sRoomId;
                resp.rtmpPushUrl = sPushUrl;
                callback.onCreateResult(resp);
            };
            if (sConfig.intercept != null) {
                sConfig.intercept.onStartBroadcast(result);
            } else {
                result.onInterceptResult(true, null);
            }
        });
    }

    public static EndLiveResp turnOffBroadcast(String roomId) {
        EndLiveResp resp = new EndLiveResp();
        if (roomId == null || !roomId.equals(sRoomId)) {
            resp.statusCode = ERROR_NO_ROOM;
            resp.prompts = "no open room " + roomId;
            return resp;
        }
        sRoomId = null;
        sPushUrl = null;
        return resp;
    }
}
