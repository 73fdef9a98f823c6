/*
 * Drives screen recording through a ScreenRecordService, the one object every control call goes
 * to. prepareRecordEnv creates the service and a blank Intent, then passes them to
 * handleActivityResult with request code 111 and RESULT_OK. handleActivityResult reads quality,
 * orientation and audio settings, packs them with the callback and server URL into the Intent's
 * extras, and starts the service recording. stopRecord stops recording, clears the Intent so the
 * next prepare starts a fresh session, and may stop the service.
 */
package com.rallaria.pandora.live.media.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.rallaria.pandora.live.IRecorderProtocol;
import com.rallaria.pandora.live.OnObjCallback;
import com.rallaria.pandora.live.cache.DefaultSettings;
import com.rallaria.pandora.live.cache.UserSettings;
import com.rallaria.pandora.live.media.info.AudioSource;
import com.rallaria.pandora.live.media.info.MediaInfo;
import com.rallaria.pandora.live.media.info.VideoQuality;
import com.rallaria.pandora.live.sdk.MMCodecSdk;
import com.rallaria.pandora.live.util.PathUtil;
import com.rallaria.pandora.live.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenRecordManager extends IRecorderProtocol {

  private static String TAG = "PSR ScreenRecordManager";
  private ScreenRecordService mSRService;
  private static final int ANDROID_P = 28;
  /**
   * Stays 0 if the package lookup fails, and then stopServiceIfNeed never stops the service.
   */
  private static int mTargetSdkVer = 0;
  private Intent mData = null;

  public ScreenRecordManager(Activity act) {
    super(act);
    initRecordEnv(act);
  }

  public ScreenRecordService getRecordSrv() { return mSRService; }

    @Override
    public void initRecordEnv(Activity act) {
      super.initRecordEnv(act);
      try
      {
        mTargetSdkVer = mAct.getPackageManager().
                getPackageInfo(mAct.getPackageName(), 0).applicationInfo.targetSdkVersion;
      }catch (Exception e){ }
    }

  private String mServerURL;
  @Override
  public void prepareRecordEnv(int recordType, String strServerURL, int orientation, float scale) {
    LogUtil.i(TAG, "prepareRecordEnv start");
    mRecordType = recordType;
    super.mVideoCutAudioInfoArray = null;
    mServerURL = strServerURL;
    if(mSRService == null){
      mSRService = new ScreenRecordService(mGameAct);
    }

    // A non-null mData means a session is already under way, so a repeated prepare before
    // stopRecord does not start a second recording.
    if(mData == null){
      mData = new Intent();
      int  resultCode = Activity.RESULT_OK;
      handleActivityResult(111,resultCode,mData, mObjListener, orientation, scale );
    }
  }

  @Override
  public void handleActivityResult(int requestCode, int resultCode, Intent data, OnObjCallback  encoderSurfaceCallback, int orientation, float scale) {
    LogUtil.v(TAG, "onActivityResult:resultCode=" + resultCode);
    // Only request code 111 is handled; other results are ignored without notifying the listener.
    if (111 != requestCode) {
      return;
    }
    if (!MMCodecSdk.getInstance().isSystemLoadSuccess() ) {
      // Reports failure code 1003 when the codec SDK's system libraries did not load, before any
      // settings are read.
      mSRListener.onRecordResult(1, 1003, "fail to start record");
      return;
    }

    try {
      // Quality level comes from setting 100001, default 2.
      mCurrentQuality = UserSettings.getInt(100001, 2);
      VideoQuality quality = new VideoQuality(mCurrentQuality, scale);

      mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);

      int videoBitrate = MediaInfo.getBitRate(quality.mType);
      int orentation = UserSettings.getInt(100022, 2);
      // Setting 100022 value 2 (the default) puts the longer side as width: a 720x1280 quality
      // gives 1280x720; any other value gives 720x1280.
      if(orentation == 2){
        mVideoWidth = Math.max(quality.mVideoWidth, quality.mVideoHeight);
        mVideoHeight = Math.min(quality.mVideoWidth, quality.mVideoHeight);
      }
      else {
        mVideoWidth = Math.min(quality.mVideoWidth, quality.mVideoHeight);
        mVideoHeight = Math.max(quality.mVideoWidth, quality.mVideoHeight);
      }
      LogUtil.d(TAG, "handleActivityResult start");
      // The encoder-surface callback travels to the service inside a list of maps stored as the
      // "listParams" extra.
      Map<String,Object> listItem = new HashMap<String,Object>();
      listItem.put("EncoderSurfaceCallback",encoderSurfaceCallback);
      List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
      list.add(listItem);
      ArrayList listParams = new ArrayList();
      listParams.add(list);
      data.putParcelableArrayListExtra("listParams",listParams);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_RESULT_CODE",  resultCode);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_VIDEO_FILE_PATH",  mVideoPathTmp);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_VIDEO_BIT_RATE",  videoBitrate);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_WIDTH",  mVideoWidth);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_HEIGHT",  mVideoHeight);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_VIDEO_TYPE", mRecordType);
      data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_SERVER_URL", mServerURL);
      if (DefaultSettings.getInstance().getSupportMusicInGame()){
        AudioSource audioSource = new AudioSource(true);
        data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_AUDIO_SOURCE", audioSource.type);
        // Audio engine type 2 is added only for source type 2 when the in-game music engine name
        // equals "wwise" ignoring case.
        if ((2 == audioSource.type) &&
            TextUtils.equals("Wwise".toLowerCase(),
                DefaultSettings.getInstance().getMusicEngineInGame().toLowerCase()))
        {
          data.putExtra("com.rallaria.pandora.live.media.record.ScreenRecordService.EXTRA_AUDIO_ENGINE_TYPE", 2);
        }
      }
      // The activity layer's consent arrives here without prepareRecordEnv having made the service.
      if (mSRService == null) {
        mSRService = new ScreenRecordService(mGameAct);
      }
      if (mSRService != null) {
        mSRService.startScreenRecord(data, orientation);
      }
      LogUtil.i(TAG, "handleActivityResult end");
    }catch (Exception e){
      LogUtil.e(TAG, e.getMessage());
      mSRListener.onRecordResult(1, -7, "");
      return;
    }
  }

  @Override
  public void stopRecord() {
    if (mSRService != null) {
      mSRService.stopScreenRecord();
    }
    mData = null;
    stopServiceIfNeed();
    // Blocks for at most 100 ms, or less if another thread calls notify on the lock, giving
    // encoder teardown time to finish.
    synchronized (MediaScreenEncoder.mSyncProjectReleaseLock) {
      try {
        MediaScreenEncoder.mSyncProjectReleaseLock.wait(100);
      } catch (Exception e){}
    }
  }

  @Override
  public void stopServiceIfNeed(){
    if(mSRService == null) {
      return;
    }
    // The service is stopped and dropped only when both the app's target SDK and the device run
    // above API 28; otherwise the instance is kept for reuse.
    if (mTargetSdkVer > ANDROID_P && Build.VERSION.SDK_INT > ANDROID_P) {
      mSRService.stopSelf();
      mSRService = null;
    }
  }

  @Override
  public void resumeRecord() {
    // Pause and resume do nothing when no service exists.
    if(mSRService == null){
      return;
    }
    mSRService.resumeScreenRecord();
  }

  @Override
  public void pauseRecord() {
    if(mSRService == null){
      return;
    }
    mSRService.pauseScreenRecord();
  }

}
