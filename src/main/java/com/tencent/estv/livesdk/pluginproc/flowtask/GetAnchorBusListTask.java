package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.tga.tlog.TLog;

/**
 * 获取带货主播信息: fills data.anchorBusList.
 */
public class GetAnchorBusListTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_AnchorBusListTask";
    private final Context mContext;

    public GetAnchorBusListTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        new BaseRequest<JsonObject>() {
            @Override
            protected String getParams() {
                return "{}";
            }

            @Override
            protected String getPath() {
                return "/v1/anchor/get_anchor_bus_list";
            }
        }.doRequest(new TypeToken<BaseResp<JsonObject>>() {
        }.getType(), new BaseResult<JsonObject>() {
            @Override
            public void onResult(JsonObject result) {
                data.anchorBusList = result;
                dispatcher.next();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                TLog.e(TAG, "anchor list request failed, code: " + errorCode + ", message: " + errorMsg);
                dispatcher.error("anchor list request failed, code: " + errorCode);
            }
        });
    }
}
