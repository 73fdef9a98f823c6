package com.tencent.bugsubmit.sgame.bean

import java.io.File

/** 录屏视频中某一时刻的截图 */
class BSSGFileScreenshot(
    /** 对应录屏的视频 */
    val videoFile: File,

    /** 截图文件 */
    val screenshotFile: File,

    /** 截图位置 */
    val position: Long,
) : BSSGScreenshot()
