package com.tencent.weishi.gamesdk.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.weishi.gamesdk.core.data.ShareParams;
import com.tencent.weishi.gamesdk.core.download.DownloadInfo;
import com.tencent.weishi.gamesdk.core.download.TemplateDownloadManager;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.Fragment;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.VideoAllInfo;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.VideoStoryInfo;
import com.tencent.weishi.gamesdk.core.log.Log;
import com.tencent.weishi.gamesdk.core.net.response.template.Effect;
import com.tencent.weishi.gamesdk.core.net.response.template.EffectWrapper;
import com.tencent.weishi.gamesdk.core.utils.file.FileUtil;
import com.tencent.weishi.gamesdk.core.utils.file.IAssetManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    /** 微视 App 的包名，以及能接收分享的最低版本 */
    public static final String WEISHI_PACKAGE = "com.tencent.weishi";
    public static final long WEISHI_MIN_VERSION_CODE = 600;

    public static final int SHARE_OK = 0;
    public static final int SHARE_NOT_INSTALLED = -1;
    public static final int SHARE_TOO_OLD = -2;
    public static final int SHARE_NO_CONTENT = -3;

    /** The title a saved video gets: the effect's title and the time, e.g. "燃_20240501_120000". */
    public static String getEffectSaveTitle(String originalTitle) {
        return TextUtils.isEmpty(originalTitle) ? getStringDate() : originalTitle + "_" + getStringDate();
    }

    public static String getStringDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Sends a local video to the Weishi app's publisher: 0 sent, -1 Weishi not installed, -2 too
     * old, -3 no such file.
     */
    public static int shareLocalVideoToWS(Context context, String downloadUrl, String upgradeUrl, String filePath,
            String title, String storyId, String effectId) {
        int state = weishiState(context);
        if (state != SHARE_OK) {
            return state;
        }
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return SHARE_NO_CONTENT;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(WEISHI_PACKAGE)
                .setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra("storyId", storyId)
                .putExtra("effectId", effectId)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(context, intent);
    }

    /**
     * Sends a video link to the Weishi app: 0 sent, -1 Weishi not installed, -2 too old, -3 no
     * link.
     */
    public static int shareVideoUrlToWS(Context context, ShareParams params, String downloadUrl, String upgradeUrl) {
        int state = weishiState(context);
        if (state != SHARE_OK) {
            return state;
        }
        if (params == null || TextUtils.isEmpty(params.videoUrl)) {
            return SHARE_NO_CONTENT;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(WEISHI_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, params.videoUrl)
                .putExtra(Intent.EXTRA_TITLE, params.title)
                .putExtra("coverUrl", params.coverUrl);
        return start(context, intent);
    }

    private static int weishiState(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEISHI_PACKAGE, 0);
            return info.getLongVersionCode() < WEISHI_MIN_VERSION_CODE ? SHARE_TOO_OLD : SHARE_OK;
        } catch (PackageManager.NameNotFoundException e) {
            return SHARE_NOT_INSTALLED;
        }
    }

    private static int start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return SHARE_OK;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "share: " + e);
            return SHARE_TOO_OLD;
        }
    }

    /**
     * Whether the effect's package (unzipped) and music are on disk. What is there is set as the
     * wrapper's resources: type 0 the materials directory, type 1 the music file.
     */
    public static boolean effectDownloaded(EffectWrapper wrapper) {
        Effect effect = wrapper.getEntity();
        ArrayList<DownloadInfo> found = new ArrayList<>();
        boolean complete = true;
        String packageUrl = effect.getPackageUrl();
        if (!TextUtils.isEmpty(packageUrl) && !TextUtils.isEmpty(effect.id)) {
            String assetId = FileUtil.generateAssertId(effect.id, packageUrl);
            String zipTmp = FileUtil.generatePath(IAssetManager.ASSET_TYPE_TEMPLATE, assetId, packageUrl, TemplateDownloadManager.STR_ZIP_TEMP);
            File unzipDir = new File(zipTmp.substring(0, zipTmp.length() - TemplateDownloadManager.STR_ZIP_TEMP.length()));
            File[] entries = unzipDir.listFiles();
            if (entries != null && entries.length > 0) {
                File materials = entries.length == 1 && entries[0].isDirectory() ? entries[0] : unzipDir;
                found.add(new DownloadInfo(assetId, IAssetManager.ASSET_TYPE_TEMPLATE, materials.getPath()));
            } else {
                complete = false;
            }
        }
        if (!TextUtils.isEmpty(effect.bgm_url)) {
            String assetId = FileUtil.generateAssertId(MD5Util.toMD5(effect.bgm_url), effect.bgm_url);
            String music = FileUtil.generatePath(IAssetManager.ASSET_TYPE_MUSIC, assetId, effect.bgm_url, TemplateDownloadManager.STR_MP3);
            if (new File(music).isFile()) {
                found.add(new DownloadInfo(assetId, IAssetManager.ASSET_TYPE_MUSIC, music));
            } else {
                complete = false;
            }
        }
        wrapper.setResourcesInfo(found);
        return complete;
    }

    /**
     * Whether a template can be laid out: a first story with fragments, each with its anchors and
     * ending after it starts.
     */
    public static boolean checkDataValid(VideoAllInfo info) {
        if (info == null || info.getStoryVideoInfos() == null || info.getStoryVideoInfos().isEmpty()) {
            return false;
        }
        VideoStoryInfo story = info.getStoryVideoInfos().get(0);
        if (story == null || story.getFragments() == null || story.getFragments().isEmpty()) {
            return false;
        }
        for (Fragment fragment : story.getFragments()) {
            if (fragment == null || fragment.getAnchors() == null || fragment.getStopTime() <= fragment.getStartTime()) {
                return false;
            }
        }
        return true;
    }
}
