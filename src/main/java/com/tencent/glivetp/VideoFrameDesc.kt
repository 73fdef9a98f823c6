/*
 * Describes where one video frame is placed, how it is cropped and which layer it sits on.
 */
package com.tencent.glivetp

import android.graphics.Rect

data class VideoFrameDesc(
    var rect: Rect = Rect(0, 1920, 1920, 0),  //位置
    var crop_rect: Rect = Rect(0, 1080, 1920, 0),   //对该画面帧的裁剪区域
    var z: Int = 0,        //图层
    var duration: Int = Int.MAX_VALUE        //预估时长
)
