/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the adapters that an engine host
 * gives its engines; the engines here take theirs from HippyEngine.EngineInitParams.
 */
package com.tencent.mtt.hippy;

public class HippyGlobalConfigs {
}
