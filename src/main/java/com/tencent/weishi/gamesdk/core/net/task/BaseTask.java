/*
 * Base for tasks that send a parameter object P and return a Retrofit Call for the response type
 * T.
 */
package com.tencent.weishi.gamesdk.core.net.task;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public abstract class BaseTask<T, P> {

    public abstract Call<T> post(P p);

    protected RequestBody createParams(P p) {
        // A null parameter yields a null body rather than a JSON null.
        if (p == null) return null;
        String json = new Gson().toJson(p);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
    }
}
