/*
 * Launches the photo-upload screen and uploads a local file to object storage with a signed HTTP
 * PUT. openUploadPhoto stores the caller's result callback on the process-wide instance and starts
 * ImgUploadActivity with the request values as intent extras. requestPut builds the URL from
 * UPLOAD_HOST and the object path, and builds a q-sign style Authorization header from a sorted
 * map of headers through getSignature. It then streams the file and reports the outcome through
 * the RequestCallback. The private helpers produce the header strings, the GMT timestamp and the
 * SHA-1 digest that this signature needs.
 */
package com.tencent.slugsdk.upload;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class UploadManager {
    private final String TAG = "UploadManager";
    /**
     * Used three ways: as the URL host, as the Host header, and as the host entry in the signed
     * header map; all three must stay equal for the signature to cover what is sent.
     */
    public final String UPLOAD_HOST = "upload-bucket.example";

    /**
     * One field on the shared instance, set by openUploadPhoto and returned by getCallback, so
     * each later openUploadPhoto replaces the callback stored by an earlier one.
     */
    private OnUploadPhotosCallback callback;

    public UploadManager() {
    }

    public static UploadManager getInstance() {
        return UploadManagerHolder.INSTANCE;
    }
    public OnUploadPhotosCallback getCallback() {
        return callback;
    }

    /**
     * INSTANCE is created when getInstance first touches this class, and JVM class initialization
     * makes that happen once even when several threads call at the same time.
     */
    private static class UploadManagerHolder {
        private static UploadManager INSTANCE = new UploadManager();
    }

    public interface OnUploadPhotosCallback {
        /**
         * 图片上传回调
         */
        void onResult(String result, String url);
    }
    /**
     * Stores the callback before anything else, then starts ImgUploadActivity with the string
     * arguments as string extras and maxCountLimit as an int extra, under the keys the activity
     * has to read. Any exception, for example from startActivity, is only logged: the callback is
     * not invoked, but it stays stored.
     */
    public void openUploadPhoto(Context cxt, String callbackId, String moduleid,String game, String bid,String loginStatus,String opkey, int maxCountLimit, OnUploadPhotosCallback callback) {
        try {
            this.callback = callback;
            Intent intent = new Intent();
            intent.putExtra("callbackId",callbackId);
            intent.putExtra("moduleId",moduleid);
            intent.putExtra("game",game);
            intent.putExtra("bid",bid);
            intent.putExtra("loginStatus",loginStatus);
            intent.putExtra("opkey",opkey);
            intent.putExtra("maxCountLimit", maxCountLimit);
            intent.setClass(cxt, ImgUploadActivity.class);
            cxt.startActivity(intent);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
    /**
     * PUTs the whole file at fileName to UPLOAD_HOST/path, signed with secretId and secretKey for
     * the window from now until expiredTime, and sends sessionToken as the security-token header.
     * A blank path or fileName, or a missing file, goes straight to failedCallback. On HTTP 200
     * the response stream is passed to successCallback and closed in the outer finally right after
     * it returns, so the callback must read it before returning. Any exception, including one
     * thrown by successCallback itself, ends in failedCallback with the exception message.
     */
    public void requestPut(String path, String secretId, String secretKey, String expiredTime, String sessionToken, String fileName, SlugUtil.RequestCallback callback) {
        // Declared outside the inner try so the outer finally can close the connection streams on
        // every path; the file stream fis has its own finally below.
        InputStream inputStream = null;
        DataOutputStream wr = null;
        OutputStream out = null;
        try{
            try {
                SlugLog.i(TAG,"start requestPost");
                if(TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
                    SlugLog.e(TAG, "requesturl:" + path + "; fileName:" + fileName);
                    callback.failedCallback("path or fileName is null");
                    return;
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                callback.failedCallback("path is" + path);
                return;
            }
            // path is appended as given, with no encoding, and the same "/" + path string is
            // signed in getSignature, so the two must stay identical.
            String url = "https://" + UPLOAD_HOST + "/" + path;
            SlugLog.d(TAG, "requestPut url:" + url);
            File file = new File(fileName);
            if (!file.exists()) {
                callback.failedCallback("file is not exists");
                return;
            }
            FileInputStream fis = null;
            try {
                SlugLog.i(TAG, "requesturl:" + url);
                fis = new FileInputStream(file);

                URL requestUrl = new URL(SlugUtil.serverUrl(url));
                HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setRequestMethod("PUT");
                connection.setUseCaches(false);
                connection.setConnectTimeout(3000);

                Date d = new Date(System.currentTimeMillis());
                // The Date header uses the same instant d that starts keyTime, but it is not one
                // of the signed headers.
                String xDate = getGmtTime(d);
                connection.setRequestProperty("Date", xDate);
                connection.setRequestProperty("Content-Type", "image/jpeg");
                // Content-Length is file.length() both here and in the signed header map below,
                // and the two copies must agree.
                connection.setRequestProperty("Content-Length", file.length() + "");
                connection.setRequestProperty("Host", UPLOAD_HOST);

                // Start of the signing window in epoch seconds, then ';' and expiredTime
                // unchanged. For example, d = 1000000 ms gives "1000;" followed by expiredTime.
                // The same string is used as both q-sign-time and q-key-time and also derives the
                // signing key.
                String keyTime = d.getTime() / 1000 + ";" + expiredTime;
                // headMap holds exactly the three signed headers. After the copy, the TreeMap
                // yields Content-Length, Content-Type, Host, and formatMapToStr and
                // buildSignMemberStr both walk it, so the header list and the formatted headers
                // line up.
                Map<String, String> headMap = new ArrayMap<>();
                TreeMap<String, String> treeMap = new TreeMap<String, String>();// TreeMap默认按字典顺序排序
                headMap.put("Content-Type", "image/jpeg");
                headMap.put("Content-Length", file.length() + "");
                headMap.put("Host", UPLOAD_HOST);
                treeMap.putAll(headMap);
                // Example for a 2048-byte file:
                // content-length=2048&content-type=image%2Fjpeg&host=upload-bucket.example.
                String headStr = formatMapToStr(treeMap);
                // Signing key derived from secretKey and keyTime; getSignature passes it as the
                // first argument of the final hmacSha1 call.
                String signKeyTest = SlugUtil.hmacSha1(secretKey, keyTime);
                StringBuilder author = new StringBuilder();
                // The fields are joined with '&': algorithm sha1, the access key id, keyTime
                // twice, the header list content-length;content-type;host, an empty URL-parameter
                // list because no query parameters are signed, and the signature.
                author.append("q-sign-algorithm=").append("sha1").append("&q-ak=").append(secretId).append("&q-sign-time=")
                        .append(keyTime).append("&q-key-time=").append(keyTime).append("&q-header-list=").append(buildSignMemberStr(treeMap))
                        .append("&q-url-param-list=").append("&q-signature=")
                        .append(getSignature("/" + path, headStr, keyTime, signKeyTest));
                SlugLog.d(TAG, "author :" + author);
                connection.setRequestProperty("Authorization", author.toString());
                // The session token header is added after signing and is not in q-header-list.
                connection.setRequestProperty("x-cos-security-token", sessionToken);

                // setDoOutput has to be set before connect, or getOutputStream refuses to send a
                // request body.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();
                /**
                 * 上传
                 */
                out = connection.getOutputStream();
                wr = new DataOutputStream(out);
                // Copies the file in 1024-byte chunks. read returns -1 at end of file, and the
                // last chunk can be shorter than 1024, hence write(b, 0, len).
                byte[] b = new byte[1024];
                int len;
                while ((len = fis.read(b)) != -1) {//读出
                    wr.write(b, 0, len);//写入
                }
                // getResponseCode finishes the request and waits for the status line. Only 200
                // counts as success, so 201 or 204 also go to failedCallback.
                int r_code = connection.getResponseCode();
                if(r_code == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    if(inputStream != null){
                        callback.successCallback(inputStream);
                    } else {
                        SlugLog.e(TAG, "request inputStream is null");
                        callback.failedCallback("request inputStream is null");
                    }
                } else {
                    SlugLog.e("requestPost falied", "code:" + r_code);
                    callback.failedCallback("requestPost falied code:" + r_code);
                }
            } catch (Exception e) {
                // getMessage() can be null, so failedCallback may receive null here.
                callback.failedCallback(e.getMessage());
            } finally {
                // The file stream belongs to this inner block and is released here, before the
                // outer finally closes the connection streams.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            // DataOutputStream forwards close to the stream it wraps, so closing wr also closes
            // out; out is closed separately for the case where wr was never created.
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // inputStream is non-null only on the 200 path, and it is closed here after
            // successCallback has returned.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
    /**
     * Joins the pairs as key=value with '&' between them. Both key and value are URL-encoded, only
     * the encoded key is lower-cased, and a null value is written as empty. isFirst stays false
     * until the first pair, so no leading '&' is written. Pairs come out in the map's iteration
     * order, which for the TreeMap passed in is sorted by original key. Java always supports
     * UTF-8, so the catch is not reached.
     */
    private String formatMapToStr(Map<String,String> kVMap){
        StringBuilder str = new StringBuilder();
        boolean isFirst = false;
        for (Map.Entry<String, String> entry : kVMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try{
                String okey = URLEncoder.encode(key,"UTF-8").toLowerCase();
                String ovalue = "";
                if(value != null)
                    ovalue = URLEncoder.encode(value,"UTF-8");
                if (!isFirst) {
                    isFirst = true;
                } else {
                    str.append("&");
                }
                str.append(okey);
                str.append("=");
                str.append(ovalue);
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str.toString();
    }
    /**
     * build head-list param
     */
    private String buildSignMemberStr(Map<String, String> headMap) {
        // Joins the encoded, lower-cased keys with ';' in the map's iteration order, giving
        // content-length;content-type;host for the upload headers; an empty map yields an empty
        // string.
        boolean isFirst = false;
        StringBuilder memberSb = new StringBuilder();
        for (String key : headMap.keySet()) {
            if (!isFirst) {
                isFirst = true;
            } else {
                memberSb.append(";");
            }
            try {
                memberSb.append(URLEncoder.encode(key,"UTF-8").toLowerCase());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return memberSb.toString();
    }
    /**
     * time stamp
     */
    private String getGmtTime(Date date) {
        // Pattern gives English day and month names whatever the device locale, and a day number
        // without a leading zero. The GMT zone makes the clock time agree with the literal GMT
        // suffix. SimpleDateFormat keeps mutable state, so a new one per call avoids sharing it
        // across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    /**
     * obtain signature
     */
    private String getSignature(String urlPath, String strFormat, String keyTime, String signKey) {
        // Canonical request is "put\n/path\n\n<headStr>\n": the method in lower case, the path, an
        // empty URL-parameter line, and the formatted headers. stringToSign is
        // "sha1\n<keyTime>\n<hex SHA-1 of that request>\n", and the result is hmacSha1 with
        // signKey as first argument. Changing any of these pieces, or the signed headers, changes
        // the signature.
        StringBuilder httpString = new StringBuilder();
        httpString.append("put\n").append(urlPath)
                .append("\n\n").append(strFormat).append("\n");
        SlugLog.d(TAG, "httpString:" + httpString);
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append("sha1").append("\n").append(keyTime).append("\n")
                .append(encryptToSHA(httpString.toString())).append("\n");
        SlugLog.d(TAG, "stringToSign:" + stringToSign);
        String signature = SlugUtil.hmacSha1(signKey, stringToSign.toString());
        SlugLog.d(TAG, "signature:" + signature);
        return signature;
    }
    /**
     * SHA-1 digest of the string, as hex
     */
    private String encryptToSHA(String info) {
        // SHA-1 is a required JDK algorithm, so the catch is not reached. getBytes() uses the
        // platform default charset, so a non-ASCII path is hashed in that encoding before byte2hex
        // turns the digest into text.
        byte[] digesta = null;
        try {
            MessageDigest alga = MessageDigest.getInstance("SHA-1");
            alga.update(info.getBytes());
            digesta = alga.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return SlugUtil.byte2hex(digesta);
    }
}
