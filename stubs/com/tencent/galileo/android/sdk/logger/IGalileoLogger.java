/*
 * Stand-in for the maker's Galileo telemetry SDK (com.tencent.galileo.android.sdk): where the SDK
 * logs what it does.
 */
package com.tencent.galileo.android.sdk.logger;

public interface IGalileoLogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
