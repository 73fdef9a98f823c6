/*
 * Holds one process-wide upload client for a cloud object storage bucket, built from temporary
 * session credentials. initCos must succeed before upload. It validates the credentials and
 * region, builds the service config, credential provider and TransferManager, and routes the SDK's
 * logging to TLog. upload starts one transfer and reports through the caller's callbacks. Success,
 * failure and a thrown exception each end in unInit, which releases the service and clears the
 * init flag. Every upload therefore needs a fresh initCos, and with no manager upload returns
 * without invoking any callback.
 */
package com.tencent.tv.core.log

import android.content.Context
import android.text.TextUtils
import com.tencent.common.log.tga.TLog
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask.COSXMLUploadTaskResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.QCloudCredentialProvider
import com.tencent.qcloud.core.logger.LogAdapter
import com.tencent.qcloud.core.logger.QCloudLogger

object CosManager {
    private const val TAG = "CosManager"

    /**
     * True between a successful initCos and the next unInit.
     */
    private var init = false

    private var transferManager: TransferManager? = null
    private var expiredTime = 0L

    /**
     * The timeout is in milliseconds, 30000 by default, and is used as both the socket and the
     * connection timeout.
     */
    @JvmStatic
    @JvmOverloads
    fun initCos(
        context: Context,
        secretId: String?,
        secretKey: String?,
        token: String?,
        region: String?,
        expiredTime: Long,
        timeout: Int = 30 * 1000
    ): Boolean {
        // Already initialised: returns true without applying the new credentials, region or
        // timeout.
        if (init) {
            return init
        }

        // Fails and stays uninitialised when any of the four strings is null or empty; passing
        // this check is what lets the !! conversions below succeed.
        if (!verifyParams(
                secretId,
                secretKey,
                token,
                region
            )
        ) {
            TLog.w(TAG, "initCos error params is null!!!")
            return init
        }

        this.expiredTime = expiredTime

        //创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        val cosXmlServiceConfig = CosXmlServiceConfig.Builder()
            .setRegion(region)
            .setSocketTimeout(timeout)
            .setConnectionTimeout(timeout)
            .isHttps(true)
            .builder()

        val credentialProvider: QCloudCredentialProvider =
            LogSessionCredentialProvider(secretId!!, secretKey!!, token!!, expiredTime)
        val cosXmlService: CosXmlSimpleService =
            CosXmlService(context, cosXmlServiceConfig, credentialProvider)

        //初始化 TransferConfig
        val transferConfig = TransferConfig.Builder().build()

        //使用 cosXmlService 和 transferConfig 初始化 TransferManager
        transferManager = TransferManager(cosXmlService, transferConfig)

        // isLoggable accepts every level and tag, so all SDK messages reach TLog at info level. An
        // adapter is added on each successful initCos.
        QCloudLogger.addAdapter(object : LogAdapter {
            override fun log(logLevel: Int, tag: String, msg: String, e: Throwable?) {
                TLog.i(tag, msg, e)
            }

            override fun isLoggable(logLevel: Int, tag: String?): Boolean {
                return true
            }
        })

        init = true
        return true
    }


    /**
     * Progress is reported as a whole percentage, so 512 of 2048 bytes gives 25. When isExpired is
     * true, a failed transfer calls only onSignOut and never onFailed.
     */
    fun upload(
        bucket: String,
        cosPath: String,
        srcPath: String,
        isExpired: Boolean,
        onSuccess: (COSXMLUploadTaskResult) -> Unit,
        onFailed: (Int, String) -> Unit,
        onProgress: ((Int) -> Unit)? = null,
        onSignOut: (() -> Unit)? = null
    ) {
        try {
            transferManager?.let {
                val cosxmlUploadTask = it.upload(bucket, cosPath, srcPath, null)
                cosxmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
                    override fun onSuccess(
                        request: CosXmlRequest?,
                        result: CosXmlResult?
                    ) {
                        onSuccess.invoke(result as COSXMLUploadTaskResult)
                        // Tears the manager down after the caller's callback, so the next upload
                        // needs initCos again.
                        unInit()
                    }

                    override fun onFail(
                        request: CosXmlRequest,
                        clientException: CosXmlClientException?,
                        serviceException: CosXmlServiceException?
                    ) {
                        if (isExpired) {
                            TLog.w(TAG, "upload onFail isExpired true")
                            onSignOut?.invoke()
                        } else {
                            // A client-side error reports its error code. Otherwise the service
                            // error's status code is used, or -1 with an empty message when
                            // neither exception is present.
                            if (clientException != null) {
                                onFailed.invoke(
                                    clientException.errorCode,
                                    clientException.message ?: ""
                                )
                            } else {
                                onFailed.invoke(
                                    serviceException?.statusCode ?: -1,
                                    serviceException?.message ?: ""
                                )
                            }
                            TLog.w(TAG, "upload onFail clientException", clientException)
                            TLog.w(
                                TAG,
                                "upload onFail serviceException",
                                serviceException
                            )
                        }
                        unInit()
                    }
                })

                cosxmlUploadTask.setCosXmlProgressListener { complete, target ->
                    onProgress?.invoke((complete * 100.0f / target).toInt())
                }
            }
        } catch (e: Exception) {
            // Covers errors thrown while creating the task or attaching listeners. They are
            // reported as code -1 and also tear the manager down.
            TLog.w(TAG, "upload error=${e.message}", e)
            onFailed.invoke(-1, e.message ?: "upload error")
            unInit()
        }
    }

    fun unInit() {
        // With no manager the release is skipped; clearing init lets the next initCos rebuild
        // everything.
        transferManager?.cosXmlService?.release()
        transferManager = null
        init = false
    }

    private fun verifyParams(vararg param: String?): Boolean {
        for (p in param) {
            // TextUtils.isEmpty treats null and a zero-length string alike.
            if (TextUtils.isEmpty(p)) {
                return false
            }
        }
        return true
    }
}
