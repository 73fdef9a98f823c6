package com.tencent.pixui;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What the PixUI native side received. */
final class PixUI {
    private PixUI() {
    }

    static List<String> events() {
        return ShadowLog.getLogsForTag("PixUI").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
