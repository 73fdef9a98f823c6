/*
 * Re-encodes one video into an MP4 at 1280x720, 25 fps and about 3 Mbit/s, then reports the
 * outcome to Unity. The source becomes a single clip used for both the video and the audio
 * channel. The built source supplies the asset, audio mix and video composition to an export
 * session that covers the asset's full duration. CompressVideo returns as soon as the export
 * starts, and the result arrives later through the callback.
 */
package com.tencent.tmgp.Common;

import android.util.Log;

import com.tencent.tav.core.AssetExportSession;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tav.decoder.EncoderWriter;
import com.tencent.tavkit.composition.TAVClip;
import com.tencent.tavkit.composition.TAVComposition;
import com.tencent.tavkit.composition.TAVSource;
import com.tencent.tavkit.composition.builder.TAVCompositionBuilder;
import com.tencent.tavkit.composition.resource.TAVAssetTrackResource;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZalveTraVideoEdit {
  public static void CompressVideo(String srcPath, String dstPath) {
    Log.i(ZalvetraEx.TAG, "CompressVideo " + srcPath + " to " + dstPath);
    TAVAssetTrackResource trackResource = new TAVAssetTrackResource(srcPath);
    TAVClip tavClip = new TAVClip(trackResource);
    TAVComposition composition = new TAVComposition();
    List<TAVClip> tavClips = new ArrayList<>();
    tavClips.add(tavClip);
    composition.addVideoChannel(tavClips);
    composition.addAudioChannel(tavClips);
    EncoderWriter.OutputConfig outputConfig = new EncoderWriter.OutputConfig();
    outputConfig.VIDEO_QUALITY = true;
    outputConfig.VIDEO_TARGET_WIDTH = 1280;
    outputConfig.VIDEO_TARGET_HEIGHT = 720;
    outputConfig.VIDEO_FRAME_RATE = 25;
    outputConfig.VIDEO_IFRAME_INTERVAL = 1;
    outputConfig.VIDEO_BIT_RATE = 3000000;
    TAVCompositionBuilder builder = new TAVCompositionBuilder(composition);
    TAVSource source = builder.buildSource();
    AssetExportSession exportSession = new AssetExportSession(source.getAsset(), outputConfig);
    exportSession.setAudioMix(source.getAudioMix());
    exportSession.setVideoComposition(source.getVideoComposition());
    // A range from zero to the asset's duration exports the whole clip with no trimming.
    exportSession.setTimeRange(new CMTimeRange(CMTime.CMTimeZero, source.getAsset().getDuration()));
    exportSession.setOutputFilePath(new File(dstPath).getAbsolutePath());
    exportSession.setOutputFileType("mp4");
    exportSession.exportAsynchronouslyWithCompletionHandler(new AssetExportSession.ExportCallbackHandler() {
      @Override
      public void handlerCallback(AssetExportSession assetExportSession) {
        // Sends OnVideoCompressFinished to BootObj/WebViewSys with the source path plus "_#_1" on
        // success or "_#_0" on failure, unknown or cancel, such as "/x/a.mp4_#_1". The receiver
        // splits on "_#_" to match the result to its request. Any other status sends nothing.
        switch (assetExportSession.getStatus()) {
          case AssetExportSessionStatusCompleted:
            Log.i(ZalvetraEx.TAG, "CompressVideo completed " + srcPath);
            UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "OnVideoCompressFinished", srcPath + "_#_1");
            break;
          case AssetExportSessionStatusFailed:
          case AssetExportSessionStatusUnknown:
            Log.i(ZalvetraEx.TAG, "CompressVideo failed " + srcPath);
            UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "OnVideoCompressFinished", srcPath + "_#_0");
            break;
          case AssetExportSessionStatusCancelled:
            Log.i(ZalvetraEx.TAG, "CompressVideo canceled " + srcPath);
            UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "OnVideoCompressFinished", srcPath + "_#_0");
            break;
        }
      }
    });
  }
}
