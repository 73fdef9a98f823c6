package com.tencent.friday.uikit.controller.exception;

import com.tencent.friday.uikit.common.log.LogUtils;

/**
 * Reports a fault in a message or a view. It throws nothing: the caller goes on, so one bad command
 * does not stop the game's UI.
 */
public final class UKExceptionManager {
    private UKExceptionManager() {
    }

    public static void throwException(String message) {
        LogUtils.e("exception: " + message);
    }
}
