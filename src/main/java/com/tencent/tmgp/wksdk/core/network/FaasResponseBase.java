/*
 * Parses a JSON response body into its outer code and message, and into ret, msg and traceid read
 * from its nested data object.
 */
package com.tencent.tmgp.wksdk.core.network;

import com.tencent.tmgp.wksdk.core.tools.WKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FaasResponseBase {
    private int faasCode = -1;
    private String faasMessage;
    private int faasRet = -1;
    private String faasMsg;
    private JSONObject faasData;
    private String faasTraceId;

    /**
     * Fields are read in order, and a JSONException stops parsing at the failing key. Fields read
     * before it keep their values, and later ones stay at -1 or null. For example, a body without
     * "data" sets faasCode and faasMessage but leaves faasRet at -1.
     */
    public FaasResponseBase(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);

            this.faasCode = json.getInt("code");
            this.faasMessage = json.getString("message");

            this.faasData = json.getJSONObject("data");

            this.faasRet = faasData.getInt("ret");
            this.faasMsg = faasData.getString("msg");
            this.faasTraceId = faasData.getString("traceid");
        } catch (JSONException e) {
            WKLog.e("Parsing faas response error: " + e.getMessage());
        }
    }

    public int getFaasCode() { return this.faasCode; }
    public String getFaasMessage() { return this.faasMessage; }

    public int getFaasRet() { return this.faasRet; }
    public String getFaasMsg() { return this.faasMsg; }

    public JSONObject getFaasData() { return this.faasData; }
    public String getFaasTraceId() { return this.faasTraceId; }
}
