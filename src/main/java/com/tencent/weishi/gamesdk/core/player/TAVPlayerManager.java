/*
 * Drives a TavGamePlayer for preview and a TAVExporter for file output, both fed compositions
 * built by a TemplateResourceManager, and relays their callbacks to a single
 * IPlayerManagerListener. The usual order is: initTemplateSource parses the template JSON and
 * creates the resource manager; initPlayer creates the player once; applyEffectAssets loads effect
 * materials and posts a rebuilt composition to the player; initExport comes before export. While
 * materials load, the resource manager calls interceptor, which swaps PAG sticker images and texts
 * using the template's base extra data. Listener calls made from callbacks run under mLock inside
 * try/catch, so a listener exception is printed rather than thrown back to the player or exporter.
 */
package com.tencent.weishi.gamesdk.core.player;

import android.graphics.BitmapFactory;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.TextureInfo;
import com.tencent.tav.player.IPlayer;
import com.tencent.tav.player.OnCompositionUpdateListener;
import com.tencent.tav.player.OnGetTavExtraListener;
import com.tencent.tav.player.Player;
import com.tencent.tavkit.component.TAVExporter;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavsticker.model.TAVSticker;
import com.tencent.tavsticker.model.TAVStickerImageItem;
import com.tencent.tavsticker.model.TAVStickerTextItem;
import com.tencent.weishi.gamesdk.core.gametemplate.GameTemplateErrorHolder;
import com.tencent.weishi.gamesdk.core.gametemplate.TemplateResourceManager;
import com.tencent.weishi.gamesdk.core.gametemplate.effectparser.IEffectInterceptor;
import com.tencent.weishi.gamesdk.core.gametemplate.model.VideoInfo;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.GameBaseInfo;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.VideoAllInfo;
import com.tencent.weishi.gamesdk.core.net.response.hero.HeroMaterialData;
import com.tencent.weishi.gamesdk.core.utils.CmsManager;
import com.tencent.weishi.gamesdk.core.utils.MD5Util;
import com.tencent.weishi.gamesdk.core.utils.Utils;
import com.tencent.weishi.gamesdk.core.utils.file.FileUtil;
import com.tencent.weishi.gamesdk.core.utils.file.IAssetManager;
import com.tencent.weishi.gamesdk.service.BaseGameProxyBean;
import com.tencent.weishi.gamesdk.service.HeroMaterialMapDataProxy;

import java.util.List;
import java.util.Map;

