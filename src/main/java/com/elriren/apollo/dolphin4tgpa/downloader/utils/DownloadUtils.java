/*
 * Collects stateless static helpers used by the downloader. They cover HTTP header values
 * (Content-Length, Accept-Ranges, MIME type, redirect codes), retry URL lists joined with ';',
 * host lookup and replacement, resolving a path-only redirect location, temp and sanitized file
 * names, an SQL IN clause, a key/value JSON form of header maps, and a diagnostic file report.
 * replaceHost and getRealLocation both rebuild URLs through withRawTail. now() is the wall-clock
 * source that DownloadRunPath reads.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.utils;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    private static final String EMPTY_STRING = "";

    /**
     * Marks a Content-Length that is missing or cannot be parsed.
     */
    private static final long ERR_CONTENT_LENGTH = -1;


    public static long parseContentLength(String value) {
        if (TextUtils.isEmpty(value)) {
            return ERR_CONTENT_LENGTH;
        }
        long result;
        try {
            // Empty input or text such as "12a" gives -1. A negative number such as "-5" is
            // returned as it is, so callers must still check the sign.
            result = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            result = ERR_CONTENT_LENGTH;
        }
        return result;
    }

    public static boolean isAcceptRange(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        content = content.toLowerCase();
        // Case-insensitive but exact: "Bytes" is accepted, while "none" or "bytes " with a
        // trailing space is not.
        return "bytes".equals(content);
    }

    public static String generateTmpFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
        }
        // "a.apk" becomes ".a.apk.tkddtmp". An empty name gets a random UUID, so each such call
        // produces a different temp name.
        return "."  + fileName + ".tkddtmp";
    }

    public static String genTaskUniqueId(String url, int taskHashCode) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            sb.append(getMD5(url));
            sb.append("_");
        }

        // The random UUID makes the ID different on every call, even for the same URL and hash
        // code. When the URL is empty, the MD5 prefix and its underscore are left out.
        sb.append(UUID.randomUUID().toString());
        sb.append("_");
        sb.append(taskHashCode);
        return sb.toString();

    }

    /**
     * 当前时间
     * @return 时间 (毫秒) equals System.currentTimeMillis()
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    private static String getMD5(String info) {
        if (info == null) {
            return null;
        }
        try {
            byte[] bytesOfMessage = info.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytesOfMessage);
            return byteToHexString(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String byteToHexString(byte[] arr) {
        if (arr != null && arr.length > 0) {
            StringBuilder sb = new StringBuilder(arr.length * 2);
            for (int i = 0; i < arr.length; i++) {
                // Masking with 0xff turns the signed byte into 0-255 before it is formatted as
                // hex.
                int digital = arr[i] & 0xff;
                // Zero-padding keeps every byte at two hex digits, so 0x0a becomes "0a" and the
                // digest is always twice the byte count.
                if (digital < 16) {
                    sb.append("0");
                }
                sb.append(Long.toString(digital, 16));
            }
            return sb.toString();
        }
        return null;
    }

    public static List<String> splitRetryUrl(String retryAll) {

        if (TextUtils.isEmpty(retryAll))
            return null;
        
        String[] urls = retryAll.split(";");
        if (urls == null || urls.length < 1)
            return null;

        List<String> retryUrls = new ArrayList<String>();;

        // 解析返回的url,逐个加入list
        for (String url : urls) {
            if (!(isHttpUrl(url) || isHttpsUrl(url))) {
                continue;
            }
            retryUrls.add(url);
        }
        
        return retryUrls;
    }

    public static boolean isHttpUrl(String url) {
        final String temUrl = "http://";
        // The length test requires at least 7 characters, exactly the prefix length, so the
        // substring call cannot go out of range.
        return url != null && url.length() > temUrl.length() - 1 && url.substring(0, temUrl.length()).equalsIgnoreCase(temUrl);
    }

    public static boolean isHttpsUrl(String url) {
        final String temUrl = "https://";
        return url != null && url.length() > temUrl.length() - 1 && url.substring(0, temUrl.length()).equalsIgnoreCase(temUrl);
    }

    public static String mixRetryUrl(List<String> url) {

        if(url == null || url.isEmpty())
        {
            return EMPTY_STRING;
        }

        StringBuilder sb = new StringBuilder();
        for (String domain : url) {
            sb.append(domain);
            // Every entry, including the last, is followed by ';'. splitRetryUrl copes with this
            // because split drops the trailing empty piece.
            sb.append(";");
        }

        return sb.toString();
    }

    public static String createSqlIntType(String columnName, Set<Integer> codeSet) {
        // Null is returned instead of "col IN ()" for a null or empty set, so the caller has to
        // leave the clause out.
        if (codeSet == null || codeSet.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(columnName).append(' ').append("IN").append(' ').append('(');
        int size = codeSet.size();
        Integer[] errorCodes = new Integer[size];

        // Copying to an array gives indexed access for the comma test; values appear in the set's
        // iteration order, for example "code IN (3,7)".
        codeSet.toArray(errorCodes);

        for (int i = 0; i < size; ++i) {
            Integer code = errorCodes[i];
            if (code == null) {
                continue;
            }
            sb.append(code);
            if (i != size - 1)
                sb.append(',');
        }
        sb.append(')');

        return sb.toString();

    }

    public static String getHost (String url) {
        if (TextUtils.isEmpty(url))
            return null;

        try {
            // The host comes from java.net.URL parsing; an empty or malformed URL gives null.
            URL urlObj = new URL(url);
            return urlObj.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String replaceHost (String url, String newHostIp) {
        try {
            URI oldUri = new URI(url);
            return new URL(withRawTail(oldUri, newHostIp, oldUri)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * head's scheme, user info and port with the given host, followed by tail's raw (still
     * escaped) path, query and fragment.
     */
    private static String withRawTail(URI head, String host, URI tail) throws URISyntaxException {
        // The multi-argument URI constructor quotes illegal characters, so only scheme, user info,
        // host and port go through it. The raw tail parts are appended as they are, so existing
        // escapes such as %20 are not encoded a second time. A port of -1 is left out.
        return new URI(head.getScheme(), head.getUserInfo(), host, head.getPort(), null, null, null)
                + (tail.getRawPath() == null ? "" : tail.getRawPath())
                + (tail.getRawQuery() == null ? "" : "?" + tail.getRawQuery())
                + (tail.getRawFragment() == null ? "" : "#" + tail.getRawFragment());
    }

    public static String parseMimeType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        } else {
            // text/vnd.wap.wml; charset="utf-16" 这种情况
            type = type.trim();
            String ret = null;
            // The first ';'-separated piece that contains '/' wins, so "charset=utf-8; text/html"
            // gives "text/html". A value with no '/' anywhere gives null.
            if (type.contains(";")){
                String[] splitResults = type.split(";");
                for (String splitRet : splitResults) {
                    splitRet = splitRet.trim();
                    if (splitRet.contains("/")) {
                        ret = splitRet;
                        break;
                    }
                }
            } else {
                if (type.contains("/")) {
                    ret = type;

                }
            }
            return ret;
        }
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
    public static boolean isStringEqual(String str1, String str2) {

        // Null and "" count as equal here; any other pair is compared with equals.
        if (isEmpty(str1) && isEmpty(str2)) {
            return true;
        }

        if (str1 != null && str1.equals(str2)) {
            return true;
        }

        return false;
    }

    public static String nullCheck(String str) {
        return TextUtils.isEmpty(str) ? EMPTY_STRING : str;
    }

    public static boolean isRedirect(int code) {
        // Only these six 3xx codes count as redirects; 304 and other codes return false.
        switch (code) {
            case 301:   // MOVED_PERMANENTLY
            case 302:   // MOVED_TEMPORARILY
            case 303:   // SEE_OTHER
            case 300:   // MULTIPLE_CHOICES
            case 307:   // TEMPORARY_REDIRECT
            case 308:   // PERMANENT_REDIRECT
                return true;
            default:
                return false;
        }
    }

    public static String map2JsonString(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            JSONArray array = new JSONArray();

            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            JSONObject itemJson;
            try {
                // Each entry becomes {"k":key,"v":value} inside one array, in the map's iteration
                // order. If an exception stops the loop, the entries added so far are still
                // returned.
                for (Map.Entry<String, String> entry : entrySet){
                    itemJson = new JSONObject();
                    itemJson.put("k", entry.getKey());
                    itemJson.put("v", entry.getValue());
                    array.put(itemJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return array.toString();
        }
        return EMPTY_STRING;
    }

    public static Map<String, String> jsonString2Map (String native_custheads) {
        if (TextUtils.isEmpty(native_custheads)){
            return null;
        }
        //[{"k" : "xxx", "v" : "xxx"}, {"k" : "xxx", "v" : "xxx"}]
        try {
            JSONArray jsonArray = new JSONArray(native_custheads);
            int size = jsonArray.length();
            Map<String, String> heads = new HashMap<String, String>();
            for (int i = 0; i < size; ++i){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    // optString turns a missing "v" into an empty string. Entries with an empty
                    // key are dropped, and a repeated key keeps its last value.
                    String k = jsonObject.optString("k");
                    String v = jsonObject.optString("v");
                    if (!TextUtils.isEmpty(k)) {
                        heads.put(k, v);
                    }
                }
            }

            return heads;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static StringBuilder generateFileReportString(File file) {
        StringBuilder builder = new StringBuilder();
        if (file == null) {
            builder.append("IS_NULL");
            return builder;
        }

        // The report reads like "p:/x/y,ex:true,len:10,rw:true,r:false,free:123". A failing probe
        // writes its exception message in place of the value, so the other fields still appear.
        builder.append("p:").append(file.getAbsoluteFile());
        builder.append(",");

        boolean isFileExisted = false;
        try {
            builder.append("ex:");
            isFileExisted = file.exists();
            builder.append(isFileExisted);
        } catch (Exception e) {
            builder.append(e.getMessage());
        }
        builder.append(",");

        try {
            builder.append("len:");
            builder.append(file.length());
        } catch (Exception e) {
            builder.append(e.getMessage());
        }
        builder.append(",");

        try {
            builder.append("rw:");
            builder.append(file.canWrite());
        } catch (Exception e) {
            builder.append(e.getMessage());
        }
        builder.append(",");

        try {
            builder.append("r:");
            builder.append(file.canRead());
        } catch (Exception e) {
            builder.append(e.getMessage());
        }


        // StatFs.getAvailableBytes needs API 18, and the free-space field is only added when the
        // file was found to exist.
        if (Build.VERSION.SDK_INT >= 18) {
            if (isFileExisted) {
                try {
                    StatFs stat = new StatFs(file.getAbsolutePath());
                    builder.append(",");
                    builder.append("free:").append(stat.getAvailableBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    builder.append(",");
                    builder.append("free:").append(e.getMessage());
                }

            }
        }
        return builder;
    }

    /**
     * 截断文件名：去除后缀后，文件名长度不超过79个字符，后缀保留
     *
     * 例如：111...11(81个1)1.doc，需要转换成 111...11.doc
     *
     * @return
     */
    private static String cutFileName (String fileName) {
        // Names up to 80 characters are unchanged. Longer ones keep at most 79 characters before
        // the last dot plus the whole extension, so a name of 86 'a's followed by ".doc" becomes
        // 79 'a's + ".doc".
        int maxLen = 80;
        if(!TextUtils.isEmpty(fileName) && fileName.length() > maxLen){
            int index = fileName.lastIndexOf('.');
            // A dot at index 0, as in a hidden-style name, is treated as having no extension, so
            // the name is simply cut to 79 characters.
            if(index > 0) {
                String ext = fileName.substring(index + 1);
                int oldNameLen = Math.min(index, maxLen-1);
                String oldName = fileName.substring(0, oldNameLen);

                fileName = oldName + '.' + ext;

            }else{
                //不存在'.',直接截取
                fileName = fileName.substring(0, maxLen-1);
            }
        }
        return fileName;
    }

    /**
     * 截断文件名，并将非法字符替换为空格
     * @param fileName
     * @return
     */
    public static String fixSafeFileName (String fileName) {

        // 替换以下字符: / \ : * ? " ' < > | { } % ,

        fileName = cutFileName(fileName);

        // Cutting happens before replacement because replacement swaps one character for one space
        // and does not change the length.
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        // Each listed character, including '|' and the backslash, becomes a single space, so
        // "a:b?.txt" becomes "a b .txt".
        fileName =  fileName.replaceAll("[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|,]", " ");

        if (fileName.contains("../")) {
            fileName = fileName.replaceAll("\\.\\./", "");
        }

        return fileName;
    }

    /**
     *
     * @param origin 原始url地址,http,https
     * @param location 相对路径
     * @return 正确绝对路径
     */
    public static String getRealLocation(String origin, String location){

        // Anything not starting with '/' is returned unchanged; this includes null and absolute
        // URLs.
        if (location == null || !location.startsWith("/")) {
            return location;
        }

        try {
            URI jumpUri = new URI(origin);
            // A fixed scheme and host are put in front only so that the URI parser splits location
            // into path, query and fragment; that host is then discarded.
            URI uri = new URI("https://test.com"+ location);
            return withRawTail(jumpUri, jumpUri.getHost(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return location;
        }

    }
    
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        // Android's URLUtil does not get null header values here; they are passed as empty
        // strings.
        String fileName = URLUtil.guessFileName(
                                            url, 
                                            contentDisposition == null ? EMPTY_STRING : contentDisposition, 
                                            mimeType == null ? EMPTY_STRING : mimeType);
        if (TextUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString();
        } else {
            // The guessed name is cut and cleaned like any other file name; an empty guess falls
            // back to a random UUID instead.
            fileName = DownloadUtils.fixSafeFileName(fileName);
        }
        return fileName;
    }

}
