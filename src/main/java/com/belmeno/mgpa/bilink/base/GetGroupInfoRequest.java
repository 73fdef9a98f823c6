package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现，用于获取 Wi-Fi P2P 组信息。
 * 标识一个特定的请求类型：`WIFIP2P_GET_GROUP_INFO`。
 */
public class GetGroupInfoRequest extends TimedRequest {

    /**
     * 创建一个新的 GetGroupInfoRequest 实例。
     */
    public GetGroupInfoRequest() {
        // The type is fixed here, so callers cannot pass a different one.
        super(RequestType.WIFIP2P_GET_GROUP_INFO);
    }
}
