/*
 * Loads material data for a list of skin ids. Both load overloads build HeroMaterialListParams,
 * get a Call from HeroMaterialTask, tell the listener loadStart with the ids and only then enqueue
 * the call. Each callback passes the same id array back, so the listener can match results to the
 * request. The List overload also handles a null or empty list without touching the network.
 */
package com.tencent.weishi.gamesdk.core.model;

import android.util.Log;

import com.tencent.weishi.gamesdk.core.net.request.hero.HeroMaterialListParams;
import com.tencent.weishi.gamesdk.core.net.response.hero.HeroMaterialDataModel;
import com.tencent.weishi.gamesdk.core.net.task.HeroMaterialTask;
import com.tencent.weishi.gamesdk.core.viewmodel.LoadListener;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @FileName:HeroMaterialModelImpl
 */

public class HeroMaterialModelImpl implements IModel {
    private static final String TAG = "HeroMaterialModelImpl";

    @Override
    public void load(LoadListener listener, String... args) {
        // Arrays.asList wraps the varargs array rather than copying it, so skins and result share
        // one array.
        List<String> skins = Arrays.asList(args);
        final String[] result = args;
        HeroMaterialListParams materialListParams = new HeroMaterialListParams(skins);
        Call<HeroMaterialDataModel> call = new HeroMaterialTask().post(materialListParams);
        // loadStart is sent before enqueue, so the listener always sees the start before any
        // callback can run.
        if (listener != null) {
            listener.loadStart(result);
        }
        call.enqueue(new Callback<HeroMaterialDataModel>() {
            @Override
            public void onResponse(Call<HeroMaterialDataModel> call, Response<HeroMaterialDataModel> response) {
                // The response is not null-checked here. A body that is null for an error status
                // is passed through to loadSuccess as the model.
                HeroMaterialDataModel model = response.body();
                Log.i(TAG, " onResponse message =" + response.message());
                if (listener != null) {
                    listener.loadSuccess(model, result);
                }
            }

            @Override
            public void onFailure(Call<HeroMaterialDataModel> call, Throwable t) {
                if (listener != null) {
                    // Failure reports only the ids; the Throwable is dropped.
                    listener.loadFailed(result);
                }
            }
        });

    }


    /**
     * With a null or empty list it calls loadSuccess(null) at once, with no loadStart and no
     * request.
     */
    public void load(LoadListener listener, List<String> args) {
        if (args == null || args.isEmpty()) {
            if (listener != null) {
                listener.loadSuccess(null);
            }
            return;
        }
        // toArray into a zero-length array allocates a new array, so the ids passed to the
        // callbacks are fixed at call time.
        final String[] result = args.toArray(new String[]{});
        HeroMaterialListParams materialListParams = new HeroMaterialListParams(args);
        Call<HeroMaterialDataModel> call = new HeroMaterialTask().post(materialListParams);
        if (listener != null) {
            listener.loadStart(result);
        }
        call.enqueue(new Callback<HeroMaterialDataModel>() {
            @Override
            public void onResponse(Call<HeroMaterialDataModel> call, Response<HeroMaterialDataModel> response) {
                HeroMaterialDataModel model = response.body();
                Log.i(TAG, " onResponse message =" + response.message());
                if (listener != null) {
                    listener.loadSuccess(model, result);
                }
            }

            @Override
            public void onFailure(Call<HeroMaterialDataModel> call, Throwable t) {
                if (listener != null) {
                    listener.loadFailed(result);
                }
            }
        });

    }
}
