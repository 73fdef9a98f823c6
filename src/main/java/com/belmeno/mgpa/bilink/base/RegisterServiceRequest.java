package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现，用于注册 Wi-Fi P2P 服务。
 * 标识一个特定的请求类型：`WIFIP2P_REGISTER_SERVICE`。
 */
public class RegisterServiceRequest extends TimedRequest {

    /**
     * 创建一个新的 RegisterServiceRequest 实例。
     */
    public RegisterServiceRequest() {
        // The request type is fixed here; callers cannot choose another.
        super(RequestType.WIFIP2P_REGISTER_SERVICE);
    }
}
