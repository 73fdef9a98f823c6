package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现，用于移除 Wi-Fi P2P 服务。
 * 标识一个特定的请求类型：`WIFIP2P_REMOVE_SERVICE`。
 */
public class RemoveServiceRequest extends TimedRequest {
    /**
     * 创建一个新的 RemoveServiceRequest 实例。
     */
    public RemoveServiceRequest() {
        // The request type is fixed here; callers cannot choose another.
        super(RequestType.WIFIP2P_REMOVE_SERVICE);
    }
}
