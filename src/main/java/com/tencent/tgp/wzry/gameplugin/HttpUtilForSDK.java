/*
 * Downloads a URL's whole body into memory over a plain HttpURLConnection. download opens the
 * connection through getUrlConnection, which only sets a 30-second read timeout, then copies the
 * stream in 4096-byte chunks into a growing byte array. It returns the bytes for status 200 or
 * 304. Any other status, or any thrown error, is logged and gives null instead of being
 * propagated. The connection and both streams are released in the finally block whatever the
 * outcome.
 */
package com.tencent.tgp.wzry.gameplugin;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtilForSDK {

    private final static String TAG = "HttpUtil";
    private final static int BUFSIZE = 4096;

    public static byte[] download(Context context, String url) {
        HttpURLConnection connection = null;
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        int code = -1;
        try {
            byte[] buffer = null;
            connection = getUrlConnection(context, url);
            // getResponseCode sends the request, so connect and header errors surface here and
            // fall into the catch below.
            code = connection.getResponseCode();
            Log.w(TAG, "status code :" + connection.getResponseCode());
            // A 304 is read like a 200; such a response carries no body, so the caller gets a
            // zero-length array rather than null.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                in = new BufferedInputStream(connection.getInputStream());

                byte[] chunk = new byte[BUFSIZE];
                out = new ByteArrayOutputStream(BUFSIZE);
                int nNumReaded = 0;
                while ((nNumReaded = in.read(chunk, 0, BUFSIZE)) != -1) {
                    out.write(chunk, 0, nNumReaded);
                }
                out.flush();

                buffer = out.toByteArray();
            } else {
                XLog.e(TAG, "download error, status:" + code + ", url:" + url);
                return null;
            }

            return buffer;
        } catch (Throwable e) {
            XLog.e(TAG, "", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static HttpURLConnection getUrlConnection(Context context, String strUrl)
            throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only the read timeout is set; the connect timeout stays at the platform default.
        connection.setReadTimeout(30000);
        return connection;
    }

}
