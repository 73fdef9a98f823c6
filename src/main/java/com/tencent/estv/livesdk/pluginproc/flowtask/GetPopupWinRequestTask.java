/*
 * Asks the server for the popup window configuration during initialization and stores the returned
 * JSON on the shared InitData. The request carries the adult type, the adult limit saved on the
 * device and the openId. It is skipped when the auth config sets "popup_win_switch" to "0".
 * Success and failure both emit a tracking event with the elapsed time and then call
 * dispatcher.next(), so a failed request never stops the flow.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetPopupWinCfgRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.tga.tlog.TLog;

import java.lang.reflect.Type;

/**
 * 获取开屏窗口配置
 */
public class GetPopupWinRequestTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_GetPopupTask";
    private final Context mContext;

    public GetPopupWinRequestTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        // Declared final so both anonymous callbacks can capture it and report the elapsed
        // milliseconds.
        final long startTime = System.currentTimeMillis();
        int adultType = 0;
        // Any parse failure, including a null or non-numeric adultType, is swallowed and leaves
        // adultType at 0.
        try {
            adultType = Integer.parseInt(InitData.getInstance().initParamBean.adultType);
        } catch (Exception e) {
        }

        // Only the exact string "0" turns the request off; a missing or any other value lets the
        // request go ahead.
        if (TextUtils.equals("0", ESTUtil.getCfg(data.authInfo, "popup_win_switch"))) {
            TLog.i(TAG, "popWindow switch is closed, ignore popWindow request");
            dispatcher.next();
            return;
        }

        // The adult limit comes from SharedPreferences through mContext, while adultType and
        // openId come from the InitData singleton rather than the data parameter.
        GetPopupWinCfgRequest<JsonObject> request = new GetPopupWinCfgRequest<>(adultType, SPUtils.SPGetAdultLimit(mContext), InitData.getInstance().initParamBean.openId);
        Type jsonType = new TypeToken<BaseResp<JsonObject>>() {
        }.getType();
        request.doRequest(jsonType, new BaseResult<JsonObject>() {
            @Override
            public void onResult(JsonObject obj) {
                TLog.i(TAG, "GetPopupWin request success");
                // Read later by InitPluginDataTask, which copies it into PluginDataHolder as a
                // string only when it is non-null.
                data.popupWinCfg = obj;
                Track.getInstance().event("box_tv_get_popup_window", Track.getInstance().buildAdditionParamsMap("0",
                        System.currentTimeMillis() - startTime + "", ""));
                dispatcher.next();
            }

            @Override
            public void onError(int code, String msg) {
                TLog.i(TAG, "GetPopupWin request failed, code: " + code + ", message: " + msg);
                Track.getInstance().event("box_tv_get_popup_window", Track.getInstance().buildAdditionParamsMap("-1",
                        System.currentTimeMillis() - startTime + "", msg));
                // Failure still advances, so popupWinCfg just stays unset for the rest of the
                // flow.
                dispatcher.next();
            }
        });
    }
}
