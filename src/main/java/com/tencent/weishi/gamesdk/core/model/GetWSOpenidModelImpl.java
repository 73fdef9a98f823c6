/*
 * Fetches an openid asynchronously and reports the outcome to a LoadListener under the key
 * "openid". load turns six positional strings into an OpenidParam, gets a Retrofit Call from
 * GetWSOpenidTask and enqueues it. Retrofit then calls back on onResponse or onFailure. A response
 * with a body and one without both end in loadSuccess, and a failure ends in loadFailed with the
 * error text.
 */
package com.tencent.weishi.gamesdk.core.model;

import com.tencent.weishi.gamesdk.core.log.Log;
import com.tencent.weishi.gamesdk.core.net.request.getwsopenid.OpenidParam;
import com.tencent.weishi.gamesdk.core.net.response.openid.OpenidDataModel;
import com.tencent.weishi.gamesdk.core.net.task.GetWSOpenidTask;
import com.tencent.weishi.gamesdk.core.viewmodel.LoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @FileName:GetWSOpenidModelImpl
 */

public class GetWSOpenidModelImpl implements IModel {
    private static final String TAG = "GetWSOpenidModelImpl";

    @Override
    public void load(LoadListener listener, String... args) {
        GetWSOpenidTask getOpenidTask = new GetWSOpenidTask();
        // args must hold at least six strings in the order OpenidParam expects. With fewer, this
        // line throws ArrayIndexOutOfBoundsException before any request is sent.
        OpenidParam openidParam = new OpenidParam(args[0], args[1], args[2], args[3], args[4], args[5]);
        Call<OpenidDataModel> call = getOpenidTask.post(openidParam);
        call.enqueue(new Callback<OpenidDataModel>() {
            @Override
            public void onResponse(Call<OpenidDataModel> call, Response<OpenidDataModel> response) {
                Log.i(TAG, "GetWSOpenidModelImpl  onResponse  ");
                // A null response ends the callback silently, so the listener gets neither success
                // nor failure.
                if (response == null) {
                    return;
                }
                OpenidDataModel model = response.body();
                if (listener != null) {
                    if (model != null) {
                        Log.i(TAG, "GetWSOpenidModelImpl  onResponse  " + model.toString());
                        listener.loadSuccess(model, "openid");
                    } else {
                        Log.i(TAG, "GetWSOpenidModelImpl  onResponse  null");
                        // Retrofit's body() is null for unsuccessful HTTP responses, so an error
                        // status still arrives as loadSuccess with a null model, and listeners
                        // must null-check it.
                        listener.loadSuccess(null, "openid");
                    }
                }
            }

            @Override
            public void onFailure(Call<OpenidDataModel> call, Throwable t) {
                Log.i(TAG, "GetWSOpenidModelImpl  onFailure  " + (t != null ? t.getMessage() : "null"));
                if (listener != null) {
                    // When no Throwable is supplied, the listener receives the literal text "null"
                    // as the message.
                    listener.loadFailed("openid", t != null ? t.getMessage() : "null");
                }
            }
        });

    }
}
