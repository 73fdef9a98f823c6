package com.tencent.tmes.mix.base;

/**
 * The Unity Activity's lifecycle, as VideoMixMgr hands it to the overlay and its views.
 */
public interface LifecycleImp {

    void onStarted();

    void onResumed();

    void onPaused();

    void onStopped();

    void onDestroyed();
}
