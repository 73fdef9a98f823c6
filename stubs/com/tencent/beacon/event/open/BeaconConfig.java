/*
 * Stand-in for the Beacon analytics SDK's settings (com.tencent.beacon.event.open.BeaconConfig):
 * the device's id and model, made by its Builder.
 */
package com.tencent.beacon.event.open;

public class BeaconConfig {
    private final String androidID;
    private final String model;

    private BeaconConfig(Builder builder) {
        androidID = builder.androidID;
        model = builder.model;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAndroidID() {
        return androidID;
    }

    public String getModel() {
        return model;
    }

    public static class Builder {
        private String androidID;
        private String model;

        public Builder setAndroidID(String androidID) {
            this.androidID = androidID;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
