package com.tencent.bugsubmit.sgame.api;

import java.io.File;
import java.util.List;

/**
 * On stop, recorded videos and audios are delivered as separate file lists.
 */
public interface IBSSGVideoRecordListener {
    /**
     * 视频录制开始回调
     */
    void onRecordStart();

    /**
     * 视频录制结束回调
     *
     * @param videos 视频列表
     * @param audios 音频列表
     */
    void onRecordStop(List<File> videos, List<File> audios);
}
