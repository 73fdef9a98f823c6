/*
 * Stand-in for the maker's Galileo telemetry SDK: the export of spans and log records to the
 * endpoint, as JSON. POST <endpoint>/v1/traces {"spans":[{resource, scope, name, traceId, spanId,
 * parentSpanId, attributes, events:[{name, attributes}], links:[{traceId, spanId, attributes}],
 * status, statusMessage, startNanos, endNanos}]} and POST <endpoint>/v1/logs {"logs":[{resource,
 * scope, body, severity, severityText, traceId, spanId, attributes}]}. A 2xx answer is success.
 * What it does goes to the SDK's logger under the tag "Galileo".
 */
package com.tencent.galileo.android.sdk;

import com.tencent.galileo.android.sdk.logger.IGalileoLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.logs.data.LogRecordData;
import io.opentelemetry.sdk.logs.export.LogRecordExporter;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.data.EventData;
import io.opentelemetry.sdk.trace.data.LinkData;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

class GalileoExporter {
    private static final String TAG = "Galileo";
    private final String endpoint;
    private final IGalileoLogger logger;

    GalileoExporter(String endpoint, IGalileoLogger logger) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.logger = logger;
    }

    /** The exporter of spans. */
    SpanExporter spans() {
        return new SpanExporter() {
            @Override
            public CompletableResultCode export(Collection<SpanData> spans) {
                return exportSpans(spans);
            }

            @Override
            public CompletableResultCode flush() {
                return CompletableResultCode.ofSuccess();
            }

            @Override
            public CompletableResultCode shutdown() {
                return CompletableResultCode.ofSuccess();
            }
        };
    }

    /** The exporter of log records. */
    LogRecordExporter logs() {
        return new LogRecordExporter() {
            @Override
            public CompletableResultCode export(Collection<LogRecordData> logs) {
                return exportLogs(logs);
            }

            @Override
            public CompletableResultCode flush() {
                return CompletableResultCode.ofSuccess();
            }

            @Override
            public CompletableResultCode shutdown() {
                return CompletableResultCode.ofSuccess();
            }
        };
    }

    private CompletableResultCode exportSpans(Collection<SpanData> spans) {
        JSONArray list = new JSONArray();
        try {
            for (SpanData span : spans) {
                JSONArray events = new JSONArray();
                for (EventData event : span.getEvents()) {
                    events.put(new JSONObject().put("name", event.getName()).put("attributes", json(event.getAttributes())));
                }
                JSONArray links = new JSONArray();
                for (LinkData link : span.getLinks()) {
                    links.put(new JSONObject().put("traceId", link.getSpanContext().getTraceId())
                            .put("spanId", link.getSpanContext().getSpanId()).put("attributes", json(link.getAttributes())));
                }
                list.put(head(span.getResource(), span.getInstrumentationScopeInfo().getName())
                        .put("name", span.getName())
                        .put("traceId", span.getTraceId())
                        .put("spanId", span.getSpanId())
                        .put("parentSpanId", span.getParentSpanId())
                        .put("attributes", json(span.getAttributes()))
                        .put("events", events)
                        .put("links", links)
                        .put("status", span.getStatus().getStatusCode().name())
                        .put("statusMessage", span.getStatus().getDescription())
                        .put("startNanos", span.getStartEpochNanos())
                        .put("endNanos", span.getEndEpochNanos()));
            }
            return post("/v1/traces", new JSONObject().put("spans", list), spans.size());
        } catch (JSONException e) {
            return CompletableResultCode.ofFailure();
        }
    }

    private CompletableResultCode exportLogs(Collection<LogRecordData> logs) {
        JSONArray list = new JSONArray();
        try {
            for (LogRecordData log : logs) {
                list.put(head(log.getResource(), log.getInstrumentationScopeInfo().getName())
                        .put("body", log.getBodyValue() == null ? "" : log.getBodyValue().asString())
                        .put("severity", log.getSeverity().name())
                        .put("severityText", log.getSeverityText())
                        .put("traceId", log.getSpanContext().getTraceId())
                        .put("spanId", log.getSpanContext().getSpanId())
                        .put("attributes", json(log.getAttributes())));
            }
            return post("/v1/logs", new JSONObject().put("logs", list), logs.size());
        } catch (JSONException e) {
            return CompletableResultCode.ofFailure();
        }
    }

    private static JSONObject head(Resource resource, String scope) throws JSONException {
        return new JSONObject().put("resource", json(resource.getAttributes())).put("scope", scope);
    }

    private static JSONObject json(Attributes attributes) {
        JSONObject json = new JSONObject();
        attributes.forEach((key, value) -> {
            try {
                json.put(key.getKey(), String.valueOf(value));
            } catch (JSONException ignored) {
                // keys are never null
            }
        });
        return json;
    }

    private CompletableResultCode post(String path, JSONObject body, int count) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            log(status / 100 == 2, "export " + count + " to " + endpoint + path + ": " + status);
            return status / 100 == 2 ? CompletableResultCode.ofSuccess() : CompletableResultCode.ofFailure();
        } catch (Exception e) {
            log(false, "export " + count + " to " + endpoint + path + ": " + e);
            return CompletableResultCode.ofFailure();
        }
    }

    private void log(boolean ok, String msg) {
        if (logger == null) {
            return;
        }
        if (ok) {
            logger.i(TAG, msg);
        } else {
            logger.e(TAG, msg);
        }
    }
}
