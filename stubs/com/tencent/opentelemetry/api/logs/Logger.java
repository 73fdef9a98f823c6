/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): a named log sink, handed on to
 * io.opentelemetry's logger.
 */
package com.tencent.opentelemetry.api.logs;

public final class Logger {
    private final io.opentelemetry.api.logs.Logger logger;

    public Logger(io.opentelemetry.api.logs.Logger logger) {
        this.logger = logger;
    }

    public LogRecordBuilder logBuilder() {
        return new LogRecordBuilder(logger.logRecordBuilder());
    }
}
