/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): makes a native module when the
 * page first calls it.
 */
package com.tencent.mtt.hippy.common;

public interface Provider<T> {
    T get();
}
