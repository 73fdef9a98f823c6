package com.tencent.grobot.core;

/**
 * A caller's callback handed to a service call.
 */
public interface IServiceCallback {
}
