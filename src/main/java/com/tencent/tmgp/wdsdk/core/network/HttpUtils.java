/*
 * Blocking HTTP helpers built on URLConnection. They cover a file download that writes through a
 * temporary file, plus GET and JSON POST calls that read the whole body into a Response. Failures
 * are caught and reported through return values rather than thrown: false for downloads, and for
 * requests a Response whose status is HTTP_STATE_CODE_IO_ERROR with the exception text as content.
 * Each method calls closeIO for cleanup in its finally block.
 */
package com.tencent.tmgp.wdsdk.core.network;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmgp.wdsdk.core.tools.WDLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {
    // success code
    public static final int HTTP_STATE_CODE_SUCC = 0;
    /**
     * Used as Response.status for IOException failures, so it cannot be mistaken for a real HTTP
     * status code.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;

    /**
     * status is either the server's HTTP code or HTTP_STATE_CODE_IO_ERROR; content is either the
     * body text or the exception text.
     */
    public static class Response {
        public static final int HTTP_OK = 200;

        public int status;
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    public static boolean downloadFile(Uri url, String outPath) {
        return downloadFile(url, new File(outPath));
    }

    public static boolean downloadFile(Uri url, File file) {
        // A path with no parent, such as a bare file name, gives a null directory, and the
        // download then fails the emptiness check.
        String directory = file.getParent();
        String name = file.getName();
        return downloadFile(url, directory, name);
    }

    /**
     * Downloads into a timestamp-prefixed temporary file in the target directory, then renames it
     * to name. Returns true when the temporary file is renamed to name after the download.
     */
    public static boolean downloadFile(Uri url, String directory, String name) {
        InputStream is = null;
        FileOutputStream fos = null;
        File tmpFile = null;
        boolean ret = false;

        if (url == null) {
            WDLog.e("downloadFile failed: uri is null!");
            return false;
        }

        if (TextUtils.isEmpty(directory)) {
            WDLog.e("downloadFile failed: outDir is empty!");
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            WDLog.e("downloadFile failed: fileName is empty!");
            return false;
        }

        // 创建directory
        File dir = new File(directory);
        // mkdirs also creates any missing parent directories; a directory that already exists is
        // used as it is.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                WDLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }

        try {
            URLConnection connection;
            connection = new URL(url.toString()).openConnection();
            is = connection.getInputStream();

            // 创建缓存文件
            tmpFile = new File(directory, System.currentTimeMillis() + name);
            // The temp name is the current time in milliseconds followed by name; for example,
            // 12345 and a.png give 12345a.png in the same directory as the target.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            // Returning here still runs the finally block, which closes the input stream.
            if (!tmpFile.createNewFile()) {
                WDLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }

            // 写文件到缓存文件
            fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream and does not return 0 for a non-empty buffer, so
            // the loop ends only at end of stream.
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
        } catch (IOException e) {
            WDLog.e("downloadFile failed: " + e.toString());
            // A partial temp file is deleted so that a failed download leaves no temp file behind.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;
        } finally {
            try {
                closeIO(is, fos);
            } catch (IOException e) {
                WDLog.e("closeIO failed: " + e.toString());
            }
        }

        // After a successful rename the temp path no longer exists, so delete only removes the
        // temp file when the rename failed.
        if (tmpFile.exists()) {
            // 重命名
            ret = tmpFile.renameTo(new File(directory, name));
            // 删除临时文件
            tmpFile.delete();
        }

        return ret;
    }

    /**
     * timeout is in milliseconds and applies both to connecting and to each read; 0 means no
     * timeout.
     */
    public static Response doGet(Uri url, int timeout) {
        Response ret = null;

        InputStream is = null;
        ByteArrayOutputStream os = null;

        try {
            URLConnection connection = new URL(url.toString()).openConnection();
            // The cast only succeeds for http or https URLs.
            HttpURLConnection conn = (HttpURLConnection) connection;

            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            is = connection.getInputStream();
            // For error statuses, HttpURLConnection's getInputStream throws IOException, so those
            // requests come back as HTTP_STATE_CODE_IO_ERROR rather than with their own status
            // code.
            byte[] buffer = new byte[4096];
            int read;
            os = new ByteArrayOutputStream();
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            os.flush();
            // The body is decoded with the platform default charset, and the status is read after
            // the body.
            ret = new Response(conn.getResponseCode(), os.toString());
        } catch (IOException e) {
            WDLog.e("doGet failed: " + e.toString());
            ret = new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally{
            try {
                closeIO(is, os);
            } catch (IOException e) {
                WDLog.e("doGet, closeIO failed: " + e.toString());
            }
        }

        return ret;
    }

    public static Response doPost(Uri url, String data, int timeout) {
        Response ret = null;

        InputStream is = null;
        ByteArrayOutputStream os = null;
        BufferedWriter bw = null;

        try {
            URLConnection connection = new URL(url.toString()).openConnection();
            HttpURLConnection conn = (HttpURLConnection) connection;

            // Set connection timeout
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // The request body is written as UTF-8, matching the charset declared in this header.
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.connect();

            // write params
            bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            bw.write(data);
            try {
                // Closing the writer sends the request body before the response is requested. The
                // finally block closes it again, which has no effect on a writer that is already
                // closed.
                closeIO(bw);
            } catch (IOException e) {
                WDLog.e("doPost, close writer failed: " + e.toString());
            }

            // response
            is = connection.getInputStream();	// 获取服务器的响应内容
            byte[] buffer = new byte[4096];
            int read;
            os = new ByteArrayOutputStream();

            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
            os.flush();
            // As in doGet, error statuses surface as IOException, and the body is decoded with the
            // default charset.
            ret = new Response(conn.getResponseCode(), os.toString());
        } catch (IOException e) {
            WDLog.e("doPost failed: " + e.toString());
            ret = new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        }
        finally{
            try {
                closeIO(bw, is, os);
            } catch (IOException e) {
                WDLog.e("doPost, closeIO failed: " + e.toString());
            }
        }

        return ret;
    }

    /**
     * 使用流程:
     * try {
     * 		...
     * } catch() { } finally {
     *		try {
     *			HttpUtils.closeIO(in, out);
     *		} catch (IOException e) {
     *			e.printStackTrace();
     *		}
     *	}
     */
    public static void closeIO(Closeable... closeables) throws IOException {
        // A null array and null elements are skipped. An IOException from one close is thrown at
        // once, so any closeables after it in the list stay open.
        if (null == closeables) {
            return;
        }
        for (Closeable cb : closeables) {
            if (null == cb) {
                continue;
            }
            cb.close();
        }
    }
}
