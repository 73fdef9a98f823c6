/*
 * Stand-in for the Tencent Shadow plugin framework (here under com.tencent.estv.shadow): Shadow
 * logs through the factory that the host sets; until one is set, nothing is logged.
 */
package com.tencent.estv.shadow.core.common;

public class LoggerFactory {
    private static volatile ILoggerFactory factory;

    public static void setILoggerFactory(ILoggerFactory loggerFactory) {
        factory = loggerFactory;
    }

    public static Logger getLogger(String name) {
        ILoggerFactory current = factory;
        return current != null ? current.getLogger(name) : message -> { };
    }
}
