package com.tencent.igame.priority.sdk.common.transport;

import android.content.Context;
import android.util.Base64;

import com.tencent.igame.priority.sdk.common.g.crypto.AesCipher;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.network.ProxyInfo;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONException;

/**
 * An HTTP POST of the body a subclass builds, answered by parseResponse. A subclass builds the body
 * in buildRequestBody (kept in requestBody) and sends it with request(url), or in buildBody (kept
 * in body) and sends it with post(url). A body flagged gzip is already compressed and goes out with
 * Content-Encoding gzip. A body flagged encrypt goes out AES-encrypted (over its Base64 text) with
 * the app's setting com.tencent.igame.priority.UPLOAD_KEY, and the answer is decrypted with the
 * same key; an answer that does not decrypt gives 37. A missing answer reaches parseResponse as
 * null. On a carrier WAP network the request goes through the carrier's proxy (ProxyInfo).
 */
public abstract class BaseHttpRequest<T extends TaskResult> {

    protected Context context;

    protected byte[] requestBody;

    protected byte[] body;

    private int timeout = NetConfig.getConnectionLongTimeout();

    private boolean gzipEnabled = false;

    private boolean encryptEnabled = false;

    public BaseHttpRequest(Context context) {
        this.context = context;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setGzipEnabled(boolean enabled) {
        this.gzipEnabled = enabled;
    }

    public void setEncryptEnabled(boolean enabled) {
        this.encryptEnabled = enabled;
    }

    protected abstract T parseResponse(byte[] response) throws JSONException;

    protected byte[] buildRequestBody() throws JSONException {
        return buildBody();
    }

    protected byte[] buildBody() throws JSONException {
        return body;
    }

    public TaskResult post(String url) throws IOException, JSONException {
        return request(url);
    }

    public TaskResult request(String url) throws IOException, JSONException {
        byte[] data = buildRequestBody();
        if (data == null) {
            data = new byte[0];
        }
        String key = PrefsStore.getSetting("com.tencent.igame.priority.UPLOAD_KEY", "");
        if (encryptEnabled) {
            data = AesCipher.encrypt(Base64.encodeToString(data, Base64.NO_WRAP), key);
        }

        ProxyInfo proxyInfo = new ProxyInfo(context);
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (proxyInfo.isUseProxy()
                ? target.openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyInfo.getProxyHost(), proxyInfo.getProxyPort())))
                : target.openConnection());
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", encryptEnabled ? "application/octet-stream" : "application/json");
            if (gzipEnabled) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return parseResponse(null);
            }
            byte[] response = readAll(connection.getInputStream());
            if (encryptEnabled) {
                response = AesCipher.decrypt(response, key);
                if (response.length == 0) {
                    return new TaskResult(37, "");
                }
            }
            return parseResponse(response.length == 0 ? null : response);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
