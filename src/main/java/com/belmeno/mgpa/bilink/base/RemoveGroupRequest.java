package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现，用于移除 Wi-Fi P2P 组。
 * 标识一个特定的请求类型：`WIFIP2P_REMOVE_GROUP`。
 */
public class RemoveGroupRequest extends TimedRequest {
    /**
     * Starts false. This class never changes it, so holders of the request set it.
     */
    public boolean removing = false;

    /**
     * 创建一个新的 RemoveGroupRequest 实例。
     */
    public RemoveGroupRequest() {
        super(RequestType.WIFIP2P_REMOVE_GROUP);
    }
}
