/*
 * Stand-in for the Kuaishou login SDK's answer (com.kwai.auth.common.InternalResponse), read from
 * the extras of the intent with which the Kuaishou app answers.
 */
package com.kwai.auth.common;

import android.os.Bundle;

public class InternalResponse {
    public static final int SUCCESS = 1;
    public static final int CANCEL = -1;

    private final int errorCode;
    private final String errorMsg;
    private final String code;
    private final String state;

    public InternalResponse(Bundle bundle) {
        errorCode = bundle.getInt("kwai_auth.error_code");
        errorMsg = bundle.getString("kwai_auth.error_msg");
        code = bundle.getString("kwai_auth.code");
        state = bundle.getString("kwai_auth.state");
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    /** The authorisation code the game's server exchanges for the Kuaishou account. */
    public String getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getState() {
        return state;
    }
}
