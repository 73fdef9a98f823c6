/*
 * Parses a binding reply. When the base class reports a zero code and a zero ret, the constructor
 * reads ksOpenid from the nested data object, and getDataJsonString returns that nested object as
 * JSON text.
 */
package com.tencent.tmgp.wksdk.core.network;

import com.tencent.tmgp.wksdk.core.tools.WKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KS绑定响应
 */
public class KSBindResponse extends FaasResponseBase {

    private String ksOpenid;

    public KSBindResponse(String content) {
        super(content);
        // Otherwise, or when the nested keys are missing, ksOpenid stays null and the JSON error
        // is only logged.
        if (super.getFaasCode() == 0 && super.getFaasRet() == 0) {
            try {
                JSONObject dataJSONObject = super.getFaasData();
                JSONObject bindJSONObject = dataJSONObject.getJSONObject("data");
                this.ksOpenid = bindJSONObject.getString("ksOpenid");
            } catch (JSONException e) {
                WKLog.e("Parsing response error: " + e.getMessage());
            }
        }
    }

    public String getDataJsonString() {
        JSONObject json;
        try {
            JSONObject dataJSONObject = getFaasData();
            if (dataJSONObject == null) {
                // A reply with no parsed data yields an empty string, the same result as a missing
                // nested "data" key.
                return "";
            }
            json = dataJSONObject.getJSONObject("data");
        } catch (JSONException e) {
            WKLog.d("get data json error: " + e.getMessage());
            return "";
        }
        return json.toString();
    }

}
