/*
 * Keeps two process-wide Logger instances, built with the names tga_plugin.txt and
 * report_data.txt, and sets both to DEBUG when the class loads.
 */
package com.tencent.tga.tlog;

public class LogManager {

    private static Logger rootLogger = new Logger("tga_plugin.txt");
    private static Logger reportLogger = new Logger("report_data.txt");

    static {
        rootLogger.setLevel(Level.DEBUG);
        reportLogger.setLevel(Level.DEBUG);
    }

    public static Logger getRootLogger() {
        return rootLogger;
    }

    public static Logger getReportLogger() {
        return reportLogger;
    }

    /**
     * Nulls both fields, so later getRootLogger or getReportLogger calls return null.
     */
    public static void releaseLeak() {
        rootLogger = null;
        reportLogger = null;
    }

}
