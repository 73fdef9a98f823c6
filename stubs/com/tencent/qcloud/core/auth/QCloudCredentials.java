/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: credentials.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
    String getSecretId();
}
