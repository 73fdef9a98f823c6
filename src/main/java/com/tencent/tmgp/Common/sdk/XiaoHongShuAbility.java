/*
 * Bridges Unity game code to the Xhs share SDK through static methods that Unity calls with an app
 * key. Each public entry first rejects an empty key and then runs ensureInit. On its first call
 * only, guarded by the static isInit flag, ensureInit registers the SDK and installs one shared
 * share callback. The share methods turn each path into an SDK resource: a Uri resource for file
 * and content schemes and a URL resource for anything else, as decided by isLocalUri. They then
 * hand an XhsNote to the SDK, and share errors flow back to Unity as "code_message" strings while
 * successes are only logged.
 */
package com.tencent.tmgp.Common.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.util.ArrayList;

public class XiaoHongShuAbility {

    public static final String TAG = "XiaoHongShuAbility";

    /**
     * Set on the first ensureInit call and never cleared, so the app key of that first call is the
     * one registered and keys passed later are ignored.
     */
    private static boolean isInit;

    private static void ensureInit(String appKey) {
        if (isInit) {
            Log.d(TAG, "XiaoHongShuApi already init");
            return;
        }
        // The flag is raised before registerApp runs, so a registration that ends in onError is
        // not attempted again by later calls.
        isInit = true;
        Log.d(TAG, "XiaoHongShuApi start init");
        XhsShareGlobalConfig globalConfig = new XhsShareGlobalConfig();
        globalConfig.setEnableLog(true);
        globalConfig.setClearCacheWhenShareComplete(true);
        globalConfig.setFileProviderAuthority("com.tencent.tmgp.sgame.fileProvider");
        globalConfig.setNeedRegisterReceiverWithOutsideActivity(true);
        // Registration binds to UnityPlayer.currentActivity, so this must run while a Unity
        // activity exists.
        XhsShareSdk.registerApp(UnityPlayer.currentActivity, appKey, globalConfig, new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                android.util.Log.d(TAG, "XiaoHongShuApi ShareRegister onSuccess: 注册成功！");
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                Log.e(TAG, "XiaoHongShuApi ShareRegister onError: 注册失败！errorCode = " + errorCode + " errorMessage = " + errorMessage);
            }
        });
        // The share callback is global to the SDK and set once here, so it serves every later
        // shareImageNote and shareVideoNote call.
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String sessionId) {
                Log.d(TAG, "Share onSuccess sessionId = " + sessionId);
            }

            @Override
            public void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable) {
                Log.d(TAG, "Share onError sessionId = " + sessionId + " errorCode = " + errorCode + " errorMessage = " + errorMessage);
                // Unity receives the error code and message joined by an underscore; for example,
                // code 3 with message "cancel" arrives as "3_cancel". The success path sends
                // nothing to Unity.
                UnityPlayer.UnitySendMessage("BootObj/XHSSys", "OnShareCallBack", errorCode + "_" + errorMessage);
            }

            @Override
            public void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable throwable) {
                Log.d(TAG, "Share onError2 sessionId = " + sessionId + " newErrorCode = " + newErrorCode + " oldErrorCode = " + oldErrorCode + " errorMessage = " + errorMessage);
                // The new error code is forwarded here, not the old one, so Unity receives the
                // same format from both error paths.
                UnityPlayer.UnitySendMessage("BootObj/XHSSys", "OnShareCallBack", newErrorCode + "_" + errorMessage);
            }
        });
    }

    public static boolean isAppInstalled(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "isAppInstalled appKey is empty");
            return false;
        }
        // Init runs even for a plain installation check, so whichever public method is called
        // first registers the SDK.
        ensureInit(appKey);
        if (XhsShareSdkTools.isXhsInstalled(UnityPlayer.currentActivity)) {
            return true;
        }
        return false;
    }

    public static boolean isSupportShareNote(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "isSupportShareNote appKey is empty");
            return false;
        }
        ensureInit(appKey);
        VersionCheckResult checkResult = XhsShareSdkTools.isSupportShareNote(UnityPlayer.currentActivity);
        Log.d(TAG, "isSupportShareNote checkResultCode is " + checkResult.checkResultCode);
        // Only a checkResultCode of 0 counts as support; every other code, including unknown ones,
        // yields false.
        if (checkResult.checkResultCode == 0) {
            return true;
        }
        return false;
    }

    public static void shareImageNote(String appKey, String title, String content, ArrayList<String> imagePaths) {
        // The list is checked before the app key, so an empty list returns without initializing
        // the SDK.
        if (imagePaths == null || imagePaths.isEmpty()) {
            Log.d(TAG, "shareImageNote imagePaths is null or empty");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareImageNote appKey is empty");
            return;
        }
        ensureInit(appKey);

        Log.d(TAG, "shareImageNote start");
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(title);
        xhsNote.setContent(content);
        ArrayList<XhsImageResourceBean> imageBeanList = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            if (!TextUtils.isEmpty(path)) {
                if (XiaoHongShuAbility.isLocalUri(path)) {
                    imageBeanList.add(new XhsImageResourceBean(Uri.parse(path)));
                } else {
                    imageBeanList.add(XhsImageResourceBean.fromUrl(path));
                }
                Log.d(TAG, "shareImageNote add imagePath = " + path);
            } else {
                Log.d(TAG, "shareImageNote imagePath empty, index = " + i);
            }
        }
        XhsImageInfo imageInfo = new XhsImageInfo(imageBeanList);
        xhsNote.setImageInfo(imageInfo);
        // The returned session id is only logged; the outcome arrives later through the callback
        // installed in ensureInit.
        String sessionId = XhsShareSdk.shareNote(UnityPlayer.currentActivity, xhsNote);
        Log.d(TAG, "shareImageNote done sessionId = " + sessionId);
    }

    public static void shareVideoNote(String appKey, String title, String content, String videoPath, String videoCoverPath) {
        if (TextUtils.isEmpty(videoPath)) {
            Log.d(TAG, "shareVideoNote videoPath is empty");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareVideoNote appKey is empty");
            return;
        }
        ensureInit(appKey);

        Log.d(TAG, "shareVideoNote start, video path = " + videoPath + " thumb = " + videoCoverPath);
        XhsNote xhsNote = new XhsNote();
        xhsNote.setTitle(title);
        xhsNote.setContent(content);
        // The cover stays null when videoCoverPath is empty, and that null is passed straight into
        // XhsVideoInfo.
        XhsVideoResourceBean videoResource = null;
        XhsImageResourceBean coverImageResourceBean = null;
        if (XiaoHongShuAbility.isLocalUri(videoPath)) {
            videoResource = new XhsVideoResourceBean(Uri.parse(videoPath));
        } else {
            videoResource = XhsVideoResourceBean.fromUrl(videoPath);
        }
        if (!TextUtils.isEmpty(videoCoverPath)) {
            if (XiaoHongShuAbility.isLocalUri(videoCoverPath)) {
                coverImageResourceBean = new XhsImageResourceBean(Uri.parse(videoCoverPath));
            } else {
                coverImageResourceBean = XhsImageResourceBean.fromUrl(videoCoverPath);
            }
        }
        XhsVideoInfo videoInfo = new XhsVideoInfo(videoResource, coverImageResourceBean);
        xhsNote.setVideoInfo(videoInfo);
        String sessionId = XhsShareSdk.shareNote(UnityPlayer.currentActivity, xhsNote);
        Log.d(TAG, "shareVideoNote done sessionId = " + sessionId);
    }

    public static boolean isLocalUri(String path) {
        String scheme = Uri.parse(path).getScheme();
        Log.d(TAG, "isLocalUri scheme = " + scheme);
        // The comparison ignores case, so "FILE" and "Content" also count as local.
        if ("file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme)) {
            return true;
        }
        return false;
    }

}
