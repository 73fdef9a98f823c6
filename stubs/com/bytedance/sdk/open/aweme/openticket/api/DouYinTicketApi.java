/*
 * Stand-in for the Douyin open SDK's ticket API (com.bytedance.sdk.open.aweme.openticket.api.DouYinTicketApi).
 */
package com.bytedance.sdk.open.aweme.openticket.api;

public interface DouYinTicketApi {
}
