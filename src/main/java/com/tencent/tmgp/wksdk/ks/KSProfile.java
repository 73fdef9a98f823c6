/*
 * Sends four related profile and video queries for the current user through WKNetworkTools and
 * reports each outcome back through a matching WKTools result method. Every public method follows
 * the same path: it logs its inputs, rejects the call if the current user info from KSCommon
 * exists but fails its validity check, then starts a request whose callback parses the body as a
 * KSProfileResponse. The callback folds the HTTP status, the outer code and the inner ret into one
 * of four outcomes, each passed on as an outer code and message, an inner code and message, and a
 * data JSON string that is empty on every failure.
 */
package com.tencent.tmgp.wksdk.ks;

import com.tencent.tmgp.wksdk.core.bean.UserInfo;
import com.tencent.tmgp.wksdk.core.network.HttpUtils;
import com.tencent.tmgp.wksdk.core.network.INetworkCallback;
import com.tencent.tmgp.wksdk.core.network.KSProfileResponse;
import com.tencent.tmgp.wksdk.core.network.WKNetworkTools;
import com.tencent.tmgp.wksdk.core.tools.WKErrors;
import com.tencent.tmgp.wksdk.core.tools.WKLog;
import com.tencent.tmgp.wksdk.core.tools.WKTools;

/**
 * Holds no fields; each call builds its own callback, so overlapping queries share nothing inside
 * this class.
 */
public class KSProfile {

