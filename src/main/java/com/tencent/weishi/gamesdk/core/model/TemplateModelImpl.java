/*
 * Requests the material template list for an optional id taken from args[0], and reports to a
 * LoadListener with the key "template" followed by that id. The id falls back to "" when args is
 * null or empty, and the same rule is reapplied in every callback. After notifying, each callback
 * flushes the log appender. On a response this happens only when a listener exists; on failure it
 * always happens.
 */
package com.tencent.weishi.gamesdk.core.model;

import com.tencent.weishi.gamesdk.core.log.Log;
import com.tencent.weishi.gamesdk.core.net.request.template.TemplateListRequestParams;
import com.tencent.weishi.gamesdk.core.net.response.template.TemplateListDataModel;
import com.tencent.weishi.gamesdk.core.net.task.GetTemplateListTask;
import com.tencent.weishi.gamesdk.core.viewmodel.LoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @FileName:TemplateModelImpl 素材模版列表
 */

public class TemplateModelImpl implements IModel {
    private static final String TAG = "TemplateModelImpl";


    @Override
    public void load(LoadListener listener, String... args) {
        // Unlike the other models, this guards against missing args: load(l) sends "" and load(l,
        // "abc") sends "abc".
        TemplateListRequestParams templateListRequestParams
                = new TemplateListRequestParams(args != null && args.length > 0 ? args[0] : "");
        Log.i(TAG, "  load  templateListRequestParams =  " + templateListRequestParams.toString());
        GetTemplateListTask task = new GetTemplateListTask();
        Call<TemplateListDataModel> call = task.post(templateListRequestParams);
        call.enqueue(new Callback<TemplateListDataModel>() {
            @Override
            public void onResponse(Call<TemplateListDataModel> call, Response<TemplateListDataModel> response) {
                // Logged before the null check, so a null response still leaves an empty "
                // onResponse" line before returning.
                Log.i(TAG, " onResponse    " + ((response == null) ? "" : response.message()));
                if (response == null) {
                    return;
                }
                TemplateListDataModel model = response.body();
                if (listener != null) {
                    if (model != null) {
                        Log.i(TAG, " onResponse  model = " + model.toString());
                        // args is captured by the anonymous callback, so the id recomputed here
                        // matches the one used in the request.
                        listener.loadSuccess(model, "template", (args != null && args.length > 0) ? args[0] : "");
                    } else {
                        Log.i(TAG, " onResponse  model =  null ");
                        listener.loadSuccess(null, "template", (args != null && args.length > 0) ? args[0] : "");
                    }
                    Log.appenderFlush(false);
                }
            }

            @Override
            public void onFailure(Call<TemplateListDataModel> call, Throwable e) {
                String errorMsg = e != null ? e.getMessage() : "null";
                Log.i(TAG, "onError = " + errorMsg);
                if (listener != null) {
                    // The arguments go in this order: key, id, error text. The error text is
                    // "null" when no Throwable is given.
                    listener.loadFailed("template", (args != null && args.length > 0) ? args[0] : "", errorMsg);
                }
                // The flush runs even when no listener was supplied.
                Log.appenderFlush(false);


            }

        });
    }
}
