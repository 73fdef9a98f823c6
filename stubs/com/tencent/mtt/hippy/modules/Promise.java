/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the answer of a native module
 * method to the page's script.
 */
package com.tencent.mtt.hippy.modules;

public interface Promise {
    void resolve(Object value);

    void reject(Object error);
}
