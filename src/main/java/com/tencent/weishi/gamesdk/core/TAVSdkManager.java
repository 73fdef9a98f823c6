/*
 * Serves as the single entry point a Unity game calls to fetch effect templates for a story,
 * download their assets, preview a recorded video with an effect, save it, clip it, take snapshots
 * and share it, and it reports asynchronous outcomes back through the native transferDataToJni as
 * a channel name plus a Gson JSON string. Network results return through loadComplete and
 * loadFailed, tagged "template" or "openid", and are cached in mTemplateDatas by story id, with
 * the openid result under the key "openid". Each story's effects are wrapped in EffectWrapper
 * objects kept in mEffectWrapperMap, and the download callbacks update their state. Playback,
 * saving and texture output go through a TAVPlayerManager that receives this object as its
 * listener, while clipping uses a separate TAVExporter with its own listener. requestEffectList
 * needs initGameTemplate first, and the player calls do nothing until setupVideoInfo has created
 * the manager.
 */
package com.tencent.weishi.gamesdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.gson.Gson;
import com.tencent.tav.core.AssetImageGenerator;
import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tav.decoder.RenderContext;
import com.tencent.tav.player.IPlayer;
import com.tencent.tav.player.Player;
import com.tencent.tavkit.component.TAVExporter;
import com.tencent.tavkit.component.TAVSourceImageGenerator;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavkit.composition.model.TAVVideoConfiguration;
import com.tencent.tavkit.composition.resource.TAVAssetTrackResource;
import com.tencent.weishi.gamesdk.core.config.SDKConfig;
import com.tencent.weishi.gamesdk.core.data.ShareParams;
import com.tencent.weishi.gamesdk.core.data.callback.ClipVideoResultData;
import com.tencent.weishi.gamesdk.core.data.callback.DownloadResultData;
import com.tencent.weishi.gamesdk.core.data.callback.ExportCallbackData;
import com.tencent.weishi.gamesdk.core.data.callback.PlayEndCallbackData;
import com.tencent.weishi.gamesdk.core.data.callback.PreviewCallbackData;
import com.tencent.weishi.gamesdk.core.data.callback.PreviewImageResultData;
import com.tencent.weishi.gamesdk.core.data.callback.ProgressCallbackData;
import com.tencent.weishi.gamesdk.core.data.callback.ShareVideoCallbackData;
import com.tencent.weishi.gamesdk.core.data.callback.UserInfo;
import com.tencent.weishi.gamesdk.core.download.DownloadInfo;
import com.tencent.weishi.gamesdk.core.download.DownloadInterface;
import com.tencent.weishi.gamesdk.core.download.TemplateDownloadManager;
import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;
import com.tencent.weishi.gamesdk.core.net.response.openid.OpenidDataModel;
import com.tencent.weishi.gamesdk.core.net.response.template.Effect;
import com.tencent.weishi.gamesdk.core.net.response.template.EffectWrapper;
import com.tencent.weishi.gamesdk.core.net.response.template.TemplateListData;
import com.tencent.weishi.gamesdk.core.net.response.template.TemplateListDataModel;
import com.tencent.weishi.gamesdk.core.net.response.template.TemplateWrapper;
import com.tencent.weishi.gamesdk.core.player.IPlayerManagerListener;
import com.tencent.weishi.gamesdk.core.player.TAVPlayerManager;
import com.tencent.weishi.gamesdk.core.utils.RecommendManager;
import com.tencent.weishi.gamesdk.core.utils.Utils;
import com.tencent.weishi.gamesdk.core.utils.file.ExternalStorageManager;
import com.tencent.weishi.gamesdk.core.utils.file.FileUtil;
import com.tencent.weishi.gamesdk.core.utils.file.IAssetManager;
import com.tencent.weishi.gamesdk.core.viewmodel.GetWSOpenidModel;
import com.tencent.weishi.gamesdk.core.viewmodel.SyncVideoData;
import com.tencent.weishi.gamesdk.core.viewmodel.SyncVideoModel;
import com.tencent.weishi.gamesdk.core.viewmodel.TemplateViewModel;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as both the network listener (loadStart, loadComplete, loadFailed) and the player manager
 * listener; the onExport* overrides below serve saveCurrentVideo on the saveVideo* channels,
 * separate from the clipVideoExport* listener inside initTAVExporter.
 */
public class TAVSdkManager implements LoadDataListener, IPlayerManagerListener {

    public static final String TAG = "TAVSdkManager";
    /**
     * Set from the Unity player's current activity in initContext and set to null again by
     * cleanMemoryResource; both sharing paths pass it to Utils.
     */
    private Context mContext;
    private String mCacheDir;
    private String mJson;
    private int mEntry;
    /**
     * Local path of the downloaded ending PAG; it stays empty until downloadEndingPag succeeds,
     * and setupVideoInfo hands the player whatever value it holds at that moment.
     */
    private String mEndPagPath = "";
    /**
     * Ending URL taken from the most recent template list that had at least one effect.
     */
    private String mEndUrl = "";
    /**
     * Chosen by setupVideoInfo; getEffectInfo uses it to pick the cached template list, and
     * shareVideoToWeiShi sends it along with the effect id.
     */
    private String mCurrentStoryId = "";
    /**
     * Updated on every startPreviewVideo call, even when no EGL context is current and nothing is
     * previewed.
     */
    private String mCurrentEffectId = "";
    /**
     * Source video that synchronizeVideoToWeiShi uploads; set by setupVideoInfo.
     */
    private String mOriginalVideoPath;
    /**
     * Set from outside the class (it is public), since nothing in this class writes to it.
     */
    public String mVideoInfo = ""; // 媒体信息
    /**
     * Holds the share request while an "empty_story" template request fetches the download and
     * upgrade links; shareToWs reads it when that request completes or fails.
     */
    private ShareParams mShareParams;

