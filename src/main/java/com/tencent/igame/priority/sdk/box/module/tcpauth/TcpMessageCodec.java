/*
 * Encodes the TCP authentication request and decodes the box's JSON reply into a TcpAuthResult
 * carrying merchant info, signature, rand value and heartbeat interval.
 */
package com.tencent.igame.priority.sdk.box.module.tcpauth;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.model.MerchantInfo;
import com.tencent.igame.priority.sdk.box.module.model.SecurityDeviceStore;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * TCP 请求 & 响应数据 编解码
 *
 */
public class TcpMessageCodec {


    public static TcpAuthResult parseTcpResponse(String responseData) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseData);

        // 解析返回数据
        TcpAuthResult result = new TcpAuthResult();

        // 返回码
        result.setResult(jsonObject.optInt("result"));
        // A missing "result" reads as 0 and missing text fields as empty strings; empty merchant
        // id or signature are rejected later by TcpAuthTask. sdk_heart_time, by contrast, is read
        // with getInt, so its absence throws JSONException; its seconds are multiplied by 1000,
        // e.g. 30 becomes 30000 ms.
        result.setErrorMsg(jsonObject.optString("msg"));

        // 商户信息
        SecurityDeviceStore store = new SecurityDeviceStore();
        MerchantInfo info = new MerchantInfo();
        info.setMerchantId(jsonObject.optString("merchant_id"));
        info.setNetBarAccount(jsonObject.optString("netbar_account"));
        store.setMerchantInfo(info);

        store.setSignature(jsonObject.optString("signature"));   // 签名信息
        result.setMerchantInfo(store);

        // 随机数
        result.setData(jsonObject.optString("rand"));

        // 心跳包间隔（毫秒）
        result.setHeartbeatDelay(jsonObject.getInt("sdk_heart_time") * 1000);

        return result;
    }

    public static String buildTcpRequest(Context context) throws JSONException {

        // 构建请求内容
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ip", WifiUtils.getIpAddress(context));
        jsonObject.put("mac", WifiUtils.getUnsupportedBssid(context));
        // The rand field is "igame_" followed by the current epoch time in milliseconds.
        jsonObject.put("rand", "igame_" + System.currentTimeMillis());
        return jsonObject.toString();

    }
}
