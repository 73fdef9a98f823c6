/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: where the SDK gets credentials.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudCredentials getCredentials();
}
