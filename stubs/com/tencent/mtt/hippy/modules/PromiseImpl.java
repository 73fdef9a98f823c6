/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the promise of one call from the
 * page's script. Each answer is logged under "Hippy" as "resolve|reject <module>.<method> <value>" and
 * kept; the last one is what the script sees.
 */
package com.tencent.mtt.hippy.modules;

import android.util.Log;

public class PromiseImpl implements Promise {
    private final String call;
    private boolean settled;
    private boolean rejected;
    private Object value;

    public PromiseImpl(String call) {
        this.call = call;
    }

    @Override
    public void resolve(Object value) {
        settle(false, value);
    }

    @Override
    public void reject(Object error) {
        settle(true, error);
    }

    private synchronized void settle(boolean rejected, Object value) {
        this.settled = true;
        this.rejected = rejected;
        this.value = value;
        Log.i("Hippy", (rejected ? "reject " : "resolve ") + call + " " + value);
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    public synchronized Object getValue() {
        return value;
    }
}
