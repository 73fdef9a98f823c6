/*
 * Connects a Unity game to the Kuaishou open SDK through static entry points that share a web
 * card, publish one picture or video, or send several media files to the multi-clip flow. Every
 * share method first checks its arguments and then calls ensureInit. That call builds the shared
 * static kwaiOpenAPI once against UnityPlayer.currentActivity and registers the result listener.
 * Each request gets a session id from that API, a fixed transaction tag and both target platforms,
 * and is then handed to sendReq. The outcome arrives later, asynchronously, through onRespResult,
 * which forwards it to the Unity object BootObj/KuaiShouSys.
 */
package com.tencent.tmgp.Common.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.MultiMediaClip;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoPublish;
import com.kwai.opensdk.sdk.model.socialshare.KwaiMediaMessage;
import com.kwai.opensdk.sdk.model.socialshare.KwaiWebpageObject;
import com.kwai.opensdk.sdk.model.socialshare.ShareMessage;
import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class KuaiShouAbility {
    public static final String TAG = "KuaiShouAbility";

    public static final String KUAISHOU_PACKAGE_NAME = "com.smile.gifmaker";
    public static final String KUAISHOU_LITE_PACKAGE_NAME = "com.kuaishou.nebula";  // 快手极速版

    /**
     * Stays null until the first ensureInit call creates it; every later request reuses that one
     * instance.
     */
    private static IKwaiOpenAPI kwaiOpenAPI;
    /**
     * Set before the API is built, so only the first call's appKey ever takes effect; a later call
     * with a different key reuses the first API.
     */
    private static boolean isInit = false;

    /**
     * Binds the API to whichever activity is current at the first call, applies the jump
     * configuration and registers one listener that serves every request type.
     */
    private static void ensureInit(String appKey) {
        if (isInit) {
            Log.d(TAG, "KuaiShouApi already init");
            return;
        }
        isInit = true;
        Log.d(TAG, "KuaiShouApi start init");
        // 初始化快手开放平台api
        kwaiOpenAPI = new KwaiOpenAPI(UnityPlayer.currentActivity, appKey);
        // sdk 配置
        OpenSdkConfig openSdkConfig = new OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(false)//点击跳转时设置是否当目标app 未安装时强制跳转
                .setGoToMargetAppVersionNotSupport(false)//点击跳转时设置是否当目标app 版本不支持时依然强制跳转
                .setSetNewTaskFlag(true)//点击跳转时设置是否使用 FLAG_ACTIVITY_NEW_TASK 标记
                .setSetClearTaskFlag(true)//点击跳转时设置是否使用 FLAG_ACTIVITY_CLEAR_TASK 标记
                .setShowDefaultLoading(false)
                .build();
        kwaiOpenAPI.setOpenSdkConfig(openSdkConfig);
        // 用户分享到快手后的回调监听
        kwaiOpenAPI.addKwaiAPIEventListerer(new IKwaiAPIEventListener() {
            @Override
            public void onRespResult(BaseResp baseResp) {
                Log.i(TAG, "onRespResult errorCode = " + baseResp.errorCode + " errorMsg = "
                        + baseResp.errorMsg + " transaction = " + baseResp.transaction
                        + " sessionId = " + baseResp.sessionId);
                // Every response is forwarded the same way whatever its transaction tag, as
                // errorCode and errorMsg joined by an underscore, so code 5 with message "x"
                // reaches Unity as "5_x".
                UnityPlayer.UnitySendMessage("BootObj/KuaiShouSys","OnShareCallBack"
                        , baseResp.errorCode + "_" + baseResp.errorMsg);
            }
        });
    }

    // 是否安装快手客户端
    public static boolean isAppInstalled() {
        // True if either the main app or the lite app is installed; the lite package is looked up
        // only when the main one is not found.
        return isAppInstalled(UnityPlayer.currentActivity, KUAISHOU_PACKAGE_NAME)
                || isAppInstalled(UnityPlayer.currentActivity, KUAISHOU_LITE_PACKAGE_NAME);
    }

    public static boolean isAppInstalled(Context context, String packagename){
        if(!TextUtils.isEmpty(packagename)) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and the catch turns that into false; a null or empty name also gives false
                // without a lookup.
                PackageInfo info = context.getPackageManager().getPackageInfo(packagename, 0);
                if(info != null)return true;
            } catch (Exception e) {
                Log.w(TAG, "isAppInstalled: fail to getPackageInfo", e);
            }
        }
        return false;
    }

    // 分享分享落地页卡片
    public static void shareMessage(String appKey, String pageUrl, String title, String description) {
        // Both checks run before ensureInit, so a call with a missing URL or key never creates the
        // API.
        if (TextUtils.isEmpty(pageUrl)) {
            Log.d(TAG, "shareMessage webpageUrl is empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "shareMessage appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "shareMessage start, web pageUrl = " + pageUrl);

        //创建消息结构
        ShareMessage.Req request = new ShareMessage.Req();
        // The session id can only be read after ensureInit, because kwaiOpenAPI is null before the
        // first init.
        request.sessionId = kwaiOpenAPI.getOpenAPISessionId();
        //唯一标识，当用户分享到快手后，会通过onRespResult接口返回struct中设置的内容
        request.transaction = "sharemessage";
        // 分享到快手和快手极速版
        request.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
        //创建分享内容
        request.message = new KwaiMediaMessage();
        request.message.mediaObject = new KwaiWebpageObject();
        //落地页超链，click this 会跳转到webpageUrl指向的链接
        ((KwaiWebpageObject) request.message.mediaObject).webpageUrl = pageUrl;
        //分享的卡片内容
        request.message.title = title;
        request.message.description = description;

        // 卡片icon
        int logoId = UnityPlayer.currentActivity.getResources().getIdentifier("app_icon", "mipmap", UnityPlayer.currentActivity.getPackageName());
        Bitmap bmp = BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(), logoId);
        // decodeResource returns null for icons that are not bitmap files, such as vector or
        // adaptive drawables, so those are drawn onto a new ARGB bitmap instead.
        if (bmp == null) {
            Drawable drawable = UnityPlayer.currentActivity.getDrawable(logoId);
            // Intrinsic size is -1 for drawables that have none, and createBitmap rejects sides
            // below 1, so each side is clamped; a -1 by -1 drawable becomes a 1x1 bitmap.
            bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // Bounds must be set before draw, because otherwise the drawable paints into an empty
            // rectangle and the bitmap stays blank.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the encoded bytes become the
        // card thumbnail.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        request.message.thumbData = baos.toByteArray();

        //申请分享到快手
        kwaiOpenAPI.sendReq(request, UnityPlayer.currentActivity);
    }

    // 发布图片或分享本地图片，多张图片则调用多图剪辑
    public static void publishPicture(String appKey, ArrayList<String> imagePaths, ArrayList<String> tags) {
        // A list of size 0 or 1 takes the single path, which reads element 0; two or more paths go
        // to the multi-clip flow.
        if (imagePaths.size() > 1) {
            Log.d(TAG, "publishPicture call clip");
            clipMultiMedia(appKey, imagePaths, tags);
        } else {
            Log.d(TAG, "publishPicture call Single");
            publishSinglePicture(appKey, imagePaths.get(0), tags);
        }
    }

    // 发布视频或分享本地视频，多个视频则调用多图剪辑
    public static void publishVideo(String appKey, ArrayList<String> videoPaths, String cover
            , ArrayList<String> tags) {
        // Only the single path uses cover; the clip path receives the paths and tags but no cover.
        if (videoPaths.size() > 1) {
            Log.d(TAG, "publishVideo call clip");
            clipMultiMedia(appKey, videoPaths, tags);
        } else {
            Log.d(TAG, "publishVideo call Single");
            publishSingleVideo(appKey, videoPaths.get(0), cover, tags);
        }
    }

    // 单图分享
    public static void publishSinglePicture(String appKey, String imagePath, ArrayList<String> tags) {
        if (TextUtils.isEmpty(imagePath)) {
            Log.d(TAG, "publishPicture imagePath is empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "publishPicture appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "publishPicture start, image path = " + imagePath);

        //单图分享的请求
        SinglePicturePublish.Req request = new SinglePicturePublish.Req();
        //唯一标识，因为分享流程是异步的，当用户完成分享，会通过onRespResult接口返回struct中设置的内容
        request.transaction = "SinglePicturePublish"; //openId采用默认的openId
        request.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
        request.sessionId = kwaiOpenAPI.getOpenAPISessionId();
        request.mediaInfo = new PostShareMediaInfo();

        ArrayList<String> imgPaths = new ArrayList<>();
        // The SDK takes a list even for one asset, so the single path is wrapped in a one-element
        // list.
        imgPaths.add(imagePath); //本地图片路径
        request.mediaInfo.mMultiMediaAssets = imgPaths;

        // 快手端相关标签
        StringBuilder extra = new StringBuilder();
        // tags must not be null because it is iterated directly. Each tag gets a '#' prefix and
        // the tags are joined with no separator, so [a, b] gives "#a#b" and an empty list gives
        // "".
        for (String tag : tags) {
            extra.append("#").append(tag);
        }
        request.mediaInfo.mTag = extra.toString();

        //申请分享到快手
        kwaiOpenAPI.sendReq(request, UnityPlayer.currentActivity);
    }

    // 单视频发布
    public static void publishSingleVideo(String appKey, String videoPath, String cover, ArrayList<String> tags) {
        if (TextUtils.isEmpty(videoPath)) {
            Log.d(TAG, "publishSingleVideo videoPath is empty");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "publishSingleVideo appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "publishSingleVideo start, video path = " + videoPath);

        //创建分享请求
        SingleVideoPublish.Req request = new SingleVideoPublish.Req();
        //唯一标识，因为分享流程是异步的，当用户完成分享，会通过onRespResult接口返回struct中设置的内容
        request.transaction = "SingleVideoPublish"; //openId采用默认的openId
        request.setPlatformArray(new String[]{"kwai_app", "nebula_app"});
        request.sessionId = kwaiOpenAPI.getOpenAPISessionId();
        request.mediaInfo = new PostShareMediaInfo();

        ArrayList<String> imgPaths = new ArrayList<>();
        imgPaths.add(videoPath); //本地视频的路径
        request.mediaInfo.mMultiMediaAssets = imgPaths;
        // cover is passed through without a check, so null or empty reaches the request as given.
        request.mCover = cover; //封面路径

        // 快手端相关标签
        StringBuilder extra = new StringBuilder();
        for (String tag : tags) {
            extra.append("#").append(tag);
        }
        request.mediaInfo.mTag = extra.toString();

        request.mediaInfo.mDisableFallback = false;

        //申请分享到快手
        kwaiOpenAPI.sendReq(request, UnityPlayer.currentActivity);
    }

    // 多图或多视频剪辑
    public static void clipMultiMedia(String appKey, ArrayList<String> mediaPaths, ArrayList<String> tags) {
        // mediaPaths itself gets no emptiness check here; the loop below drops empty entries
        // instead.
        if (TextUtils.isEmpty(appKey)) {
            Log.d(TAG, "clipMultiMedia appKey is empty");
            return;
        }

        ensureInit(appKey);

        Log.d(TAG, "clipMultiMedia start");

        MultiMediaClip.Req request = new MultiMediaClip.Req();
        //唯一标识，因为分享流程是异步的，当用户完成分享，会通过onRespResult接口返回struct中设置的内容
        request.sessionId = kwaiOpenAPI.getOpenAPISessionId();
        request.transaction = "MultiMediaClip";
        request.mediaInfo = new PostShareMediaInfo();
        request.setPlatformArray(new String[]{"kwai_app", "nebula_app"});

        ArrayList<String> medias = new ArrayList<>();
        // Null or empty entries are skipped and their index is logged, so [a, "", b] sends [a, b].
        for (int i = 0; i < mediaPaths.size(); i++) {
            String mediaPath = mediaPaths.get(i);
            if (!TextUtils.isEmpty(mediaPath)) {
                medias.add(mediaPath); //分享的媒体路径
                Log.d(TAG, "clipMultiMedia add mediaPath = " + mediaPath);
            } else {
                Log.d(TAG, "clipMultiMedia add mediaPath empty, index = " + i);
            }
        }
        request.mediaInfo.mMultiMediaAssets = medias;

        // 快手端相关标签
        StringBuilder extra = new StringBuilder();
        // Builds the same '#'-joined tag string as the single publish methods.
        for (String tag : tags) {
            extra.append("#").append(tag);
        }
        request.mediaInfo.mTag = extra.toString();

        request.mediaInfo.mDisableFallback = false;

        //申请分享到快手
        kwaiOpenAPI.sendReq(request, UnityPlayer.currentActivity);
    }
}
