/*
 * Supplies the storage SDK with fixed session credentials. fetchNewCredentials wraps the
 * constructor's secret id, key, token and expiry in a new SessionQCloudCredentials on every call,
 * so a refresh never extends the expiry.
 */
package com.tencent.tv.core.log

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

class LogSessionCredentialProvider(
    private val secretId: String,
    private val secretKey: String,
    private val token: String,
    private val expiredTime: Long
) :
    BasicLifecycleCredentialProvider() {
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
       return SessionQCloudCredentials(
            secretId,
            secretKey,
            token, expiredTime
        )
    }
}
