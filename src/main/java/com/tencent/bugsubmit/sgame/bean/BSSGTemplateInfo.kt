/*
 * Describes one template plus the bill input a user enters for it. saveInfo is transient, so it
 * goes through Java serialization as its JSON text.
 */
package com.tencent.bugsubmit.sgame.bean

import java.io.Serializable
import org.json.JSONObject

// 单个模板信息
data class BSSGTemplateInfo(
        val id: String,
        val name: String,
        val description: String,
        val default: Boolean,
        val fields: List<BSSGTemplateFieldInfo>
) : Serializable {
    // 是否选中
    var selected = false
    // 自定义用户输入的信息
    // 标题
    var billTitle = ""
    // 描述
    var billDesc = ""
    // 唯一id
    var uniqueId = ""
    // 内部需求id
    var refStoryId = ""
    // 内部需求名称
    var refStoryName = ""

    // 保存json信息
    @Transient
    var saveInfo: JSONObject? = null

    /**
     * Writes the JSON text after the default fields, or null when saveInfo is absent; readObject
     * must read in the same order.
     */
    private fun writeObject(out: java.io.ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(saveInfo?.toString())
    }

    private fun readObject(input: java.io.ObjectInputStream) {
        input.defaultReadObject()
        saveInfo = (input.readObject() as String?)?.let { JSONObject(it) }
    }

    // 判断输入信息是否完整
    fun isRequireSelected(): Boolean {
        // 判断检查项所有数据是否都输入内容
        return fields.filter {
            // Fields that aren't required are ignored, and with no required fields the check
            // returns true.
            it.required
        }.all {
            it.value.isNotEmpty()
        }
    }
}
