package com.tencent.bugsubmit.sgame.bean

// 截图列表数据
abstract class BSSGScreenshot
