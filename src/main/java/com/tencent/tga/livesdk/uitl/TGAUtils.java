package com.tencent.tga.livesdk.uitl;

import android.content.Context;

import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.update.proxy.ReportFailHttpProxy;
import com.loopj.android.tgahttp.httputil.HttpBaseUrlProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class TGAUtils {

    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAUtils";

    /**
     * Reports a failed config request to the data report server: key "req_update_fail", value
     * {openid, code} (code "0": the answer did not parse, "2": the request failed).
     */
    public static void reportReqUpdateFail(Context context, String uid, String area, String openid, String code) {
        ReportFailHttpProxy.Param param = new ReportFailHttpProxy.Param();
        if (uid != null) {
            param.uid = uid;
        }
        if (area != null) {
            param.areaId = area;
        }
        param.key = "req_update_fail";
        try {
            param.value = new JSONObject().put("openid", openid).put("code", code).toString();
        } catch (JSONException e) {
            param.value = code;
        }
        new ReportFailHttpProxy().postReq(context, new HttpBaseUrlProxy.Callback() {
            @Override
            public void onSuc(int errorCode) {
                LOG.e(TAG, "reportReqUpdateFail sent " + errorCode);
            }

            @Override
            public void onFail(int errorCode) {
                LOG.e(TAG, "reportReqUpdateFail failed " + errorCode);
            }
        }, param);
    }
}
