/*
 * Response body for the openid request: a return code, a message and an optional OpenidData
 * payload, whose absence toString prints as "null".
 */
package com.tencent.weishi.gamesdk.core.net.response.openid;

import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

public class OpenidDataModel extends BaseDataModel {

    public int ret;

    public String msg;

    public OpenidData data;

    @Override
    public String toString() {
        return "OpenidDataModel: " + "msg =  " + msg + " ret = " + ret + " data = " + (data != null ? data.toString() : "null");
    }
}
