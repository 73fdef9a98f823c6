/*
 * Builds signed request parameters for mini-program HTTP calls and keeps three kinds of local
 * state: a per-appid info map in miniprogram.json, a per-appid-and-user key/value storage file,
 * and unzipped mini-program packages. getRequestParams calls getSign, which calls getSignParams;
 * the StringBuilder passed down the chain is appended to in place, so the order of these calls
 * decides what the final parameters contain. Every info and storage method reads the whole file,
 * changes the parsed JSON in memory and writes the whole text back. downloadMiniProgramZip unzips
 * into the folder that parseConfig later reads, and then records the downloaded version through
 * setLocalMiniProgramInfo.
 */
package com.tencent.slugsdk.minprogram;

import android.content.Context;

import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinProgramUtil {

    private static final String TAG = "MinProgramUtil";
    private static final String FIELD_VERSION = "version";
    /**
     * Name of the config file inside each unzipped mini-program folder, read by parseConfig; it is
     * a different file from miniprogram.json, which holds the per-appid info map.
     */
    private static final String minProgramConfigName = "mini-program.json";
    /**
     * HMAC-SHA1 key that getSign uses to sign the sorted parameter string.
     */
    private static final String signKey = "YOUR_SIGN_KEY";
    /**
     * Byte cap for one storage value in UTF-8: 1024*1024 = 1048576 bytes, checked by setStorage
     * before the file is read.
     */
    private static final int maxSizeKey = 1024*1024;
    /**
     * Byte cap for a whole storage file: 5*1024*1024 = 5242880 bytes, also reported as limitSize
     * by getStorageInfo.
     */
    private static final int maxSizeStorage = 5*1024*1024;



    /**
     * 创建签名(实际上是http header 里面的mp_sign)
     * @param miniProgramAppid 小程序appid
     * @param httpheader 外部拼好的http header
     * @return 签名
     */
    public static String getSign(Context context, String miniProgramAppid, StringBuilder httpheader){
        try{
            SlugLog.i(TAG, "start getSign");

            // getSignParams appends mp_time to httpheader itself, so after this call the caller's
            // builder already holds the timestamp that getRequestParams sends.
            String signParams = MinProgramUtil.getSignParams(context,
                    miniProgramAppid, httpheader);
            if(SlugUtil.strIsEmpty(signParams)){
                SlugLog.e(TAG, "signParams is null");
                return null;
            }

            // The "/?" prefix makes the parameters look like a URL query, so getSortParams can
            // split and sort it; for example "b=2&a=1&" becomes "/?b=2&a=1&" before sorting.
            String signUrl = "/?";
            signUrl = signUrl + signParams;

            String signSortParams = SlugUtil.getSortParams(signUrl, true);
            SlugLog.i(TAG, "signSortParams:" + signSortParams);


            // The result is the HMAC-SHA1 of the sorted string under signKey; any exception on the
            // way is logged and null is returned.
            String signStr = SlugUtil.hmacSha1(
                    MinProgramUtil.signKey,
                    signSortParams);

            return signStr;
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }


    /**
     * 生成签名需要的请求头参数，并且会把这些参数写入到入参里
     * @param miniProgramAppid 小程序appid
     * @param httpheader 外部拼好的http header
     * @return 返回签名需要的请求头参数(参数名=参数值&参数名=参数值&...)
     */
    public static String getSignParams(Context context, String miniProgramAppid, StringBuilder httpheader){
        try{
            SlugLog.i(TAG, "start getSignParams");
            String signParams = null;

            //time
            long time = System.currentTimeMillis()/1000;//单位为秒

            // With a builder, the signed string covers everything the caller already put into it
            // plus mp_time; for example "a=1&" becomes "a=1&mp_time=T&". Every result ends in "&",
            // so further pairs can be added straight after it.
            if (httpheader != null) {
                httpheader.append("mp_time=").append(time);
                httpheader.append("&");
                signParams = httpheader.toString();
            } else {
                // Without a builder only the timestamp is signed, and the caller has no way to
                // read back the exact mp_time that was used.
                signParams = "mp_time=" + time + "&";
            }
            return signParams;
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }


    /**
     * 获取http请求需要的header
     * @param miniProgramAppid 小程序appid
     * @param httpheader 外部拼好的header
     * @return 该方法实际上是在getSignParams方法获取的参数基础上，拼接签名以及其他参数（以SlugDevice的方法获取）
     */
    public static String getRequestParams(Context context, String miniProgramAppid, StringBuilder httpheader){
        try{
            SlugLog.i(TAG, "start getRequestParams");

            // A builder is always created here so that getSignParams has something to append
            // mp_time to; reading httpheader after getSign then yields the same timestamp that was
            // signed.
            if (httpheader == null) {
                httpheader = new StringBuilder();
            }
            // This call must run before httpheader.toString() below; read earlier, the parameters
            // would lack mp_time and would not match the signature.
            String signStr = MinProgramUtil.getSign(context,
                    miniProgramAppid, httpheader);
            SlugLog.i(TAG, "signStr:" + signStr);
            // A missing signature stops the whole request: no device fields are added and null is
            // returned.
            if(SlugUtil.strIsEmpty(signStr)){
                SlugLog.e(TAG, "sign is null");
                return null;
            }

            String platform = "Android";

            String systemVersion = SlugDevice.getSystemVersion();

            String deviceBrand = SlugDevice.getDeviceBrand();

            String deviceModel = SlugDevice.getDeviceModel();

            // Login info comes from shared static config and is added as the last segment without
            // a key of its own; it is not part of the signed string.
            String loginInfo = MinProgramConfig.msdkLoginInfo;

            //parmas
            String params = httpheader.toString();

            // Only the caller's header and mp_time are signed; mp_sign, platform, systemVersion,
            // deviceBrand, deviceModel and loginInfo are added after signing and are never covered
            // by it.
            params = params + "mp_sign=" + signStr + "&" + "platform"
                    + "=" + platform + "&" + "systemVersion" + "=" + systemVersion + "&"
                    + "deviceBrand" + "=" + deviceBrand + "&" + "deviceModel" + "="
                    + deviceModel + "&" +
                    loginInfo;

            return params;
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }


    /**
     * 获取本地的小程序信息
     * @param miniProgramAppid 小程序appid
     * @param field 需要获取的字段名
     * @return 返回本地的小程序信息和field对应的信息
     */
    public static String getLocalMiniProgramInfo(Context context,
                                                 String miniProgramAppid, String field){
        try{
            SlugLog.i(TAG, "start getLocalMiniProgramInfo field:" + field);

            // miniprogram.json holds one JSON object keyed by appid, each value being that
            // mini-program's own field map.
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)){
                try{
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    JSONObject jsonConfig = new JSONObject(localConfig);
                    // Returns null when the file is empty, the appid or field is missing, or the
                    // text fails to parse; the inner catch only logs the parse error.
                    if(jsonConfig.has(miniProgramAppid)){
                        JSONObject miniInfo = jsonConfig.getJSONObject(miniProgramAppid);
                        if(miniInfo.has(field)){
                            return miniInfo.getString(field);
                        }
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
                }
            } else {
                SlugLog.i(TAG, "localConfig is null");
            }

        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 获取本地的小程序信息
     * @param miniProgramAppid 小程序appid
     */
    public static JSONObject getLocalMiniProgramInfo(Context context,
                                                 String miniProgramAppid){
        try{
            SlugLog.i(TAG, "start getLocalMiniProgramInfo");

            // Same lookup as the overload above but returns the appid's whole field object, so
            // callers can read several fields after a single file read.
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)){
                try{
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    JSONObject jsonConfig = new JSONObject(localConfig);
                    if(jsonConfig.has(miniProgramAppid)){
                        return jsonConfig.getJSONObject(miniProgramAppid);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
                }
            } else {
                SlugLog.i(TAG, "localConfig is null");
            }

        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }


    /**
     * Returns the entire appid-keyed map from miniprogram.json, or null when the file is empty or
     * does not parse.
     */
    public static JSONObject getLocalMiniProgramInfo(Context context){
        try{
            SlugLog.i(TAG, "start getLocalMiniProgramInfo");

            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)){
                try{
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    return new JSONObject(localConfig);
                } catch (Exception e) {
                    SlugLog.e(TAG, "jsonConfig get field error:" + e.getMessage());
                }
            } else {
                SlugLog.i(TAG, "localConfig is null");
            }

        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }


    /**
     * 保存小程序的某个字段的值
     * @param miniProgramAppid 小程序appid
     * @param field 需要保存的字段名
     * @param fieldValue 保存的某个字段的值
     */
    public static void setLocalMiniProgramInfo(Context context,
                                    String miniProgramAppid, String field, String fieldValue){
        try{
            SlugLog.i(TAG, "start setLocalMiniProgramInfo");

            // Read-modify-write of the whole file: one field is set under the appid and the
            // complete map is written back.
            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");

            JSONObject jsonConfig = new JSONObject();
            if(SlugUtil.strNotEmpty(localConfig)){
                try{
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    jsonConfig = new JSONObject(localConfig);
                    // An existing appid entry is changed in place, so its other fields are kept;
                    // with an existing entry {"version":"1"}, setting "name" gives
                    // {"version":"1","name":"x"}.
                    if(jsonConfig.has(miniProgramAppid)){
                        JSONObject miniInfo = jsonConfig.getJSONObject(miniProgramAppid);
                        miniInfo.put(field, fieldValue);
                    } else {
                        JSONObject miniInfo = new JSONObject();
                        miniInfo.put(field, fieldValue);
                        jsonConfig.put(miniProgramAppid, miniInfo);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "setMiniProgramInfo jsonConfig get field error:" + e.getMessage());
                }
            } else {
                // With no stored content a new map holding only this appid and field is written.
                JSONObject miniInfo = new JSONObject();
                miniInfo.put(field, fieldValue);
                jsonConfig.put(miniProgramAppid, miniInfo);
            }

            String saveLocalConfig = jsonConfig.toString();
            SlugLog.i(TAG, "save local config:" + saveLocalConfig);
            SlugUtil.writeLocalFile(context, "miniprogram.json", saveLocalConfig);
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }


    /**
     * 保存小程序的某些字段值
     * @param fieldValue 需要保存的字段，字段值
     */
    public static void setLocalMiniProgramInfo(Context context,
                                               String miniProgramAppid, JSONObject fieldValue){
        try{
            SlugLog.i(TAG, "start setLocalMiniProgramInfo");
            // A null object writes nothing and leaves the file as it is.
            if(fieldValue == null){
                return;
            }

            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");

            JSONObject jsonConfig = new JSONObject();
            if(SlugUtil.strNotEmpty(localConfig)){
                try{
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    jsonConfig = new JSONObject(localConfig);
                    // Merge rather than replace: every key of fieldValue overwrites the same key
                    // in the stored entry, and stored keys absent from fieldValue stay. getString
                    // turns each value into a string, so a number 2 is stored as "2".
                    if(jsonConfig.has(miniProgramAppid)){
                        JSONObject miniInfo = jsonConfig.getJSONObject(miniProgramAppid);
                        Iterator it = fieldValue.keys();
                        while (it.hasNext()) {
                            String field = (String) it.next();
                            String value = fieldValue.getString(field);
                            miniInfo.put(field, value);
                        }
                    } else {
                        // For a new appid the given object is stored as it is, so its values keep
                        // their JSON types, unlike in the merge above.
                        jsonConfig.put(miniProgramAppid, fieldValue);
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "setMiniProgramInfo jsonConfig get field error:" + e.getMessage());
                }
            } else {
                jsonConfig.put(miniProgramAppid, fieldValue);
            }

            String saveLocalConfig = jsonConfig.toString();
            SlugLog.i(TAG, "save local config:" + saveLocalConfig);
            SlugUtil.writeLocalFile(context, "miniprogram.json", saveLocalConfig);
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }


    /**
     * 删除小程序本地保存的信息
     */
    public static boolean deleteLocalMiniProgramInfo(Context context, String miniProgramAppid){
        try{
            SlugLog.i(TAG, "start deleteLocalMiniProgramInfo");

            // An empty appid reports false without touching the file.
            if(SlugUtil.strIsEmpty(miniProgramAppid)){
                return false;
            }

            String localConfig = SlugUtil.readLocalFile(context, "miniprogram.json");
            if(SlugUtil.strNotEmpty(localConfig)){
                try{
                    SlugLog.i(TAG, "localConfig:" + localConfig);
                    JSONObject jsonConfig = new JSONObject(localConfig);
                    // Deleting an appid that is not stored, or deleting from an empty file, counts
                    // as success; only a write result or a parse error can give false.
                    if(jsonConfig.has(miniProgramAppid)){
                        jsonConfig.remove(miniProgramAppid);
                        String saveLocalConfig = jsonConfig.toString();
                        SlugLog.i(TAG, "save local config:" + saveLocalConfig);
                        return SlugUtil.writeLocalFile(context, "miniprogram.json", saveLocalConfig);
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    SlugLog.e(TAG, "deleteLocalMiniProgramInfo error:" + e.getMessage());
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }


    /**
     * 读解析小程序下的json
     * @param miniProgramAppid 小程序appid
     * @return 小程序目录下mini-program.json的内容
     */
    public static JSONObject parseConfig(Context context, String miniProgramAppid){
        try{
            SlugLog.i(TAG, "start parseConfig");

            // This path has to match the folder downloadMiniProgramZip unzips into: download path
            // + "miniprogramZip" + separator + appid.
            String path = SlugUtil.getLocalDownLoadFilePath(context)
                    + "miniprogramZip";

            path = path + File.separator + miniProgramAppid + File.separator
                    + MinProgramUtil.minProgramConfigName;

            File miniProgramPageConfig = new File(path);
            if(!miniProgramPageConfig.exists()){
                SlugLog.e(TAG, "not find miniProgramPageConfig");
                return null;
            }

            FileInputStream inputStream = null;
            try{
                SlugLog.i(TAG, "start parse miniProgramPageConfig");
                inputStream = new FileInputStream(miniProgramPageConfig);
                // available() is taken as the file length and the bytes are read with a single
                // read call; a zero length returns null before any parsing.
                int fileLength = inputStream.available();
                if(fileLength <= 0){
                    SlugLog.d(TAG, "parse miniProgramPageConfig fileLength is 0");
                    return null;
                }
                byte[] buffer = new byte[fileLength];
                inputStream.read(buffer);
                // The bytes are decoded as UTF-8 and parsed as one JSON object; a parse error is
                // logged and null is returned.
                String json = new String(buffer, "UTF-8");
                JSONObject jsonConfig = new JSONObject(json);
                SlugLog.i(TAG, "jsonConfig:" + jsonConfig);
                return jsonConfig;
            } catch (Exception e) {
                SlugLog.e(TAG, "parse miniProgramPageConfig orror：" + e.getMessage());
            } finally{
                // The stream is closed on every exit from the block, including the early return
                // for zero length.
                if(inputStream != null){
                    try{
                        inputStream.close();
                    } catch (Exception e){
                        SlugLog.e(TAG, e);
                    }
                }
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    //-----------------------------storage start-----------------------------
    public static String getStorage(Context context, String miniProgramAppid,
                                    String userCode, String field){
        try{
            SlugLog.i(TAG, "start getStorage");

            // All three keys are required; an empty one gives null rather than an error.
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)
                    || SlugUtil.strIsEmpty(field)){
                SlugLog.e(TAG, "params error, miniProgramAppid:" + miniProgramAppid + ";userCode:" +
                        userCode + ";field:" + field);
                return null;
            }

            // Each appid and user pair has its own storage file named appid_userCode, for example
            // "wx1_u9", holding a flat JSON object.
            String fileName = miniProgramAppid + "_" + userCode;
            String storage = SlugUtil.readLocalFile(context, fileName);
            if(SlugUtil.strNotEmpty(storage)){
                JSONObject storageInfo = new JSONObject(storage);
                if(storageInfo.has(field)){
                    // Null also covers a missing file and a missing field; a value stored as a
                    // number comes back as its string form.
                    return storageInfo.getString(field);
                }
            }

        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return null;
    }

    public static boolean setStorage(Context context, String miniProgramAppid,
                                     String userCode, String field, String value){
        try{
            SlugLog.i(TAG, "start setStorage");

            // The same required-key check as getStorage; the value may be empty or null.
            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)
                    || SlugUtil.strIsEmpty(field)){
                SlugLog.e(TAG, "params error, miniProgramAppid:" + miniProgramAppid + ";userCode:" +
                        userCode + ";field:" + field);
                return false;
            }

            //单个key的value限制 1M
            int valueByteLen = 0;
            // An empty or null value counts as 0 bytes, so it always passes the per-key cap; a
            // 1048577-byte value is rejected here before the file is read.
            if(!SlugUtil.strIsEmpty(value)){
                valueByteLen = value.getBytes("UTF-8").length;
            }
            if(valueByteLen > MinProgramUtil.maxSizeKey){
                SlugLog.e(TAG, "setStorage failed, bytelen:" + valueByteLen);
                return false;
            }


            String fileName = miniProgramAppid + "_" + userCode;
            String storage = SlugUtil.readLocalFile(context, fileName);
            JSONObject storageInfo = null;
            if(SlugUtil.strNotEmpty(storage)){
                storageInfo = new JSONObject(storage);

                //storage整体容量 5M
                storageInfo.put(field, value);
                int totalLen = storageInfo.toString().getBytes("UTF-8").length;
                // Measured as UTF-8 bytes of the serialized object; anything above 5242880 bytes
                // fails with false.
                if(totalLen > MinProgramUtil.maxSizeStorage){
                    SlugLog.e(TAG, "setStorage failed, totalbytes:" + totalLen);
                    return false;
                }
            } else{
                // A new file skips the total check; its one value has already passed the
                // 1048576-byte cap, which is below the 5242880-byte total.
                storageInfo = new JSONObject();
                storageInfo.put(field, value);
            }

            String saveConfig = storageInfo.toString();
            SlugLog.i(TAG, "save local config:" + saveConfig);
            // The result is whatever writeLocalFile reports, so a failed write shows up as false.
            return SlugUtil.writeLocalFile(context, fileName, saveConfig);
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    public static boolean removeStorage(Context context, String miniProgramAppid,
                                     String userCode, String field){
        try{
            SlugLog.i(TAG, "start removeStorage");

            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)
                    || SlugUtil.strIsEmpty(field)){
                SlugLog.e(TAG, "params error, miniProgramAppid:" + miniProgramAppid + ";userCode:" +
                        userCode + ";field:" + field);
                return false;
            }


            String fileName = miniProgramAppid + "_" + userCode;
            String storage = SlugUtil.readLocalFile(context, fileName);
            JSONObject storageInfo = null;
            if(SlugUtil.strNotEmpty(storage)){
                storageInfo = new JSONObject(storage);

                // Returns false both when the field is absent and when the file is empty, so false
                // does not on its own mean a failed write.
                if(storageInfo.has(field)){
                    storageInfo.remove(field);

                    String saveConfig = storageInfo.toString();
                    SlugLog.i(TAG, "save local config:" + saveConfig);
                    return SlugUtil.writeLocalFile(context, fileName, saveConfig);
                }
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    public static boolean clearStorage(Context context, String miniProgramAppid,
                                       String userCode){
        try{
            SlugLog.i(TAG, "start clearStorage");

            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)){
                SlugLog.e(TAG, "params error, miniProgramAppid:" + miniProgramAppid + ";userCode:" +
                        userCode);
                return false;
            }

            String fileName = miniProgramAppid + "_" + userCode;
            // Deletes the whole file for this pair; Context.deleteFile returns false when nothing
            // was deleted, including when the file did not exist.
            return context.deleteFile(fileName);
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return false;
    }

    public static JSONObject getStorageInfo(Context context, String miniProgramAppid,
                                             String userCode){
        // The result is built before any check so that callers always get keys, currentSize and
        // limitSize, even for bad input or a read error.
        JSONObject storageInfo = new JSONObject();
        try{
            SlugLog.i(TAG, "start getStorageInfo");

            JSONArray keys = new JSONArray();
            // The same JSONArray instance is stored now and filled later, so keys added in the
            // loop below already show in the result.
            storageInfo.put("keys", keys);
            storageInfo.put("currentSize", 0);
            storageInfo.put("limitSize", MinProgramUtil.maxSizeStorage);

            if(SlugUtil.strIsEmpty(miniProgramAppid) || SlugUtil.strIsEmpty(userCode)){
                SlugLog.e(TAG, "params error, miniProgramAppid:" + miniProgramAppid + ";userCode:" +
                        userCode);
                return storageInfo;
            }

            String fileName = miniProgramAppid + "_" + userCode;
            String storage = SlugUtil.readLocalFile(context, fileName);

            if(SlugUtil.strNotEmpty(storage)){
                JSONObject storageCache = new JSONObject(storage);
                Iterator it = storageCache.keys();
                while (it.hasNext()) {
                    String field = (String) it.next();
                    keys.put(field);
                }

                // currentSize is the UTF-8 byte length of the raw stored text, not of the
                // re-serialized object, so it reflects the file as written by setStorage.
                int totalLen = storage.getBytes("UTF-8").length;
                storageInfo.put("keys", keys);
                storageInfo.put("currentSize", totalLen);
                storageInfo.put("limitSize", MinProgramUtil.maxSizeStorage);
            }
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return storageInfo;
    }
    //-----------------------------storage end-----------------------------


    /**
     * 下载小程序并且解压，存放到本地
     * @param zipurl 小程序下载地址
     * @param miniProgramAppid 小程序appid
     * @param version 当前小程序所下载的版本
     */
    public static void downloadMiniProgramZip(final Context context,
                                              String zipurl, final String miniProgramAppid, final String version){
        try{
            SlugLog.i(TAG, "start downloadMiniProgramZip");

            // Both the URL and the appid are needed, because the appid names the unzip target
            // folder.
            if(SlugUtil.strIsEmpty(zipurl) || SlugUtil.strIsEmpty(miniProgramAppid)){
                SlugLog.e(TAG, "downloadMiniProgramZip error zipurl is " + zipurl + "; miniProgramAppid:" +
                miniProgramAppid);
                return;
            }

            // The zip handling lives entirely in this callback; nothing after requestGet in this
            // method waits for the download.
            SlugUtil.requestGet(zipurl, new SlugUtil.RequestCallback() {

                @Override
                public void successCallback(InputStream inputStream) throws IOException, SlugException {
                    ZipInputStream zipInputStream = null;
                    try{
                        SlugLog.i(TAG, "start get miniprogram zip file successCallback");

                        zipInputStream = new ZipInputStream(inputStream);
                        // The unzip root is set on first use and stored in the shared static
                        // field, so later downloads reuse it; its default matches the path
                        // parseConfig builds.
                        if(MinProgramConfig.localminiprogramDir == null){
                            MinProgramConfig.localminiprogramDir =
                                    SlugUtil.getLocalDownLoadFilePath(context)
                                            + "miniprogramZip";
                        }

                        // Each appid gets its own subfolder under the root, which is where
                        // parseConfig looks for mini-program.json.
                        boolean unzipSuccess = SlugUtil.UnZipFolder(
                                zipInputStream,
                                MinProgramConfig.localminiprogramDir + File.separator
                                        + miniProgramAppid);

                        SlugLog.i(TAG, "unzipSuccess:" + unzipSuccess + "programappid:" + miniProgramAppid);

                        // The version is recorded only after a successful unzip, through the
                        // merging overload, so other stored fields for the appid are kept.
                        if(unzipSuccess){
                            JSONObject miniInfo = new JSONObject();
                            miniInfo.put(MinProgramUtil.FIELD_VERSION, version);

                            MinProgramUtil.setLocalMiniProgramInfo(context,
                                    miniProgramAppid, miniInfo);
                        }
                    }catch (Exception e){
                        SlugLog.e(TAG, e);
                    } finally {
                        // Both the raw stream and its zip wrapper are closed here whether the
                        // unzip succeeded or threw.
                        if(inputStream != null){
                            try{
                                inputStream.close();
                            } catch (Exception e){
                                SlugLog.e(TAG, e);
                            }
                        }
                        if(zipInputStream != null)
                        {
                            try{
                                zipInputStream.close();
                            } catch (Exception e){
                                SlugLog.e(TAG, e);
                            }
                        }
                    }
                }

                @Override
                public void failedCallback(String message) {
                    try{
                        SlugLog.e(TAG, "failedCallback, message:" + message);
                    } catch (Exception e){
                        SlugLog.e(TAG, e);
                    }
                }

                @Override
                public String getParameter() throws IOException, SlugException {
                    return null;
                }
            });
        } catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }
}
