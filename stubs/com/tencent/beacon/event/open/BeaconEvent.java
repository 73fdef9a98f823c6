/*
 * Stand-in for the Beacon analytics SDK's event (com.tencent.beacon.event.open.BeaconEvent): an
 * event code with its app key and params, made by its Builder and handed to BeaconReport.
 */
package com.tencent.beacon.event.open;

import java.util.HashMap;
import java.util.Map;

public class BeaconEvent {
    private final String appKey;
    private final String code;
    private final Map<String, String> params;
    private final EventType type;

    private BeaconEvent(Builder builder) {
        appKey = builder.appKey;
        code = builder.code;
        params = builder.params;
        type = builder.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCode() {
        return code;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** How soon the event is sent; null when the builder was not told. */
    public EventType getType() {
        return type;
    }

    public static class Builder {
        private String appKey;
        private String code;
        private Map<String, String> params = new HashMap<>();
        private EventType type;

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withCode(String code) {
            this.code = code;
            return this;
        }

        public Builder withParams(Map<String, String> params) {
            this.params = new HashMap<>(params);
            return this;
        }

        public Builder withType(EventType type) {
            this.type = type;
            return this;
        }

        public BeaconEvent build() {
            return new BeaconEvent(this);
        }
    }
}
