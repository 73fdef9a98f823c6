/*
 * Reports the send result of one message as its `contentId` plus an error code.
 */
package com.belmeno.mgpa.bilink;

/**
 * 消息的响应结果，目前只返回消息的发送结果，不做消息的回复
 */
public class BiLinkMessageResponse {
    public int contentId;
    public int errorCode;

    public BiLinkMessageResponse(int contentId, int errorCode) {
        this.contentId = contentId;
        this.errorCode = errorCode;
    }

    /**
     * Takes only the `contentId` from the request; no other request field is kept.
     */
    public static BiLinkMessageResponse fromRequest(BiLinkMessageRequest request, int errorCode) {
        return new BiLinkMessageResponse(request.contentId, errorCode);
    }

    @Override
    public String toString() {
        return "BiLinkMessageResponse{" +
                "contentId=" + contentId +
                ", errorCode=" + errorCode +
                '}';
    }
}
