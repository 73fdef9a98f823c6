/*
 * Generic single-method callback that hands one value of type T back to its caller.
 */
package com.tencent.bugsubmit.sgame.api;

public interface IBSSGCallback<T> {
    void onCallback(T object);
}
