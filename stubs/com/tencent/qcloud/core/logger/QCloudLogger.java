/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: the SDK's log, handed to every adapter added
 * that takes its priority (android.util.Log's numbers) and tag.
 */
package com.tencent.qcloud.core.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QCloudLogger {
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    public static void addAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void log(int priority, String tag, String msg, Throwable tr) {
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, msg, tr);
            }
        }
    }
}
