/*
 * Stand-in for the Douyin open SDK's ticket API (com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi):
 * the tickets that let the app read a Douyin user's data, got through the host's ticket service.
 */
package com.bytedance.sdk.open.aweme.openticket.api;

import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;

public interface DouYinTicketApi {
    /** The stored access ticket of this Douyin user, or null. */
    AccessTicketData getAccessTicket(String clientKey, String openId);

    void removeAccessTicket(String clientKey, String openId);

    /** Gets a new access ticket for this Douyin user and stores it. */
    void tryUpdateAccessTicket(String clientKey, String openId, OpenCallback<AccessTicketData> callback);

    /** Gets a new ticket for the app itself and stores it. */
    void tryUpdateClientTicket(String clientKey, OpenCallback<String> callback);
}
