package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现。
 * CustomRequest 代表一个与 RequestType 关联的请求。
 */
public class CustomRequest extends TimedRequest {

    /**
     * 以一个 RequestType 作为参数构造请求。
     * @param requestType 请求的类型。
     */
    public CustomRequest(RequestType requestType) {
        // Unlike the fixed-type requests in this package, the type comes from the caller.
        super(requestType);
    }
}
