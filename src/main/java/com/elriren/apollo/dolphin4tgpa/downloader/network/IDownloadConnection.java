/*
 * Describes one HTTP request. Callers set the URL, method, headers, timeouts and an optional body,
 * then call execute to get an IResponse; release cancels the request.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.network;

import com.elriren.apollo.dolphin4tgpa.downloader.NotProguard;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

@NotProguard
public interface IDownloadConnection {

    /**
     * Values accepted by setRequestMethod.
     */
    String METHOD_HEAD = "HEAD";
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";

    void setRequestUrl(String url);

    String getUrl();

    void setRequestMethod(String method);

    void addHeader(String key, String value);

    void removeHeader(String key);

    void setConnectTimeout(int time);

    void setReadTimeout(int time);

    void setCookie(String cookie);

    String getCookie();

    void setReferer(String referer);

    void setPostData(String data);

    IResponse execute() throws Exception;

    void release();

    Map<String, String> getRequestHeaders();

    /**
     * Gives the status code, body stream, headers and redirect target of an executed request.
     */
    interface IResponse {
        int getResponseCode();

        InputStream getInputStream() throws IOException;

        Map<String, List<String>> getResponseHeaders();

        String getResponseHeader(String key);

        String getRedirectLocation();
    }
}
