/*
 * Holds a template field's editable value, its required flag and its field definition.
 */
package com.tencent.bugsubmit.sgame.bean

import java.io.Serializable

data class BSSGTemplateFieldInfo(
        var value: String,
        val required: Boolean,
        val field: BSSGFieldInfo
) : Serializable
