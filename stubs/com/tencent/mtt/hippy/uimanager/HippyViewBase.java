/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): a native view that the page's
 * script creates, with the dispatcher of its touches.
 */
package com.tencent.mtt.hippy.uimanager;

public interface HippyViewBase {
    NativeGestureDispatcher getGestureDispatcher();

    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}
