package com.tencent.estv.livesdk;

/**
 * The SDK's server environments. Each has its base URL; the system property "estv.server"
 * (scheme, host and port, e.g. http://127.0.0.1:8080) puts every environment at that address.
 */
public enum Environment {
    RELEASE(1, "https://api.estv.example"),
    INNER_TEST(2, "https://test.api.estv.example"),
    INNER_TIYAN(3, "https://tiyan.api.estv.example"),
    OUTTER_TIYAN(4, "https://tiyan-out.api.estv.example");

    public static final String PROPERTY_SERVER = "estv.server";

    public final int ID;
    private final String mHttpIP;

    Environment(int id, String httpIP) {
        ID = id;
        mHttpIP = httpIP;
    }

    /** The environment with the id; RELEASE for an unknown id. */
    public static Environment getEnv(int id) {
        for (Environment environment : values()) {
            if (environment.ID == id) {
                return environment;
            }
        }
        return RELEASE;
    }

    public String getHttpIP() {
        return System.getProperty(PROPERTY_SERVER, mHttpIP);
    }
}
