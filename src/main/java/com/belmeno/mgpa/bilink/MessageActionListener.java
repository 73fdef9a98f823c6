/*
 * Callbacks for incoming content message requests and for their responses.
 */
package com.belmeno.mgpa.bilink;

/**
 * 游戏内容连接事件监听
 */
public interface MessageActionListener {

    void onMessageReceive(BiLinkMessageRequest request);

    void onMessageResponse(BiLinkMessageResponse response);

}
