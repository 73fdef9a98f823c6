/*
 * Reads the dyOpenid value from the nested data object of a successful FaaS envelope.
 */
package com.tencent.tmgp.wdsdk.core.network;

import com.tencent.tmgp.wdsdk.core.tools.WDLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinBindResponse extends FaasResponseBase {
    private String dyOpenId;

    public DouyinBindResponse(String faasResponse) {
        super(faasResponse);

        // Parsing happens only when code and ret are both 0. Otherwise, or when data.data.dyOpenid
        // is absent, dyOpenId stays null.
        if (super.getFaasCode() == 0 && super.getFaasRet() == 0) {
            // parse data
            JSONObject faasData = super.getFaasData();
            try {
                dyOpenId = faasData.getJSONObject("data").getString("dyOpenid");
            } catch (JSONException e) {
                WDLog.e("Parsing response error: " + e.getMessage());
            }
        }
    }

    public String getDataJsonString() {
        try {
            // getFaasData never returns null, so a missing inner data object throws JSONException
            // here and the method returns an empty string.
            return this.getFaasData().getJSONObject("data").toString();
        } catch (JSONException e) {
            WDLog.d("get data json error: " + e.getMessage());
            return "";
        }
    }
}
