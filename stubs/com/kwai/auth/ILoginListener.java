/*
 * Stand-in for the Kuaishou login SDK's answer listener (com.kwai.auth.ILoginListener).
 */
package com.kwai.auth;

import com.kwai.auth.common.InternalResponse;

public interface ILoginListener {
    /** The Kuaishou app answered; the answer tells whether the user agreed. */
    void onSuccess(InternalResponse response);

    /** The request did not reach a Kuaishou app. */
    void onFailed(String state, int errCode, String errMsg);

    void onCancel();
}
