package com.tencent.tmgp.Common;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What the engine stand-in received, as "obj.method(msg)". */
public final class Unity {
    private Unity() {
    }

    public static List<String> messages() {
        return ShadowLog.getLogsForTag("Unity").stream()
                .filter(item -> item.msg.startsWith("UnitySendMessage "))
                .map(item -> item.msg.substring("UnitySendMessage ".length()))
                .collect(Collectors.toList());
    }

    public static String last() {
        List<String> all = messages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
