package com.tencent.bugsubmit.sgame.bean

/** 提单过程需要的所有参数 */
data class BSSGBugTransformParams(
    var bug: BSSGBugInfo? = null,

    /** 上传的媒体文件 */
    var medias: List<BSSGMedia> = arrayListOf(),

    /** 处理人列表 */
    var processor: ArrayList<BSSGUser> = arrayListOf(),

    /** 评论 */
    var comment: String = "",

    /** 新状态 */
    var newStatus: String = "",

    /** 新状态key */
    var newStatusKey: String = "",

    /** 提单包含的上报信息 */
    var attachInfoToggle: List<BSSGToggleInfo> = arrayListOf(),

    /** 基础信息的所有内容 */
    var baseInfo: Map<String, String> = mapOf(),

    /** 背景信息的所有内容 */
    var extraInfo: Map<String, String> = mapOf(),

    /** GM信息的所有内容 */
    var gmInfo: Map<String, String> = mapOf(),
)
