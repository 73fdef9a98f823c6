/*
 * Converts SyncVideoParam into a JSON body through createParams and returns the HttpRequestManager
 * singleton's syncVideo Call for a SyncVideoDataModel response. A null parameter sends a null
 * body.
 */
package com.tencent.weishi.gamesdk.core.net.task;

import com.tencent.weishi.gamesdk.core.net.HttpRequestManager;
import com.tencent.weishi.gamesdk.core.net.request.getwsopenid.SyncVideoParam;
import com.tencent.weishi.gamesdk.core.net.response.syncvideo.SyncVideoDataModel;

import retrofit2.Call;

public class SyncVideoTask extends BaseTask<SyncVideoDataModel, SyncVideoParam> {

    @Override
    public Call<SyncVideoDataModel> post(SyncVideoParam syncVideoParam) {
        return HttpRequestManager.getInstance().syncVideo(createParams(syncVideoParam));
    }
}
