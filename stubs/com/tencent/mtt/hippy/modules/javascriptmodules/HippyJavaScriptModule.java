/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): a module of the page's script that
 * the native side calls.
 */
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface HippyJavaScriptModule {
}
