package com.tencent.weishi.gamesdk.core.viewmodel;

import com.tencent.weishi.gamesdk.core.TAVSdkManager;
import com.tencent.weishi.gamesdk.core.model.SyncVideoModelImpl;
import com.tencent.weishi.gamesdk.core.utils.RecommendManager;

/**
 * 视频同步到微视：宽高取自本地视频，结果以 ("share") 回调给 TAVSdkManager
 */
public class SyncVideoModel {

    public static void syncVideo(SyncVideoData data, String videoPath) {
        int[] size = new int[] {0, 0};
        RecommendManager.getInstance().frameVideoSize(size, videoPath);
        new SyncVideoModelImpl().load(new BaseViewModel(TAVSdkManager.getInstance()),
                TAVSdkManager.getInstance().getUserWeiShiPersonId(), data.videoId, data.coverUrl,
                String.valueOf(size[1]), String.valueOf(size[0]), String.valueOf(data.duration), data.reportMsg);
    }
}
