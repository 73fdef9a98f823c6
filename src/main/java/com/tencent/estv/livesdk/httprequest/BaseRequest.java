/*
 * Base for the SDK's HTTP calls: a subclass supplies the path and JSON body, and doRequest joins
 * HTTP_HOST with that path, appends the common query, signs it into headers and hands the call to
 * HttpClient. The reply is parsed with Gson into a BaseResp of the caller's type and routed to
 * BaseResult as data or as an error code. HTTP_HOST and the seq counter are static and shared by
 * every request, and InitData must already hold initParamBean when a request is built.
 */
package com.tencent.estv.livesdk.httprequest;

import android.net.Uri;
import android.os.Build;

import com.tencent.estv.http.HttpCallback;
import com.tencent.estv.http.HttpClient;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> {
    /**
     * Incremented each time addCommParams runs, so successive queries carry seq 1, 2, 3 and so on.
     */
    public static int REQUEST_SEQ = 1;
    public static String HTTP_HOST = "";
    protected final Map<String, String> mHeaders = new HashMap<>();

    protected abstract String getParams();

    protected abstract String getPath();

    /**
     * Returns url plus a query string and, as a side effect, fills mHeaders. The token is computed
     * from the path, this exact query string and the body, so every parameter must be appended
     * before signing.
     */
    protected String addCommParams(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("?");

        InitParamBean initParamBean = InitData.getInstance().initParamBean;
        sb.append("sdk_appid=").append(initParamBean.sdkAppId);
        sb.append("&");
        sb.append("client_type=").append(1);
        sb.append("&");
        sb.append("app_type=").append(0);
        sb.append("&");
        sb.append("client_ver=").append(getClient());
        sb.append("&");
        sb.append("seq=").append(REQUEST_SEQ++);
        sb.append("&");
        sb.append("userid=").append(initParamBean.gameUid);
        sb.append("&");
        sb.append("openid=").append(initParamBean.openId);
        sb.append("&");
        sb.append("model=").append(Uri.encode(initParamBean.model));
        sb.append("&");
        sb.append("os_ver=").append(Build.VERSION.SDK_INT);
        sb.append("&");
        sb.append("area=").append(initParamBean.areaId);
        sb.append("&");
        sb.append("partition=").append(initParamBean.partition);
        sb.append("&");
        sb.append("platid=").append("1");
        sb.append("&");
        sb.append("account_type=").append(initParamBean.accountType);

        // The auth token header is added only when InitData holds auth info.
        if (InitData.getInstance().authInfo != null) {
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }
        String token = TGASHA256EncryptUtil.getToken(getPath(), sb.toString(), getParams(), initParamBean.secretKey);
        mHeaders.put("X-ESTV-Token", token);
        return url + sb;
    }

    private String getClient() {
        // A pluginVersion of 0 falls back to a fixed version string.
        return InitData.getInstance().pluginVersion == 0 ? "10190890021" : String.valueOf(InitData.getInstance().pluginVersion);
    }

    public Map<String, String> getHeader() {
        return mHeaders;
    }

    public void doRequest(final Type type, final BaseResult<T> result) {
        String url = HTTP_HOST + getPath();
        // Java evaluates arguments left to right, so addCommParams has filled mHeaders before
        // getHeader hands the map over.
        HttpClient.getInstance().doRequest(addCommParams(url), getParams(), getHeader(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    BaseResp<T> resp = GsonUtils.fromJson(data, type);
                    if (resp == null){
                        result.onError(-1, "响应解析出错 data: " + data + ", resp: null");
                        return;
                    }
                    // A parsed but unsuccessful reply reports its result code with an empty
                    // message, while a null or unparsable body reports -1.
                    if (resp.isSuccessful()) {
                        result.onResult(resp.data);
                    } else {
                        result.onError(resp.result, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.onError(-1, "响应解析出错" + e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String error) {
                result.onError(code, error);
            }
        });
    }

}
