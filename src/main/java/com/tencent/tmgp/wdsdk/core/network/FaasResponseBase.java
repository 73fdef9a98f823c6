/*
 * Parses the common FaaS JSON envelope shown below into code and message, plus the data object's
 * ret, msg and traceid. Subclasses check these fields before reading their own payload.
 */
package com.tencent.tmgp.wdsdk.core.network;

import com.tencent.tmgp.wdsdk.core.tools.WDLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 {"code":0,"message":"success","data":{"ret":0,"msg":"","traceid":"traceIdstr123"}}
 */
public class FaasResponseBase {
    /**
     * The -1 defaults let callers tell a response that failed to parse from one with a code or ret
     * of 0.
     */
    private int faasCode = -1;
    private String faasMessage;
    private int faasRet = -1;
    private String faasMsg;
    private String faasTraceId;
    private JSONObject faasData;

    public FaasResponseBase(String faasResponse) {
        try {
            // Fields are read in order, and parsing stops at the first one that is missing or has
            // the wrong type, leaving the rest at their defaults.
            JSONObject jsonObject = new JSONObject(faasResponse);
            faasCode = jsonObject.getInt("code");
            faasMessage = jsonObject.getString("message");
            faasData = jsonObject.getJSONObject("data");
            faasRet = faasData.getInt("ret");
            faasMsg = faasData.getString("msg");
            faasTraceId = faasData.getString("traceid");
        } catch (JSONException e) {
            WDLog.e("Parsing faas response error: " + e.getMessage());
        }
    }

    public int getFaasCode() {
        return faasCode;
    }

    public String getFaasMessage() {
        return faasMessage;
    }

    public int getFaasRet() {
        return faasRet;
    }

    public String getFaasMsg() {
        return faasMsg;
    }

    public JSONObject getFaasData() {
        // Substitutes an empty object so callers never get null; lookups on that object then throw
        // JSONException.
        if (faasData == null) {
            faasData = new JSONObject();
        }
        return faasData;
    }

    public String getFaasTraceId() {
        return faasTraceId;
    }
}
