package com.tencent.weishi.gamesdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.tencent.weishi.gamesdk.core.config.SDKConfig;
import com.tencent.weishi.gamesdk.core.net.response.hero.HeroMaterialDataModel;
import com.tencent.weishi.gamesdk.core.net.response.openid.OpenidDataModel;
import com.tencent.weishi.gamesdk.core.net.response.syncvideo.SyncVideoDataModel;
import com.tencent.weishi.gamesdk.core.net.response.template.TemplateListDataModel;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Weishi server's four JSON requests, sent to SDKConfig.serverUrl; results arrive on the main
 * thread.
 */
public class HttpRequestManager {

    interface WeishiService {
        @POST("template/list")
        Call<TemplateListDataModel> getTemplateList(@Body RequestBody body);

        @POST("user/openid")
        Call<OpenidDataModel> getWSOpenid(@Body RequestBody body);

        @POST("hero/material")
        Call<HeroMaterialDataModel> getHeroMaterialData(@Body RequestBody body);

        @POST("video/sync")
        Call<SyncVideoDataModel> syncVideo(@Body RequestBody body);
    }

    private static HttpRequestManager instance;

    private final String serverUrl;
    private final WeishiService service;

    private HttpRequestManager(String serverUrl) {
        this.serverUrl = serverUrl;
        this.service = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(WeishiService.class);
    }

    /** The manager for the current SDKConfig.serverUrl. */
    public static synchronized HttpRequestManager getInstance() {
        if (instance == null || !instance.serverUrl.equals(SDKConfig.serverUrl)) {
            instance = new HttpRequestManager(SDKConfig.serverUrl);
        }
        return instance;
    }

    public Call<TemplateListDataModel> getTemplateList(RequestBody body) {
        return service.getTemplateList(body);
    }

    public Call<OpenidDataModel> getWSOpenid(RequestBody body) {
        return service.getWSOpenid(body);
    }

    public Call<HeroMaterialDataModel> getHeroMaterialData(RequestBody body) {
        return service.getHeroMaterialData(body);
    }

    public Call<SyncVideoDataModel> syncVideo(RequestBody body) {
        return service.syncVideo(body);
    }
}
