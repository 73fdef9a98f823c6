/*
 * Stand-in for the Douyin open SDK's access ticket (com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData).
 */
package com.bytedance.sdk.open.aweme.openticket.openmodel;

public class AccessTicketData {
    private final String openId;
    private final String ticket;

    public AccessTicketData(String openId, String ticket) {
        this.openId = openId;
        this.ticket = ticket;
    }

    public String getOpenId() {
        return openId;
    }

    public String getTicket() {
        return ticket;
    }

    @Override
    public String toString() {
        return "AccessTicketData{openId=" + openId + "}";
    }
}
