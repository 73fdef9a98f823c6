/*
 * Converts between the location lookup JSON and Java objects. buildLocationRequest writes the
 * Wi-Fi identifiers, coordinates and game id into a request body. parseServerResponse reads the
 * result code, error text and box address list, moving addresses that start with the local IP
 * prefix to the front.
 */
package com.tencent.igame.priority.sdk.box.module.serverauth;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.box.module.model.ServerAddress;
import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 编码工具
 *
 */

public class ServerMessageCodec {


    public static IpListResult parseServerResponse(String responseData, String localIp) throws JSONException {
        // 解析Server返回的数据
        JSONObject jsonObject = new JSONObject(responseData);

        IpListResult result = new IpListResult();
        // optInt yields 0 when "ret" is absent, so a response without it is treated as success.
        result.setResult(jsonObject.optInt("ret"));
        // err_desc takes precedence; err_msg is used only when err_desc is empty or absent.
        if (!TextUtils.isEmpty(jsonObject.optString("err_desc"))) {
            result.setErrorMsg(jsonObject.optString("err_desc"));
        } else if (!TextUtils.isEmpty(jsonObject.optString("err_msg"))) {
            result.setErrorMsg(jsonObject.optString("err_msg"));
        }

        // 本地IP 用于过滤与本地同网段的IP
        String ipPrefix = WifiUtils.getIpPrefix(localIp);

        // 获取盒子的IP列表
        JSONArray array = jsonObject.optJSONArray("list");
        if (array != null && array.length() > 0) {
            List<ServerAddress> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                // getInt throws JSONException when an entry has no numeric port, which aborts the
                // whole parse rather than skipping that entry.
                int port = temp.getInt("port");
                String ips = temp.optString("local_ip");
                if (!TextUtils.isEmpty(ips) && port > 0) {
                    String [] ipList = ips.split(";");
                    for (String ip : ipList) {
                        ServerAddress sAddress = new ServerAddress();
                        sAddress.setIp(ip);
                        sAddress.setPort(port);

                        // 将本地网络内IP放到List最前端，优先在同网段内进行连接
                        if (!TextUtils.isEmpty(ipPrefix) && !TextUtils.isEmpty(ip) && ip.startsWith(ipPrefix)) {
                            // Inserting at index 0 reverses the order of matching addresses: for
                            // local_ip "A;B;C" where A and B match the prefix and C does not, the
                            // list becomes B, A, C.
                            list.add(0, sAddress);
                        } else {
                            list.add(sAddress);
                        }
                    }
                }
            }
            // When "list" is missing or empty the list is never set, and getIpList later returns
            // an empty list.
            result.setIpList(list);
        }

        return result;
    }

    public static String buildLocationRequest(Context context) throws JSONException {
        // 构建请求内容
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bssid", WifiUtils.getBssid(context));
        jsonObject.put("ssid", WifiUtils.getSsid(context));
        // 经纬度
        jsonObject.put("lat", UserInfo.getInstance().getLatitude());
        jsonObject.put("lng", UserInfo.getInstance().getLongitude());

        jsonObject.put("gid", SdkSettings.getGameId());

        return jsonObject.toString();
    }
}
