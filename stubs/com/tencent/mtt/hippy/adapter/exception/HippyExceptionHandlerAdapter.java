/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the app's handler of the engine's
 * errors.
 */
package com.tencent.mtt.hippy.adapter.exception;

import com.tencent.mtt.hippy.common.HippyJsException;

public interface HippyExceptionHandlerAdapter {
    void handleJsException(HippyJsException exception);

    void handleNativeException(Exception exception, boolean haveCaught);

    void handleBackgroundTracing(String details);
}
