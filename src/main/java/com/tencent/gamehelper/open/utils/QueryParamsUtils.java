/*
 * Builds promotion links whose ca_data parameter carries device identifiers and storage figures as
 * JSON that is XXTEA-encrypted and Base64-encoded, and reverses that on the receiving side. The
 * key comes from the app id plus the last two digits of the ca_time millisecond value, so the same
 * timestamp must travel in the link for decryptData to rebuild it. generateParams and spliceParams
 * share the JSON, key and encryption steps and differ only in how they attach parameters to the
 * schema or to the middle page.
 */
package com.tencent.gamehelper.open.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gamehelper.open.CampLog;
import com.tencent.gamehelper.open.Config;
import com.tencent.gamehelper.open.Constant;
import com.tencent.tmes.mix.http.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广链接参数工具：ca_data 由 appId 与 ca_time 生成的密钥经 XXTEA 加密后 Base64 编码，再进行 url-encode。
 */
public class QueryParamsUtils {

    private static String TAG = "QueryParamsUtils";

    /**
     * Only ca_time % 100 enters the key: a time ending in 4567 gives app_id + "67". The MD5
     * string's bytes are used when available, otherwise the raw key string's bytes.
     */
    private static byte[] getKey(String app_id, long ca_time) {
        String key = app_id + (ca_time % 100);
        String md5 = MD5Util.md5(key);
        if (md5 == null) {
            return key.getBytes();
        }
        return md5.getBytes();
    }


    public static String generateParams(Config config, String schema, String scene, String appId, boolean isAppUrl, boolean emptyQuery) {
        // The same time value feeds both the key and the ca_time parameter; reading the clock
        // twice could make their last two digits disagree and break decryption.
        long time = System.currentTimeMillis();
        byte[] key = getKey(appId, time);
        JSONObject fieldsObject = getDataObject(config, isAppUrl);
        String data = encryptData(fieldsObject.toString(), key);

        StringBuilder params = new StringBuilder();

        // App links extend the given schema, choosing '?' or '&' from the caller's emptyQuery
        // flag; other links go to the middle page and carry the schema itself as ca_schema.
        if (isAppUrl) {
            params.append(schema);
            params.append(emptyQuery ? "?" : "&");
        } else {
            params.append(Constant.MIDDLE_PAGE_URL);
            params.append("?");
        }

        params.append("ca_appId").append("=").append(appId);
        // Base64 output can contain '+', '/' and '=', which must be percent-encoded to survive as
        // a query value.
        params.append("&").append("ca_data").append("=").append(urlEncoded(data));
        params.append("&").append("ca_time").append("=").append(time);
        params.append("&").append("ca_scene").append("=").append(urlEncoded(scene));

        if (!isAppUrl) {
            params.append("&").append("ca_schema").append("=").append(urlEncoded(schema));
        }

        return params.toString();
    }

    public static String urlEncoded(String url) {
        String urlEncoded;
        try {
            // 尝试 UTF-8 编码
            urlEncoded = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 尝试系统默认编码
            urlEncoded = URLEncoder.encode(url);
        }
        return urlEncoded;
    }

    public static String urlDecoded(String url) {
        String urlDecoded;
        try {
            // 尝试 UTF-8 编码
            urlDecoded = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 尝试系统默认编码
            urlDecoded = URLDecoder.decode(url);
        }
        return urlDecoded;
    }


    private static JSONObject getDataObject(Config config, boolean isAppUrl) {
        JSONObject object = new JSONObject();
        // If a put throws, the object is still returned with whatever fields were added before the
        // failure.
        try {
            // 加密字段
            object.put("ca_sub1", config.getQimeiId());
            object.put("ca_sub2", config.getOaid());
            object.put("ca_sub3", config.getUid());

            JSONObject ext = new JSONObject();

            ext.put("total_storage", StorageUtils.getTotalStorageSize());
            ext.put("available_storage", StorageUtils.getAvailableStorageSize());
            ext.put("install_camp", isAppUrl ? 1 : 0);
            ext.put("game_disk_size", config.getGameDiskSize());

            object.put("ext", ext);

        } catch (JSONException e) {
            CampLog.e(TAG, "getDataObject error", e);
        }

        return object;
    }

    /**
     * 使用 XXTEA 加密数据并进行 Base64 编码，失败时返回空字符串。
     */
    public static String encryptData(String fields, byte[] key) {
        String encryptedData = "";
        try {
            encryptedData = Base64.encodeToString(CampXXTEA.encrypt(fields.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        } catch (Throwable error) {
            CampLog.e(TAG, "encryptData error", error);
        }
        return encryptedData;
    }

    public static String decryptData(String schemaUrl) {
        if (TextUtils.isEmpty(schemaUrl)) {
            return null;
        }
        Uri uri = Uri.parse(schemaUrl);
        Set<String> queryNames = uri.getQueryParameterNames();
        // All three of ca_data, ca_time and ca_appId must be present; ca_scene and any other
        // parameters are ignored here.
        if (!queryNames.contains("ca_data") || !queryNames.contains("ca_time") || !queryNames.contains("ca_appId")) {
            return null;
        }
        String appId = uri.getQueryParameter("ca_appId");
        String time = uri.getQueryParameter("ca_time");
        String data = uri.getQueryParameter("ca_data");
        return decryptData(data, appId, time);
    }

    public static String decryptData(String data, String appId, String caTime) {
        String deData = null;
        try {
            if (TextUtils.isEmpty(caTime) || TextUtils.isEmpty(data)) {
                return null;
            }
            // A ca_time that does not parse as a long falls back to 0, giving a key built from
            // appId + "0".
            byte[] key = getKey(appId, safeParseLong(caTime, 0));
            // When the decrypted length word exceeds the buffer, CampXXTEA returns null, the
            // String constructor then throws, and the catch turns that into a null result.
            byte[] deResult = CampXXTEA.decrypt(Base64.decode(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), key);
            deData = new String(deResult, StandardCharsets.UTF_8);
        } catch (Throwable error) {
            CampLog.e(TAG, "decryptData error", error);
        }
        return deData;
    }

    public static long safeParseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 拼接参数
     */
    public static String spliceParams(Config config, String schema, String scene, String channel, String appId) {
        long time = System.currentTimeMillis();
        byte[] key = getKey(appId, time);
        // Passing true sets install_camp to 1, as for an app link.
        JSONObject fieldsObject = getDataObject(config, true);
        String data = encryptData(fieldsObject.toString(), key);

        StringBuilder params = new StringBuilder();
        boolean hasQuery;
        try {
            // java.net.URI decides whether the schema already has a query; a schema it cannot
            // parse is returned unchanged, with no ca_ parameters added.
            hasQuery = !TextUtils.isEmpty((new URI(schema)).getQuery());
        } catch (Exception e) {
            CampLog.e(TAG, "schema parse error.e:" + e);
            return schema;
        }
        params.append(schema)
                .append(hasQuery ? "&" : "?")
                .append("ca_appId").append("=").append(appId)
                .append("&").append("ca_data").append("=").append(urlEncoded(data))
                .append("&").append("ca_time").append("=").append(time)
                .append("&").append("ca_channel").append("=").append(urlEncoded(channel))
                .append("&").append("ca_scene").append("=").append(urlEncoded(scene));
        return params.toString();
    }

}
