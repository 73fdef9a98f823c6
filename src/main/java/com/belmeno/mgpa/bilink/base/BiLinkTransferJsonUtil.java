/*
 * Converts file transfer descriptions between JSON and BiLinkTransferFileInfo or BiLinkTransferJob
 * objects, and checks relative destination paths. Reading goes through parseFileInfo for camelCase
 * keys or parseLegacyFileInfo for older snake_case keys, and parseJob builds a job by passing each
 * array entry through parseFileInfo. Writing runs the other way: fileInfoToJson emits the keys
 * parseFileInfo reads, fileInfoListToJson collects them into an array, and jobToJson or
 * fileListToJson wraps that array in an outer object string. No state is kept; failures are
 * printed and become null, an empty object or a partial result.
 */
package com.belmeno.mgpa.bilink.base;

import android.text.TextUtils;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.toolkit.util.AESUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 传输文件json封装工具类
 */
public abstract class BiLinkTransferJsonUtil {

    /**
     * 解析文件列表json
     *
     * @return 正常情况下返回非null的列表，但小于等于原数组的长度
     */
    public static ArrayList parseFileInfoList(JSONArray jsonArray) {
        ArrayList patcherFileInfos = new ArrayList();
        if (jsonArray == null) return patcherFileInfos;
        // A non-object element makes getJSONObject throw, and the catch ends the loop while
        // keeping the entries already parsed, so the list can be shorter than the array.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Reads the legacy snake_case keys, not the camelCase keys that parseFileInfo
                // reads.
                BiLinkTransferFileInfo bilinkFileInfo = parseLegacyFileInfo(jsonObject);
                if (bilinkFileInfo != null) patcherFileInfos.add(bilinkFileInfo);
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return patcherFileInfos;
    }

