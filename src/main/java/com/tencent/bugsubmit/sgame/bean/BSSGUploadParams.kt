/*
 * Holds the inputs of one issue submission: title, description, people, media, info maps,
 * attachment toggles, template and linked story. The uploadLog and uploadABC properties read their
 * answer from the toggle list on every access, so they follow later changes to that list.
 * getSaveJson serializes only part of these fields into a JSON object.
 */
package com.tencent.bugsubmit.sgame.bean

import org.json.JSONArray
import org.json.JSONObject

data class BSSGUploadParams(
    /** 问题标题 **/
    var title: String,
    /** 问题描述 **/
    var desc: String,
    /** 创建问题的人 **/
    var creator: ArrayList<BSSGUser>,
    /** 处理问题的人 **/
    var processor: ArrayList<BSSGUser>,
    var medias: List<BSSGMedia>,
    /** 基本信息 **/
    var baseInfo: Map<String, String>,
    var extraInfo: Map<String, String>,
    /** gm信息 **/
    var gmInfo: Map<String, String>,
    /** 附加信息开关，如日志 **/
    var attachInfoToggle: List<BSSGToggleInfo>,
    /** 拼接标题 **/
    var combineTitle: Boolean = true,
    /** 自定义日志描述文件路径 **/
    var logPath: String = "",
    /** 自定义上传文件 **/
    var uploadFile: List<BSSGMedia>,
    /** 问题模板 **/
    var templateInfo: BSSGTemplateInfo? = null,
    /** 关联故事ID **/
    var refStoryId: String = "",
    /** 关联故事标题 **/
    var refStoryName: String = ""
) {

    /**
     * True only when the first toggle with key KEY_LOG exists and is checked; no such toggle gives
     * false, and later toggles with the same key are ignored.
     */
    val uploadLog get() = attachInfoToggle.firstOrNull { it.key == BSSGToggleInfo.KEY_LOG }?.isChecked == true
    /**
     * Same lookup as uploadLog, for KEY_ABC.
     */
    val uploadABC get() = attachInfoToggle.firstOrNull { it.key == BSSGToggleInfo.KEY_ABC }?.isChecked == true

    /**
     * medias, baseInfo, extraInfo, gmInfo, logPath and uploadFile are not written, so this JSON
     * alone cannot rebuild the object; uniqueId is stored as a string.
     */
    fun getSaveJson(uniqueId: Long): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("uniqueId", uniqueId.toString())
        jsonObject.put("title", title)
        jsonObject.put("desc", desc)
        jsonObject.put("refStoryId", refStoryId)
        jsonObject.put("refStoryName", refStoryName)
        // Each person is saved only by its user value, dropping name and displayName; empty lists
        // yield empty arrays.
        val creatorJsonArray = JSONArray()
        creator.forEach {
            creatorJsonArray.put(it.user)
        }
        val processorJsonArray = JSONArray()
        processor.forEach {
            processorJsonArray.put(it.user)
        }
        jsonObject.put("creator", creatorJsonArray)
        jsonObject.put("processor", processorJsonArray)
        val attachJsonArray = JSONArray()
        attachInfoToggle.forEach {
            val obj = JSONObject()
            obj.put("key", it.key)
            obj.put("name", it.name)
            obj.put("isChecked", it.isChecked)
            attachJsonArray.put(obj)
        }
        jsonObject.put("attachInfoToggle", attachJsonArray)
        jsonObject.put("combineTitle", combineTitle)
        // Taken at call time, so two calls on the same object give different createTime values.
        jsonObject.put("createTime", System.currentTimeMillis())
        // When templateInfo is null the key is left out entirely rather than written as null.
        templateInfo?.let {
            val templateJsonObject = JSONObject()
            templateJsonObject.put("id", it.id)
            val fieldJsonArray = JSONArray()
            it.fields.forEach { f ->
                val field = JSONObject()
                field.put("key", f.field.name)
                field.put("value", f.value)
                fieldJsonArray.put(field)
            }
            templateJsonObject.put("fields", fieldJsonArray)
            jsonObject.put("templateInfo", templateJsonObject)
        }
        return jsonObject
    }
}
