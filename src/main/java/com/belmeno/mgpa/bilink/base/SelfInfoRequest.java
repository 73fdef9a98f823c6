package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * TimedRequest 的一个具体实现类。
 * 它通过接收一个 RequestType 作为构造函数参数来定义一个请求。
 */
public class SelfInfoRequest extends TimedRequest {

    /**
     * 构造一个 SelfInfoRequest。
     * @param requestType 此请求的类型。
     */
    public SelfInfoRequest(RequestType requestType) {
        // The type comes from the caller, as in CustomRequest.
        super(requestType);
    }
}
