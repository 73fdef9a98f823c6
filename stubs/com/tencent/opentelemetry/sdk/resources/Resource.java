/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): what a telemetry source says of itself,
 * handed on to io.opentelemetry's.
 */
package com.tencent.opentelemetry.sdk.resources;

public final class Resource {
    private final io.opentelemetry.sdk.resources.Resource resource;

    private Resource(io.opentelemetry.sdk.resources.Resource resource) {
        this.resource = resource;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The io.opentelemetry resource this stands for. */
    public io.opentelemetry.sdk.resources.Resource unwrap() {
        return resource;
    }

    public static final class Builder {
        private final io.opentelemetry.sdk.resources.ResourceBuilder builder = io.opentelemetry.sdk.resources.Resource.builder();

        public Builder put(String key, String value) {
            builder.put(key, value);
            return this;
        }

        public Resource build() {
            return new Resource(builder.build());
        }
    }
}
