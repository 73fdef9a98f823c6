package com.tencent.weishi.gamesdk.core.download.core;

import java.util.concurrent.TimeUnit;

/**
 * 提供http访问的抽象，只提供部分支持的方法，无需关注具体实现
 */
public interface HttpStack<T> {

    /**
     * 获取http访问的客户端封装类
     */
    T getClient();

    /**
     * @param timeout  http访问的超时时间
     */
    void setTimeout(long timeout, TimeUnit timeUnit);

    /**
     * 返回当前的超时时长
     * 单位毫秒
     */
    long getTimeoutMillis();

}
