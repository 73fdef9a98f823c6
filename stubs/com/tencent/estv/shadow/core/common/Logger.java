/*
 * Stand-in for the Tencent Shadow plugin framework (here under com.tencent.estv.shadow): a logger.
 */
package com.tencent.estv.shadow.core.common;

public interface Logger {
    void info(String message);
}
