/*
 * Answers the Douyin SDK's requests for a client code and an access code by querying a backend
 * through WDNetworkTools and translating the reply into the SDK's OpenCallback. One shared
 * instance is created lazily, and DouyinCommon hands it to the SDK config. Callers may store extra
 * request parameters per open ID beforehand with setRequestParams, and requestAccessCode uses them
 * on its next call for that ID. Both request methods check their inputs, then read the reply in a
 * fixed order: HTTP status, the outer faas code and ret, then the Douyin success flag and code.
 */
package com.tencent.tmgp.wdsdk.douyin.services;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenHostTicketService;
import com.tencent.tmgp.wdsdk.core.network.DouyinCodeResponse;
import com.tencent.tmgp.wdsdk.core.network.HttpUtils;
import com.tencent.tmgp.wdsdk.core.network.INetworkCallback;
import com.tencent.tmgp.wdsdk.core.network.WDNetworkTools;
import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DyOpenHostTicketServiceImpl implements OpenHostTicketService {
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly constructed
     * object to another thread.
     */
    private static volatile DyOpenHostTicketServiceImpl instance;
    /**
     * Static and concurrent, so parameters set on one thread are seen by whichever thread serves
     * the SDK; a later set for the same open ID replaces the earlier map.
     */
    private static final ConcurrentHashMap<String, Map<String, String>> requestParamsMap = new ConcurrentHashMap<>();

    private DyOpenHostTicketServiceImpl() {

    }

    public static DyOpenHostTicketServiceImpl getInstance() {
        if (instance == null) {
            synchronized (DyOpenHostTicketServiceImpl.class) {
                if (instance == null) {
                    instance = new DyOpenHostTicketServiceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Ticketanfrage-Parameter setzen
     * @param openId Douyin Open ID
     * @param params Anfrageparameter
     */
    public static void setRequestParams(String openId, Map<String, String> params) {
        // A null ID or null params are ignored instead of stored, since ConcurrentHashMap rejects
        // null keys and values.
        if (openId != null && params != null) {
            requestParamsMap.put(openId, params);
        }
    }

    /**
     * Gespeicherte Anfrageparameter löschen
     * @param openId Douyin Open ID
     */
    public static void clearRequestParams(String openId) {
        // openId must be non-null, because ConcurrentHashMap.remove rejects null keys; removing an
        // absent ID does nothing.
        requestParamsMap.remove(openId);
    }

    private void callbackToDouyin(OpenCallback<String> callback, int errorCode, String errorMsg, String result) {
        // The outcome depends only on errorCode: zero means success and any other value means
        // failure. Every caller must therefore map each error to a nonzero code. result reaches
        // the callback only on success, and a null callback drops the outcome.
        if (errorCode != 0) {
            // Fehler mit Fehlercode zurückmelden
            if (callback != null) {
                callback.onFail(errorCode, errorMsg);
            }
        }else{
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
    }

    @Override
    public void requestClientCode(String requestClientKey, OpenCallback<String> callback) {
        // Empty input is rejected before any network call, and the SDK receives onFail(41001,
        // "client_key is empty").
        if(WDTools.isEmpty(requestClientKey)) {
            callbackToDouyin(callback,41001, "client_key is empty", null);
            return;
        }
        WDNetworkTools.requestGetClientCode(new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WDLog.d("requestClientCode on request response, status: " + response.status);
                // Any status other than HTTP_OK becomes onFail(40005, ...) whatever the body
                // holds.
                if(response.status == HttpUtils.Response.HTTP_OK) {
                    DouyinCodeResponse codeResponse = new DouyinCodeResponse(response.content);
                    // Server-level errors take precedence over the Douyin fields. For example,
                    // faas code 0 with ret 7 reaches the else branch and reports onFail(7,
                    // faasMsg), while faas code 3 reports 3 with the faas message whatever ret is.
                    if(codeResponse.getFaasCode() != 0 || codeResponse.getFaasRet() != 0) {
                        WDLog.e("requestGetClientCode server, code: " + codeResponse.getFaasCode() + "ret: " + codeResponse.getFaasRet());
                        int code = codeResponse.getFaasCode();
                        String msg = codeResponse.getFaasMessage();
                        if(code != 0) {
                            callbackToDouyin(callback,code, msg, null);
                        } else {
                            code = codeResponse.getFaasRet();
                            msg = codeResponse.getFaasMsg();
                            callbackToDouyin(callback,code, msg, null);
                        }
                    } else {
                        boolean dySuccess = codeResponse.isDySuccess();
                        String clientCode = codeResponse.getDyClientCode();
                        String dyMessage = codeResponse.getDyMessage();
                        // Success needs both the Douyin flag and a non-empty code; a success flag
                        // with an empty code becomes onFail(41001, "clientCode empty").
                        if(dySuccess) {
                            if(WDTools.isNonEmpty(clientCode)) {
                                callbackToDouyin(callback,0, dyMessage, clientCode);
                            } else {
                                callbackToDouyin(callback,41001, "clientCode empty", null);
                            }
                        } else {
                            // Douyin's own error code and message are passed through unchanged.
                            int dyErrorCode = codeResponse.getDyErrorCode();
                            callbackToDouyin(callback,dyErrorCode, dyMessage, null);
                        }
                    }
                } else {
                    WDLog.e("requestGetClientCode network error");
                    callbackToDouyin(callback,40005, "requestGetClientCode Network Error", null);
                }
            }
        });
    }

    @Override
    public void requestAccessCode(String clientKey, String openId, OpenCallback<String> callback) {
        if(WDTools.isEmpty(clientKey) || WDTools.isEmpty(openId)) {
            callbackToDouyin(callback,41101, "client_key or openid is empty", null);
            return;
        }

        // 检查是否有外部传入的请求参数
        Map<String, String> externalParams = requestParamsMap.get(openId);
        // The stored params are removed right after being read, so they apply to one access-code
        // request only; a second call for the same open ID sends null params unless
        // setRequestParams runs again.
        if (externalParams != null) {
            WDLog.d("Using external request params: " + externalParams.keySet());
            // 使用后清理参数
            clearRequestParams(openId);
        }

        // The reply is handled as in requestClientCode, except that the code comes from
        // getDyAccessCode and an empty code fails with 41101.
        WDNetworkTools.requestGetAccessCode(externalParams, new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                WDLog.d("requestGetAccessCode on request response, status: " + response.status);
                if(response.status == HttpUtils.Response.HTTP_OK) {
                    DouyinCodeResponse codeResponse = new DouyinCodeResponse(response.content);
                    if(codeResponse.getFaasCode() != 0 || codeResponse.getFaasRet() != 0) {
                        WDLog.e("requestGetClientCode server, code: " + codeResponse.getFaasCode() + "ret: " + codeResponse.getFaasRet());
                        int code = codeResponse.getFaasCode();
                        String msg = codeResponse.getFaasMessage();
                        if(code != 0) {
                            callbackToDouyin(callback,code, msg, null);
                        } else {
                            code = codeResponse.getFaasRet();
                            msg = codeResponse.getFaasMsg();
                            callbackToDouyin(callback,code, msg, null);
                        }
                    } else {
                        boolean dySuccess = codeResponse.isDySuccess();
                        String clientCode = codeResponse.getDyAccessCode();
                        String dyMessage = codeResponse.getDyMessage();
                        if(dySuccess) {
                            if(WDTools.isNonEmpty(clientCode)) {
                                callbackToDouyin(callback,0, dyMessage, clientCode);
                            } else {
                                callbackToDouyin(callback,41101, "clientCode empty", null);
                            }
                        } else {
                            int dyErrorCode = codeResponse.getDyErrorCode();
                            callbackToDouyin(callback,dyErrorCode, dyMessage, null);
                        }
                    }
                } else {
                    WDLog.e("requestGetClientCode network error");
                    callbackToDouyin(callback,40005, "requestGetClientCode Network Error", null);
                }
            }
        });
    }
}
