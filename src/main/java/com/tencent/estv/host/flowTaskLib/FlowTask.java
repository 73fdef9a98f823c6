package com.tencent.estv.host.flowTaskLib;

/**
 * One task of a flow. process ends by calling the dispatcher's next, error or interrupt once, at
 * once or later from any thread.
 */
public abstract class FlowTask<T> {
    public abstract void process(T data, FlowTaskDispatcher<T> dispatcher);
}
