package com.zalvetra.webview;

import android.net.Network;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * A plain HTTP GET over a given network (the cellular one, where the carrier sees the phone
 * number). The reply comes back whole, status line and headers included, since a 302 and its
 * Location are read from it; null on failure.
 */
public class Http {
    private static final int TIMEOUT_MS = 10000;

    public static String doGet(String url, Network network) {
        Socket socket = null;
        try {
            Uri uri = Uri.parse(url);
            boolean https = "https".equalsIgnoreCase(uri.getScheme());
            String host = uri.getHost();
            int port = uri.getPort() != -1 ? uri.getPort() : https ? 443 : 80;
            socket = new Socket();
            if (network != null) {
                network.bindSocket(socket);
            }
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            if (https) {
                socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
            }
            String path = uri.getEncodedPath() == null || uri.getEncodedPath().isEmpty() ? "/" : uri.getEncodedPath();
            if (uri.getEncodedQuery() != null) {
                path += "?" + uri.getEncodedQuery();
            }
            String request = "GET " + path + " HTTP/1.1\r\nHost: " + host + (uri.getPort() != -1 ? ":" + port : "")
                    + "\r\nConnection: close\r\nAccept: */*\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            WebViewEx.MyLog("Http.doGet " + url + " failed: " + e);
            return null;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    WebViewEx.MyLog(e.toString());
                }
            }
        }
    }
}
