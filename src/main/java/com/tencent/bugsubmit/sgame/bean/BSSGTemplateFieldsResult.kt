package com.tencent.bugsubmit.sgame.bean

// 模板field 集合
data class BSSGTemplateFieldsResult(
        val title: String,
        val description: String,
        val currentOwner: String,
        val reporter: String,
        val fieldInfo: List<BSSGTemplateFieldInfo>
)
