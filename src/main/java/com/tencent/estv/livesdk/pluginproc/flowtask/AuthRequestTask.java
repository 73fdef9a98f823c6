/*
 * Flow step that authenticates with msdkParam, nickname and avatar, stores the returned AuthBean
 * on the shared InitData, and advances the flow only when the box_switch switch is on. On success
 * it may also pick an API host at random from the returned list. Success and request failure are
 * each recorded as a box_tv_auth tracking event with the elapsed time.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.AuthRequest;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.shadow.common.whitelist.AuthBean;
import com.tencent.tga.tlog.TLog;

import java.util.Random;

/**
 * 鉴权
 */
public class AuthRequestTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_AuthReqTask";

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        final long startTime = System.currentTimeMillis();
        new AuthRequest<AuthBean>(data.msdkParam, data.initParamBean.nickName, data.initParamBean.avatarUrl)
                .doRequest(new TypeToken<BaseResp<AuthBean>>() {
                }.getType(), new BaseResult<AuthBean>() {
                    @Override
                    public void onResult(AuthBean result) {
                        TLog.i(TAG, "auth request success");
                        // authInfo is stored before the switch check, so it stays set even when a
                        // closed switch stops the flow.
                        data.authInfo = result;
                        if (!ESTUtil.getSwitch(result, "box_switch")) {
                            TLog.e(TAG, "method init, box_switch is close");
                            dispatcher.error("auth request error: box_switch is closed");
                            return;
                        }
                        if (result.api_ap_list != null && result.api_ap_list.length > 0) {
                            // The pick is uniform: a list of 3 yields index 0, 1 or 2. HTTP_HOST
                            // is static, so the choice applies process-wide, and a null or empty
                            // list keeps the current host.
                            int index = new Random().nextInt(result.api_ap_list.length);
                            TLog.i(TAG, "onResult, index: " + index + ", length: " + result.api_ap_list.length);
                            BaseRequest.HTTP_HOST = result.api_ap_list[index];
                        }
                        // Code "0" marks success; the second field is the milliseconds elapsed
                        // since process began.
                        Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap("0",
                                "" + (System.currentTimeMillis() - startTime), ""));

                        dispatcher.next();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        TLog.e(TAG, "auth request failed, error code: " + errorCode + ", message: " + errorMsg);

                        // Unlike the success event, failure events also carry the openId and the
                        // raw start timestamp.
                        Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap(errorCode + "",
                                ""+(System.currentTimeMillis() - startTime),
                                errorMsg, InitData.getInstance().initParamBean.openId,""+startTime));

                        dispatcher.error("auth request failed, error code: " + errorCode + ", message: " + errorMsg);

                    }
                });
    }
}