    /**
     * Maps a story id to its TemplateListDataModel and the key "openid" to an OpenidDataModel, or
     * to null after an openid failure; requestEffectList uses containsKey here to avoid requesting
     * the same story twice.
     */
    private Map<String, BaseDataModel> mTemplateDatas = new HashMap<>();
    /**
     * Maps a story id to the wrappers built when its template list loaded; download callbacks
     * mutate these same objects, so checkResourceExist and downloadResource see progress made
     * during this session.
     */
    private Map<String, List<EffectWrapper>> mEffectWrapperMap = new HashMap<>();

    // 视频分享尾链，版本过低的链接
    private String mDownloadUrl = "";
    /**
     * Both links stay empty until an "empty_story" response supplies both; shareUrlToWeiShi checks
     * them to decide whether it can share at once or must fetch first.
     */
    private String mUpgradeUrl = "";
    /**
     * Effect start offsets that setupVideoInfo forwards unchanged to the player manager along with
     * the template JSON.
     */
    private long[] mEffectStartTimesInVideo;

    /**
     * Playback position in milliseconds, updated by onPositionChanged.
     */
    private long mCurrentPlayTime = 0;

    private boolean mClipVideo = false;

    /**
     * Created lazily by the first setupVideoInfo and reused after that; cleanMemoryResource
     * releases it and sets it to null, so the next setupVideoInfo builds a new one.
     */
    private TAVPlayerManager mPlayerManager;

    private String mExportedVideoDir;

    /**
     * Created on the first initGameTemplate, with its fields overwritten by later calls; while it
     * is null, requestEffectList does nothing and getWSOpenid sends no request.
     */
    private UserInfo mUserInfo;

    /**
     * Initialization-on-demand holder: the JVM initializes this nested class, and so creates the
     * single instance, lazily and thread-safely on the first getInstance call.
     */
    private static class SingleHolder {
        private static final TAVSdkManager INSTANCE = new TAVSdkManager();
    }

