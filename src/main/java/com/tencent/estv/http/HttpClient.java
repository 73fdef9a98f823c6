/*
 * Process-wide singleton that queues HTTP requests, downloads and uploads as Runnable tasks on one
 * shared cached thread pool and returns at once. Results reach the caller only through each task's
 * callback.
 */
package com.tencent.estv.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    private static volatile HttpClient instance;

    /* 任务队列 */
    private final ExecutorService mExecutor;

    public static HttpClient getInstance() {
        // Double-checked locking: the volatile field lets the second null check under the lock see
        // a fully built instance, so only one HttpClient is created.
        if (instance == null) {

            synchronized (HttpClient.class) {

                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
        // A cached pool starts a new thread whenever none is idle, so concurrent calls are not
        // capped.
        mExecutor = Executors.newCachedThreadPool();
    }

    /**
     * 发送普通请求，data以JSON格式发送
     * @param urlWithHead
     * @param data  可空
     * @param header 可空
     * @param callback
     */
    public void doRequest(String urlWithHead, String data, Map<String, String> header, HttpCallback callback) {
        mExecutor.execute(new HttpTask(urlWithHead, data, header, callback));
    }

    /**
     * 下载文件
     * @param urlWithHead
     * @param callback
     */
    public void download(String urlWithHead, HttpFileCallback callback) {
        mExecutor.execute(new HttpFileTask(urlWithHead, callback));
    }

    public void upload(String uploadUrl, String filePath, HttpUploadFileTask.HttpUploadFileCallback callback) {
        mExecutor.execute(new HttpUploadFileTask(uploadUrl, filePath, callback));
    }
}
