/*
 * Blocking HTTP helpers built on HttpURLConnection. doGet and doPost read the whole reply into
 * memory and wrap it with the status code in a Response. downloadFile streams a URL into a
 * temporary file in the target folder and then renames that file into place. Every exception is
 * caught, logged through WKLog and turned into a failure value (false, or a Response with status
 * -1). Each path closes its streams with closeIO and disconnects in a finally block, and every
 * call blocks the calling thread until the transfer ends or times out.
 */
package com.tencent.tmgp.wksdk.core.network;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmgp.wksdk.core.tools.WKLog;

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

public class HttpUtils {
    public static final int HTTP_STATE_CODE_SUCC = 0;
    /**
     * Status put into a Response when a request throws; the Response content then holds the
     * exception text instead of a body.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;

    /**
     * Result of doGet or doPost: status is the HTTP code when the body was read, or
     * HTTP_STATE_CODE_IO_ERROR, and content is the body or the exception text.
     */
    public static class Response {
        public int status;
        public String content;
        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }

        public static final int HTTP_OK = 200;
    }

    /**
     * Closes the targets in argument order and skips null entries and a null array. If one close
     * throws, the exception propagates at once and the targets after it stay open.
     */
    public static void closeIO(Closeable... closeTargets) throws IOException {
        if (closeTargets != null) {
            for (Closeable closeTarget : closeTargets) {
                if (closeTarget != null) {
                    closeTarget.close();
                }
            }
        }
    }

    /**
     * Returns true only when the body was fully written to a temporary file and that file was
     * renamed to filename inside tmpFolderPath. Null or empty arguments, or a folder that cannot
     * be created, fail before any network call.
     */
    public static boolean downloadFile(Uri uri, String tmpFolderPath, String filename) {
        if (uri == null) {
            WKLog.e("downloadFile failed: uri is null!");
            return false;
        }
        if (TextUtils.isEmpty(tmpFolderPath)) {
            WKLog.e("downloadFile failed: outDir is empty!");
            return false;
        }
        if (TextUtils.isEmpty(filename)) {
            WKLog.e("downloadFile failed: fileName is empty!");
            return false;
        }
        File dir = new File(tmpFolderPath);
        // mkdirs also creates missing parent folders; an existing folder is used as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            WKLog.e("downloadFile failed: can not mkdirs dir");
            return false;
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File tmpFile = null;
        try {
            URL url = new URL(uri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set here, so reads wait as long as the connection's
            // default read timeout allows.
            urlConnection.setConnectTimeout(15 * 1000);
            inputStream = urlConnection.getInputStream();
            // The current millisecond count is prefixed to the name, so a partial download never
            // sits at the final name; for example, a count of 123 and "a.zip" give "123a.zip".
            tmpFile = new File(tmpFolderPath, System.currentTimeMillis() + filename);
            if (tmpFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmpFile.delete();
            }
            // Even on this early return, the finally block still closes the input stream and
            // disconnects.
            if (!tmpFile.createNewFile()) {
                WKLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }
            outputStream = new FileOutputStream(tmpFile);

            int readBytes;

            byte buffer[] = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each chunk holds at most 4096
            // bytes.
            while ((readBytes = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readBytes);
            }
            outputStream.flush();

        } catch (Exception e) {
            WKLog.e("downloadFile failed: " + e.toString());
            // A failed transfer deletes the partial temp file, so only a complete copy ever
            // reaches the rename.
            if (tmpFile != null && tmpFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmpFile.delete();
            }
            return false;
        } finally {
            try {
                closeIO(inputStream, outputStream);
            } catch (IOException e) {
                WKLog.e("closeIO failed: " + e.toString());
            }

            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    WKLog.e("disconnect failed: " + e.toString());
                }
            }
        }

        // Reached only after a complete copy, so tmpFile is non-null here.
        if (!tmpFile.exists()) {
            return false;
        }
        // After a successful rename the temp path no longer exists and the delete does nothing.
        // After a failed rename the delete removes the leftover copy, and false is returned.
        boolean renamed = tmpFile.renameTo(new File(tmpFolderPath, filename));
        //noinspection ResultOfMethodCallIgnored
        tmpFile.delete();
        return renamed;
    }

    /**
     * Accepts a full file path and splits it into folder and name through the File overload.
     */
    public static boolean downloadFile(Uri uri, String outPath) {
        File outFile = new File(outPath);
        return downloadFile(uri, outFile);
    }

    public static boolean downloadFile(Uri uri, File outFile) {
        // A File without a parent, such as a bare name, yields a null folder, which the
        // three-argument overload rejects by returning false.
        return downloadFile(uri, outFile.getParent(), outFile.getName());
    }

    /**
     * Sends a GET that uses the same timeout for connecting and for reading. An error status makes
     * getInputStream throw, so such replies come back with status -1 and the exception text.
     */
    public static Response doGet(Uri uri, int timeout) {

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(uri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            inputStream = urlConnection.getInputStream();

            int readBytes;

            byte buffer[] = new byte[4096];
            outputStream = new ByteArrayOutputStream();

            while ((readBytes = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readBytes);
            }
            outputStream.flush();
            // The code is read after the body, from the completed exchange; toString decodes the
            // bytes with the platform default charset.
            return new Response(urlConnection.getResponseCode(), outputStream.toString());
        } catch (Exception e) {
            WKLog.e("doGet failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                closeIO(inputStream, outputStream);
            } catch (IOException e) {
                WKLog.e("doGet, closeIO failed: " + e.toString());
            }
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    WKLog.e("doGet, disconnect failed: " + e.toString());
                }
            }
        }
    }

    /**
     * Posts postBody as UTF-8 JSON and returns the reply the same way doGet does, including status
     * -1 for thrown errors and error statuses.
     */
    public static Response doPost(Uri uri, String postBody, int timeout) {

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            URL url = new URL(uri.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            conn.connect();
            // The writer encodes the body as UTF-8, matching the charset named in the Content-Type
            // header; the body text itself is not checked here.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(postBody);
            try {
                // Closing the writer flushes the buffered body and ends the request stream. This
                // has to happen before getInputStream, which waits for the reply.
                closeIO(writer);
            } catch (IOException e) {
                WKLog.e("doPost, close writer failed: " + e.toString());
            }
            inputStream = conn.getInputStream();

            int readBytes;

            byte buffer[] = new byte[4096];
            outputStream = new ByteArrayOutputStream();

            while ((readBytes = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readBytes);
            }
            outputStream.flush();
            return new Response(conn.getResponseCode(), outputStream.toString());

        } catch (Exception e) {
            WKLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                closeIO(inputStream, outputStream);
            } catch (IOException e) {
                WKLog.e("doPost, closeIO failed: " + e.toString());
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    WKLog.e("doPost, disconnect failed: " + e.toString());
                }
            }
        }

    }
}
