/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): makes one kind of component's
 * native view and takes the script's calls on it.
 */
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.common.HippyArray;

public abstract class HippyViewController<T extends View & HippyViewBase> {
    protected abstract T createViewImpl(Context context);

    protected void onManageChildComplete(T view) {
    }

    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }
}
