/*
 * Stand-in for the Kuaishou open SDK's API (com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI). "Listerer" is
 * the SDK's spelling.
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;

public interface IKwaiOpenAPI {
    void setOpenSdkConfig(OpenSdkConfig config);

    void addKwaiAPIEventListerer(IKwaiAPIEventListener listener);

    void removeKwaiAPIEventListerer();

    String getOpenAPISessionId();

    /** Sends the request to the first installed app of its platforms; false when none is. */
    boolean sendReq(BaseReq req, Activity activity);
}
