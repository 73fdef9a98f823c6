/*
 * Stand-in for the Douyin open SDK's host ticket source (com.bytedance.sdk.open.aweme.core.OpenHostTicketService):
 * the host fetches the codes the SDK turns into tickets.
 */
package com.bytedance.sdk.open.aweme.core;

public interface OpenHostTicketService {
    void requestClientCode(String clientKey, OpenCallback<String> callback);

    void requestAccessCode(String clientKey, String openId, OpenCallback<String> callback);
}
