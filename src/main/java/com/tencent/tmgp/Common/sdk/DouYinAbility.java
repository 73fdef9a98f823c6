/*
 * Wraps the Douyin open SDK for the Unity player. Each method taking a client key first
 * initialises the SDK factory once per process through a shared static flag. It then either asks
 * an API instance, built on UnityPlayer.currentActivity, about a capability, or fills and sends a
 * share request. Share methods copy caller paths and hashtags into fresh lists, skip empty
 * entries, and attach a state string and an "open_anchor_extra" bundle value before calling share
 * or shareToContacts. An empty client key makes each of those methods return false or return
 * early. The mini-app share also registers a one-shot response handler in DouYinEntryActivity's
 * queue.
 */
package com.tencent.tmgp.Common.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.aweme.base.MixObject;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.base.openentity.HashtagTitleMarker;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.tencent.tmgp.Common.PathUtil;
import com.tencent.tmgp.wdsdk.douyin.common.DouYinEntryActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * 抖音封装类
 */
public class DouYinAbility {
    /**
     * Package names probed by the install checks; DOUYIN_HOTSOON_PACKAGE_NAME is checked only by
     * isAppInstalled(String), not by isAppInstalledMainLite.
     */
    public static final String DOUYIN_LITE_PACKAGE_NAME = "com.ss.android.ugc.aweme.lite";
    public static final String DOUYIN_PACKAGE_NAME = "com.ss.android.ugc.aweme";
    public static final String DOUYIN_HOTSOON_PACKAGE_NAME = "com.ss.android.ugc.live";

    public static final String TAG = "DouYinAbility";
    /**
     * Process-wide flag read and set only by ensureInit; once true it never resets, so only the
     * first client key reaches DouYinOpenConfig and later keys do not change the configuration.
     */
    private static boolean isInit = false;

    /**
     * Every key-taking method calls this before DouYinOpenApiFactory.create, so the factory holds
     * a config before any API instance is made; calls after the first only log and return.
     */
    private static void ensureInit(String clientKey) {
        if (isInit) {
            Log.d(TAG, "DouYinOpenApi already init");
            return;
        }
        isInit = true;
        Log.d(TAG, "DouYinOpenApi start init");

        DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(clientKey);
        DouYinOpenApiFactory.init(douYinOpenConfig);
        DouYinOpenApiFactory.setDebuggable(true);
    }

