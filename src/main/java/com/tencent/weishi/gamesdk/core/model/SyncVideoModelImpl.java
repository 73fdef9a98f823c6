/*
 * Reports a shared video to the server and tells a LoadListener the outcome under the key "share".
 * load reads seven positional strings, logs them, builds a SyncVideoParam and enqueues the Call
 * from SyncVideoTask. Both response callbacks call Log.appenderFlush(false) after notifying: on
 * failure always, and on a response only when a listener is present. A null response returns
 * before any of this.
 */
package com.tencent.weishi.gamesdk.core.model;

import com.tencent.weishi.gamesdk.core.log.Log;
import com.tencent.weishi.gamesdk.core.net.request.getwsopenid.SyncVideoParam;
import com.tencent.weishi.gamesdk.core.net.response.syncvideo.SyncVideoDataModel;
import com.tencent.weishi.gamesdk.core.net.task.SyncVideoTask;
import com.tencent.weishi.gamesdk.core.viewmodel.LoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @FileName:SyncVideoModelImpl
 */

public class SyncVideoModelImpl implements IModel {
    private static final String TAG = "SyncVideoModelImpl";

    @Override
    public void load(LoadListener listener, String... args) {
        // args must hold seven entries: person id, video id, cover url, height, width, duration
        // and report message. This log line reads all seven first, so a shorter array throws here,
        // before any request is built.
        Log.i(TAG, " load args PersonId = " + args[0] + " videoId = " + args[1] + " coverUrl = " + args[2] + " videoHeight = " + args[3] + " videoWidth = " + args[4] + " videoDuration = " + args[5] + " report_msg = " + args[6]);
        SyncVideoTask syncVideoTask = new SyncVideoTask();
        SyncVideoParam syncVideoParam = new SyncVideoParam(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
        Call<SyncVideoDataModel> call = syncVideoTask.post(syncVideoParam);
        call.enqueue(new Callback<SyncVideoDataModel>() {
            @Override
            public void onResponse(Call<SyncVideoDataModel> call, Response<SyncVideoDataModel> response) {
                // A null response returns without notifying the listener and without flushing.
                if (response == null) {
                    return;
                }
                SyncVideoDataModel model = response.body();
                if (listener != null) {
                    if (model != null) {
                        Log.i(TAG, "SyncVideoModelImpl load ok");
                        // Both outcomes are reported as loadSuccess under the "share" key; model
                        // may be null.
                        listener.loadSuccess(model, "share");
                    } else {
                        Log.i(TAG, "SyncVideoModelImpl load ok, but null");
                        listener.loadSuccess(null, "share");
                    }
                    // Inside the listener check, so a response with no listener is not flushed.
                    // The failure path below flushes regardless.
                    Log.appenderFlush(false);
                }
            }

            @Override
            public void onFailure(Call<SyncVideoDataModel> call, Throwable t) {
                Log.i(TAG, "SyncVideoModelImpl onFailure " + (t != null ? t.getMessage() : "null"));
                if (listener != null) {
                    // The error text falls back to the literal "null" when no Throwable is given.
                    listener.loadFailed("share", t != null ? t.getMessage() : "null");
                }
                Log.appenderFlush(false);
            }
        });

    }
}
