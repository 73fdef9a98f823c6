/*
 * Sends HTTP requests and reports their outcome through IBSSGNetworkResponseCallback. get and post
 * each build an HttpURLConnection inside a task on a shared fixed thread pool. uploadFile does its
 * work on whichever thread calls it. All three treat only status 200 as success: they parse that
 * body into a JSONObject and pass it to onSuccess. Any other status passes the error-stream text
 * to onFailed, and any thrown exception passes a message built from it, with every callback
 * wrapped in BSSGUtil.runOnUiThread and the connection disconnected in a finally block.
 */
package com.tencent.bugsubmit.sgame.util

import android.net.Uri
import com.tencent.bugsubmit.sgame.api.IBSSGNetworkResponseCallback
import java.io.File
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONObject

object BSSGNetworkUtil {
    private const val TAG = "BSSGNetworkUtil"
    /**
     * In milliseconds; 60000 is used as both the connect and the read timeout of get and post.
     */
    private const val DEFAULT_REQUEST_TIME_OUT = 60 * 1000
    /**
     * In milliseconds; 300000 is applied to uploadFile's connect and read timeouts instead of the
     * request value.
     */
    private const val DEFAULT_UPLOAD_TIME_OUT = 300 * 1000
    /**
     * Created on the first get or post, with one thread per available processor; tasks beyond that
     * count wait in the pool's queue, and uploadFile never touches it.
     */
    private val executors by lazy { Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()) }

    /**
     * Returns at once, before any network work, since the request runs later as a pool task. A
     * null queryParams leaves url unchanged. Otherwise the pairs follow an appended '?', so {"q"
     * to "a b"} turns url into url?q=a%20b.
     */
    fun get(url: String, queryParams: Map<String, Any>? = null, headers: Map<String, Any>? = null, callback: IBSSGNetworkResponseCallback? = null) {
        BSSGLog.i(TAG, "get data: \nurl=$url\nqueryParams=$queryParams\nheader=${headers?.keys}")
        executors.submit {
            var urlConnection: HttpURLConnection? = null
            try {
                // Values are URL-encoded in UTF-8, all but "%", which callers use as the search
                // wildcard and in values they encoded already ("created%20desc"). An empty map gives
                // "", which still appends a bare "?".
                val strBuilderParams = queryParams?.entries?.joinToString("&") { "${it.key}=${Uri.encode(it.value.toString(), "%")}" }
                val absUrl = if (strBuilderParams != null) {
                    "$url?${strBuilderParams}"
                } else {
                    url
                }
                val responseUrl = URL(absUrl)
                urlConnection = responseUrl.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = DEFAULT_REQUEST_TIME_OUT
                urlConnection.readTimeout = DEFAULT_REQUEST_TIME_OUT

                //处理请求头
                headers?.forEach {
                    // Header values go through toString, and since setRequestProperty replaces, a
                    // header set here overrides any default of the same name.
                    urlConnection.setRequestProperty(it.key, it.value.toString())
                }

                // Reading responseCode sends the request and waits for the status line, so a
                // timeout or refused connection throws here and ends in the catch.
                val responseCode = urlConnection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    val responseBody = inputStream.bufferedReader().use {
                        it.readText()
                    }
                    // A 200 body that is not a JSON object makes JSONObject throw, so that case
                    // reaches onFailed through the catch rather than onSuccess.
                    val jsonResponse = JSONObject(responseBody)
                    inputStream.close()
                    BSSGUtil.runOnUiThread {
                        callback?.onSuccess(jsonResponse)
                    }
                } else {
                    // For any non-200 status the error-stream text goes to onFailed as it is,
                    // without the status code, which appears only in the log.
                    val responseBody = urlConnection.errorStream.bufferedReader().use {
                        it.readText()
                    }
                    BSSGLog.e(TAG, "get data failed, url=$url responseCode=$responseCode,response=$responseBody")
                    BSSGUtil.runOnUiThread {
                        callback?.onFailed(responseBody)
                    }
                }
            } catch (e: Exception) {
                // URL parsing, I/O, JSON and error-branch exceptions all end here; the callback
                // gets the method name, url and exception text.
                BSSGLog.e(TAG, "get data failed, url=$url", e)
                BSSGUtil.runOnUiThread {
                    callback?.onFailed("request failed method:get, url=$url cause=$e")
                }
            } finally {
                // Runs on both paths, after the callback has already been queued.
                urlConnection?.disconnect()
            }
        }
    }

    /**
     * Percent-escapes only these four characters, so {"a":"x|y"} becomes {"a":"x%7Cy"} while
     * quotes, braces, colons and spaces stay as they are.
     */
    private fun encode(input: String) = input.replace("|", "%7C").replace("&", "%26").replace("=", "%3D").replace("+", "%2B")

    /**
     * Runs on the pool like get. The body is params serialized as one JSON object, or empty when
     * params is null, and encode = true passes that text through the private encode first.
     */
    fun post(url: String, params: Map<String, Any>? = null, headers: Map<String, Any>? = null, encode: Boolean = false, callback: IBSSGNetworkResponseCallback? = null) {
        BSSGLog.i(TAG, "post data: \nurl=$url\nparams=$params\nheader=${headers?.keys}")
        executors.submit {
            var urlConnection: HttpURLConnection? = null
            try {
                val responseUrl = URL(url)
                urlConnection = responseUrl.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                urlConnection.doOutput = true
                urlConnection.connectTimeout = DEFAULT_REQUEST_TIME_OUT
                urlConnection.readTimeout = DEFAULT_REQUEST_TIME_OUT
                urlConnection.setRequestProperty("Content-Type", "application/json")
                urlConnection.doOutput = true
                //处理请求头
                headers?.forEach {
                    urlConnection.setRequestProperty(it.key, it.value.toString())
                }
                var paramsString = params?.let { JSONObject(it).toString() } ?: ""
                if (encode) {
                    paramsString = encode(paramsString)
                }
                val outputStream = urlConnection.outputStream

                // OutputStreamWriter uses the platform default charset, UTF-8 on Android. Closing
                // it also closes the connection's output stream, which has to happen before
                // responseCode is read.
                val writer = OutputStreamWriter(outputStream)
                writer.write(paramsString)
                writer.flush()
                writer.close()

                val responseCode = urlConnection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    val responseBody = inputStream.bufferedReader().use {
                        it.readText()
                    }
                    val jsonResponse = JSONObject(responseBody)
                    inputStream.close()
                    BSSGUtil.runOnUiThread {
                        callback?.onSuccess(jsonResponse)
                    }
                } else {
                    val responseBody = urlConnection.errorStream.bufferedReader().use {
                        it.readText()
                    }
                    BSSGLog.e(TAG, "post data failed, url=$url responseCode=$responseCode,response=$responseBody")
                    BSSGUtil.runOnUiThread {
                        callback?.onFailed(responseBody)
                    }
                }
            } catch (e: Exception) {
                BSSGLog.e(TAG, "post data failed, url=$url", e)
                BSSGUtil.runOnUiThread {
                    callback?.onFailed("request failed method:post, url=$url cause=$e")
                }
            } finally {
                urlConnection?.disconnect()
            }
        }
    }

    /**
     * Unlike get and post, this blocks the calling thread until the response is read and the
     * callback queued. name is the multipart field name of the file part.
     */
    fun uploadFile(
        url: String,
        filePath: String,
        params: Map<String, Any>? = null,
        headers: Map<String, Any>? = null,
        name: String,
        fileName: String,
        callback: IBSSGNetworkResponseCallback? = null,
    ) {
        BSSGLog.i(TAG, "upload file: \nurl=$url\nfilePath=$filePath\nparams=$params\nheader=${headers?.keys}\nname=$name\nfileName=$fileName")
        var connection: HttpURLConnection? = null
        var fileInputStream: InputStream? = null
        try {
            // A path starting with '/' is treated as a file on disk and converted by
            // BSSGUtil.fileToUri; anything else, such as a content: Uri string, is parsed as is.
            val uri = if (filePath.startsWith("/")) {
                BSSGUtil.fileToUri(File(filePath))
            } else {
                Uri.parse(filePath)
            }
            val mimeType = BSSGUtil.getMimeType(uri)
            // Known MIME types map to fixed suffixes. Otherwise the suffix is everything after the
            // first '.' of the last path segment: "crash.tar.gz" gives "tar.gz", a segment with no
            // dot gives the whole segment, and no segment gives null.
            val suffix = when (mimeType) {
                "application/zip" -> "zip"
                "image/png" -> "png"
                "image/jpeg" -> "jpg"
                "video/mp4" -> "mp4"
                "text/plain" -> "txt"
                else -> {
                    uri.lastPathSegment?.let { it.substring(it.indexOf(".") + 1) }
                }
            }
            // The one random UUID serves both as the multipart boundary and, when fileName is
            // empty, as the generated name, such as "<uuid>.png".
            val boundary = UUID.randomUUID().toString()
            val modifiedName = if (fileName.isEmpty()) {
                "$boundary.$suffix"
            } else {
                fileName
            }
            fileInputStream = BSSGUtil.uriToStream(uri)
            val fileUrl = URL(url)
            connection = fileUrl.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = DEFAULT_UPLOAD_TIME_OUT
                readTimeout = DEFAULT_UPLOAD_TIME_OUT
                // Chunked mode with 1 MiB chunks lets the body stream out without first buffering
                // the whole file to learn its length.
                setChunkedStreamingMode(1024 * 1024)
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
                headers?.forEach {
                    setRequestProperty(it.key, it.value.toString())
                }
            }
            connection.outputStream.use { os ->
                os.apply {
                    // 添加文件字段
                    write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$modifiedName\"\r\nContent-Type: $mimeType\r\n\r\n".toByteArray())
                    // The file bytes follow the part headers directly. A null stream leaves the
                    // part empty, and use closes the stream once copied.
                    fileInputStream?.use { it.copyTo(os) }

                    // 添加参数字段
                    params?.forEach {
                        // Each parameter becomes its own part after the file, its value written
                        // via string templating; the leading CRLF ends the previous part's
                        // content.
                        write("\r\n--$boundary\r\nContent-Disposition: form-data; name=\"${it.key}\"\r\n\r\n${it.value}".toByteArray())
                    }

                    // The closing delimiter carries the two trailing dashes and no CRLF after it.
                    write("\r\n--$boundary--".toByteArray())
                }
            }
            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream
                val responseBody = inputStream.bufferedReader().use {
                    it.readText()
                }
                val jsonObject = JSONObject(responseBody)
                inputStream.close()
                BSSGUtil.runOnUiThread {
                    callback?.onSuccess(jsonObject)
                }
            } else {
                val responseBody = connection.errorStream.bufferedReader().use {
                    it.readText()
                }
                BSSGLog.e(TAG, "upload file failed, url=$url filePath=$filePath responseCode=$responseCode,response=$responseBody")
                BSSGUtil.runOnUiThread {
                    // Unlike get and post, the failure message here includes the response code.
                    callback?.onFailed("responseCode=$responseCode,response=$responseBody")
                }
            }
        } catch (e: Exception) {
            BSSGLog.e(TAG, "upload file failed, url=$url", e)
            BSSGUtil.runOnUiThread {
                callback?.onFailed(e.toString())
            }
        } finally {
            // On success the stream was already closed by use during the copy; this close covers
            // exceptions thrown before that step.
            fileInputStream?.close()
            connection?.disconnect()
        }
    }
}
