/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): where the service is and how long a
 * request may take. A bucket's objects are at https://<bucket>.cos.<region>.myqcloud.com/<key>
 * (http when isHttps(false)); the system property "cos.endpoint" (scheme, host and port, e.g. a
 * replacement on this machine) puts them at <cos.endpoint>/<bucket>/<key> instead.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;
    private final boolean https;
    final int socketTimeout;
    final int connectionTimeout;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
        socketTimeout = builder.socketTimeout;
        connectionTimeout = builder.connectionTimeout;
    }

    /** The path part of an object's url. */
    String objectPath(String bucket, String key) {
        return (System.getProperty("cos.endpoint") == null ? "/" : "/" + bucket + "/") + key;
    }

    String objectUrl(String bucket, String key) {
        String endpoint = System.getProperty("cos.endpoint");
        String base = endpoint != null ? endpoint : (https ? "https://" : "http://") + bucket + ".cos." + region + ".myqcloud.com";
        return base + objectPath(bucket, key);
    }

    public static class Builder {
        private String region;
        private boolean https = true;
        private int socketTimeout = 30000;
        private int connectionTimeout = 15000;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setSocketTimeout(int millis) {
            socketTimeout = millis;
            return this;
        }

        public Builder setConnectionTimeout(int millis) {
            connectionTimeout = millis;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
