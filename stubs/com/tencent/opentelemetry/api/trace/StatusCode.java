/*
 * Stand-in for the maker's relocated OpenTelemetry (com.tencent.opentelemetry): how a span ended.
 */
package com.tencent.opentelemetry.api.trace;

public enum StatusCode {
    UNSET, OK, ERROR
}
