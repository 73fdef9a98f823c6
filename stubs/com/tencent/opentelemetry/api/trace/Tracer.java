/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): a named source of spans, handed on to
 * io.opentelemetry's.
 */
package com.tencent.opentelemetry.api.trace;

public final class Tracer {
    private final io.opentelemetry.api.trace.Tracer tracer;

    public Tracer(io.opentelemetry.api.trace.Tracer tracer) {
        this.tracer = tracer;
    }

    public SpanBuilder spanBuilder(String name) {
        return new SpanBuilder(tracer.spanBuilder(name));
    }
}
