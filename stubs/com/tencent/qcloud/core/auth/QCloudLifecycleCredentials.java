/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: credentials that hold for a time,
 * "start;end" in seconds.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials extends QCloudCredentials {
    String getSecretKey();

    String getKeyTime();

    /** Whether now lies in the key time. */
    boolean isValid();
}