    public static TAVSdkManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Must run before anything logs through the SDK log class, because initLog sets up its output
     * directory here.
     */
    public void initContext() {
        mContext = UnityPlayer.currentActivity;
        initLog();
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "initContext = " + mContext);
    }

    /**
     * Call this before requestEffectList, because it creates mUserInfo, which requestEffectList
     * and getWSOpenid require.
     */
    public void initGameTemplate(String cacheDir, String exportedVideoDir, int authType, String authAccount, String authToken, String wzAppid){
        this.mCacheDir = cacheDir;
        initContext();
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "initGameTemplate cachePath = " + cacheDir);
        this.mExportedVideoDir = exportedVideoDir;
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        mUserInfo.authType = authType;
        mUserInfo.account = authAccount;
        mUserInfo.accessToken = authToken;
        mUserInfo.wzAppid = wzAppid;
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "sdk env = " + SDKConfig.env);
    }

    private void initLog() {
        com.tencent.weishi.gamesdk.core.log.Log.init("", ExternalStorageManager.getTavLogDir());
    }

    public Context getContext() {
        return mContext;
    }

    public String getCacheDir() {
        return mCacheDir;
    }

    public UserInfo getUserInfo(){
        return mUserInfo;
    }

    /**
     * Replaces the current story, video and template, then hands them to the player manager
     * together with the ending PAG path known at this moment; if the ending download has not
     * finished yet, an empty path is passed.
     */
    public void setupVideoInfo(String storyId, String templateJson, String videoPath, long[] effectStartTimesInVideo, long videoDuration) {
        mJson = templateJson;
        mCurrentStoryId = storyId;
        mOriginalVideoPath = videoPath;
        mEffectStartTimesInVideo = effectStartTimesInVideo;
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "setStory storyId = " + mCurrentStoryId + " videoPath = " + mOriginalVideoPath + " templateJson = " + templateJson);
        // The offsets array may be null, so it is checked before it is logged.
        if (mEffectStartTimesInVideo != null) {
            for (int i = 0; i < mEffectStartTimesInVideo.length; i++) {
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "setStory startTime = " + mEffectStartTimesInVideo[i]);
            }
        }

        // The manager is created once and reused across stories; only cleanMemoryResource clears
        // it.
        if(mPlayerManager == null){
            mPlayerManager = new TAVPlayerManager(this);
        }
        mPlayerManager.initTemplateSource(videoPath,templateJson, effectStartTimesInVideo, mEndPagPath);
    }

    /**
     * Starts a template request and an openid request for a story that is not cached yet; both
     * answer through loadComplete or loadFailed. A cached story, or a missing mUserInfo, only logs
     * "preload failed".
     */
    public void requestEffectList(String storyId) {
        // 判断是否有预加载
        if (!mTemplateDatas.containsKey(storyId) && mUserInfo != null) {
            TemplateViewModel templateViewModel = new TemplateViewModel(this);
            templateViewModel.getTemplateData(storyId);
            com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "preloadTemplateResource = " + storyId);
            // 获取openid
            getWSOpenid();
        } else {
            com.tencent.weishi.gamesdk.core.log.Log.d(TAG, "preload failed");
        }
    }

    /**
     * Starts the download of one effect from a story already loaded; it returns silently when the
     * story is not in mEffectWrapperMap, and only the first wrapper with a matching id is used.
     */
    public void downloadResource(String storyId, String effectId){
        if(TextUtils.isEmpty(storyId) || TextUtils.isEmpty(effectId) || mEffectWrapperMap == null || mEffectWrapperMap.size() <= 0){
            return;
        }
        List<EffectWrapper> effectWrappers = mEffectWrapperMap.get(storyId);
        if(effectWrappers == null){
            return;
        }
        for (int j = 0; j < effectWrappers.size(); j++) {
            EffectWrapper wrapper = effectWrappers.get(j);
            if (effectId.equals(wrapper.getEntity().id)) {
                startDownloadTemplate(wrapper);
                break;
            }
        }
    }

    /**
     * Must run on a thread with a current EGL context, because the texture and the player share
     * it; without one it only logs. The player renders at a fixed 1280x720 into a Surface built on
     * a new GL texture, and its size and title come back later through getVideoInfo.
     */
    public void startPreviewVideo(String effectId, int previewWidth, boolean clipVideo) {
        EGLContext currentContext = EGL14.eglGetCurrentContext();
        this.mCurrentEffectId = effectId;
        if(currentContext == EGL14.EGL_NO_CONTEXT){
            android.util.Log.i(TAG, "startPreviewVideo no EGL_NO_CONTEXT, thread = " + Thread.currentThread());
        } else {
            android.util.Log.i(TAG, "startPreviewVideo is not EGL_NO_CONTEXT, thread = " + Thread.currentThread());
            if (mPlayerManager != null) {
                // Kept in a field so the Surface's backing texture stays referenced for as long as
                // the player draws into it; each preview start replaces it.
                surfaceTexture = new SurfaceTexture(RenderContext.createTexture(GLES20.GL_TEXTURE_2D));
                mPlayerManager.initPlayer(currentContext, new Surface(surfaceTexture), 1280, 720, clipVideo);

                String effectFilePath = "";
                String schemeFilePath = "";
                // The wrapper comes from the cached list for mCurrentStoryId, so setupVideoInfo
                // must have chosen the story and requestEffectList must have loaded it.
                EffectWrapper effectWrapper = getEffectInfo(effectId);
                if (effectWrapper != null) {
                    List<DownloadInfo> effectInfos = effectWrapper.getResourcesInfo();
                    // Resources of template type give the effect file and those of music type give
                    // the scheme file; if several share a type, the last one wins, and paths stay
                    // empty when nothing matches.
                    for (DownloadInfo info : effectInfos) {
                        if (info.type == IAssetManager.ASSET_TYPE_TEMPLATE) {
                            effectFilePath = info.path;
                        } else if (info.type == IAssetManager.ASSET_TYPE_MUSIC) {
                            schemeFilePath = info.path;
                        }
                    }
                }
                mPlayerManager.applyEffectAssets(effectId, effectFilePath, schemeFilePath);
            }
        }
    }

    /**
     * Reads the title text stored next to an effect, e.g. "/x/effect" reads "/x/effect/title.txt"
     * through RecommendManager.
     */
    public String GetEffectTitle(String filePath){
        String fullFilePath = filePath + "/title.txt";
        String titleStr = RecommendManager.getInstance().getTxtFormDir(fullFilePath);
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "GetEffectTitle titleStr = " + titleStr);
        return titleStr;
    }

    /**
     * Returns null for an empty id, an unloaded current story or an unknown id. It builds fresh
     * wrappers from the cached list on each call, with their download state computed by
     * Utils.effectDownloaded, instead of reading mEffectWrapperMap.
     */
    private EffectWrapper getEffectInfo(String effectId) {
        if (TextUtils.isEmpty(effectId)) {
            return null;
        }

        if (mTemplateDatas != null) {
            Object storyData = mTemplateDatas.get(mCurrentStoryId);
            if(storyData != null) {
                // Story keys hold TemplateListDataModel values; only the "openid" key holds a
                // different type.
                TemplateListDataModel dataModel = (TemplateListDataModel) storyData;
                List<EffectWrapper> effectWrappers = initTemplateDownloadState(dataModel.data);
                if(effectWrappers != null){
                    for (EffectWrapper effectWrapper : effectWrappers) {
                        if (effectWrapper.getEntity().id.equals(effectId)) {
                            return effectWrapper;
                        }
                    }
                }
            }
        }
        return null;
    }

    /* 视频通用功能: 播放、暂停、seek、保存 */

    public int getTextureId() {
        // Returns the texture id last reported by getTextureID, or 0 before the player has
        // reported one.
        return textureId;
    }

    public void pauseVideo() {
        if (mPlayerManager != null) {
            mPlayerManager.pause();
        }
    }

    public void continueVideo() {
        if (mPlayerManager != null) {
            mPlayerManager.play();
        }
    }

    public void seekVideo(long timeMS) {
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "seekVideo time = " + timeMS);
        if (mPlayerManager != null) {
            // Converts milliseconds to the seconds CMTime takes, e.g. 1500 ms becomes 1.5f.
            mPlayerManager.seekToTime(new CMTime(timeMS * 1.0F / 1000.0F));
        }
    }

    public void stopVideo() {

    }

    /**
     * Export runs asynchronously: progress and the result arrive through onExporting,
     * onExportCompleted, onExportError and onExportCancel on the saveVideo* channels. Nothing
     * happens before setupVideoInfo.
     */
    public void saveCurrentVideo() {
        if (mPlayerManager != null) {
            mPlayerManager.initExport();
            // FileUtil builds the target file path inside the directory given to initGameTemplate.
            mPlayerManager.export(FileUtil.getOutputPath(getContext(), mExportedVideoDir));
        }
    }

    public void pauseSavingCurrentVideo() {

    }

    public void continueSavingCurrentVideo() {

    }

    /**
     * Cancellation is reported through onExportCancel with retCode -3.
     */
    public void cancelSavingCurrentVideo() {
        if (mPlayerManager != null) {
            mPlayerManager.cancelExport();
        }
    }

    public String getEndPagPath() {
        return mEndPagPath;
    }

    /**
     * 获取微视openid
     */

    private void getWSOpenid() {
        try {
            if (mUserInfo != null) {
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "getWSOpenid");
                int authType = mUserInfo.authType;
                String wxOpenId = "";
                String qqOpenId = "";
                // authType 3 places the access token in the wxOpenId field and authType 1 in the
                // qqOpenId field; for any other type both stay empty and only the account is sent.
                if (authType == 3) {
                    wxOpenId = mUserInfo.accessToken;
                } else if (authType == 1) {
                    qqOpenId = mUserInfo.accessToken;
                }
                GetWSOpenidModel getWSOpenidModel = new GetWSOpenidModel(this);
                getWSOpenidModel.fetchOpenId(authType + "", mUserInfo.account, qqOpenId, wxOpenId, "",
                        mUserInfo.wzAppid);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shares a local file and reports the code on shareVideoResult. Code 0 gives "success"; -1 and
     * -2 add the stored download or upgrade link as tipUrl; any other code sets a message only
     * when filePath is empty, otherwise the message stays unset.
     */
    public void shareVideoToWeiShi(String title, String filePath) {
        int result = Utils.shareLocalVideoToWS(mContext, mDownloadUrl, mUpgradeUrl, filePath, title, mCurrentStoryId, mCurrentEffectId);
        ShareVideoCallbackData data = new ShareVideoCallbackData();
        data.retCode = result;
        if (result == 0) {
            data.message = "success";
        } else if (result == -1) {
            data.message = "未安装微视";
            data.tipUrl = mDownloadUrl;
        } else if (result == -2) {
            data.message = "微视版本过低";
            data.tipUrl = mUpgradeUrl;
        } else if (TextUtils.isEmpty(filePath)) {
            data.message = "视频文件不存在";
            data.tipUrl = "";
        }

        String videoInfoJson = new Gson().toJson(data);
        transferDataToJni("shareVideoResult", videoInfoJson);
    }

    /**
     * Expects a JSON array of two-number arrays, each passed to CMTimeRange.fromMs in
     * milliseconds. For example "[[0,3000],[5000,2000]]" yields two clips cut from the same file.
     * Entries whose length is not 2 are skipped, and any parse error empties the whole list.
     */
    public List<TAVClip> generatePandoraJson(String videoPath, String json) {
        List<TAVClip> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);

            for (int i = 0; i < ja.length(); i++) {
                JSONArray jb = ja.getJSONArray(i);
                if (jb != null && jb.length() == 2) {
                    CMTimeRange range = CMTimeRange.fromMs(jb.getLong(0), jb.getLong(1));

                    // Each range gets its own resource instance, because the source time range is
                    // set on the resource rather than on the clip.
                    TAVAssetTrackResource avAsset = new TAVAssetTrackResource(videoPath);
                    avAsset.setSourceTimeRange(range);

                    list.add(new TAVClip(avAsset));
                }
            }
        } catch (Exception e) {
            list.clear();
        }

        return list;
    }

    /**
     * Expects a flat JSON array of millisecond times, e.g. "[1000,2500]" gives two CMTimes; a
     * non-numeric entry or malformed JSON yields an empty list instead of a partial one.
     */
    public List<CMTime> generatePreviwJson(String json) {
        List<CMTime> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                list.add(CMTime.fromMs(ja.getLong(i)));
            }
        } catch (Exception e) {
            list.clear();
        }

        return list;
    }

    /**
     * Returns true once a composition export has started, which requires an existing source, a
     * target that does not yet exist and at least one valid range; the outcome arrives later on
     * the clipVideoExport* channels.
     */
    public boolean clipVideo(String videopath, String savePath, String json) {
        Log.d(TAG, "clipVideo: ");
        if (FileUtil.fileExist(videopath) && !FileUtil.fileExist(savePath) && json != "") {
            ClipVideoResultData clipVideoResultData = new ClipVideoResultData();
            // Registers the clip listener before the first export, so the start and progress
            // events of this export are delivered.
            initTAVExporter();
            List<TAVClip> clips = generatePandoraJson(videopath, json);
            if (clips != null && clips.size() > 0) {
                TAVComposition tavComposition = new TAVComposition();
                tavComposition.addVideoChannel(clips);
                // Uses the same clip list for video and audio so that the sound is cut at the same
                // ranges as the picture.
                tavComposition.addAudioChannel(clips);
                exporter.export(tavComposition, savePath);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls initTAVExporter first so that a cancel issued before any clip still has a listener to
     * report it.
     */
    public void cancelClipVideo() {
        Log.d(TAG, "cancelclipVideo: ");
        initTAVExporter();
        exporter.cancelExport();
    }

    /**
     * Returns true if the path exists, whether it is a file or a directory; otherwise it tries to
     * create it with all its parent directories and returns whether that worked.
     */
    static boolean fileIsExist(String strFile) {
        File file = new File(strFile);
        if (file.exists()) {
            return true;
        }
        // 然后创建
        return file.mkdirs();
    }

    /**
     * Sends one previewImageResult per snapshot; callId is echoed back so the caller can match
     * results to its request.
     */
    private void CallPandoraPreviewImageResultData(int retCode, int callId, String message,
            String filePath) {
        PreviewImageResultData previewImageResultData = new PreviewImageResultData();
        previewImageResultData.retCode = retCode;
        previewImageResultData.message = message;
        previewImageResultData.filePath = filePath;
        previewImageResultData.callId = callId;

        String videoInfoJson = new Gson().toJson(previewImageResultData);
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "previewImageResult:" + videoInfoJson);
        transferDataToJni("previewImageResult", videoInfoJson);
    }


    /**
     * Renders the video scaled to fill width by height and writes one JPEG per requested time into
     * savePath, named by the requested time in microseconds (1000 ms gives "1000000.jpg"). Each
     * time reports on previewImageResult: 0 saved, -1 no image, -2 the directory can't be made, -3
     * the write failed.
     */
    public boolean generatePreviewImage(String videopath, String savePath, String json, int width,
            int height, int callId) {
        Log.d(TAG, "generatePreviewImage: ");
        if (FileUtil.fileExist(videopath) && json != "") {
            TAVComposition tavComposition = new TAVComposition();
            List<TAVClip> clips = new ArrayList<>();
            TAVAssetTrackResource avAsset = new TAVAssetTrackResource(videopath);
            TAVClip tavClip = new TAVClip(avAsset);
            tavClip.getVideoConfiguration().setContentMode(TAVVideoConfiguration.TAVVideoConfigurationContentMode.aspectFill);
            clips.add(tavClip);

            tavComposition.addVideoChannel(clips);

            TAVSourceImageGenerator imageGenerator = new TAVSourceImageGenerator(tavComposition, new CGSize(width, height));
            AssetImageGenerator imageCapture = imageGenerator.getAssetImageGenerator();
            imageCapture.setApertureMode(AssetImageGenerator.ApertureMode.aspectFill);

            // The times are parsed only after the generator is built; an empty or invalid list
            // returns without any callback.
            List<CMTime> capTimes = generatePreviwJson(json);
            if (capTimes == null || capTimes.size() == 0) {
                return false;
            }
            imageGenerator.generateThumbnailAtTimes(capTimes, new AssetImageGenerator.ImageGeneratorListener() {
                @Override
                public void onCompletion(CMTime requestedTime, Bitmap image,
                        CMTime actualTime, AssetImageGenerator.AssetImageGeneratorResult result) {
                    if (image == null) {
                        CallPandoraPreviewImageResultData(-1, callId, "image is null", "");
                    } else {
                        //判断文件夹是否存在
                        boolean isSaveDateExist = fileIsExist(savePath);
                        // The directory check runs inside the callback, once per snapshot.
                        if (isSaveDateExist) {
                            File file = new File(savePath,
                                    String.valueOf(requestedTime.getTimeUs()) + ".jpg");
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                try {
                                    // JPEG quality 80 on a scale of 0 to 100.
                                    image.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    out.flush();
                                } finally {
                                    out.close();
                                }
                                CallPandoraPreviewImageResultData(0, callId, "succ",
                                        file.getAbsolutePath());
                            } catch (FileNotFoundException e) {
                                CallPandoraPreviewImageResultData(-3, callId,
                                        "FileNotFoundException", "");
                            } catch (IOException e) {
                                CallPandoraPreviewImageResultData(-3, callId, "IOException", "");
                            }

                        } else {
                            // 保存路径不存在，返回空
                            CallPandoraPreviewImageResultData(-2, callId,
                                    "savePath isn`t exist!!", "");
                        }


                    }
                }
            });
        }
        return false;
    }

    /**
     * Shares at once when both links are known; otherwise it parks the parsed params in
     * mShareParams and requests the "empty_story" template, whose success or failure finishes the
     * share in shareToWs. An empty argument does nothing.
     */
    public void shareUrlToWeiShi(String shareParams) {
        if (!TextUtils.isEmpty(shareParams)) {
            ShareParams params = new Gson().fromJson(shareParams, ShareParams.class);
            if (TextUtils.isEmpty(mDownloadUrl) || TextUtils.isEmpty(mUpgradeUrl)) {
                mShareParams = params;
                TemplateViewModel templateViewModel = new TemplateViewModel(this);
                templateViewModel.getTemplateData("empty_story");
            } else {
                mShareParams = null;
                int result = Utils.shareVideoUrlToWS(mContext, params, mDownloadUrl, mUpgradeUrl);
                transferShareData(result, shareParams);
            }
        }
    }

    /**
     * Uses the list's download tip link when it is present and non-empty, and the built-in default
     * otherwise.
     */
    private String getDownloadUrl(TemplateListDataModel templateListDataModel) {
        String downloadurl = "https://h5.example/download/index.html";
        if (templateListDataModel.data != null && templateListDataModel.data.h5_urls != null
                && !TextUtils.isEmpty(templateListDataModel.data.h5_urls.download_tips_url)) {
            downloadurl = templateListDataModel.data.h5_urls.download_tips_url;
        }
        return downloadurl;
    }

    /**
     * Uses the list's upgrade tip link when it is present and non-empty, and the built-in default
     * otherwise.
     */
    private String getUpgradeUrl(TemplateListDataModel templateListDataModel) {
        String upgradeUrl = "https://h5.example/upgrade/index.html";
        if (templateListDataModel.data != null && templateListDataModel.data.h5_urls != null
                && !TextUtils.isEmpty(templateListDataModel.data.h5_urls.upgrade_tips_url)) {
            upgradeUrl = templateListDataModel.data.h5_urls.upgrade_tips_url;
        }
        return upgradeUrl;
    }

    public int getEntry() {
        return mEntry;
    }

    @Override
    public void loadStart() {

    }

    /**
     * Dispatches on paramArrays[0]: "template" needs a non-empty story id in paramArrays[1] and a
     * TemplateListDataModel, and "openid" needs an OpenidDataModel; other results are ignored. The
     * log is flushed after every callback.
     */
    @Override
    public void loadComplete(BaseDataModel data, String... paramArrays) {
        if (paramArrays != null && paramArrays.length > 0) {
            if (paramArrays[0].equals("template")) {
                String storyId = "";
                if (paramArrays.length > 1) {
                    storyId = paramArrays[1];
                }
                if (!TextUtils.isEmpty(storyId) && data instanceof TemplateListDataModel) {
                    com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "loadComplete ok   " + Arrays.toString(paramArrays));
                    loadTemplateCompletion((TemplateListDataModel) data, storyId);
                }
            } else if (paramArrays[0].equals("openid")) {
                if (data instanceof OpenidDataModel) {
                    loadOpenIdCompletion((OpenidDataModel) data, "openid");
                }
            }
        }
        com.tencent.weishi.gamesdk.core.log.Log.appenderFlush(false);
    }

    /**
     * For "template" it reads the story id from paramArrays[1] and an error message from
     * paramArrays[2]. Passing null data to shareToWs lets a pending "empty_story" share still go
     * out with the default links before the caller receives code "-1".
     */
    @Override
    public void loadFailed(String... paramArrays) {
        if (paramArrays != null && paramArrays.length > 0) {
            if (paramArrays[0].equals("template")) {
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "loadFailed template");
                shareToWs(null, paramArrays[1]);
                TemplateWrapper wrapper = new TemplateWrapper("-1", paramArrays[2], null);
                String videoInfoJson = new Gson().toJson(wrapper);
                transferDataToJni("getEffctListResult", videoInfoJson);
            } else if (paramArrays[0].equals("openid")) {
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "loadFailed openid");
                if (mTemplateDatas != null) {
                    // Storing null under "openid" makes getUserWeiShiPersonId return "" and
                    // getShareSwitch return 0, and it makes containsKey("openid") true.
                    mTemplateDatas.put(paramArrays[0], null);
                }
            } else if (paramArrays[0].equals("share")) {
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "loadFailed share");
            }
        }
        com.tencent.weishi.gamesdk.core.log.Log.appenderFlush(false);
    }

    /**
     * shareToWs runs first, so an "empty_story" reply completes a pending share even when it has
     * no effects. Only lists with at least one effect are cached and sent on getEffctListResult;
     * an empty list only logs.
     */
    private void loadTemplateCompletion(TemplateListDataModel data, String storyId) {
        TemplateListData templateListData = data.getData();
        shareToWs(templateListData, storyId);

        if (templateListData != null && templateListData.effects != null && templateListData.effects.size() > 0) {
            mEndUrl = templateListData.ending_url;
            if (mTemplateDatas != null) {
                mTemplateDatas.put(storyId, data);
            }

            List<EffectWrapper> effectWrappers = initTemplateDownloadState(templateListData);
            if (mEffectWrapperMap != null) {
                mEffectWrapperMap.put(storyId, effectWrappers);
            }
            // The size check above guarantees at least one wrapper, and the first effect is
            // downloaded ahead of time together with the ending PAG.
            startDownloadResource(mEndUrl, effectWrappers.get(0));

            // 直接回调给sdk使用方，sdk使用方需要根据需求取出他们想要的数据
            TemplateWrapper wrapper = new TemplateWrapper("0", "success", data.data);
            String videoInfoJson = new Gson().toJson(wrapper);
            com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "template list = " + videoInfoJson);
            transferDataToJni("getEffctListResult", videoInfoJson);
        } else {
            com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "loadComplete ok, but datas null");
        }
        com.tencent.weishi.gamesdk.core.log.Log.appenderFlush(false);
    }

    // 仅处理 empty_story 请求的结果：取得下载/升级链接后分享待分享的视频链接
    private void shareToWs(TemplateListData templateListData, String storyId) {
        // The locals are filled only when both stored links are empty and the response carries
        // both. In every other case the share uses the built-in defaults and the fields keep their
        // values, so a later shareUrlToWeiShi fetches again if they are still empty.
        if (TextUtils.equals(storyId, "empty_story")) {
            String downloadurl = "";
            String upgradeurl = "";
            if (TextUtils.isEmpty(mDownloadUrl) && TextUtils.isEmpty(mUpgradeUrl)) {
                if (templateListData != null && templateListData.h5_urls != null
                        && !TextUtils.isEmpty(templateListData.h5_urls.upgrade_tips_url)
                        && !TextUtils.isEmpty(templateListData.h5_urls.download_tips_url)) {
                    downloadurl = templateListData.h5_urls.download_tips_url;
                    upgradeurl = templateListData.h5_urls.upgrade_tips_url;
                }
            }
            if (TextUtils.isEmpty(downloadurl) || TextUtils.isEmpty(upgradeurl)) {
                downloadurl = "https://h5.example/download/index.html";
                upgradeurl = "https://h5.example/upgrade/index.html";
            } else {
                mDownloadUrl = downloadurl;
                mUpgradeUrl = upgradeurl;
            }
            // Uses mShareParams captured by shareUrlToWeiShi, which may be null if this story id
            // was requested through another path.
            int result = Utils.shareVideoUrlToWS(mContext, mShareParams, downloadurl, upgradeurl);
            transferShareData(result, new Gson().toJson(mShareParams));
        }
    }

    /**
     * Maps share codes the same way as shareVideoToWeiShi, but falls back to the built-in links
     * when the stored ones are empty; for an unrecognized code with non-empty params the message
     * stays unset.
     */
    private void transferShareData(int result, String shareParams) {
        ShareVideoCallbackData data = new ShareVideoCallbackData();
        data.retCode = result;
        if (result == 0) {
            data.message = "success";
        } else if (result == -1) {
            data.message = "未安装微视";
            data.tipUrl = TextUtils.isEmpty(mDownloadUrl) ? "https://h5.example/download/index.html" : mDownloadUrl;
        } else if (result == -2) {
            data.message = "微视版本过低";
            data.tipUrl = TextUtils.isEmpty(mUpgradeUrl) ? "https://h5.example/upgrade/index.html" : mUpgradeUrl;
        } else if(TextUtils.isEmpty(shareParams)) {
            data.message = "视频url为空";
            data.tipUrl = "";
        }

        String videoInfoJson = new Gson().toJson(data);
        transferDataToJni("shareVideoResult", videoInfoJson);
    }

    /**
     * Wraps each effect with its 1-based position, e.g. the third effect gets index 3, and marks
     * it 1 if Utils finds its files already downloaded, or 0 if not. A null list or null effects
     * gives an empty list.
     */
    private List<EffectWrapper> initTemplateDownloadState(TemplateListData templateListData) {
        List<EffectWrapper> effectWrappers = new ArrayList<>();
        if (templateListData != null && templateListData.effects != null) {
            int index = 1;
            for (Effect effect : templateListData.effects) {
                EffectWrapper wrapper = new EffectWrapper(effect, index, 0);
                boolean downloaded = Utils.effectDownloaded(wrapper);
                wrapper.setDownloadState(downloaded? 1 : 0);
                effectWrappers.add(wrapper);
                index++;
            }
        }
        return effectWrappers;
    }

    /**
     * Stores the openid result under the given key, which loadComplete passes as "openid".
     */
    private void loadOpenIdCompletion(OpenidDataModel data, String openidKey) {
        if (mTemplateDatas != null) {
            mTemplateDatas.put(openidKey, data);
        }
    }

    /**
     * Starts the effect download and the ending PAG download one after the other; both run
     * asynchronously.
     */
    private void startDownloadResource(String endUrl, EffectWrapper effectWrapper) {
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "preDownloadResource endUrl = " + endUrl + " data = " + effectWrapper);
        startDownloadTemplate(effectWrapper);
        downloadEndingPag(endUrl);
    }

    /**
     * Download state 0 starts a download, state 2 is set when it starts and state 1 after success
     * together with the resource paths; an error returns it to 0 so a later call can retry.
     * Wrappers in state 1 or 2 are only logged.
     */
    private void startDownloadTemplate(EffectWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        if(wrapper.getDownloadState() == 0){
            TemplateDownloadManager.getInstance().startDownload(wrapper, new DownloadInterface.DownloadCallback() {

                @Override
                public void onStart() {
                    com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "preDownloadTemplate onStart effect id = " + wrapper.getEntity().id);
                    wrapper.setDownloadState(2);
                }

                @Override
                public void onSuccess(ArrayList<DownloadInfo> resourcesInfo) {
                    com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "preDownloadTemplate onSuccess  wrapper = " + wrapper.getEntity().id);
                    wrapper.setDownloadState(1);
                    wrapper.setResourcesInfo(resourcesInfo);

                    DownloadResultData resultData = new DownloadResultData();
                    resultData.message = "success";
                    resultData.effectId = wrapper.getEntity().id;
                    resultData.retCode = 0;
                    String videoInfoJson = new Gson().toJson(resultData);
                    transferDataToJni("downloadResult", videoInfoJson);
                }

                @Override
                public void onError(String errorMsg, int downloadType) {
                    com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "preDownloadTemplate onError = " + errorMsg);
                    wrapper.setDownloadState(0);
                    // The error result carries no effectId, unlike success and progress, so the
                    // caller can't tell which effect failed from this payload.
                    DownloadResultData resultData = new DownloadResultData();
                    resultData.message = errorMsg;
                    resultData.retCode = -1;
                    String videoInfoJson = new Gson().toJson(resultData);
                    transferDataToJni("downloadResult", videoInfoJson);
                }

                @Override
                public void onProgress(float progress) {
                    ProgressCallbackData data = new ProgressCallbackData();
                    data.retCode = 0;
                    data.effectId = wrapper.getEntity().id;
                    // Progress is sent as a string built from the float value.
                    data.progress = progress + "";
                    String videoInfoJson = new Gson().toJson(data);
                    transferDataToJni("downloadProgress", videoInfoJson);
                }
            });
        } else {
            com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "effect id = " + wrapper.getEntity().id + " has downloaded");
        }
    }

    /**
     * On success the first resource's path becomes mEndPagPath; a failure only logs and keeps the
     * previous path. An empty URL is skipped.
     */
    private void downloadEndingPag(String endingUrl) {
        if (TextUtils.isEmpty(endingUrl)) {
            return;
        }
        mEndUrl = endingUrl;
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "pag downloadEndingPag");
        com.tencent.weishi.gamesdk.core.log.Log.appenderFlush(false);
        TemplateDownloadManager.getInstance().startDownloadPag(mEndUrl, new DownloadInterface.DownloadCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ArrayList<DownloadInfo> resourcesInfo) {
                if (resourcesInfo != null && resourcesInfo.size() > 0){
                    DownloadInfo info = resourcesInfo.get(0);
                    if (info != null) {
                        mEndPagPath = info.path;
                    }
                }
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "pag onSuccess path = " + mEndPagPath);
                com.tencent.weishi.gamesdk.core.log.Log.appenderFlush(false);
            }

            @Override
            public void onError(String errorMsg, int downloadType) {
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "pag onFailure = " + errorMsg);
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Returns "" until the openid request has succeeded and carries data.
     */
    public String getUserWeiShiPersonId() {
        if (mTemplateDatas != null) {
            Object openidData = mTemplateDatas.get("openid");
            if (openidData instanceof OpenidDataModel && ((OpenidDataModel) openidData).data != null) {
                return ((OpenidDataModel) openidData).data.personid;
            }
        }
        return "";
    }

    /**
     * Parses the caller's JSON into SyncVideoData and syncs the original video chosen in
     * setupVideoInfo.
     */
    public void synchronizeVideoToWeiShi(String feedPosition) {
        Gson gson = new Gson();
        SyncVideoData syncVideoData = gson.fromJson(feedPosition, SyncVideoData.class);
        SyncVideoModel.syncVideo(syncVideoData, mOriginalVideoPath);
    }

    /**
     * True only when the story's list is loaded and the matching wrapper reports itself
     * downloaded; an unknown story, empty ids or an effect not yet finished return false.
     */
    public boolean checkResourceExist(String storyId, String effectId) {
        if (mEffectWrapperMap == null || TextUtils.isEmpty(storyId) || TextUtils.isEmpty(effectId)) {
            return false;
        }
        List<EffectWrapper> wrappers = mEffectWrapperMap.get(storyId);
        if (wrappers != null) {
            for (EffectWrapper wrapper : wrappers) {
                if (effectId.equals(wrapper.getEntity().id) && wrapper.isDownloaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Releases the player, clears the template and openid caches and drops the context. mUserInfo,
     * the share links and the clip exporter survive, so requestEffectList fetches again and
     * setupVideoInfo creates a new player.
     */
    public void cleanMemoryResource() {
        if(mPlayerManager != null) {
            mPlayerManager.release();
            mPlayerManager = null;
        }
        if (mTemplateDatas != null) {
            mTemplateDatas.clear();
        }
        if (mEffectWrapperMap != null) {
            mEffectWrapperMap.clear();
        }
        mContext = null;
    }

    /**
     * Returns the server's offlineShareMask, or 0 until the openid request has succeeded.
     */
    public int getShareSwitch() {
        if (mTemplateDatas != null) {
            Object openidData = mTemplateDatas.get("openid");
            if (openidData instanceof OpenidDataModel && ((OpenidDataModel) openidData).data != null) {
                return ((OpenidDataModel) openidData).data.offlineShareMask;
            }
        }
        return 0;
    }

    public long getCurrentPlayingTime() {
        return mCurrentPlayTime;
    }

    /**************************************TAVPlayerManger调用*************************************/
    @Override
    public void getTextureID(TextureInfo textureInfo) {
        // Stores the texture the player renders into, for getTextureId.
        textureId = textureInfo.textureID;
    }

    @Override
    public void onPositionChanged(float position, float duration) {
        // Converts the reported position to milliseconds by truncation, e.g. 2.5 becomes 2500.
        mCurrentPlayTime = (long) (position * 1000);
    }

    /**************************************导出调用*************************************/

    private TAVExporter exporter = new TAVExporter();
    private boolean exporterInit = false;
    /**
     * Written by getTextureID and read by getTextureId; it stays 0 before the player reports a
     * texture.
     */
    int textureId = 0;
    /**
     * The flag makes repeated calls no-ops, so the listener is registered once. Clip results use
     * retCode 0 for success, -1 when the output file is missing, -2 on error and -3 on cancel.
     */
    private void initTAVExporter() {
        Log.d(TAG, "initTAVExporter: ");
        if (exporterInit) {
            return;
        }
        exporterInit = true;
        exporter.setExportListener(new TAVExporter.ExportListener() {
            @Override
            public void onExportStart() {
                ClipVideoResultData exportResult = new ClipVideoResultData();
                exportResult.retCode = 0;
                String videoInfoJson = new Gson().toJson(exportResult);
                transferDataToJni("clipVideoExportStartResult", videoInfoJson);
            }

            @Override
            public void onExporting(float progress) {
                ClipVideoResultData clipVideoResultData = new ClipVideoResultData();
                clipVideoResultData.retCode = 0;
                // The clip progress value travels as a string in the message field.
                clipVideoResultData.message = progress+"";
                String videoInfoJson = new Gson().toJson(clipVideoResultData);

                transferDataToJni("clipVideoExportProcessResult", videoInfoJson);
            }

            @Override
            public void onExportCompleted(String filePath) {
                ClipVideoResultData clipVideoResultData = new ClipVideoResultData();
                File file = new File(filePath);
                // The completion path is checked on disk before success is reported.
                if (file.exists()) {
                    clipVideoResultData.retCode = 0;
                    clipVideoResultData.message = "succ";
                    clipVideoResultData.filePath = filePath+"";
                } else {
                    clipVideoResultData.retCode = -1;
                    clipVideoResultData.message = "file is not exists";
                }

                String videoInfoJson = new Gson().toJson(clipVideoResultData);
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "clipVideoExportCompletedResult:" + videoInfoJson + "    " + file.length());
                transferDataToJni("clipVideoExportCompletedResult", videoInfoJson);
            }

            @Override
            public void onExportError() {
                ClipVideoResultData clipVideoResultData = new ClipVideoResultData();
                clipVideoResultData.retCode = -2;
                clipVideoResultData.message = "error";

                String videoInfoJson = new Gson().toJson(clipVideoResultData);
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "clipVideoExportCompletedResult:" + videoInfoJson);
                transferDataToJni("clipVideoExportCompletedResult", videoInfoJson);
            }

            @Override
            public void onExportCancel() {
                ClipVideoResultData clipVideoResultData = new ClipVideoResultData();
                clipVideoResultData.retCode = -3;
                clipVideoResultData.message = "cancel";

                String videoInfoJson = new Gson().toJson(clipVideoResultData);
                com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "clipVideoExportCompletedResult:" + videoInfoJson);
                transferDataToJni("clipVideoExportCompletedResult", videoInfoJson);
            }
        });
    }

    /**
     * Nothing is sent to the caller when a save starts; only progress and the final result are.
     */
    @Override
    public void onExportStart() {
    }

    @Override
    public void onExporting(float progress) {
        ProgressCallbackData data = new ProgressCallbackData();
        data.retCode = 0;
        data.progress = progress + "";
        String videoInfoJson = new Gson().toJson(data);
        // Save progress uses its own saveVideoProgress channel, separate from the clip progress
        // channel.
        transferDataToJni("saveVideoProgress", videoInfoJson);
    }

    @Override
    public void onExportCompleted(String filePath) {
        ExportCallbackData data = new ExportCallbackData();
        // The message is "success" even when the file is missing; only retCode -1 and the empty
        // filePath mark that case.
        data.message = "success";
        File file = new File(filePath);
        if (file.exists()) {
            data.retCode = 0;
            data.filePath = filePath;
        } else {
            data.retCode = -1;
            data.filePath = "";
        }
        String videoInfoJson = new Gson().toJson(data);
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "saveVideoResult:" + videoInfoJson);
        transferDataToJni("saveVideoResult", videoInfoJson);
    }

    @Override
    public void onExportError() {
        ExportCallbackData data = new ExportCallbackData();
        data.retCode = -2;
        data.message = "failed";
        data.filePath = "";
        String videoInfoJson = new Gson().toJson(data);
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "saveVideoResult:" + videoInfoJson);
        transferDataToJni("saveVideoResult", videoInfoJson);
    }

    @Override
    public void onExportCancel() {
        ExportCallbackData data = new ExportCallbackData();
        data.retCode = -3;
        data.message = "cancel";
        data.filePath = "";
        String videoInfoJson = new Gson().toJson(data);
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "saveVideoResult:" + videoInfoJson);
        transferDataToJni("saveVideoResult", videoInfoJson);
    }

    /**************************************回调调用*************************************/
    public native void transferDataToJni(String methodName, String videoInfoJson);
    /**
     * Implemented in native code, like transferDataToJni above, which carries each asynchronous
     * result to the game as a channel name plus a Gson JSON string.
     */
    public native void transferVideoFrameToJni(byte[] pixels, long dataSize, long width, long height);

    /**
     * Set by startPreviewVideo.
     */
    SurfaceTexture surfaceTexture;

    @Override
    public void getVideoInfo(long duration, long width, long height, String filePath) {
        PreviewCallbackData data = new PreviewCallbackData();
        data.retCode = 0;
        data.message = "success";
        data.width = width;
        data.height = height;
        data.duration = duration;
        data.originalTitle = GetEffectTitle(filePath);
        data.title = Utils.getEffectSaveTitle(data.originalTitle);
        String videoInfoJson = new Gson().toJson(data);
        transferDataToJni("startPreviewResult", videoInfoJson);
    }

    @Override
    public void onStatusChanged(IPlayer.PlayerStatus status, Player mPlayer) {
        com.tencent.weishi.gamesdk.core.log.Log.i(TAG, "playerStatus = " + status);
        // REPLAY and FINISHED both send playToEnd with an empty payload, so the caller can't tell
        // a loop from a final stop.
        if(status == IPlayer.PlayerStatus.REPLAY || status == IPlayer.PlayerStatus.FINISHED ){
            PlayEndCallbackData data = new PlayEndCallbackData();
            String videoInfoJson = new Gson().toJson(data);
            transferDataToJni("playToEnd", videoInfoJson);
        }
    }
}
