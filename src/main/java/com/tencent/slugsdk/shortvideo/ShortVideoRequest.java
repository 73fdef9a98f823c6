/*
 * Builds GET requests to a backend, reads the whole response body as UTF-8 text, parses it as a
 * JSON envelope and reports the outcome through both a RequestCallback and a boolean return.
 * requestGet takes a path relative to requestHost and adds the game name, the login status string
 * and a User-Agent that is built once into static fields. requestQueryCertification builds its own
 * URL on HOST or HOST_TEST, chosen by ShortVideoConfig's isTest flag. Both methods block the
 * calling thread on network I/O. A response counts as success only with HTTP 200, a non-empty
 * body, "code" equal to 0 and a "data" object.
 */
package com.tencent.slugsdk.shortvideo;

import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ShortVideoRequest {
    private static final String TAG = "ShortVideoRequest";
    // 测试环境：sandbox=1
    private static String HOST = "https://app.service.example";
    /**
     * Base address used by requestQueryCertification when ShortVideoConfig reports test mode; HOST
     * is used otherwise.
     */
    private static String HOST_TEST = "https://appt.service.example";

    /**
     * Appended to HOST or HOST_TEST, and followed by the query string that
     * requestQueryCertification builds.
     */
    private static String PATH_QUERY_CERTIFICATION = "/ingamego/trpc/hope/query_certification";

    // 请求接口的基地址
    private static String requestHost = "https://pvp.service.example";
    // 请求头user-agent
    private static String platForm = "Android"; // 平台
    /**
     * These four fields start null and are filled on the first requestGet call, then reused by
     * every later call in the process.
     */
    private static String deviceBrand; // 品牌
    private static String deviceModel; // 机型
    private static String systemVersion; // 系统版本
    private static String sdkVertion; // sdk版本
    /**
     * Built once in requestGet from the fields above and never rebuilt afterwards;
     * requestQueryCertification does not send it.
     */
    private static String userAgentStr;

    /**
     * Both request methods invoke these synchronously on the requesting thread; a null callback is
     * allowed and is simply skipped.
     */
    public interface RequestCallback {
        public void successCallback(JSONObject jsonData);
        public void failedCallback(String errmsg);
    }

    /**
     * Sends a GET to requestHost plus urlStr and returns true only when the response passes every
     * check, in which case its "data" object goes to successCallback. Every other outcome returns
     * false, and a non-null callback gets failedCallback with a short reason or the exception
     * message.
     */
    public static boolean requestGet(String urlStr, RequestCallback callback) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            SlugLog.i(TAG, "start requestGet");
            // A null or empty path fails before any static state or network is touched.
            if (urlStr == null || "".equals(urlStr)) {
                if (callback != null) {
                    callback.failedCallback("url is null");
                }
                return false;
            }
            String loginStatus = ShortVideoConfig.getInstance().getLoginStatus();
            String gameName = SlugConfig.getInstance().getGame();
            // Chooses the separator for the added parameters: "/a?x=1" becomes "/a?x=1&game=G&..."
            // and "/a" becomes "/a?game=G&...".
            String firstSignUrl = "?";
            int index = urlStr.indexOf("?");
            if (index > -1) {
                firstSignUrl = "&";
            }
            // gameName and loginStatus are concatenated verbatim with no URL encoding, so
            // loginStatus ends the query exactly as returned by ShortVideoConfig.
            String url = requestHost + urlStr + firstSignUrl + "game" + "=" + gameName + "&" + loginStatus;
            // Each value is fetched only while its field is still null; the resulting agent looks
            // like "SlugSDK/<sdk>/Android/<os>/<brand>/<model>".
            if (deviceBrand == null) {deviceBrand = SlugDevice.getDeviceBrand();}
            if (deviceModel == null) {deviceModel = SlugDevice.getDeviceModel();}
            if (systemVersion == null) {systemVersion = SlugDevice.getSystemVersion();}
            if (sdkVertion == null) {sdkVertion = SlugConfig.getInstance().getSdkVersion();}
            if (userAgentStr == null) {userAgentStr = "SlugSDK/" + sdkVertion + "/" + platForm + "/" + systemVersion + "/" + deviceBrand + "/" + deviceModel;}
            SlugLog.i(TAG, "ShortVideoRequestURL:" + url);
            URL requestUrl;
            HttpURLConnection connection;
            // The assembled string goes through SlugUtil.serverUrl before parsing; a malformed
            // result throws, and the catch below turns that into failedCallback.
            requestUrl = new URL(SlugUtil.serverUrl(url));
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            // 3 * 1000 ms applies to connecting and to each read.
            connection.setConnectTimeout(3 * 1000);
            connection.setReadTimeout(3 * 1000);
            // 维持长连接
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("encoding", "UTF-8");
            connection.setRequestProperty("referer", "https://www.service.example");
            connection.setRequestProperty("User-Agent", userAgentStr);
            connection.connect();
            // Any status other than 200, including other 2xx codes, is reported as a failure
            // without reading the body.
            if (connection.getResponseCode() != 200) {
                SlugLog.e(TAG, "request falied, code:" + connection.getResponseCode());
                if (callback != null) {
                    callback.failedCallback("HttpURLConnection failed");
                }
                return false;
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream != null) {
                // 按UTF-8读取响应
                inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine strips line terminators, so a multi-line body is joined into one string
                // before JSON parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String data = stringBuilder.toString();
                // An empty body fails but does not return here; it falls through to the final
                // return false.
                if (data == null || "".equals(data)) {
                    SlugLog.e(TAG, "data is null");
                    if (callback != null) {
                        callback.failedCallback("response data is null");
                    }
                } else {
                    SlugLog.i(TAG, "data:" + data);
                    JSONObject jsonObj = new JSONObject(data);
                    // getInt throws when "code" is missing or not numeric, and the catch then
                    // reports the exception message instead of a code.
                    int code = jsonObj.getInt("code");
                    if (code != 0) {
                        // The server's "msg" is only logged; the callback gets just the numeric
                        // code, e.g. "response code is 5".
                        String msg = jsonObj.getString("msg");
                        SlugLog.e(TAG, "request failed code is " + code + ", msg:" + msg);
                        if (callback != null) {
                            callback.failedCallback("response code is " + code);
                        }
                        return false;
                    }
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    if (jsonData == null) {
                        SlugLog.e(TAG, "jsonData is null");
                        if (callback != null) {
                            callback.failedCallback("jsonData is null");
                        }
                    } else {
                        if (callback != null) {
                            callback.successCallback(jsonData);
                        }
                        return true;
                    }
                }
            } else {
                if (callback != null) {
                    callback.failedCallback("inputStream is null");
                }
            }
        } catch (Exception e) {
            // Parse, I/O and timeout failures all land here; e.getMessage() may be null and is
            // passed to failedCallback as is.
            SlugLog.e(TAG, e);
            if (callback != null) {
                callback.failedCallback(e.getMessage());
            }
        } finally {
            // 关闭流
            if (inputStream != null) {
                // The finally block runs on every path, including the early returns above, and
                // each close has its own try so one failure does not skip the others.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after the empty-body, missing-data, null-stream and exception paths.
        return false;
    }

    /**
     * Queries certification status with no caller-supplied path: the full URL is built here, and
     * the same connection settings, response checks, callback rules and boolean result as
     * requestGet apply.
     */
    public static boolean requestQueryCertification(RequestCallback callback) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            SlugLog.i(TAG, "start requestQueryCertification");
            String loginStatus = ShortVideoConfig.getInstance().getLoginStatus();
            String gameName = SlugConfig.getInstance().getGame();
            // 拼接请求地址
            StringBuilder requestUrlSb = new StringBuilder();
            // In test mode the URL becomes HOST_TEST + path + "?game=G&bid=ingame&sandbox=1&" +
            // loginStatus; otherwise it starts with HOST and has no sandbox parameter.
            if (ShortVideoConfig.getInstance().isTest) {
                requestUrlSb.append(HOST_TEST);
            } else {
                requestUrlSb.append(HOST);
            }
            requestUrlSb.append(PATH_QUERY_CERTIFICATION)
                    .append("?")
                    .append("game=").append(gameName).append("&")
                    .append("bid=ingame&");
            if (ShortVideoConfig.getInstance().isTest) {
                requestUrlSb.append("sandbox=1&");
            }
            // loginStatus ends the query string and is appended without encoding.
            requestUrlSb.append(loginStatus);
            String url = requestUrlSb.toString();

            SlugLog.i(TAG, "ShortVideoRequestURL:" + url);
            URL requestUrl;
            HttpURLConnection connection;
            requestUrl = new URL(SlugUtil.serverUrl(url));
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setConnectTimeout(3 * 1000);
            connection.setReadTimeout(3 * 1000);
            // 维持长连接
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("encoding", "UTF-8");
            connection.setRequestProperty("referer", "https://www.service.example");
            // Unlike requestGet, no User-Agent is set here, so the default supplied by
            // HttpURLConnection is sent.
            connection.connect();
            // From here the checks match requestGet: a non-200 status, an empty body, a non-zero
            // "code" or a missing "data" object each lead to failedCallback.
            if (connection.getResponseCode() != 200) {
                SlugLog.e(TAG, "request falied, code:" + connection.getResponseCode());
                if (callback != null) {
                    callback.failedCallback("HttpURLConnection failed");
                }
                return false;
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream != null) {
                // 按UTF-8读取响应
                inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String data = stringBuilder.toString();
                if (data == null || "".equals(data)) {
                    SlugLog.e(TAG, "data is null");
                    if (callback != null) {
                        callback.failedCallback("response data is null");
                    }
                } else {
                    SlugLog.i(TAG, "data:" + data);
                    JSONObject jsonObj = new JSONObject(data);
                    int code = jsonObj.getInt("code");
                    if (code != 0) {
                        String msg = jsonObj.getString("msg");
                        SlugLog.e(TAG, "request failed code is " + code + ", msg:" + msg);
                        if (callback != null) {
                            callback.failedCallback("response code is " + code);
                        }
                        return false;
                    }
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    if (jsonData == null) {
                        SlugLog.e(TAG, "jsonData is null");
                        if (callback != null) {
                            callback.failedCallback("jsonData is null");
                        }
                    } else {
                        if (callback != null) {
                            callback.successCallback(jsonData);
                        }
                        return true;
                    }
                }
            } else {
                if (callback != null) {
                    callback.failedCallback("inputStream is null");
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            if (callback != null) {
                callback.failedCallback(e.getMessage());
            }
        } finally {
            // 关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Shared fall-through for the failure paths that do not return early.
        return false;
    }

}
