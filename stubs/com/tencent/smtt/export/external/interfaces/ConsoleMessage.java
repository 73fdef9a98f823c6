/*
 * Stand-in for the X5 WebView of the maker's TBS SDK: a line a page wrote to its console.
 */
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    MessageLevel messageLevel();

    String message();

    int lineNumber();

    String sourceId();
}