    /**
     * Fetches the user's profile data; on success the caller receives the response's data JSON
     * through OnQueryKsUserInfoResult.
     */
    public void queryKsUserInfo(String openId, String roleId, String partition, String uid, String extraJson) {
        WKLog.d("queryKsUserInfo with openId: " + openId + ", roleId: " + roleId + ", partition: " + partition + ", uid: " + uid + ", extraJson: " + extraJson);
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        // A null current user lets the request go ahead; only a non-null user whose isValid
        // returns false is stopped here, and the early return means no request is sent in that
        // case.
        if (userInfo != null && !userInfo.isValid()) {
            // 通知错误信息
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            // Both code pairs carry ERROR_INVALID_ARGUMENT, so the caller sees the same reason at
            // either level.
            WKTools.OnQueryKsUserInfoResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info",
                    WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        // Runs when WKNetworkTools delivers a response; every branch below makes exactly one
        // result call per delivery.
        INetworkCallback callback = new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                // Only this query logs the raw status and body before parsing.
                WKLog.d("onQueryKsUserInfoResponse with status: " + response.status + ", content: " + response.content);
                // Any status other than HTTP_OK skips parsing entirely and is reported as a
                // network error, whatever the body holds.
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    KSProfileResponse ksProfileResponse = new KSProfileResponse(response.content);
                    // Two levels of result: the outer code and message, and the inner ret and msg;
                    // both must be zero for the call to count as a success.
                    int serverRespCode = ksProfileResponse.getFaasCode();
                    String serverRespMsg = ksProfileResponse.getFaasMessage();
                    int businessRespCode = ksProfileResponse.getFaasRet();
                    String businessRespMsg = ksProfileResponse.getFaasMsg();

                    // The outer code is checked first, so when it is non-zero the inner ret is
                    // logged but not reported; for example code 500 with ret 0 still reports
                    // (ERROR_SERVER_ERROR, "server error", 500, message, "").
                    if (serverRespCode == 0) {
                        // 服务端处理正常
                        if (businessRespCode == 0) {
                            // 业务处理成功,通知业务获取信息成功
                            WKLog.d("queryKsUserInfo success, data json string: " + ksProfileResponse.getDataJsonString());
                            WKTools.OnQueryKsUserInfoResult(WKErrors.ERROR_SUCCESS, "Success",
                                    WKErrors.ERROR_SUCCESS, "success", ksProfileResponse.getDataJsonString());
                        } else {
                            // 业务处理失败
                            WKLog.e("queryKsUserInfo failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                            // An inner failure keeps ERROR_SERVER_ERROR as the outer code but
                            // forwards ret and msg; for example code 0 with ret 1001 gives
                            // (ERROR_SERVER_ERROR, "server error", 1001, msg, "").
                            WKTools.OnQueryKsUserInfoResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                    businessRespCode, businessRespMsg, "");
                        }
                    } else {
                        // 服务端错误
                        WKLog.e("queryKsUserInfo failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                        WKTools.OnQueryKsUserInfoResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                serverRespCode, serverRespMsg, "");
                    }

                } else {
                    // 网络层错误
                    WKLog.e("queryKsVideoCount error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                    // Both code pairs use ERROR_NETWORK_ERROR and the data string is empty.
                    WKTools.OnQueryKsUserInfoResult(WKErrors.ERROR_NETWORK_ERROR, "network error",
                            WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                }
            }
        };

        // The outcome reaches the caller only through the callback, never through a return value.
        WKNetworkTools.requestQueryKsUserInfo(openId, roleId, partition, uid, callback);
    }

    /**
     * Queries the user's video count; its callback maps outcomes exactly as the user-info query
     * does but reports through OnQueryKsVideoCountResult and does not log the raw response.
     */
    public void queryKsVideoCount(String openId, String roleId, String partition, String uid, String extraJson) {
        WKLog.d("queryKsVideoCount with openId: " + openId + ", roleId: " + roleId + ", partition: " + partition + ", uid: " + uid + ", extraJson: " + extraJson);
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        // Same guard as the user-info query: null user info passes, while a non-null invalid one
        // is reported and no request is made.
        if (userInfo != null && !userInfo.isValid()) {
            // 通知错误信息
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnQueryKsVideoCountResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info",
                    WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        INetworkCallback callback = new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    KSProfileResponse ksProfileResponse = new KSProfileResponse(response.content);
                    int serverRespCode = ksProfileResponse.getFaasCode();
                    String serverRespMsg = ksProfileResponse.getFaasMessage();
                    int businessRespCode = ksProfileResponse.getFaasRet();
                    String businessRespMsg = ksProfileResponse.getFaasMsg();

                    if (serverRespCode == 0) {
                        // 服务端处理正常
                        if (businessRespCode == 0) {
                            // 业务处理成功,通知业务获取信息成功
                            WKLog.d("queryKsVideoCount success, data json string: " + ksProfileResponse.getDataJsonString());
                            WKTools.OnQueryKsVideoCountResult(WKErrors.ERROR_SUCCESS, "Success",
                                    WKErrors.ERROR_SUCCESS, "success", ksProfileResponse.getDataJsonString());
                        } else {
                            // 业务处理失败
                            WKLog.e("queryKsVideoCount failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                            WKTools.OnQueryKsVideoCountResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                    businessRespCode, businessRespMsg, "");
                        }
                    } else {
                        // 服务端错误
                        WKLog.e("queryKsVideoCount failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                        WKTools.OnQueryKsVideoCountResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                serverRespCode, serverRespMsg, "");
                    }

                } else {
                    // 网络层错误
                    WKLog.e("queryKsVideoCount error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                    WKTools.OnQueryKsVideoCountResult(WKErrors.ERROR_NETWORK_ERROR, "network error",
                            WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                }
            }
        };

        // Arguments go to the request in the same order this method receives them.
        WKNetworkTools.requestQueryKsVideoCount(openId, roleId, partition, uid, callback);
    }

    /**
     * Queries one video identified by photoId, reporting through OnQueryKsVideoInfoResult with the
     * same outcome mapping as the other queries.
     */
    public void queryKsVideoInfo(String openId, String roleId, String partition, String uid, String photoId, String extraJson) {
        WKLog.d("queryKsVideoInfo with openId: " + openId + ", roleId: " + roleId + ", partition: " + partition + ", uid: " + uid + ", photoId: " + photoId + ", extraJson: " + extraJson);
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        if (userInfo != null && !userInfo.isValid()) {
            // 通知错误信息
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnQueryKsVideoInfoResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info",
                    WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        INetworkCallback callback = new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                // Each query builds its own anonymous callback rather than sharing one, so the
                // four callbacks differ only in which WKTools method they call and in their log
                // text; a change to the outcome mapping has to be made in all four.
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    KSProfileResponse ksProfileResponse = new KSProfileResponse(response.content);
                    int serverRespCode = ksProfileResponse.getFaasCode();
                    String serverRespMsg = ksProfileResponse.getFaasMessage();
                    int businessRespCode = ksProfileResponse.getFaasRet();
                    String businessRespMsg = ksProfileResponse.getFaasMsg();

                    // Success passes getDataJsonString unchanged as the last argument while every
                    // failure passes an empty string, so callers can rely on the data string only
                    // when the outer code is ERROR_SUCCESS.
                    if (serverRespCode == 0) {
                        // 服务端处理正常
                        if (businessRespCode == 0) {
                            // 业务处理成功,通知业务获取信息成功
                            WKLog.d("queryKsVideoInfo success, data json string: " + ksProfileResponse.getDataJsonString());
                            WKTools.OnQueryKsVideoInfoResult(WKErrors.ERROR_SUCCESS, "Success",
                                    WKErrors.ERROR_SUCCESS, "success", ksProfileResponse.getDataJsonString());
                        } else {
                            // 业务处理失败
                            WKLog.e("queryKsVideoInfo failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                            WKTools.OnQueryKsVideoInfoResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                    businessRespCode, businessRespMsg, "");
                        }
                    } else {
                        // 服务端错误
                        WKLog.e("queryKsVideoInfo failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                        WKTools.OnQueryKsVideoInfoResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                serverRespCode, serverRespMsg, "");
                    }

                } else {
                    // 网络层错误
                    WKLog.e("queryKsVideoInfo error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                    WKTools.OnQueryKsVideoInfoResult(WKErrors.ERROR_NETWORK_ERROR, "network error",
                            WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                }
            }
        };

        // photoId moves to the first argument here, ahead of the identity fields, unlike the order
        // this method receives them.
        WKNetworkTools.requestQueryKsVideoInfo(photoId, openId, roleId, partition, uid, callback);
    }

    /**
     * Queries a page of videos; count and cursor are passed on without any check in this method.
     */
    public void queryKsVideoList(String openId, String roleId, String partition, String uid, int count, String cursor, String extraJson) {
        WKLog.d("queryKsVideoList with openId: " + openId + ", roleId: " + roleId + ", partition: " + partition + ", uid: " + uid + ", count: " + count + ", cursor: " + cursor + ", extraJson: " + extraJson);
        UserInfo userInfo = KSCommon.getCurrentUserInfo();
        if (userInfo != null && !userInfo.isValid()) {
            // 通知错误信息
            WKLog.d("current userInfo is invalid, stop authentication, please check your parameters!");
            WKTools.OnQueryKsVideoListResult(WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info",
                    WKErrors.ERROR_INVALID_ARGUMENT, "Invalid User Info", "");
            return;
        }

        // The reports made by this callback carry no request identifiers, so overlapping list
        // queries cannot be told apart by their results on this side.
        INetworkCallback callback = new INetworkCallback() {
            @Override
            public void onResopnse(HttpUtils.Response response) {
                if (response.status == HttpUtils.Response.HTTP_OK) {
                    KSProfileResponse ksProfileResponse = new KSProfileResponse(response.content);
                    int serverRespCode = ksProfileResponse.getFaasCode();
                    String serverRespMsg = ksProfileResponse.getFaasMessage();
                    int businessRespCode = ksProfileResponse.getFaasRet();
                    String businessRespMsg = ksProfileResponse.getFaasMsg();

                    if (serverRespCode == 0) {
                        // 服务端处理正常
                        if (businessRespCode == 0) {
                            // 业务处理成功,通知业务获取信息成功
                            WKLog.d("queryKsVideoList success, data json string: " + ksProfileResponse.getDataJsonString());
                            WKTools.OnQueryKsVideoListResult(WKErrors.ERROR_SUCCESS, "Success",
                                    WKErrors.ERROR_SUCCESS, "success", ksProfileResponse.getDataJsonString());
                        } else {
                            // 业务处理失败
                            WKLog.e("queryKsVideoList failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                            WKTools.OnQueryKsVideoListResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                    businessRespCode, businessRespMsg, "");
                        }
                    } else {
                        // 服务端错误
                        WKLog.e("queryKsVideoList failed, code: " + serverRespCode + ", message: " + serverRespMsg + ", ret: " + businessRespCode + ", msg: " + businessRespMsg);
                        // The second pair here holds the outer code and message, while the
                        // inner-failure branch puts ret and msg in the same slots, so only the
                        // value shows which level failed.
                        WKTools.OnQueryKsVideoListResult(WKErrors.ERROR_SERVER_ERROR, "server error",
                                serverRespCode, serverRespMsg, "");
                    }

                } else {
                    // 网络层错误
                    WKLog.e("queryKsVideoList error, retCode: 4, retMsg: network error, thirdCode: 4, thidMsg: network error");
                    WKTools.OnQueryKsVideoListResult(WKErrors.ERROR_NETWORK_ERROR, "network error",
                            WKErrors.ERROR_NETWORK_ERROR, "network error", "");
                }
            }
        };

        // count and cursor lead the argument list, before the identity fields.
        WKNetworkTools.requestQueryKsVideoList(count, cursor, openId, roleId, partition, uid, callback);
    }
}
