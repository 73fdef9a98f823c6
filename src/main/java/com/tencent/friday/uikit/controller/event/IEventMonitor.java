package com.tencent.friday.uikit.controller.event;

/**
 * A page or view that takes the engine's update messages (its UK*Method struct, encoded).
 */
public interface IEventMonitor {
    void onEvent(byte[] data);
}
