/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: where the SDK's log goes.
 */
package com.tencent.qcloud.core.logger;

public interface LogAdapter {
    void log(int priority, String tag, String msg, Throwable tr);

    boolean isLoggable(int priority, String tag);
}
