/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): one log record, handed on to
 * io.opentelemetry's.
 */
package com.tencent.opentelemetry.api.logs;

import com.tencent.opentelemetry.api.common.Attributes;
import com.tencent.opentelemetry.context.Context;
import com.tencent.opentelemetry.sdk.logs.data.Severity;

public final class LogRecordBuilder {
    private final io.opentelemetry.api.logs.LogRecordBuilder builder;

    LogRecordBuilder(io.opentelemetry.api.logs.LogRecordBuilder builder) {
        this.builder = builder;
    }

    public LogRecordBuilder setBody(String body) {
        builder.setBody(body);
        return this;
    }

    public LogRecordBuilder setSeverity(Severity severity) {
        builder.setSeverity(io.opentelemetry.api.logs.Severity.valueOf(severity.name()));
        return this;
    }

    public LogRecordBuilder setSeverityText(String text) {
        builder.setSeverityText(text);
        return this;
    }

    public LogRecordBuilder setAttributes(Attributes attributes) {
        builder.setAllAttributes(attributes.unwrap());
        return this;
    }

    /** The record belongs to the context's span. */
    public LogRecordBuilder setContext(Context context) {
        builder.setContext(context.unwrap());
        return this;
    }

    public void emit() {
        builder.emit();
    }
}
