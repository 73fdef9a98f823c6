/*
 * Requests the message box entry list from /v1/messagebox/pull_entry_msgbox with the caller's seq
 * in the JSON body. It replaces the shared query with a shorter one made of timestamp, sdk_appid,
 * openid, client_type and app_type. As a result BaseRequest.REQUEST_SEQ is not advanced for this
 * call, but the auth header and token are still set the same way.
 */
package com.tencent.estv.livesdk.httprequest;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.tga.tlog.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取消息盒子列表。
 */
public class EntryMessageBoxRequest<T> extends BaseRequest<T> {

    private static final String TAG = "livesdk_" + EntryMessageBoxRequest.class.getSimpleName();
    private final long mSeq;

    public EntryMessageBoxRequest(long seq) {
        this.mSeq = seq;
    }

    @Override
    protected String addCommParams(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");

        InitParamBean initParamBean = InitData.getInstance().initParamBean;
        // Seconds since the epoch from integer division, e.g. 5999 ms gives 5.
        sb.append("timestamp=").append(System.currentTimeMillis() / 1000L);
        sb.append("&");
        sb.append("sdk_appid=").append(initParamBean.sdkAppId);
        sb.append("&");
        sb.append("openid=").append(initParamBean.openId);
        sb.append("&");
        sb.append("client_type=").append(1);
        sb.append("&");
        sb.append("app_type=").append(0);

        if (InitData.getInstance().authInfo != null) {
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }
        // The query string passed here is part of the signed input, so it must be complete before
        // this call.
        String token = TGASHA256EncryptUtil.getToken(getPath(), sb.toString(), getParams(), initParamBean.secretKey);
        mHeaders.put("X-ESTV-Token", token);
        return url + sb;
    }

    @Override
    protected String getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("seq", mSeq);
        } catch (JSONException e) {
            // On failure the error is logged and the body may come back without seq.
            TLog.e(TAG, "build param failed, error: " + e.getMessage());
        }

        return object.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/messagebox/pull_entry_msgbox";
    }
}
