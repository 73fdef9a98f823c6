/*
 * Stand-in for the maker's QCloud core (com.tencent.qcloud.core), under its COS SDK: a provider that keeps its credentials
 * while they hold and fetches new ones when they do not.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    @Override
    public synchronized QCloudCredentials getCredentials() {
        if (credentials == null || !credentials.isValid()) {
            credentials = fetchNewCredentials();
        }
        return credentials;
    }
}
