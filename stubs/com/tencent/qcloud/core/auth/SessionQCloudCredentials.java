/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: temporary credentials with their session
 * token, from now until expiredTime (seconds).
 */
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final long beginTime;
    private final long expiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.beginTime = System.currentTimeMillis() / 1000;
        this.expiredTime = expiredTime;
    }

    @Override
    public String getSecretId() {
        return secretId;
    }

    @Override
    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getKeyTime() {
        return beginTime + ";" + expiredTime;
    }

    @Override
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return beginTime <= now && now < expiredTime;
    }
}
