/*
 * Stand-in for the android-async-http client that the TGA SDK carries under its own package name
 * (com.loopj.android.tgahttp): the synchronous client, which sends a request on the calling thread
 * and hands the answer to the handler there. Requests go over HttpURLConnection (http and https,
 * the platform's trust); a failed connection is tried again up to the retry count.
 */
package com.loopj.android.tgahttp;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncHttpClient {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int maxRetries = 5;
    private int timeout = 10000;

    /**
     * The ports are the defaults for URLs that name none, which HttpURLConnection applies itself;
     * the first flag would switch off certificate checks, which this client never does.
     */
    public SyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
    }

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        this.maxRetries = retries;
        this.timeout = timeout;
    }

    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        IOException error = null;
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                if (entity != null) {
                    try (OutputStream out = connection.getOutputStream()) {
                        entity.writeTo(out);
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] body = read(in);
                Header[] responseHeaders = headers(connection);
                if (status >= 200 && status < 300) {
                    responseHandler.sendSuccessMessage(status, responseHeaders, body);
                } else {
                    responseHandler.sendFailureMessage(status, responseHeaders, body, new IOException("HTTP " + status));
                }
                return;
            } catch (IOException e) {
                error = e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        responseHandler.sendFailureMessage(0, null, null, error);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static Header[] headers(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                list.add(new BasicHeader(field.getKey(), value));
            }
        }
        return list.toArray(new Header[0]);
    }
}
