/*
 * Launches a Midas goods payment from a JSON request sent by the plugin and reports the outcome
 * through BaseGameCaller.callback. call builds an APMidasGoodsRequest from the request fields plus
 * the login data that MSDKUtil.getMidasParam supplies, and switches the Midas environment when
 * asked. It then posts launchPay to the main thread and returns at once. The payment result
 * arrives later in the SDK callback and is re-wrapped as JSON by callPluginMidasPayForGoodsBack.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasPayCaller extends BaseGameCaller {

    private final String TAG = "MidasPayCaller";
    /** Whether a "Debug" request has left the SDK in the test environment. */
    private static boolean sandbox;

    public MidasPayCaller(String function, IPluginController pluginCaller) {
        super(function, pluginCaller);
    }

    @Override
    public void call(String param, final byte[] data) {
        try {
            Context context = ESTPluginStarter.getInstance().getContext();
            // launchPay needs an Activity, so any other context reports -1 and no request is
            // built.
            if (!(context instanceof Activity)) {
                callback(-1, "context is not activity");
                return;
            }

            final Activity activity = (Activity) context;
            JSONObject jsonObject = new JSONObject(param);
            // A missing "num" gives 0, which becomes saveValue "0".
            int amount = jsonObject.optInt("num");
            final MidasParam midasParam = MSDKUtil.getMidasParam();
            final APMidasGoodsRequest requestData = new APMidasGoodsRequest();
            requestData.tokenType = 1;
            requestData.offerId = jsonObject.optString("offerId");
            requestData.openId = midasParam.openId;
            requestData.openKey = midasParam.openKey;
            // For v3 the session fields follow accountType: "1" and "2" each pick their own pair,
            // and any other value leaves sessionType and sessionId unset. v5 always uses the itop
            // pair.
            if (midasParam.isV3) {
                L.d(TAG, "msdk is v3");
                if ("1".equals(jsonObject.optString("accountType"))) {
                    requestData.sessionType = "kp_actoken";
                    requestData.sessionId = "openid";
                } else if ("2".equals(jsonObject.optString("accountType"))) {
                    requestData.sessionType = "wc_actoken";
                    requestData.sessionId = "hy_gameid";
                }
            } else {
                L.d(TAG, "msdk is v5");
                requestData.sessionType = "itop";
                requestData.sessionId = "itopid";
            }
            // zone_id defaults to "1", while url_params and offerId default to empty strings.
            requestData.zoneId = jsonObject.optString("zone_id", "1");
            requestData.pf = midasParam.pf;
            requestData.pfKey = midasParam.pfKey;
            requestData.acctType = "common";
            requestData.goodsTokenUrl = jsonObject.optString("url_params");
            requestData.saveValue = amount + "";
            requestData.isCanChange = false;

            // Only a true "Debug" switches to the test environment and turns on SDK logging; the
            // next request without it switches them back.
            if (jsonObject.optBoolean("Debug")) {
                // 设置沙箱环境
                APMidasPayAPI.setEnv("test");
                // 打开midassdk日志
                APMidasPayAPI.setLogEnable(true);
                sandbox = true;
            } else if (sandbox) {
                APMidasPayAPI.setEnv("release");
                APMidasPayAPI.setLogEnable(false);
                sandbox = false;
            }

            // Posting to the main looper lets call run from any thread. call returns before the
            // payment completes, so the only result is the later callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    APMidasPayAPI.launchPay(activity, requestData, new IAPMidasPayCallBack() {

                        @Override
                        public void MidasPayNeedLogin() {
                            L.e(TAG, "登录票据过期，请重新登录");
                            // An expired login is reported with outer code -1, not through the
                            // JSON result wrapper.
                            callback(-1, "MidasPayNeedLogin");
                        }

                        @Override
                        public void MidasPayCallBack(APMidasResponse response) {
                            L.d(TAG, "支付sdk回调应用");
                            // Every payment outcome is forwarded with the SDK resultCode as
                            // "type". For example, resultCode 2 becomes callback(0,
                            // {"type":2,"tips":...,"result":resultMsg}), and unknown codes such as
                            // 5 pass through unchanged.
                            switch (response.resultCode) {
                                case 0:
                                    L.e(TAG, "支付成功");
                                    callPluginMidasPayForGoodsBack(0, "支付成功", response.resultMsg);
                                    break;
                                case -1:
                                    L.e(TAG, "支付出错");
                                    callPluginMidasPayForGoodsBack(-1, "支付出错", response.resultMsg);
                                    break;
                                case 2:
                                    L.e(TAG, "用户取消");
                                    callPluginMidasPayForGoodsBack(2, "用户取消", response.resultMsg);
                                    break;
                                case 3:
                                    L.e(TAG, "参数错误");
                                    callPluginMidasPayForGoodsBack(3, "参数错误", response.resultMsg);
                                    break;
                                default:
                                    L.e(TAG, "支付其他问题：" + response.resultCode);
                                    callPluginMidasPayForGoodsBack(response.resultCode, "支付其他问题", response.resultMsg);
                                    break;
                            }
                        }
                    });
                }
            });

        } catch (JSONException e) {
            // Only JSON parsing errors are caught here; other exceptions from building or posting
            // the request propagate to the caller.
            callback(-1, "exception:" + e.getMessage());
        }
    }

    /**
     * 拉起支付回调(type=0:支付成功; -1:支付出错; 2:用户取消; 3:参数错误; 其他错误)
     */
    private void callPluginMidasPayForGoodsBack(final int type, final String tips, final String result) {
        // If building the JSON throws, the error is printed and no callback is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("tips", tips);
            jsonObject.put("result", result);
            L.e(TAG, "callPluginMidasPayForGoodsBack :" + jsonObject);
            // Outer code 0 means a result was delivered, not that payment succeeded; the plugin
            // must read "type".
            callback(0, jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
