/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): the context that carries the current span,
 * handed on to io.opentelemetry's.
 */
package com.tencent.opentelemetry.context;

import com.tencent.opentelemetry.api.trace.Span;

public final class Context {
    private final io.opentelemetry.context.Context context;

    private Context(io.opentelemetry.context.Context context) {
        this.context = context;
    }

    public static Context current() {
        return new Context(io.opentelemetry.context.Context.current());
    }

    public Context with(Span span) {
        return new Context(context.with(span.unwrap()));
    }

    /** The io.opentelemetry context this stands for. */
    public io.opentelemetry.context.Context unwrap() {
        return context;
    }
}
