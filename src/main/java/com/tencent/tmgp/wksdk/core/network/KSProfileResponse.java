/*
 * Wraps a profile reply and exposes the nested data object, taken from the base class's parsed
 * data, as JSON text.
 */
package com.tencent.tmgp.wksdk.core.network;

import com.tencent.tmgp.wksdk.core.tools.WKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KS资料响应
 */
public class KSProfileResponse extends FaasResponseBase {

    public KSProfileResponse(String content) {
        super(content);
    }

    /**
     * Returns an empty string when the nested "data" key is absent.
     */
    public String getDataJsonString() {
        JSONObject json;
        try {
            JSONObject dataJSONObject = getFaasData();
            json = dataJSONObject.getJSONObject("data");
        } catch (JSONException e) {
            WKLog.d("get data json error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

}
