package com.tencent.estv.host.flowTaskLib;

/**
 * How a flow ended: with its data, after the last step or an interrupt, or with the first error.
 */
public interface FlowTaskResult<T> {
    void onResult(T data);

    void onError(String error);
}
