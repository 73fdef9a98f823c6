/*
 * Turns OpenidParam into a JSON body through createParams and returns the HttpRequestManager
 * singleton's getWSOpenid Call, which is typed to OpenidDataModel. A null parameter gives a null
 * body.
 */
package com.tencent.weishi.gamesdk.core.net.task;

import com.tencent.weishi.gamesdk.core.net.HttpRequestManager;
import com.tencent.weishi.gamesdk.core.net.request.getwsopenid.OpenidParam;
import com.tencent.weishi.gamesdk.core.net.response.openid.OpenidDataModel;

import retrofit2.Call;

public class GetWSOpenidTask extends BaseTask<OpenidDataModel, OpenidParam> {

    @Override
    public Call<OpenidDataModel> post(OpenidParam openidParam) {
        return HttpRequestManager.getInstance().getWSOpenid(createParams(openidParam));
    }
}
