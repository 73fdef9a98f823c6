/*
 * Stand-in for the Kuaishou open SDK's request base (com.kwai.opensdk.sdk.model.base.BaseReq).
 * A request travels to the Kuaishou app as the extras of an intent: toBundle writes them.
 */
package com.kwai.opensdk.sdk.model.base;

import android.os.Bundle;

public abstract class BaseReq {
    public String sessionId;
    /** Comes back unchanged in the answer. */
    public String transaction;
    private String[] platformArray;

    /** The apps that may take the request, in order: "kwai_app", "nebula_app". */
    public void setPlatformArray(String[] platformArray) {
        this.platformArray = platformArray;
    }

    public String[] getPlatformArray() {
        return platformArray;
    }

    public abstract String getCommand();

    public void toBundle(Bundle bundle) {
        bundle.putString("kwai_sdk.command", getCommand());
        bundle.putString("kwai_sdk.session_id", sessionId);
        bundle.putString("kwai_sdk.transaction", transaction);
    }
}
