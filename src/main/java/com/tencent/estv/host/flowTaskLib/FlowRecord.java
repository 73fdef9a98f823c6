package com.tencent.estv.host.flowTaskLib;

/**
 * A task whose run time the flow logs.
 */
public interface FlowRecord {
}