    /**
     * Returns null for null input, for text that is not valid JSON, and for an object that lacks a
     * key parseFileInfo requires.
     */
    public static BiLinkTransferFileInfo parseFileInfoFromString(String json) {
        if (json == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseFileInfo(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * check if file path is valid and vulnerable
     *
     * @return 0 if valid, -30100 if empty, -30101 if it starts with '/', '\' or '.', -30102 if it contains parent references
     */
    public static int checkFilePath(String filePath) {
        // A null or empty path returns here, before charAt(0) could fail on it.
        if (TextUtils.isEmpty(filePath)) return BiLinkErrorCode.ERR_TRANSFER_FILE_INFO_DEST_DIR_NOT_SET;
        char c = filePath.charAt(0);
        // Rejects a leading separator or dot. For example, "/data/x" and ".cache/x" get the
        // invalid code, while "dir/x" passes.
        if (c == '/' || c == '\\' || c == '.') return BiLinkErrorCode.ERR_TRANSFER_FILE_INFO_DEST_DIR_INVALID;
        // matches() must cover the whole string, which is why the pattern starts and ends with .*;
        // "a/.." is caught by endsWith and "a/../b" by the pattern.
        if (filePath.endsWith("..") || filePath.matches(".*\\.\\./.*")) return BiLinkErrorCode.ERR_TRANSFER_FILE_INFO_DEST_DIR_ILLEGAL;
        return 0;
    }

    /**
     * 解析单个文件json
     */
    public static BiLinkTransferFileInfo parseFileInfo(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        try {
            // indexId, type, filename, sourceDir, destDir, md5, md5Check and size use get*, so any
            // of them missing or mistyped throws and the method returns null. The other keys fall
            // back to the defaults shown, and filepath falls back to an empty string.
            BiLinkTransferFileInfo bilinkFileInfo = new BiLinkTransferFileInfo();
            bilinkFileInfo.indexId = jsonObject.getInt("indexId");
            bilinkFileInfo.type = jsonObject.getInt("type");
            bilinkFileInfo.jobId = jsonObject.optString("jobId", "");
            bilinkFileInfo.filename = jsonObject.getString("filename");
            bilinkFileInfo.filepath = jsonObject.optString("filepath");
            bilinkFileInfo.sourceDir = jsonObject.getString("sourceDir");
            bilinkFileInfo.destDir = jsonObject.getString("destDir");
            bilinkFileInfo.md5 = jsonObject.getString("md5");
            bilinkFileInfo.md5Check = jsonObject.getBoolean("md5Check");
            bilinkFileInfo.size = jsonObject.getLong("size");
            bilinkFileInfo.errorCode = jsonObject.optInt("errorCode", 0);
            bilinkFileInfo.extraInfo = jsonObject.optString("extraInfo", "");
            bilinkFileInfo.crc32 = jsonObject.optLong("crc32", 0);
            bilinkFileInfo.crc32Check = jsonObject.optBoolean("crc32Check", false);
            bilinkFileInfo.filePathTag = jsonObject.optString("filePathTag", "");
            return bilinkFileInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    ///-------------------------------- 解析部分

    /**
     * 解析job信息
     * <br>
     * 注意该job必须包含File列表
     */
    public static BiLinkTransferJob parseJob(String json) {
        // jobId and fileInfoList are required. An entry that parseFileInfo rejects is skipped, but
        // a non-object entry throws, and then the whole job is null, as it is for null or
        // malformed input.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String jobId = jsonObject.getString("jobId");
            JSONArray patcherFileInfosJSonArray = jsonObject.getJSONArray("fileInfoList");
            ArrayList<BiLinkTransferFileInfo> bilinkFileInfos = new ArrayList<BiLinkTransferFileInfo>();
            for (int i = 0; i < patcherFileInfosJSonArray.length(); i++) {
                JSONObject fileJsonObj = patcherFileInfosJSonArray.getJSONObject(i);
                BiLinkTransferFileInfo BiLinkTransferFileInfo = parseFileInfo(fileJsonObj);
                if (BiLinkTransferFileInfo != null) {
                    bilinkFileInfos.add(BiLinkTransferFileInfo);
                }
            }

            // The random fallback is computed on every call, even when transferId is present,
            // because Java evaluates the argument before optString runs.
            String transferId = jsonObject.optString("transferId", AESUtil.getRandom(16));
            return new BiLinkTransferJob(jobId, transferId, bilinkFileInfos);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 兼容老方案
     */
    private static BiLinkTransferFileInfo parseLegacyFileInfo(JSONObject jsonObject) {
        // Every key is optional: a missing string becomes empty, a missing boolean becomes false
        // and a missing file_type becomes 1. Fields with no legacy key, such as indexId or size,
        // keep their initial values, and this method never returns null.
        BiLinkTransferFileInfo fileInfo = new BiLinkTransferFileInfo();
        fileInfo.filename = jsonObject.optString("file_name");
        fileInfo.sourceDir = jsonObject.optString("source_dir");
        fileInfo.destDir = jsonObject.optString("dest_dir");
        fileInfo.md5 = jsonObject.optString("md5");
        fileInfo.md5Check = jsonObject.optBoolean("md5_check");
        fileInfo.type = jsonObject.optInt("file_type", 1);
        return fileInfo;
    }

    /**
     * Keys mirror those that parseFileInfo reads. JSONObject.put drops a null string field, and an
     * exception leaves only the keys written before it.
     */
    public static JSONObject fileInfoToJson(BiLinkTransferFileInfo fileInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("indexId", fileInfo.indexId);
            jsonObject.put("type", fileInfo.type);
            jsonObject.put("jobId", fileInfo.jobId);
            jsonObject.put("filename", fileInfo.filename);
            jsonObject.put("filepath", fileInfo.filepath);
            jsonObject.put("sourceDir", fileInfo.sourceDir);
            jsonObject.put("destDir", fileInfo.destDir);
            jsonObject.put("md5", fileInfo.md5);
            jsonObject.put("md5Check", fileInfo.md5Check);
            jsonObject.put("size", fileInfo.size);
            jsonObject.put("errorCode", fileInfo.errorCode);
            jsonObject.put("extraInfo", fileInfo.extraInfo);
            jsonObject.put("crc32", fileInfo.crc32);
            jsonObject.put("crc32Check", fileInfo.crc32Check);
            jsonObject.put("filePathTag", fileInfo.filePathTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Keeps the list order. The list must not be null because it is iterated directly.
     */
    public static JSONArray fileInfoListToJson(List<BiLinkTransferFileInfo> fileInfos) {
        JSONArray jsonArray = new JSONArray();
        for (BiLinkTransferFileInfo fileInfo : fileInfos) {
            jsonArray.put(fileInfoToJson(fileInfo));
        }
        return jsonArray;
    }

    /**
     * Builds the outer object that parseJob reads; putOpt leaves out a null jobId or array instead
     * of writing it.
     */
    public static String jobToJson(String jobId, JSONArray fileInfoListJsonArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("jobId", jobId);
            jsonObject.putOpt("fileInfoList", fileInfoListJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses the key "filelist", not the "fileInfoList" key used by jobToJson and parseJob.
     */
    public static String fileListToJson(JSONArray fileInfoListJsonArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("filelist", fileInfoListJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


}
