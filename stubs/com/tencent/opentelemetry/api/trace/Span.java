/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): a span of a trace, handed on to
 * io.opentelemetry's. Its context is io.opentelemetry's SpanContext (trace id, span id, flags).
 */
package com.tencent.opentelemetry.api.trace;

import com.tencent.opentelemetry.api.common.Attributes;

import io.opentelemetry.api.trace.SpanContext;
import io.opentelemetry.context.Scope;

public final class Span {
    private final io.opentelemetry.api.trace.Span span;

    Span(io.opentelemetry.api.trace.Span span) {
        this.span = span;
    }

    public SpanContext getSpanContext() {
        return span.getSpanContext();
    }

    public Span setAllAttributes(Attributes attributes) {
        span.setAllAttributes(attributes.unwrap());
        return this;
    }

    public Span addEvent(String name) {
        span.addEvent(name);
        return this;
    }

    public Span addEvent(String name, Attributes attributes) {
        span.addEvent(name, attributes.unwrap());
        return this;
    }

    public Span setStatus(StatusCode code, String description) {
        span.setStatus(io.opentelemetry.api.trace.StatusCode.valueOf(code.name()), description);
        return this;
    }

    public void end() {
        span.end();
    }

    /** Makes this span the current one of the thread, until the scope is closed. */
    public Scope makeCurrent() {
        return span.makeCurrent();
    }

    /** The io.opentelemetry span this stands for. */
    public io.opentelemetry.api.trace.Span unwrap() {
        return span;
    }
}
