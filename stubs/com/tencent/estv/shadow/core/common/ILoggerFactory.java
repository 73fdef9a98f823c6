/*
 * Stand-in for the Tencent Shadow plugin framework (here under com.tencent.estv.shadow): where
 * Shadow's loggers come from.
 */
package com.tencent.estv.shadow.core.common;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
