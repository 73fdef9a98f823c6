/*
 * Bundles one DownloadDispatcher with one HttpStack and forwards configuration and bulk operations
 * to them. getDefault returns a single shared instance with 60 core download threads, while create
 * builds an independent client with its own pools on every call.
 */
package com.tencent.weishi.gamesdk.core.download.core;

import java.util.concurrent.TimeUnit;

/**
 * 网络下载对外访问入口
 * 使用说明：
 * 1、构造一个下载任务，指定下载回调接口
 * 2、向指定的DownloadClient提交任务进行异步下载
 */
public class DownloadClient {

    /**
     * Volatile so the double-checked locking in getDefault never publishes a partly built
     * instance.
     */
    private static volatile DownloadClient singleton = null;
    private DownloadDispatcher downloadDispatcher;
    private HttpStack httpStack;

    /**
     * 获取默认配置的下载器<br/>
     * 默认的下载线程池的核心线程数为60
     */
    public static DownloadClient getDefault() {
        if (singleton == null) {
            synchronized (DownloadClient.class) {
                if (singleton == null) {
                    singleton = new DownloadClient(60);
                }
            }
        }
        return singleton;
    }

    public static DownloadClient create(int threadPoolSize){
        return new DownloadClient(threadPoolSize);
    }

    private DownloadClient(int maxWorkingThreadCount){
        this.downloadDispatcher = new DownloadDispatcher(maxWorkingThreadCount);
        // Default stack. setTimeout and getTimeout act on whichever stack is current, so a timeout
        // set before setHttpStack does not carry over to the replacement.
        this.httpStack = new OkHttpStack();
    }

    public DownloadDispatcher getDownloadDispatcher(){
        return downloadDispatcher;
    }

    protected HttpStack getHttpStack(){
        return httpStack;
    }

    /**
     * 设置httpStack
     */
    public void setHttpStack(HttpStack httpStack){
        this.httpStack = httpStack;
    }

    /**
     * 关闭下载器
     */
    public void shutdown(){
        downloadDispatcher.shutdown();
    }

    /**
     * 设置下载的超时时间
     * timout 单位毫秒
     */
    public void setTimeout(long timout){
        httpStack.setTimeout(timout,TimeUnit.MILLISECONDS);
    }

    /**
     * 返回下载的超时时间
     * 单位毫秒
     */
    public long getTimeout(){
        return httpStack.getTimeoutMillis();
    }

    /**
     * 设置最多允许同时下载的task数量
     */
    public void setMaxWorkingThreadCount(int value){
        // Resizes the live pool and also stores the value for any pool rebuilt after shutdown.
        downloadDispatcher.setMaxWorkingThreadCount(value);
    }

    /**
     * 清空下载中的任务和将要下载的任务
     */
    public void cancelAll(){
        downloadDispatcher.cancelAll();
    }

    /**
     * 根据给定的下载地址，获得等待中或正在下载且未被取消的Task，没有则返回null
     */
    public BaseDownloadTask getDownloadingTask(String downloadUrl){
        return downloadDispatcher.getDownloadingTask(downloadUrl);
    }
}