public class TAVPlayerManager
    implements TAVExporter.ExportListener, TavGamePlayer.PlayerListener , IEffectInterceptor , OnGetTavExtraListener {

  /**
   * The identity hash in the tag lets log lines from separate instances be told apart.
   */
  private final String TAG = "TAVPlayerManager@" + Integer.toHexString(hashCode());
  /**
   * Serializes calls to mPlayerManagerListener made from the player and exporter callbacks; it is
   * separate from the monitor used by the synchronized methods.
   */
  private final   Object mLock = new Object();
  private TavGamePlayer mPlayer;
  private TAVExporter mTavExporter;
  private TemplateResourceManager templateResourceManager;

  private IPlayerManagerListener mPlayerManagerListener;
  /**
   * Set by cancelExport so that the next onExportCompleted is swallowed, then reset there;
   * volatile so the write is visible to whichever thread delivers that callback.
   */
  private volatile boolean isCancelExport = false;

  public TAVPlayerManager(IPlayerManagerListener listener) {
    // Registered through a static setter on GameTemplateErrorHolder, not on this instance; errors
    // without a throwable are dropped and not logged.
    GameTemplateErrorHolder.setErrorHolder(new GameTemplateErrorHolder.IErrorHolder() {
      @Override
      public void onError(String msg, Throwable throwable) {
        if (throwable != null) {
          Log.e(TAG, msg, throwable);
        }
      }
    });
    mPlayerManagerListener = listener;
  }

  public void initExport() {
    // Idempotent. It must run before export, which silently returns while mTavExporter is null.
    if (mTavExporter == null) {
      mTavExporter = new TAVExporter();
      mTavExporter.setExportListener(this);
    }
  }

  /**
   * 应用素材
   */
  public void applyEffectAssets(String storyEffectId, String effectAssetsDir, String randomBgmPath) {
    if (templateResourceManager == null) {
      templateResourceManager = new TemplateResourceManager();
    }
    // Registering this as interceptor makes the resource manager pass each PAG sticker through
    // interceptor while materials are updated.
    templateResourceManager.setEffectInterceptor(this);
    templateResourceManager.updateMaterialsInfo(storyEffectId, effectAssetsDir, randomBgmPath);

    // Without a player the material info is still updated, but nothing is rebuilt until a later
    // call finds a player.
    if(mPlayer == null)  {
      return;
    }
    mPlayer.postUpdate(new TavGamePlayer.ICompositionBuilder() {
      @Override
      public TAVComposition buildComposition() {
        // The builder runs when the player handles the posted update; it reports the new
        // composition's size and duration before handing it back.
        TAVComposition composition = getNewTavComposition();
        if (composition != null) {
          if(mPlayerManagerListener != null) {
            // Duration is truncated to milliseconds, e.g. 12.3456 s gives 12345. effectAssetsDir is
            // passed through as the effectDir argument.
            mPlayerManagerListener.getVideoInfo((long)(composition.getDuration().getTimeSeconds() * 1000),
                (long) composition.getRenderSize().width,(long) composition.getRenderSize().height,effectAssetsDir);
          }
        }
        return composition;
      }

      @Override
      public void onUpdated(Player player, boolean updated) {
        // Playback starts only when the player reports the composition actually changed, but the
        // position is rewound to zero in both cases.
        if (updated) {
          player.play();
        }
        player.seekToTime(CMTime.CMTimeZero);
      }
    }, true);
  }

  @Override
  public void getTextureInfo(TextureInfo textureInfo)  {
    if(mPlayerManagerListener != null) {
      mPlayerManagerListener.getTextureID(textureInfo);
    }
  }




  /**
   * 创建组合，给播放器使用。
   *
   * @return 由资源分离器生成的 composition
   */
  public TAVComposition getNewTavComposition() {
    // Null before initTemplateSource, after release, or after setStoryInfo rejected the template;
    // the player and export paths must allow for that.
    if (templateResourceManager == null) {
      return null;
    }
    return templateResourceManager.getTAVComposition();
  }

  /**
   * 获取 composition
   * @return 由资源分离器生成的 composition
   */
  public TAVComposition getTavComposition() {
    // Same delegation as getNewTavComposition; it returns whatever the resource manager currently
    // builds.
    if (templateResourceManager == null) {
      return null;
    }
    return templateResourceManager.getTAVComposition();
  }

  public void initPlayer(
       EGLContext shareContext,
       Surface surface, int renderWidth, int renderHeight, boolean autoPlay
 ) {
    // The player is created only once, so later calls with another surface or size are ignored
    // until release clears it. autoPlay is applied as loop play here, not through setAutoPlay.
    if (mPlayer == null) {
      mPlayer = new TavGamePlayer(surface, renderWidth, renderHeight);
      mPlayer.setShareContext(shareContext);
      mPlayer.setOnGetTavExtraListener(this);
      mPlayer.setLoopPlay(autoPlay);
      mPlayer.setPlayerListener( this);
    }
  }



  /**
   * Uses this object's monitor, as play and pause do, not mLock; it has no effect before
   * initPlayer.
   */
  public synchronized void setAutoPlay(boolean autoPlay) {
    if (mPlayer != null) {
      mPlayer.setAutoPlay(autoPlay);
    }
  }

  /**
   * No-op before initPlayer or after release.
   */
  public void seekToTime(CMTime cmTime) {
    Log.d(TAG, "seekToTime() called with: cmTime = [" + cmTime + "],player = " + mPlayer);
    if (mPlayer != null) {
      mPlayer.seekToTime(cmTime);
    }
  }

  public synchronized void play() {

    Log.d(TAG, "play: player = " + mPlayer);

    if (mPlayer != null) {
      mPlayer.play();
    }
  }

  public synchronized void pause() {

    Log.d(TAG, "pause: player = " + mPlayer);

    if (mPlayer != null) {
      mPlayer.pause();
    }
  }


  @Override
  public void onPositionChanged(CMTime currentPosition, CMTime duration) {
    try {

      // Times are converted from CMTime to seconds, so 1.5 s of playback in a 10 s composition
      // arrives as (1.5f, 10.0f).
      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onPositionChanged(currentPosition.getTimeSeconds(),
              duration.getTimeSeconds());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onStatusChanged(IPlayer.PlayerStatus status, Player player) {
    try {
      Log.i(TAG, "服务端 onStatusChanged status =" + status );
      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onStatusChanged(status,player);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onSurfaceSizeChanged(int width, int height) {
    if (mPlayer != null) {
      mPlayer.onSurfaceSizeChanged(width, height);
    }
  }

  /**
   * Hands a caller-built composition straight to the player, bypassing the resource manager, so
   * getTavComposition and export still use the template's composition.
   */
  public void updateComposition(TAVComposition composition,CMTime currentTime, boolean autoPlay,
      OnCompositionUpdateListener listener) {
    if (mPlayer != null) {
      mPlayer.updateComposition(composition,currentTime,autoPlay,listener);
    }
  }


  /**
   * fragmentOffsetTimeMs is attached to the parsed template before the resource manager validates
   * it.
   */
  public void initTemplateSource(String videoPath, String data,long[] fragmentOffsetTimeMs,String pagPath) {
    parseNewJson(videoPath,data,fragmentOffsetTimeMs,pagPath);
  }

  private void parseNewJson(String videoPath, String data,long[] fragmentOffsetTimeMs, String pagPath) {
    // Parsing happens before the old manager is released, but the old manager is replaced whatever
    // the parse result.
    VideoAllInfo videoAllInfo = parseNewTemplateData(data);
    if(templateResourceManager != null) {
      templateResourceManager.release();
      templateResourceManager = null;
    }
    // A fresh manager is created even when parsing failed; with null info it holds no story info
    // at all.
    templateResourceManager = new TemplateResourceManager();
    if(videoAllInfo != null) {
      videoAllInfo.setFragmentOffsetTimeMs(fragmentOffsetTimeMs);
      if (!templateResourceManager.setStoryInfo(videoAllInfo, videoPath)) {
        Log.d(TAG, "applyStoryInfo: 参数不合法，srcVideoPath = " + videoPath);
        // A rejected template leaves the field null, so the composition getters return null and
        // export does nothing.
        templateResourceManager = null;
      }else {
        // The trailer PAG path is set only after the story info is accepted.
        templateResourceManager.setTrailerPagPath(pagPath);
      }
    }
  }

  /**
   * Parses with a default Gson into VideoInfo and returns its timestamp list; it returns null on a
   * syntax error, a null result or a missing list.
   */
  private List<List<Integer>> parseVideoInfo(String video_info) {
    VideoInfo videoInfo;
    try {
      videoInfo = new Gson().fromJson(video_info, VideoInfo.class);
    } catch(JsonSyntaxException e) {
      Log.e(TAG, "parseVideoInfo: json解析失败", e);
      Log.d(TAG, "parseVideoInfo: jsonString = " + video_info);
      return null;
    }
    if(videoInfo != null) {
      List<List<Integer>> timestampList = videoInfo.getTimestampList();
      if(timestampList != null ) {
        return timestampList;
      }
    }
    Log.e(TAG, "parseVideoData: 数据错误");
    Log.d(TAG, "parseVideoData: jsonString = " + video_info);
    return null;
  }

  /**
   * 解析TemplateData
   *
   * @param data 模板 json
   * @return 解析出的数据，无效时为 null
   */
  private VideoAllInfo parseNewTemplateData(String data) {
    // Null or empty input returns null without logging.
    if(TextUtils.isEmpty(data)) {
      return null;
    }
    VideoAllInfo templateData;
    try {
      // Only fields marked @Expose are read from the JSON; any exception, not only a syntax error,
      // is caught and yields null.
      templateData = new GsonBuilder()
          .excludeFieldsWithoutExposeAnnotation()
          .create().fromJson(data, VideoAllInfo.class);
    } catch(Exception e) {
      Log.e(TAG, "parseTemplateData: json解析失败", e);
      Log.d(TAG, "parseTemplateData: jsonString = " + data);
      return null;
    }
    // Parsed data is used only if Utils.checkDataValid accepts it; otherwise both the error and
    // the raw JSON are logged.
    if(Utils.checkDataValid(templateData)) {
      return templateData;
    }
    Log.e(TAG, "parseVideoData: 数据错误");
    Log.d(TAG, "parseVideoData: jsonString = " + data);
    return null;
  }

  /**
   * textureID is not used; the player is told its surface is gone, and this does nothing without a
   * player.
   */
  public void onSurfaceTextureDestroyed(int textureID) {

    Log.i(TAG, "服务端 onSurfaceTextureDestroyed   ");

    if (mPlayer != null) {
      mPlayer.onSurfaceDestory();
    }
  }


  public void release() {
    if (mPlayer != null) {
      // The listener is detached first, so tearing down the surface raises no status callbacks
      // through this manager.
      mPlayer.setPlayerListener(null);
      onSurfaceTextureDestroyed(-1);
      mPlayer = null;
    }
    if (mTavExporter != null) {
      mTavExporter.setExportListener(null);
      mTavExporter = null;
    }
    if(templateResourceManager != null) {
      templateResourceManager.release();
      templateResourceManager = null;
    }

    // The listener is cleared last; callbacks arriving later find it null and do nothing, and the
    // init methods can build everything again.
    mPlayerManagerListener = null;
  }

  public void export(String outputPath) {
    Log.i(TAG, " export outputPath = " + outputPath);
    // Ignored when initExport was not called, when an export is running, or when no template is
    // loaded. Progress and results arrive through the onExport callbacks.
    if (mTavExporter == null || mTavExporter.isExporting() || templateResourceManager == null) {
      return;
    }
    Log.i(TAG, "start export");
    mTavExporter
        .export(templateResourceManager.getTAVComposition(), outputPath, templateResourceManager.getOutputConfig());

  }


  public void cancelExport() {
    Log.i(TAG, "cancelExport ");
    // Cancels only a running export. The flag is set after the cancel call so that a completion
    // reported afterwards is suppressed.
    if (mTavExporter == null || !mTavExporter.isExporting()) {
      return;
    }
    mTavExporter.cancelExport();
    isCancelExport = true;
  }

  public boolean isExporting() {
    // False before initExport and after release.
    boolean isExporting = mTavExporter != null && mTavExporter.isExporting();
    Log.i(TAG, " isExporting  isExporting = " + isExporting);

    return isExporting;
  }
  
  public int getPlayStatus() {
    if (mPlayer == null) {
      return -1;
    }
    // Maps the player's enum to a PlayerStatus code, so a playing player gives 3 and a paused one
    // gives 5.
    return TAVPlayerUtil.getProgressPlayerStatus(mPlayer.getCurrentStatus());
  }

  @Override
  public void onExportStart() {
    try {

      Log.i(TAG, " onExportStart ");

      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onExportStart();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onExporting(float progress) {
    try {
      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onExporting(progress);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onExportCompleted(String path) {
    try {

      Log.i(TAG, " onExportCompleted path = " + path);
      // A completion that follows a cancel is reported neither as success nor as cancel from here;
      // clearing the flag lets the next export report normally.
      if (isCancelExport) {
        isCancelExport = false;
        return;
      }


      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onExportCompleted(path);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onExportError() {
    try {
      Log.i(TAG, " onExportError ");

      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onExportError();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onExportCancel() {
    try {
      Log.i(TAG, "onExportCancel ");
      synchronized (mLock) {
        if (mPlayerManagerListener != null) {
          mPlayerManagerListener.onExportCancel();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private HeroMaterialMapDataProxy getHeroMaterialMapData(String heroId) {
    try {

      synchronized (mLock) {
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Never returns null; without loaded template data it wraps a null GameBaseInfo.
   */
  public BaseGameProxyBean getGameBaseInfo() {
    if(templateResourceManager != null)  {
      VideoAllInfo videoAllInfo = templateResourceManager.getVideoAllInfo();
      if(videoAllInfo != null)  {
        GameBaseInfo gameInfo = videoAllInfo.getGameInfo();
        return new BaseGameProxyBean(gameInfo);
      }
    }
    return new BaseGameProxyBean(null);
  }

  public Map<String, String> getBaseExtraData() {
    // Returns null at the first missing step: manager, parsed template or game info.
    if(templateResourceManager == null) {
      return null;
    }
    VideoAllInfo videoAllInfo = templateResourceManager.getVideoAllInfo();
    if(videoAllInfo == null) {
      return null;
    }
    GameBaseInfo gameInfo = videoAllInfo.getGameInfo();
    if(gameInfo == null) {
      return null;
    }
    return gameInfo.getBaseExtraData();
  }


  /**
   * Resolves a skin id to material data in two steps. The extra data maps the skin id to a hero
   * material id, for example "skinA" to "123", and that id is then looked up as a proxy. It
   * returns null at any empty or missing step.
   */
  private HeroMaterialData.HeroMaterialMapData getHeroMaterialMapData(String skinId,Map<String,String> extraData) {
    if(TextUtils.isEmpty(skinId)) {
      return null;
    }
    if(extraData == null || extraData.isEmpty()) {
      return null;
    }
    String heroMaterialId = extraData.get(skinId);
    if (TextUtils.isEmpty(heroMaterialId)) {
      return null;
    }
    HeroMaterialMapDataProxy heroMaterialMapDataProxy = getHeroMaterialMapData(
        heroMaterialId);
    if (heroMaterialMapDataProxy == null) {
      return  null;
    }

    return heroMaterialMapDataProxy.getHeroMaterialMapData();
  }



  @Override
  public boolean interceptor(TAVSticker tavSticker) {
    // Returns false only for a null sticker; otherwise true, whether or not any layer was
    // replaced.
    if (tavSticker == null) {
      return false;
    }
    Log.i(TAG, " interceptor  线程: " + Thread.currentThread().getName() + " PAG 路径：" + tavSticker.getFilePath());
    List<TAVStickerImageItem> stickerImageItems = tavSticker.getStickerImageItems();
    Log.i(TAG, " interceptor pag stickerImageItems =  " + stickerImageItems.size());

    // The extra data is fetched once for all layers; null is passed on and treated as having no
    // data.
    Map<String, String> extraDataMap = getBaseExtraData();
    for (TAVStickerImageItem tavStickerImageItem : stickerImageItems) {
      if(tavStickerImageItem == null) {
        continue;
      }

      Log.i(TAG, " interceptor pag getImgLayerName =  " + tavStickerImageItem.getLayerName());
      // CmsManager turns the PAG layer name into a skin id; layers it does not map are left
      // unchanged.
      String imgSkinId = CmsManager.getInstance().getLayerNameMsg(tavStickerImageItem.getLayerName());
      if (TextUtils.isEmpty(imgSkinId)) {
        continue;
      }


      HeroMaterialData.HeroMaterialMapData mapData = getHeroMaterialMapData(imgSkinId,extraDataMap);

      if (mapData == null) {
        continue;
      }

      String skincUrl = mapData.getMaterialUrl();

      if (TextUtils.isEmpty(skincUrl)) {
        continue;
      }

      // The local image path is derived from the material URL's MD5 and an asset id, as a .jpg
      // image asset.
      String md5 = MD5Util.toMD5(skincUrl);

      String aseetID = FileUtil.generateAssertId(md5, skincUrl);

      String pagImagePath = FileUtil.generatePath(IAssetManager.ASSET_TYPE_IMG, aseetID, skincUrl, ".jpg");

      // The layer keeps the template's own image unless a file exists at that path.
      replacePagImage(tavStickerImageItem, pagImagePath);


    }

    List<TAVStickerTextItem> stickerTextItems = tavSticker.getStickerTextItems();

    Log.i(TAG, " interceptor pag stickerTextItems =  " + stickerTextItems.size());

    for (TAVStickerTextItem tavstickerTextItem : stickerTextItems) {
      if(tavstickerTextItem == null) {
        continue;
      }

      Log.i(TAG, " interceptor pag getTextLayerName =  " + tavstickerTextItem.getLayerName());
      // The text lookup goes through the same layer-name mapping, and CmsManager then reads the
      // value from the extra data.
      String skinMsg = CmsManager.getInstance().getLayerNameMsg(tavstickerTextItem.getLayerName());
      String text = CmsManager.getInstance().getExtraDataData(skinMsg,extraDataMap);
      replacePagText(tavstickerTextItem, text);

    }

    return true;
  }

  private void replacePagImage(TAVStickerImageItem item, String pagImagePath) {
    // The decoded bitmap is set directly, without resizing to the layer.
    if (!TextUtils.isEmpty(pagImagePath) && FileUtil.fileExist(pagImagePath)) {
      item.setBitmap(BitmapFactory.decodeFile(pagImagePath));
    }
  }

  private void replacePagText(TAVStickerTextItem item, String text) {
    // Null or empty text leaves the template's own text in the layer.
    if (TextUtils.isEmpty(text)) {
      return;
    }
    item.setText(text);
  }


}
