/*
 * Keeps recent bug-submission records in two places: as JSON files in a local directory whose
 * names are listed through BSSGSPUtil, and remotely under a key built from a fixed prefix and the
 * md5 of the xid. tryMigrateRecentlyBills and saveRecentlyBillToTAPD both query the remote records
 * and pass them, with local ones, to sycRecordToTAPD. That method merges them, deletes the remote
 * records tagged "bssg" and saves the merged array through saveRecords. A successful save clears
 * every local file and the name list, while a failed one writes the merged records back as local
 * files. getRecentlyBillsByTAPD reads the same remote records and turns each one into a filled
 * copy of a matching template.
 */
package com.tencent.bugsubmit.sgame.core

import android.content.Context
import android.text.TextUtils
import com.tencent.bugsubmit.sgame.api.IBSSGCallback
import com.tencent.bugsubmit.sgame.bean.BSSGTemplateInfo
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil
import com.tencent.bugsubmit.sgame.util.BSSGLog
import com.tencent.bugsubmit.sgame.util.BSSGReportUtil
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil
import com.tencent.bugsubmit.sgame.util.BSSGUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class BSSGRecentlyBillsManager {

    companion object {
        private const val TAG = "BSSGRecentlyBillsManager"

        /**
         * Every remote call puts this in front of md5(xid), so save, query and delete for one xid
         * all address the same store.
         */
        private const val saveKey = "bssg_submit_record_"

        /**
         * Overwrites any existing fileName.json with resource but leaves the BSSGSPUtil name list
         * unchanged, so a caller that wants the file migrated must add the name there.
         */
        fun saveLocalRecentlyBills(context: Context, fileName: String, resource: String) {
            val billsDir = BSSGDirUtil.getRecentlyBillsDir(context)
            val file = File(billsDir, "$fileName.json")
            if (!file.exists()) {
                file.createNewFile()
            }
            file.writeText(resource)

            BSSGLog.i(TAG, "保存最近提单 fileName" + fileName + " saveInfo" + resource)
        }

        /**
         * Does nothing when the file is absent, and never changes the name list.
         */
        fun deleteLocalRecentlyBill(context: Context, fileName: String) {
            val billsDir = BSSGDirUtil.getRecentlyBillsDir(context)
            val file = File(billsDir, "$fileName.json")
            if (file.exists()) {
                file.delete()
                BSSGLog.i(TAG, "删除最近提单 fileName" + fileName)
            }
        }

        /**
         * listFiles returns null for a missing directory, and then no file is deleted. Emptying
         * the name list makes the next tryMigrateRecentlyBills return at once.
         */
        fun deleteAllLocalBill(context: Context) {
            val billsDir = BSSGDirUtil.getRecentlyBillsDir(context)
            val billsFiles = File(billsDir).listFiles()
            billsFiles?.forEach {
                it.delete()
            }
            BSSGSPUtil.setRecentlyBills("")
        }

        /**
         * Returns an empty string for a missing file; tryMigrateRecentlyBills then fails to parse
         * it and only logs the error.
         */
        fun getLocalRecentlyBills(context: Context, fileName: String): String {
            val billsDir = BSSGDirUtil.getRecentlyBillsDir(context)
            val file = File(billsDir, "$fileName.json")
            if (file.exists()) {
                val text = file.readText()
                BSSGLog.i(TAG, "读取最近提单 fileName" + fileName + " saveInfo" + text)
                return text
            }
            return ""
        }

        fun saveIntoTAPD(xid: String, data: Any, callback: IBSSGCallback<Boolean>) {
            BSSGCoreService.getNetworkAPIManager()
                .saveData(saveKey + BSSGUtil.md5(xid), data, callback)
        }

        fun queryFromTPAD(xid: String, condition: JSONObject, callback: IBSSGCallback<JSONObject>) {
            BSSGCoreService.getNetworkAPIManager().queryData(saveKey + BSSGUtil.md5(xid), condition, callback)
        }

        fun deleteFromTPAD(xid: String, condition: JSONObject, callback: IBSSGCallback<Boolean>) {
            BSSGCoreService.getNetworkAPIManager().deleteData(saveKey + BSSGUtil.md5(xid), condition, callback)
        }


        /**
         * Returns without any call when there is no xid. The record is merged with the query
         * result and written only if it is not already present remotely. If it is already present,
         * nothing is written and all local files are cleared. No callback is passed, so the
         * outcome is only logged.
         */
        fun saveRecentlyBillToTAPD(context: Context, record: JSONObject) {
            val xid = BSSGReportUtil.getXid() ?: return
            queryFromTPAD(xid, JSONObject()) { jsonObject ->
                val arr = ArrayList<JSONObject>()
                arr.add(record)
                sycRecordToTAPD(context, jsonObject, xid, arr, null)
            }
        }

        /**
         * 获取提单记录
         */
        fun getRecentlyBillsByTAPD(baseTemplateInfoList: List<BSSGTemplateInfo>, callback: IBSSGCallback<List<BSSGTemplateInfo>>) {

            val recentlyData = ArrayList<BSSGTemplateInfo>()
            val xid = BSSGReportUtil.getXid()
            // Without an xid the callback still fires, with an empty list.
            if (xid == null) {
                callback.onCallback(recentlyData)
                return
            }

            // The callback receives whatever the query returned, including null, which yields no
            // records.
            queryFromTPAD(xid, JSONObject()) { jsonObject ->
                val dataArr = jsonObject?.optJSONArray("data")
                dataArr?.let {
                    val length = it.length()
                    for(i in 0 until length) {
                        try {
                            // The record field is itself JSON text and is parsed separately. Any
                            // exception in this item is caught below, so a bad record skips only
                            // itself.
                            val record = it.optJSONObject(i).optString("record")
                            val saveInfo = JSONObject(record)
                            // continue moves on to the next record, which leaves records without
                            // templateInfo out of the result.
                            val templateInfoJson = saveInfo.optJSONObject("templateInfo") ?: continue
                            val saveRecordTitle = saveInfo.optString("title")
                            val saveRecordDesc = saveInfo.optString("desc")
                            val refStoryId = saveInfo.optString("refStoryId")
                            val refStoryName = saveInfo.optString("refStoryName")
                            val templateId = templateInfoJson.optString("id")
                            val uniqueId = saveInfo.optString("uniqueId")
                            val tmpInfoFieldsJson = templateInfoJson.optJSONArray("fields")

                            // 找到一致的bug模版
                            for (existTemplate in baseTemplateInfoList) {
                                // Every base template with this id produces its own copy, so
                                // duplicate ids in baseTemplateInfoList give several results for
                                // one record. The exception is a record with no fields, where the
                                // first match breaks the loop.
                                if (!TextUtils.equals(existTemplate.id, templateId)) {
                                    continue
                                }
                                // Each record gets its own field objects, so its saved values leave the base
                                // template and the other records alone.
                                val copyTemplate = existTemplate.copy(existTemplate.id, existTemplate.name, existTemplate.description, existTemplate.default, ArrayList(existTemplate.fields.map { it.copy() }))
                                copyTemplate.billTitle = saveRecordTitle
                                copyTemplate.billDesc = saveRecordDesc
                                copyTemplate.refStoryId = refStoryId?: ""
                                copyTemplate.refStoryName = refStoryName?: ""
                                copyTemplate.saveInfo = saveInfo
                                copyTemplate.uniqueId = uniqueId
                                recentlyData.add(copyTemplate)

                                // 没有字段时只取第一个匹配的模版
                                if (tmpInfoFieldsJson == null) {
                                    break
                                }

                                // 处理字段
                                val fieldLength = tmpInfoFieldsJson.length()
                                // Saved fields are applied in order to every template field whose
                                // name equals the key. A later duplicate key overwrites an earlier
                                // one, saved keys with no matching field are ignored, and
                                // unmatched template fields keep the copied base values.
                                for(j in 0 until fieldLength) {
                                    val fieldJson = tmpInfoFieldsJson.optJSONObject(j)
                                    val fieldValue = fieldJson.optString("value")
                                    val fieldKey = fieldJson.optString("key")

                                    // 匹配模版的字段，有一样的话自动填充
                                    copyTemplate.fields.forEach { field ->
                                        if (TextUtils.equals(field.field.name, fieldKey)) {
                                            field.value = fieldValue
                                            BSSGLog.i(TAG, "替换了 key：" + fieldKey + "value:" + fieldValue)
                                        }
                                    }
                                }
                            }
                        }  catch (e: Exception) {
                            BSSGLog.e(TAG,"get recent submit record failed,", e)
                        }
                    }
                }

                // Runs once inside the query callback, after every record has been tried, and also
                // when data is absent.
                callback.onCallback(recentlyData)
            }
        }

        /**
         * Parses each remote item's record string and compares it to data with
         * BSSGUtil.isJsonEqual. In sycRecordToTAPD the record has already been replaced by an
         * object, and optString returns its JSON text, so the parse still works. Items whose text
         * is not valid JSON are logged and skipped.
         */
        private fun containsRecord(arr: JSONArray, data: JSONObject): Boolean {
            if (arr.length() == 0) return false
            val length = arr.length()
            for(i in 0 until length) {
                val item = arr.optJSONObject(i) ?: continue
                val recordStr = item.optString("record")
                try {
                    val recordJson = JSONObject(recordStr)
                    if (BSSGUtil.isJsonEqual(recordJson, data)) {
                        return true
                    }
                } catch (e: JSONException) {
                    BSSGLog.e(TAG, e)
                }
            }

            return false
        }

        /**
         * tapdRecord is the query result; a null value counts as no remote records. callback
         * receives null on every path, whether it ends here or in saveRecords.
         */
        private fun sycRecordToTAPD(context: Context, tapdRecord: JSONObject?, xid: String, localRecord: ArrayList<JSONObject>, callback: IBSSGCallback<Any>?) {
            val tapdRecordArr = tapdRecord?.optJSONArray("data") ?: JSONArray()

            // tapd 数据格式转换
            val length = tapdRecordArr.length()
            for(i in 0 until length) {
                val record = tapdRecordArr.optJSONObject(i) ?: continue
                // Changes the query result in place, dropping id and context_data so that only the
                // record object moves into the merged array.
                record.remove("id")
                record.remove("context_data")
                val data = record.optString("record")
                try {
                    // Replacing the text with an object lets the later optJSONObject("record")
                    // return it when building the merged array.
                    record.put("record", JSONObject(data))
                } catch (e: JSONException) {
                    BSSGLog.e(TAG, e)
                }
            }

            val data = JSONArray()
            // 增加本地的数据
            var hasModify = false
            // New local records go first. The limit of 20 is checked before each put, but
            // hasModify is set even for a record that no longer fits: with 25 new local records,
            // data keeps the first 20 and no remote record is added.
            localRecord.forEach { json ->
                val hasRecord = containsRecord(tapdRecordArr, json)
                if (!hasRecord) {
                    try {
                        val recordTemplate = JSONObject()
                        recordTemplate.put("record", json)
                        recordTemplate.put("tag", "bssg")
                        if (data.length() < 20) {
                            data.put(recordTemplate)
                        }
                        hasModify = true
                    } catch (e: Exception) {
                        BSSGLog.e(TAG, "add json to save arr failed, json=$json", e)
                    }
                }
            }

            // 增加远程的数据

            val length1 = tapdRecordArr.length()
            // Remote records fill the slots left after the local ones, in query order: 3 new local
            // records and 19 remote ones give 3 + 17 = 20 entries.
            for(i in 0 until length1) {
                val json = tapdRecordArr.optJSONObject(i)
                try {
                    val recordTemplate = JSONObject()
                    recordTemplate.put("record", json.optJSONObject("record"))
                    recordTemplate.put("tag", "bssg")
                    if (data.length() < 20) {
                        data.put(recordTemplate)
                    }
                } catch (e: Exception) {
                    BSSGLog.e(TAG, "add tapd json to save arr failed, json=$json", e)
                }
            }
            // When every local record is already present remotely, nothing is written, and the
            // local files and the name list are cleared.
            if (!hasModify) {
                BSSGLog.i(TAG, "本地记录已在tapd上存在,本次不需要同步提单记录")
                deleteAllLocalBill(context)
                callback?.onCallback(null)
                return
            }

            BSSGLog.i(TAG, "开始同步提单记录,共" + data.length() + "条,data=" + data)

            // 清除远端的数据，再存储一份
            try {
                val param = JSONObject()
                param.put("tag", "bssg")

                // Wrapped in a task so the save runs only after the remote records are deleted, or
                // at once when there are none.
                val saveTask = Runnable {
                    saveRecords(xid, data, context, callback)
                }

                // 清除后存储
                if (tapdRecordArr.length() > 0) {
                    // If the delete fails, nothing is saved and the local files stay, so the next
                    // migration tries again.
                    deleteFromTPAD(xid, param) { isSuccess ->
                        if (!isSuccess) {
                            callback?.onCallback(null)
                        } else {
                            saveTask.run()
                        }
                    }
                } else {
                    saveTask.run()
                }
            } catch (e: Exception) {
                BSSGLog.e(TAG, e)
                callback?.onCallback(null)
            }
        }

        private fun saveRecords(xid: String, data: JSONArray, context: Context, callback: IBSSGCallback<Any>?) {
            saveIntoTAPD(xid, data) {
                BSSGLog.i(TAG, "同步提单记录结果,result=$it")
                // Local files are removed only after a successful save; the callback fires with
                // null either way. A failed save may follow the delete of the remote records, so
                // every record of this sync is then kept as a local bill for the next migration.
                if (it) {
                    // 成功后清除掉所有本地数据
                    deleteAllLocalBill(context)
                } else {
                    // File names come from each record's index in data, so a later failure
                    // overwrites unsynced_0 onward, and the name list is replaced rather than
                    // extended.
                    val names = ArrayList<String>()
                    for (i in 0 until data.length()) {
                        val record = data.optJSONObject(i)?.optJSONObject("record") ?: continue
                        saveLocalRecentlyBills(context, "unsynced_$i", record.toString())
                        names.add("unsynced_$i")
                    }
                    BSSGSPUtil.setRecentlyBills(names.joinToString(","))
                }
                callback?.onCallback(null)
            }
        }

        fun tryMigrateRecentlyBills(context: Context, callback: IBSSGCallback<Any>) {
            // The stored value is a comma-separated list of local file names without the .json
            // suffix.
            val recentlyBills = BSSGSPUtil.getRecentlyBills()!!
            if (recentlyBills.isEmpty()) {
                BSSGLog.i(TAG, "本地无记录,跳过迁移")
                callback.onCallback(null)
                return
            }
            // dropLastWhile removes only trailing empty entries: "a,b," gives [a, b].
            val bills = recentlyBills.split(",").dropLastWhile { it.isEmpty() }
            val localBillJsonArr = ArrayList<JSONObject>()
            bills.forEach {
                val saveJsonStr = getLocalRecentlyBills(context, it)
                try {
                    // A missing or unparsable file is logged and skipped, and the sync goes on
                    // with the remaining records.
                    localBillJsonArr.add(JSONObject(saveJsonStr))
                } catch (e: Exception) {
                    BSSGLog.e(TAG, "parse local submit record failed", e)
                }
            }

            val xid = BSSGReportUtil.getXid()
            // Without an xid the callback fires, and the local files and name list stay for a
            // later attempt.
            if (xid == null || TextUtils.isEmpty(xid)) {
                callback.onCallback(null)
                BSSGLog.e(TAG, "xid id null")
                return
            }

            BSSGLog.i(TAG, "开始迁移提单记录")
            // The caller's callback is passed on, so it fires only when the sync or save has
            // finished.
            queryFromTPAD(xid, JSONObject()) { jsonObject ->
                sycRecordToTAPD(context, jsonObject, xid, localBillJsonArr, callback)
            }
        }

        /**
         * Deletes every remote record tagged "bssg" for the current xid. The result is only
         * logged, and local files and the name list are left alone.
         */
        fun deleteAllTAPDRecord() {
            val xid = BSSGReportUtil.getXid()
            if (xid == null || TextUtils.isEmpty(xid)) {
                BSSGLog.e(TAG, "xid id null")
                return
            }

            val param = JSONObject()
            param.put("tag", "bssg")
            deleteFromTPAD(xid, param) {
                BSSGLog.i(TAG, "清空提单记录结果=$it")
            }
        }
    }
}
