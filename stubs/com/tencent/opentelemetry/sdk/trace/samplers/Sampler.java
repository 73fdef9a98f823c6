/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): which traces are recorded, handed on to
 * io.opentelemetry's samplers.
 */
package com.tencent.opentelemetry.sdk.trace.samplers;

public final class Sampler {
    private final io.opentelemetry.sdk.trace.samplers.Sampler sampler;

    private Sampler(io.opentelemetry.sdk.trace.samplers.Sampler sampler) {
        this.sampler = sampler;
    }

    /** A span with a parent follows the parent's decision; a root span asks root. */
    public static Sampler parentBased(Sampler root) {
        return new Sampler(io.opentelemetry.sdk.trace.samplers.Sampler.parentBased(root.sampler));
    }

    /** Records the given share of traces, by trace id. */
    public static Sampler traceIdRatioBased(double ratio) {
        return new Sampler(io.opentelemetry.sdk.trace.samplers.Sampler.traceIdRatioBased(ratio));
    }

    /** The io.opentelemetry sampler this stands for. */
    public io.opentelemetry.sdk.trace.samplers.Sampler unwrap() {
        return sampler;
    }
}