    /**
     * 判断抖音是否安装
     */
    public static boolean isAppInstalled(String clientKey) {
        // A null or empty key returns false before any SDK call, so nothing runs on an
        // uninitialised factory.
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "isAppInstalled clientKey is empty");
            return false;
        }

        // The install checks below use PackageManager alone; initialising here only readies the
        // factory for later share and capability calls.
        ensureInit(clientKey);

        // check app installed
        return    isAppInstalled(UnityPlayer.currentActivity, DOUYIN_PACKAGE_NAME)
            || isAppInstalled(UnityPlayer.currentActivity, DOUYIN_LITE_PACKAGE_NAME)
            || isAppInstalled(UnityPlayer.currentActivity, DOUYIN_HOTSOON_PACKAGE_NAME);
    }

    /**
     * 判断抖音是否安装
     */
    public static boolean isAppInstalledMainLite(String clientKey) {
        // Same as isAppInstalled(String) except that the hotsoon package is not checked, so a
        // device with only that app installed gives false here.
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "isAppInstalledMainLite clientKey is empty");
            return false;
        }

        ensureInit(clientKey);

        // check app installed
        return isAppInstalled(UnityPlayer.currentActivity, DOUYIN_PACKAGE_NAME)
            || isAppInstalled(UnityPlayer.currentActivity, DOUYIN_LITE_PACKAGE_NAME);
    }

    /**
     * A null or empty package name returns false without a lookup; an unknown package makes
     * getPackageInfo throw NameNotFoundException, which the catch logs and turns into false, as it
     * does a null context.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                // Flags 0 request only the basic package record, which is all that is needed to
                // prove the package exists.
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    return true;
                }
            } catch (Exception e) {
                Log.w(TAG, "isAppInstalled: fail to getPackageInfo", e);
            }
        }
        return false;
    }

    /**
     * 判断当前抖音版本是否支持直接分享内容到投稿页
     */
    public static boolean isSupportShareToPublish(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "isSupportShareToPublish clientKey is empty");
            return false;
        }

        ensureInit(clientKey);

        // A fresh API instance is created on each call on whatever activity Unity currently holds;
        // none is cached between calls.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        // The answer is whatever the SDK reports for the installed app; an empty key
        // short-circuits to false above without asking it.
        return douYinOpenApi.isAppSupportShareToPublish();
    }

    /**
     * 判断当前抖音版本是否支持直接分享图集内容到内容编辑页
     */
    public static boolean isSupportMixShare(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "isSupportShareToPublish clientKey is empty");
            return false;
        }

        ensureInit(clientKey);

        // Same pattern as isSupportShareToPublish, asking instead about mixed image and video
        // sharing, which shareMixItemToEdit checks again before sending.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        return douYinOpenApi.isAppSupportMixShare();
    }

    /**
     * 是否支持分享内容给指定联系人
     */
    public static boolean isSupportShareToContacts(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "isSupportShareToContacts clientKey is empty");
            return false;
        }

        ensureInit(clientKey);

        // shareImageToContacts makes this same SDK check itself before sending, so callers need
        // not call this first.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        return douYinOpenApi.isAppSupportShareToContacts();
    }

    /**
     * 查看当前抖音版本是否支持分享外部内容
     */
    public static boolean isShareSupportFileProvider(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "isShareSupportFileProvider clientKey is empty");
            return false;
        }

        ensureInit(clientKey);

        // Same init-then-create pattern; the result comes straight from isShareSupportFileProvider
        // on a new instance.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        return douYinOpenApi.isShareSupportFileProvider();
    }

    /**
     * 获取FileProvider文件路径
     */
    public static String getFileProviderPath(String filePath) {
        // Returns "" rather than null for an empty path or a missing file, so callers must test
        // for an empty string; otherwise the result is what
        // PathUtil.getDouYinSharePathWithProvider gives for the file and current activity.
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "getFileProviderPath filePath is empty");
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "getFileProviderPath file is not exists");
            return "";
        }
        return PathUtil.getDouYinSharePathWithProvider(UnityPlayer.currentActivity, file);
    }

    /**
     * 分享视频到投稿
     */
    public static void shareVideoToPublisher(
        String clientKey,
        String videoPath,
        ArrayList<String> hashTag,
        String shortTitle,
        String title,
        String state,
        String openAnchorExtra
    ) {
        // The path is checked before the key, so an empty path returns without initialising the
        // SDK.
        if (TextUtils.isEmpty(videoPath)) {
            Log.d(TAG, "shareVideoToPublisher video path is empty");
            return;
        }

        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareVideoToPublisher clientKey is empty");
            return;
        }

        ensureInit(clientKey);

        Log.d(TAG, "shareVideoToPublisher video path = " + videoPath);
        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);

        Share.Request request = new Share.Request();

        // The single path is wrapped in a one-element list because VideoObject takes a list of
        // paths.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(videoPath);

        //视频
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = arrayList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        // newShare is set only on this publish path; the edit-page share methods leave it at its
        // default.
        request.newShare = true;

        ShareParam param = new ShareParam();
        TitleObject titleObject = new TitleObject();
        // An empty title or short title leaves the TitleObject field at its default instead of
        // storing "".
        if (!TextUtils.isEmpty(title)) {
            titleObject.title = title;
        }
        if (!TextUtils.isEmpty(shortTitle)) {
            titleObject.shortTitle = shortTitle;
        }

        // The state is passed through unchanged and may be null.
        request.mState = state;

        request.extras = new Bundle();
        Log.d(TAG, "shareVideoToPublisher extra json = " + openAnchorExtra);
        // The extra is stored even when null or empty, since Bundle.putString accepts null.
        request.extras.putString("open_anchor_extra", openAnchorExtra);

        // A null or empty tag list leaves mHashTagList unset; empty entries are skipped with their
        // index logged, and each kept tag goes both into mHashTagList and into a title marker.
        if (hashTag != null && hashTag.size() > 0) {
            ArrayList<String> hashTagList = new ArrayList<>();
            for (int tagIdx = 0; tagIdx < hashTag.size(); ++tagIdx) {
                String tag = hashTag.get(tagIdx);
                if (TextUtils.isEmpty(tag)) {
                    Log.d(TAG, "shareVideoToPublisher has tag but empty, index = " + tagIdx);
                    continue;
                }
                hashTagList.add(tag);

                HashtagTitleMarker hashtagTitleMarker = new HashtagTitleMarker();
                hashtagTitleMarker.name = tag;
                // Every marker gets the same start, the short title's length: with shortTitle "Hi"
                // and tags ["a", "", "b"], markers "a" and "b" both start at 2 and index 1 is
                // skipped; a null shortTitle gives 0.
                hashtagTitleMarker.start = shortTitle == null ? 0 : shortTitle.length();
                titleObject.addMarker(hashtagTitleMarker);

                Log.d(TAG, "shareVideoToPublisher has tag = " + tag);
            }
            request.mHashTagList = hashTagList;
        }

        // The TitleObject is attached only after all markers are added, so the request carries the
        // full marker set.
        param.titleObject = titleObject;
        request.shareParam = param;

        // true here, unlike the three edit-page methods, which set false.
        request.shareToPublish = true;

        // Only the call is logged; the outcome is not reported back from this method.
        dyApi.share(request);
        Log.d(TAG, "shareVideoToPublisher call DouYinOpenApi share");
    }

    /**
     * 分享一个小程序到联系人
     */
    public static void shareMiniAppToContacts(
        String clientKey,
        String appId,
        String title,
        String pagePath,
        String query,
        String image
    ) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareMiniAppToContacts clientKey is empty");
            return;
        }

        ensureInit(clientKey);

        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);

        // 主要单独创建的DouYin相关的对象
        MicroAppObject miniapp = new MicroAppObject();
        // Each empty argument leaves the matching MicroAppObject field unset rather than storing
        // an empty string.
        if (!TextUtils.isEmpty(appId)) {
            miniapp.appId = appId;
        }
        if (!TextUtils.isEmpty(title)) {
            miniapp.title = title;
        }
        if (!TextUtils.isEmpty(pagePath)) {
            miniapp.path = pagePath;
        }
        if (!TextUtils.isEmpty(query)) {
            miniapp.query = query;
        }
        if (!TextUtils.isEmpty(image)) {
            miniapp.imageId = image;
        }
        ShareToContact.Request request = new ShareToContact.Request();
        MediaContent mediaContent = new MediaContent(miniapp);
        request.mMediaContent = mediaContent;
        // The state is a fixed literal here, not a caller value as in the other share methods.
        request.mState = "ww";
        // The answer goes to the entry whose queue holds the handler registered below.
        request.callerLocalEntry = DouYinEntryActivity.class.getName();

        // check api support
        int shareToContactCode = 3;
        // The support check passes shareToContactCode and minVersion to isSupportApi; if it fails,
        // no handler is registered, nothing is sent and the method returns with no log.
        int minVersion = 5;
        if (dyApi.isSupportApi(shareToContactCode, minVersion)) {
            Log.d(TAG, "shareMiniAppToContacts call DouYinOpenApi share "
                + " appId:" + appId
                + " title:" + title
                + " path:" + pagePath
                + " query:" + query
                + " imageId:" + image);
            // The handler is keyed by shareToContactCode and registered before shareToContacts, so
            // it is already in the queue when the answer arrives.
            DouYinEntryActivity.mDouyinMessagesQueue.put(shareToContactCode, new IApiEventHandler() {
                @Override
                public void onReq(BaseReq baseReq) {
                }

                @Override
                public void onResp(BaseResp baseResp) {
                    // Logs every response; the typed log below is written only when the response
                    // is a Share.Response.
                    Log.d(TAG, "1111onResp ClassName: " + baseResp.getClass().getName() + " type: " + baseResp.getType()
                        + " errorCode: " + baseResp.errorCode + " errorMsg: " + baseResp.errorMsg);

                    if (baseResp instanceof Share.Response) {
                        Share.Response response = (Share.Response) baseResp;
                        Log.d(TAG, "onResp ClassName: " + baseResp.getClass().getName() + " type: " + baseResp.getType()
                            + " errorCode: " + response.errorCode + " errorMsg: " + response.errorMsg);
                    }

                    // Removing its own entry after the first response makes the handler one-shot;
                    // the next share registers a fresh one.
                    DouYinEntryActivity.mDouyinMessagesQueue.delete(shareToContactCode);
                }

                @Override
                public void onErrorIntent(Intent intent) {
                }
            });

            // Sent only inside the support check, after the handler is in place.
            dyApi.shareToContacts(request);
        }
    }

    /**
     * 分享一个H5页面到联系人
     */
    public static void shareH5ToContacts(
        String clientKey,
        String url,
        String title,
        String content,
        String thumbnailUrl,
        String state,
        String openAnchorExtra
    ) {
        // Url, title and content are all required and checked before the key, so a missing one
        // returns without initialising; the thumbnail alone is optional.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Log.d(TAG, "shareH5ToContacts h5Url or title or desc is empty");
            return;
        }

        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareH5ToContacts clientKey is empty");
            return;
        }

        ensureInit(clientKey);

        Log.d(TAG, "shareH5ToContacts h5Url = " + url + " title = " + title + " desc = " + content);
        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        // 主要单独创建的DouYin相关的对象
        ContactHtmlObject object = new ContactHtmlObject();
        object.setHtml(url);
        object.setTitle(title);
        // The caller's content is stored as the description of the HTML card.
        object.setDiscription(content);
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            object.setThumbUrl(thumbnailUrl);
        }
        ShareToContact.Request request = new ShareToContact.Request();
        request.htmlObject = object;
        request.mState = state;
        request.extras = new Bundle();
        Log.d(TAG, "shareH5ToContacts extra json = " + openAnchorExtra);
        request.extras.putString("open_anchor_extra", openAnchorExtra);
        // No support check is made before sending here, unlike shareImageToContacts and
        // shareMiniAppToContacts.
        dyApi.shareToContacts(request);
        Log.d(TAG, "shareH5ToContacts call DouYinOpenApi share");
    }

    /**
     * 图片-分享到联系人的功能
     */
    public static void shareImageToContacts(
        String clientKey,
        String imagePath,
        String state,
        String openAnchorExtra
    ) {
        // The image path is checked before the key, so an empty path returns without touching the
        // SDK.
        if (TextUtils.isEmpty(imagePath)) {
            Log.d(TAG, "shareImageToContacts image path is empty");
            return;
        }
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareImageToContacts clientKey is empty");
            return;
        }

        ensureInit(clientKey);

        Log.d(TAG, "shareImageToContacts image path = " + imagePath);
        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);

        ShareToContact.Request request = new ShareToContact.Request();

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(imagePath);

        //图片
        ImageObject imageObject = new ImageObject();
        // As with video, the single path goes in as a one-element list.
        imageObject.mImagePaths = arrayList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mMediaContent = mediaContent;

        request.mState = state;

        //设置额外信息
        request.extras = new Bundle();
        Log.d(TAG, "shareImageToContacts extra json = " + openAnchorExtra);
        // The extra is stored even when null, as in the other share methods.
        request.extras.putString("open_anchor_extra", openAnchorExtra);

        // 调用分享
        if (dyApi.isAppSupportShareToContacts()) {
            // Sent only when the installed app supports contact sharing; otherwise the built
            // request is dropped after a log line.
            dyApi.shareToContacts(request);
            Log.d(TAG, "shareImageToContacts call DouYinOpenApi share");
        } else {
            Log.d(TAG, "shareImageToContacts current DouYin app version not support");
        }
    }

    /**
     * 多图-分享到编辑页
     */
    public static void shareImagesToEdit(
        String clientKey,
        ArrayList<String> imagePaths,
        ArrayList<String> hashTags,
        String state,
        String openAnchorExtra
    ) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareImagesToEdit clientKey is empty");
            return;
        }

        // imagePaths must be non-null, since its size is read with no null check; empty entries
        // are skipped, so ["a.png", "", "b.png"] becomes ["a.png", "b.png"] with index 1 logged.
        ensureInit(clientKey);

        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); ++i) {
            String path = imagePaths.get(i);
            if (TextUtils.isEmpty(path)) {
                Log.d(TAG, "shareImagesToEdit add mediaPath empty, index = " + i);
                continue;
            }
            arrayList.add(path);
            Log.d(TAG, "shareImagesToEdit add mediaPath = " + path);
        }
        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        Share.Request request = new Share.Request();
        ImageObject imageObject = new ImageObject();
        // If every entry was empty the list is empty but still attached and sent; nothing here
        // checks for that.
        imageObject.mImagePaths = arrayList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mMediaContent = mediaContent;

        request.mState = state;

        //设置额外信息
        request.extras = new Bundle();
        Log.d(TAG, "shareImagesToEdit extra json = " + openAnchorExtra);
        request.extras.putString("open_anchor_extra", openAnchorExtra);

        // Tags here go only into mHashTagList; no title markers are built, unlike
        // shareVideoToPublisher.
        if (hashTags != null && hashTags.size() > 0) {
            ArrayList<String> hashTagList = new ArrayList<>();
            for (int i = 0; i < hashTags.size(); ++i) {
                String hashTag = hashTags.get(i);
                if (TextUtils.isEmpty(hashTag)) {
                    Log.d(TAG, "shareImagesToEdit has tag but empty, index = " + i);
                    continue;
                }
                hashTagList.add(hashTag);
                Log.d(TAG, "shareImagesToEdit has tag = " + hashTag);
            }
            request.mHashTagList = hashTagList;
        }

        // false keeps this share off the publish page, unlike shareVideoToPublisher.
        request.shareToPublish = false;
        // 调用分享
        dyApi.share(request);
        Log.d(TAG, "shareImagesToEdit call DouYinOpenApi share");
    }

    /**
     * 视频-分享到编辑页
     */
    public static void shareVideosToEdit(
        String clientKey,
        ArrayList<String> videoPaths,
        ArrayList<String> hashTags,
        String state,
        String openAnchorExtra
    ) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareVideosToEdit clientKey is empty");
            return;
        }

        // videoPaths must be non-null for the loop below; empty paths are skipped the same way as
        // in shareImagesToEdit.
        ensureInit(clientKey);

        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < videoPaths.size(); ++i) {
            String path = videoPaths.get(i);
            if (TextUtils.isEmpty(path)) {
                Log.d(TAG, "shareVideosToEdit add mediaPath empty, index = " + i);
                continue;
            }
            arrayList.add(path);
            Log.d(TAG, "shareVideosToEdit add mediaPath = " + path);
        }
        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        Share.Request request = new Share.Request();
        VideoObject videoObject = new VideoObject();
        // The filtered list goes into a VideoObject instead of an ImageObject; the rest of the
        // request matches shareImagesToEdit.
        videoObject.mVideoPaths = arrayList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;

        request.mState = state;

        //设置额外信息
        request.extras = new Bundle();
        Log.d(TAG, "shareVideosToEdit extra json = " + openAnchorExtra);
        request.extras.putString("open_anchor_extra", openAnchorExtra);

        if (hashTags != null && hashTags.size() > 0) {
            ArrayList<String> hashTagList = new ArrayList<>();
            for (int i = 0; i < hashTags.size(); ++i) {
                String hashTag = hashTags.get(i);
                if (TextUtils.isEmpty(hashTag)) {
                    Log.d(TAG, "shareVideosToEdit has tag but empty, index = " + i);
                    continue;
                }
                hashTagList.add(hashTag);
                Log.d(TAG, "shareVideosToEdit has tag = " + hashTag);
            }
            // Only kept tags reach the request; an all-empty tag list still sets mHashTagList to
            // an empty list.
            request.mHashTagList = hashTagList;
        }

        request.shareToPublish = false;
        // 调用分享
        dyApi.share(request);
        Log.d(TAG, "shareVideosToEdit call DouYinOpenApi share");
    }

    /**
     * 图集分享
     */
    public static void shareMixItemToEdit(
        String clientKey,
        ArrayList<String> mediaPaths,
        ArrayList<String> hashTags,
        String state,
        String openAnchorExtra
    ) {
        if (TextUtils.isEmpty(clientKey)) {
            Log.d(TAG, "shareMixItemToEdit clientKey is empty");
            return;
        }

        // mediaPaths must be non-null, since its size is read unchecked; the filtered list is
        // built before the support check below and is unused if that check fails.
        ensureInit(clientKey);

        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < mediaPaths.size(); ++i) {
            String path = mediaPaths.get(i);
            if (TextUtils.isEmpty(path)) {
                Log.d(TAG, "shareMixItemToEdit add mediaPath empty, index = " + i);
                continue;
            }
            arrayList.add(path);
            Log.d(TAG, "shareMixItemToEdit add mediaPath = " + path);
        }
        //调用初始化后的实例，dyApi是DouYinOpenApi类型
        DouYinOpenApi dyApi = DouYinOpenApiFactory.create(UnityPlayer.currentActivity);
        Share.Request request = new Share.Request();

        // Tags are filtered onto the request before the support check, so on an unsupported app
        // that work is discarded along with the request.
        if (hashTags != null && hashTags.size() > 0) {
            ArrayList<String> hashTagList = new ArrayList<>();
            for (int i = 0; i < hashTags.size(); ++i) {
                String hashTag = hashTags.get(i);
                if (TextUtils.isEmpty(hashTag)) {
                    Log.d(TAG, "shareMixItemToEdit has tag but empty, index = " + i);
                    continue;
                }
                hashTagList.add(hashTag);
                Log.d(TAG, "shareMixItemToEdit has tag = " + hashTag);
            }
            request.mHashTagList = hashTagList;
        }

        request.shareToPublish = false;
        // Media content, state and extras are attached only when mixed sharing is supported;
        // otherwise nothing is sent and only a log line records it.
        if (dyApi.isAppSupportMixShare()) {
            MixObject mixObject = new MixObject();
            // One MixObject holds the whole filtered path list.
            mixObject.mMediaPaths = arrayList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = mixObject;
            request.mMediaContent = mediaContent;

            request.mState = state;

            //设置额外信息
            request.extras = new Bundle();
            Log.d(TAG, "shareMixItemToEdit extra json = " + openAnchorExtra);
            request.extras.putString("open_anchor_extra", openAnchorExtra);

            // 调用分享
            dyApi.share(request);
            Log.d(TAG, "shareMixItemToEdit call DouYinOpenApi share");
        } else {
            Log.d(TAG, "shareMixItemToEdit current DouYin app version not support");
        }
    }
}
