package com.tencent.estv.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP exchange with a URL. A request, download or upload leaves the answer's status code and
 * message here; -1 and the error's text when no answer came.
 */
public abstract class BaseConnection {
    private static final int TIMEOUT_MS = 15000;

    protected final String mUrl;
    private int mResponseCode = -1;
    private String mResponseMessage = "";

    protected BaseConnection(String url) {
        mUrl = url;
    }

    protected HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    /**
     * Sends the request (POST with its body, GET without) and returns the answer's body, also for
     * an error status; null when no answer came.
     */
    public String doRequest(HttpBasicRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = open();
            connection.setRequestProperty("Content-Type", request.getContentType());
            Map<String, String> header = request.getHeader();
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (request.data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.data);
                }
            }
            readStatus(connection);
            InputStream in = mResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            failed(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Reads the file at the URL into data.data; true when it came with HTTP 200. */
    public boolean download(ByteArrayWrap data) {
        HttpURLConnection connection = null;
        try {
            connection = open();
            readStatus(connection);
            if (mResponseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            data.data = readAll(connection.getInputStream());
            return true;
        } catch (IOException e) {
            failed(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Posts the file as the "file" part of a multipart form; true when the answer is HTTP 200. */
    public boolean upload(File file) {
        String boundary = "----estv" + UUID.randomUUID();
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(file)) {
            connection = open();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(readAll(in));
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            readStatus(connection);
            return mResponseCode == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            failed(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void readStatus(HttpURLConnection connection) throws IOException {
        mResponseCode = connection.getResponseCode();
        String message = connection.getResponseMessage();
        mResponseMessage = message == null ? "" : message;
    }

    private void failed(IOException e) {
        mResponseCode = -1;
        mResponseMessage = String.valueOf(e.getMessage());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
