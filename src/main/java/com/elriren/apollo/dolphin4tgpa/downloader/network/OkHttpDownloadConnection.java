/*
 * Implements IDownloadConnection on a shared OkHttpClient. The setters only store the URL, method,
 * headers, body and timeouts in fields. execute turns them into one OkHttp Request and runs it
 * synchronously on the calling thread. The running call is kept so release can cancel it. Each
 * response is wrapped, and its headers are copied into a map once, keyed by the lowercased names
 * from toMultimap.
 */
package com.elriren.apollo.dolphin4tgpa.downloader.network;

import android.text.TextUtils;

import com.elriren.apollo.dolphin4tgpa.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于OkHttp实现的IDownloadConnection
 */
final class OkHttpDownloadConnection implements IDownloadConnection {

    private final OkHttpClient mHttpClient;
    /**
     * Cookie and Referer are stored here as ordinary headers, so removeHeader("Cookie") also
     * clears the cookie.
     */
    private final Map<String, String> mRequestHeaders = new HashMap<>();
    private Call mCall;
    private String mUrl;
    private String mPostData;
    private int mReadTimeout;
    private int mConnectTimeout;
    private String mRequestMethod;

    OkHttpDownloadConnection(OkHttpClient client) {
        // -1 means unset; execute applies only positive values, so zero or negative keeps the
        // shared client's timeouts.
        mReadTimeout = -1;
        mConnectTimeout = -1;
        mRequestMethod = METHOD_GET;
        mHttpClient = client;
    }

    @Override
    public void setRequestUrl(String url) {
        mUrl = url;
    }

    @Override
    public void addHeader(String key, String value) {
        // An empty key or value is dropped silently and leaves any existing value in place.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mRequestHeaders.put(key, value);
        }
    }

    @Override
    public void removeHeader(String key) {
        mRequestHeaders.remove(key);
    }

    @Override
    public void setCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            mRequestHeaders.put("Cookie", cookie);
        }
    }

    @Override
    public String getCookie() {
        return mRequestHeaders.get("Cookie");
    }

    @Override
    public void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            mRequestHeaders.put("Referer", referer);
        }
    }

    @Override
    public void setReadTimeout(int time) {
        mReadTimeout = time;
    }

    @Override
    public void setConnectTimeout(int time) {
        mConnectTimeout = time;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Returns a copy, so changes by the caller do not reach the request.
        return new HashMap<>(mRequestHeaders);
    }

    @Override
    public void setRequestMethod(String method) {
        // An empty method keeps the previous one, GET by default.
        if (!TextUtils.isEmpty(method)) {
            mRequestMethod = method;
        }
    }

    @Override
    public void setPostData(String data) {
        mPostData = data;
    }

    @Override
    public IResponse execute() throws Exception {
        // The URL must be set to a valid http or https URL before execute, or building the request
        // throws.
        Request.Builder requestBuilder = new Request.Builder()
                .url(mUrl)
                .headers(Headers.of(mRequestHeaders));
        // The comparison is exact and case-sensitive, so any other value, such as "PUT" or "post",
        // sends a GET.
        if (METHOD_POST.equals(mRequestMethod)) {
            // Null post data sends an empty body; the null media type means no Content-Type is
            // set.
            requestBuilder.post(RequestBody.create(mPostData == null ? "" : mPostData, null));
        } else if (METHOD_HEAD.equals(mRequestMethod)) {
            requestBuilder.head();
        } else {
            requestBuilder.get();
        }

        Request request = requestBuilder.build();
        // The timeouts set on this connection (ms) apply to its call; the shared client's stay.
        OkHttpClient client = mHttpClient;
        // For example, read 5000 and connect -1 builds a derived client with a 5-second read
        // timeout and the shared client's connect timeout.
        if (mReadTimeout > 0 || mConnectTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (mReadTimeout > 0) {
                builder.readTimeout(mReadTimeout, TimeUnit.MILLISECONDS);
            }
            if (mConnectTimeout > 0) {
                builder.connectTimeout(mConnectTimeout, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        // The call is stored before it blocks in execute, so release on another thread can cancel
        // it mid-request.
        mCall = client.newCall(request);
        return new OkHttpDownloadResponse(mUrl, mCall.execute());
    }

    @Override
    public void release() {
        if (mCall != null) {
            // Cancelling makes a blocked execute or body read fail with an IOException. Before
            // execute there is no call and this does nothing.
            mCall.cancel();
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    private static class OkHttpDownloadResponse implements IResponse {
        private final String mUrl;
        private final Response mResponse;
        /**
         * toMultimap lowercases header names, which is why getResponseHeader lowercases its key.
         */
        private final Map<String, List<String>> mHeaders = new HashMap<>();

        OkHttpDownloadResponse(String url, Response response) {
            mUrl = url;
            mResponse = response;
            mHeaders.putAll(mResponse.headers().toMultimap());
        }

        @Override
        public int getResponseCode() {
            return mResponse.code();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            // A missing body surfaces as an IOException, not a NullPointerException.
            if (mResponse.body() == null) {
                throw new IOException("body is empty");
            }
            return mResponse.body().byteStream();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return mHeaders;
        }

        @Override
        public String getResponseHeader(String key) {
            // For example, "Content-Length" is looked up as "content-length", and when a header
            // repeats, only its first value is returned.
            List<String> list = mHeaders.get(key.toLowerCase());
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }

        @Override
        public String getRedirectLocation() {
            // Resolves the Location header against the request URL through
            // DownloadUtils.getRealLocation; with no Location header it passes null.
            return DownloadUtils.getRealLocation(mUrl, getResponseHeader("Location"));
        }
    }

}
