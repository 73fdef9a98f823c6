/*
 * Stand-in for the maker's Galileo telemetry SDK (com.tencent.galileo.android.sdk.GalileoAndroidSdk):
 * traces and logs of one target, handed on to io.opentelemetry's SDK. The resources say the target
 * (service.name), namespace and environment name besides what the game gives. Ended spans and
 * emitted log records are sent as JSON to the endpoint, POST <endpoint>/v1/traces and
 * <endpoint>/v1/logs (see GalileoExporter); with delayed export they go in batches every
 * startDelayExportTimeSecond seconds, else each at once, and forceFlush sends what waits. The
 * maker's encryption of the export is not rebuilt: isEncrypted is taken, and the JSON goes plain.
 */
package com.tencent.galileo.android.sdk;

import android.app.Application;

import com.tencent.galileo.android.sdk.logger.IGalileoLogger;
import com.tencent.opentelemetry.api.logs.Logger;
import com.tencent.opentelemetry.api.trace.Tracer;
import com.tencent.opentelemetry.sdk.resources.Resource;
import com.tencent.opentelemetry.sdk.trace.samplers.Sampler;

import java.util.concurrent.TimeUnit;

import io.opentelemetry.sdk.logs.SdkLoggerProvider;
import io.opentelemetry.sdk.logs.SdkLoggerProviderBuilder;
import io.opentelemetry.sdk.logs.export.BatchLogRecordProcessor;
import io.opentelemetry.sdk.logs.export.SimpleLogRecordProcessor;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.SdkTracerProviderBuilder;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;

public class GalileoAndroidSdk {
    private final TracerProvider tracerProvider;
    private final LogProvider logProvider;

    private GalileoAndroidSdk(Builder builder) {
        io.opentelemetry.sdk.resources.Resource base = io.opentelemetry.sdk.resources.Resource.builder()
                .put("service.name", builder.target)
                .put("service.namespace", builder.namespace)
                .put("deployment.environment", builder.envName)
                .build()
                .merge(builder.resource.unwrap());
        GalileoExporter exporter = new GalileoExporter(builder.endpoint, builder.logger);
        SdkTracerProviderBuilder traces = SdkTracerProvider.builder()
                .setResource(base.merge(builder.traceResource.unwrap()))
                .setSampler(builder.sampler.unwrap());
        SdkLoggerProviderBuilder logs = SdkLoggerProvider.builder()
                .setResource(base.merge(builder.logResource.unwrap()));
        if (builder.delayExport) {
            traces.addSpanProcessor(BatchSpanProcessor.builder(exporter.spans())
                    .setScheduleDelay(builder.delaySeconds, TimeUnit.SECONDS).build());
            logs.addLogRecordProcessor(BatchLogRecordProcessor.builder(exporter.logs())
                    .setScheduleDelay(builder.delaySeconds, TimeUnit.SECONDS).build());
        } else {
            traces.addSpanProcessor(SimpleSpanProcessor.create(exporter.spans()));
            logs.addLogRecordProcessor(SimpleLogRecordProcessor.create(exporter.logs()));
        }
        tracerProvider = new TracerProvider(traces.build());
        logProvider = new LogProvider(logs.build());
    }

    public static Builder builder() {
        return new Builder();
    }

    public Tracer getTracer(String name) {
        return new Tracer(tracerProvider.provider.get(name));
    }

    public TracerProvider getTracerProvider() {
        return tracerProvider;
    }

    public LogProvider getLogProvider() {
        return logProvider;
    }

    public static class TracerProvider {
        private final SdkTracerProvider provider;

        TracerProvider(SdkTracerProvider provider) {
            this.provider = provider;
        }

        /** Sends the ended spans that wait, and waits (10 s at most) until they are sent. */
        public void forceFlush() {
            provider.forceFlush().join(10, TimeUnit.SECONDS);
        }
    }

    public static class LogProvider {
        private final SdkLoggerProvider provider;

        LogProvider(SdkLoggerProvider provider) {
            this.provider = provider;
        }

        /** The log sink of that name. */
        public Logger get(String name) {
            return new Logger(provider.get(name));
        }

        /** Sends the log records that wait, and waits (10 s at most) until they are sent. */
        public void forceFlush() {
            provider.forceFlush().join(10, TimeUnit.SECONDS);
        }
    }

    public static class Builder {
        private String target = "";
        private String namespace = "Production";
        private Sampler sampler = Sampler.parentBased(Sampler.traceIdRatioBased(1.0));
        private String envName = "";
        private String endpoint = "";
        private boolean delayExport;
        private int delaySeconds = 5;
        private Resource resource = Resource.builder().build();
        private Resource traceResource = Resource.builder().build();
        private Resource logResource = Resource.builder().build();
        private IGalileoLogger logger;

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder sampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public Builder envName(String envName) {
            this.envName = envName;
            return this;
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /** Batches the export; the application is the maker's hook for its lifecycle, unused here. */
        public Builder enableDelayExport(boolean enable, Application application) {
            delayExport = enable;
            return this;
        }

        public Builder startDelayExportTimeSecond(int seconds) {
            delaySeconds = seconds;
            return this;
        }

        public Builder isEncrypted(boolean encrypted) {
            return this;
        }

        public Builder resource(Resource resource) {
            this.resource = resource;
            return this;
        }

        public Builder traceResource(Resource resource) {
            traceResource = resource;
            return this;
        }

        public Builder logResource(Resource resource) {
            logResource = resource;
            return this;
        }

        public Builder setLogger(IGalileoLogger logger) {
            this.logger = logger;
            return this;
        }

        public GalileoAndroidSdk build() {
            return new GalileoAndroidSdk(this);
        }
    }
}
