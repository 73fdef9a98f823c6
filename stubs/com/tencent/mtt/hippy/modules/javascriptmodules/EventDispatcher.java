/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): hands a native event to the
 * page's script.
 */
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface EventDispatcher extends HippyJavaScriptModule {
    void receiveNativeEvent(String eventName, Object params);
}
