/*
 * Wraps the Weibo SDK so the game can share plain text, a link with text, several images, one
 * video or a web page card. Each share method checks its required arguments and calls ensureInit,
 * which creates and registers the static mWBAPI once using the first appKey. It then builds a
 * WeiboMultiMessage and passes it to shareMessage on UnityPlayer.currentActivity. The share result
 * comes back through the activity, which must hand it to HandleIntent, and only errors are
 * forwarded to the Unity object BootObj/WeiBoSys. The optional super-topic block is attached only
 * when both of its names are non-empty.
 */
package com.tencent.tmgp.Common.sdk;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class WeiBoAbility {
    public static final String TAG = "WeiBoAbility";

    /**
     * Public and static so other code can read it, but only ensureInit assigns it.
     */
    public static IWBAPI mWBAPI;

    /**
     * Set before registration, so the app is never registered a second time, even with another
     * appKey or after onInitFailure.
     */
    private static boolean isInit = false;

    private static void ensureInit(String appKey) {
        if (isInit) {
            Log.d(TAG, "WeiBoApi already init");
            return;
        }
        isInit = true;
        Log.d(TAG, "WeiBoApi start init");
        //创建AuthInfo对象
        AuthInfo authInfo = new AuthInfo(UnityPlayer.currentActivity, appKey, "REDIRECT_URL", "SCOPE");
        //创建IWBAPI对象
        mWBAPI = WBAPIFactory.createWBAPI(UnityPlayer.currentActivity);
        //通过WeiboAuthInfo对象，注册到微博sdk
        mWBAPI.registerApp(UnityPlayer.currentActivity, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "WeiBoApi onInitSuccess");
            }

            @Override
            public void onInitFailure(Exception e) {
                Log.d(TAG, "WeiBoApi onInitFailure");
            }
        });

        mWBAPI.setLoggerEnable(true);
    }

    /**
     * Passes an activity result back to the SDK. mWBAPI is only set by ensureInit, so a result
     * that comes before any share is not Weibo's and is ignored. Only errors reach Unity, as
     * "errorCode_errorMessage"; completion and cancel are only logged.
     */
    public static void HandleIntent(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "HandleIntent requestCode = " + requestCode + " resultCode = " + resultCode);
        if (mWBAPI == null) {
            return;
        }
        mWBAPI.doResultIntent(data, new WbShareCallback() {
            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete");
            }

            @Override
            public void onError(UiError uiError) {
                Log.d(TAG, "onError errorCode = " + uiError.errorCode + " errorMessage = "
                        + uiError.errorMessage + " errorDetail = " + uiError.errorDetail);
                UnityPlayer.UnitySendMessage("BootObj/WeiBoSys","OnShareCallBack"
                        , uiError.errorCode + "_" + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
            }
        });
    }

    // 是否安装微博客户端
    public static boolean isAppInstalled() {
        // getPackageInfo throws for a missing package, and the catch maps that to false; only the
        // main Weibo package is checked.
        try {
            PackageInfo info = UnityPlayer.currentActivity.getPackageManager()
                    .getPackageInfo("com.sina.weibo", 0);
            return info != null;
        } catch (Exception e) {
            Log.w(TAG, "isAppInstalled: fail to getPackageInfo", e);
            return false;
        }
    }

    public static void shareText(String appKey, String text) {
        if (TextUtils.isEmpty(text)) {
            Log.d(TAG, "shareText text is empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareText appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "shareText start text = " + text);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;

        mWBAPI.shareMessage(UnityPlayer.currentActivity, weiboMessage, true);
    }

    public static void shareLinkCard(String appKey, String linkUrl, String content, String sgName, String secName) {
        if (TextUtils.isEmpty(linkUrl)) {
            Log.d(TAG, "shareLinkCard linkUrl is empty");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            Log.d(TAG, "shareLinkCard content is empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareLinkCard appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "shareText start text = " + linkUrl + content);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // content comes first and the link is appended with no separator, so content "Go " and
        // link "u" give "Go u"; any spacing must be part of content.
        textObject.text = content + linkUrl;
        weiboMessage.textObject = textObject;

        // 超话信息
        if (!TextUtils.isEmpty(sgName) && !TextUtils.isEmpty(secName)) {
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = sgName;
            superGroupObject.secName = secName;
            weiboMessage.superGroupObject = superGroupObject;
        }

        mWBAPI.shareMessage(UnityPlayer.currentActivity, weiboMessage, true);
    }

    //分享图像
    public static void shareImage(String appKey, ArrayList<String> imagePaths, String content, String sgName, String secName) {
        // A null or empty list stops before init. Later, empty entries are skipped, so a list
        // holding only empty strings still sends a share with an empty image list.
        if (imagePaths == null || imagePaths.isEmpty()) {
            Log.d(TAG, "shareImage imagePaths is null or empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareImage appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "shareImage start imagePaths size = " + imagePaths.size());

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        MultiImageObject multiImageObject = new MultiImageObject();
        ArrayList<Uri> imageList = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            String imagePath = imagePaths.get(i);
            if (!TextUtils.isEmpty(imagePath)) {
                // Each path is only parsed as a string into a Uri; the file is not opened here, so
                // a bad path surfaces only inside the SDK.
                imageList.add(Uri.parse(imagePath));
                Log.d(TAG, "shareImage add imagePath = " + imagePath);
            } else {
                Log.d(TAG, "shareImage imagePath empty, index = " + i);
            }
        }
        multiImageObject.imageList = imageList;
        weiboMessage.multiImageObject = multiImageObject;

        // Text is optional for media shares, so without it no textObject is set.
        if (!TextUtils.isEmpty(content)) {
            TextObject textObject = new TextObject();
            textObject.text = content;
            weiboMessage.textObject = textObject;
        }

        // 超话信息
        if (!TextUtils.isEmpty(sgName) && !TextUtils.isEmpty(secName)) {
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = sgName;
            superGroupObject.secName = secName;
            weiboMessage.superGroupObject = superGroupObject;
        }

        mWBAPI.shareMessage(UnityPlayer.currentActivity, weiboMessage, true);
    }

    //分享视频
    public static void shareVideo(String appKey, String videoPath, String content, String sgName, String secName) {
        if (TextUtils.isEmpty(videoPath)) {
            Log.d(TAG, "shareVideo videoPath is null or empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareVideo appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "shareVideo start videoPath = " + videoPath);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        VideoSourceObject videoSourceObject = new VideoSourceObject();
        // The video path gets the same parse-only handling as the image paths in shareImage.
        videoSourceObject.videoPath = Uri.parse(videoPath);
        weiboMessage.videoSourceObject = videoSourceObject;

        if (!TextUtils.isEmpty(content)) {
            TextObject textObject = new TextObject();
            textObject.text = content;
            weiboMessage.textObject = textObject;
        }

        // 超话信息
        if (!TextUtils.isEmpty(sgName) && !TextUtils.isEmpty(secName)) {
            SuperGroupObject superGroupObject = new SuperGroupObject();
            superGroupObject.sgName = sgName;
            superGroupObject.secName = secName;
            weiboMessage.superGroupObject = superGroupObject;
        }

        mWBAPI.shareMessage(UnityPlayer.currentActivity, weiboMessage, true);
    }

    //分享应用链接
    public static void shareUrl(String appKey, String title, String description, String actionUrl, String defaultText) {
        // Only appKey is checked; title, description, actionUrl and defaultText are passed through
        // as given, including null.
        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareUrl appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "shareUrl start actionUrl = " + actionUrl);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        WebpageObject webpageObject = new WebpageObject();
        // A fresh random UUID is made on each call, so two shares of the same URL still carry
        // different identifiers.
        webpageObject.identify = UUID.randomUUID().toString();
        webpageObject.title = title;
        webpageObject.description = description;
        int id = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon", "mipmap", UnityPlayer.currentActivity.getPackageName());
        // There is no drawable fallback here, unlike the Kuaishou card, so an icon that is not a
        // bitmap file leaves bmp null.
        Bitmap bmp = BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(), id);
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // A null bmp makes this line throw; the catch below absorbs it and thumbData stays
            // unset, so the share goes ahead without a thumbnail. JPEG at quality 85 is lossy.
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            webpageObject.thumbData = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream does nothing, but close still declares IOException,
            // so it has to be caught.
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        webpageObject.actionUrl = actionUrl;
        webpageObject.defaultText = defaultText;
        weiboMessage.mediaObject = webpageObject;

        mWBAPI.shareMessage(UnityPlayer.currentActivity, weiboMessage, true);
    }
}
