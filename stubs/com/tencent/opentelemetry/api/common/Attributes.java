/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): span and log attributes, handed on to
 * io.opentelemetry's.
 */
package com.tencent.opentelemetry.api.common;

public final class Attributes {
    private final io.opentelemetry.api.common.Attributes attributes;

    private Attributes(io.opentelemetry.api.common.Attributes attributes) {
        this.attributes = attributes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The io.opentelemetry attributes these stand for. */
    public io.opentelemetry.api.common.Attributes unwrap() {
        return attributes;
    }

    public static final class Builder {
        private final io.opentelemetry.api.common.AttributesBuilder builder = io.opentelemetry.api.common.Attributes.builder();

        public Builder put(String key, String value) {
            builder.put(key, value);
            return this;
        }

        public Attributes build() {
            return new Attributes(builder.build());
        }
    }
}
