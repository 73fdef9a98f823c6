/*
 * Stand-in for the Beacon analytics SDK's start settings (com.tencent.beacon.event.open.BeaconConfig),
 * made by its Builder and handed to BeaconReport.start.
 */
package com.tencent.beacon.event.open;

public class BeaconConfig {
    private final String model;

    private BeaconConfig(Builder builder) {
        model = builder.model;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getModel() {
        return model;
    }

    public static class Builder {
        private String model;

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
