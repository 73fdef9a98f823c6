package com.tencent.weishi.gamesdk.core.download.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * HttpStack over OkHttp; a new timeout makes a new client with the same settings.
 */
public class OkHttpStack implements HttpStack<OkHttpClient> {

    private OkHttpClient client = new OkHttpClient();

    @Override
    public synchronized OkHttpClient getClient() {
        return client;
    }

    @Override
    public synchronized void setTimeout(long timeout, TimeUnit timeUnit) {
        client = client.newBuilder()
                .connectTimeout(timeout, timeUnit)
                .readTimeout(timeout, timeUnit)
                .writeTimeout(timeout, timeUnit)
                .build();
    }

    @Override
    public synchronized long getTimeoutMillis() {
        return client.connectTimeoutMillis();
    }
}
