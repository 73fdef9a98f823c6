package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现，用于注册 Wi-Fi P2P 服务监听器。
 * 标识一个特定的请求类型：`WIFIP2P_REGISTER_SERVICE_LISTENER`。
 */
public class RegisterServiceListenerRequest extends TimedRequest {

    /**
     * 创建一个新的 RegisterServiceListenerRequest 实例。
     */
    public RegisterServiceListenerRequest() {
        // The request type is fixed here; callers cannot choose another one.
        super(RequestType.WIFIP2P_REGISTER_SERVICE_LISTENER);
    }
}
