/*
 * Reads a Douyin code result from a successful FaaS envelope, keeping the inner data object and
 * its message for later lookups.
 */
package com.tencent.tmgp.wdsdk.core.network;

import com.tencent.tmgp.wdsdk.core.tools.WDLog;
import com.tencent.tmgp.wdsdk.core.tools.WDTools;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinCodeResponse extends FaasResponseBase {
    /**
     * Holds the envelope's data.data object. The getters read one more nested data object inside
     * it; for example, client_code is found at data.data.data.client_code.
     */
    private JSONObject data;

    private String message;

    public DouyinCodeResponse(String faasResponse) {
        super(faasResponse);

        if (super.getFaasCode() == 0 && super.getFaasRet() == 0) {
            try {
                JSONObject faasData = super.getFaasData();

                // If message is missing, data is already set while message stays null, so
                // isDySuccess returns false but the code getters still work.
                data = faasData.getJSONObject("data");
                message = data.getString("message");
            } catch (JSONException e) {
                WDLog.e("Parsing response error: " + e.getMessage());
            }
        }
    }

    public String getDyMessage() {
        return message;
    }

    public String getDyClientCode() {
        String ret = "";
        if (data != null) {
            try {
                ret = data.getJSONObject("data").getString("client_code");
            } catch (JSONException e) {
                WDLog.e("getClientCode error: " + e.getMessage());
            }
        }

        return ret;
    }

    public String getDyAccessCode() {
        String ret = "";
        if (data != null) {
            try {
                ret = data.getJSONObject("data").getString("access_code");
            } catch (JSONException e) {
                WDLog.e("getAccessCode error: " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * True only when the message is exactly "success", compared case-sensitively; a null message
     * is rejected before equals is called.
     */
    public boolean isDySuccess() {
        String msg = getDyMessage();
        return WDTools.isNonEmpty(msg) && msg.equals("success");
    }

    public int getDyErrorCode() {
        if (data != null) {
            try {
                return data.getJSONObject("data").getInt("error_code");
            } catch (JSONException e) {
                WDLog.e("getErrorCode error: " + e.getMessage());
            }
        }

        // -1 covers both a response that was not parsed and a missing error_code.
        return -1;
    }
}
