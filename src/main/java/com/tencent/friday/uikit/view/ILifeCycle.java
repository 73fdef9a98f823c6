/*
 * Callbacks for creation, teardown and detaching from a parent; Page implements them and keeps its
 * child views as them.
 */
package com.tencent.friday.uikit.view;

public interface ILifeCycle {

    void onCreate();

    void onDestroy();

    void onRemoveFromParent();
}
