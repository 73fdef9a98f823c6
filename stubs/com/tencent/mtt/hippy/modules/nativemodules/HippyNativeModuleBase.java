/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the base of a native module, made
 * for one engine.
 */
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

public class HippyNativeModuleBase {
    protected HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        mContext = context;
    }
}
