/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): the maker of a span, handed on to
 * io.opentelemetry's.
 */
package com.tencent.opentelemetry.api.trace;

import com.tencent.opentelemetry.api.common.Attributes;
import com.tencent.opentelemetry.context.Context;

import io.opentelemetry.api.trace.SpanContext;

public final class SpanBuilder {
    private final io.opentelemetry.api.trace.SpanBuilder builder;

    SpanBuilder(io.opentelemetry.api.trace.SpanBuilder builder) {
        this.builder = builder;
    }

    public SpanBuilder setParent(Context parent) {
        builder.setParent(parent.unwrap());
        return this;
    }

    public SpanBuilder addLink(SpanContext context) {
        builder.addLink(context);
        return this;
    }

    public SpanBuilder addLink(SpanContext context, Attributes attributes) {
        builder.addLink(context, attributes.unwrap());
        return this;
    }

    public Span startSpan() {
        return new Span(builder.startSpan());
    }
}
