package com.tencent.gamehelper.open;

/**
 * The logger that the integrating app hands to CampLog.setImpl.
 */
public interface ILogger {

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
