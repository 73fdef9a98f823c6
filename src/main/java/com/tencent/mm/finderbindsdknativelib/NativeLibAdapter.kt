/*
 * Bridges Kotlin callers to the native library by turning each request into a numbered task. Each
 * public request method posts work to a background "ilink" thread, which takes the next task id,
 * stores the caller's response object under that id and passes the id to the native call. When the
 * native side answers through the Callback methods, the reply is posted to the main thread, the
 * response object is removed by id and is invoked. The id counter, the pending map and both
 * handlers live in the companion, so every adapter shares them. setUpDispatcher must run before
 * any request, or posts are silently dropped.
 */
package com.tencent.mm.finderbindsdknativelib

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Base64
import java.util.concurrent.ConcurrentHashMap

class NativeLibAdapter: NativeLib.Callback {
    /**
     * The adapter registers itself as the native object's callback as soon as it is built, so
     * native replies arrive at the override methods below.
     */
    var nativelib: NativeLib? = NativeLib().also { it.callback = this@NativeLibAdapter  }
    /**
     * Receives session-wide notices that are not tied to a single request; both methods default to
     * doing nothing, so implementers override only what they need.
     */
    interface FinderSDKEvents {
        fun handleAuthExpired(code: Int,
                              message: String,
                              data: String,
                              origin: String,
                              errCode: Int,
                              errMsg: String) {}
    }
    interface FinderSDKResp {
        fun handleResp(code: Int,
                       message: String,
                       data: String,
                       origin: String,
                       errCode: Int,
                       errMsg: String) {}
        /**
         * Any code below 10000 counts as success: 0 passes, while 10002 (invalid auth) fails.
         */
        fun isSuccess(code: Int): Boolean {
            return code < FinderErrCode.FinderCodeSuccessLimit.value
        }
    }

    /**
     * Values from 10001 upward are errors; 10000 is only the boundary used by isSuccess.
     */
    enum class FinderErrCode(val value: Int) {
        FinderCodeSuccess(0),
        FinderCodeSuccessLimit(10000),
        FinderErrorInvalidContext(10001),
        FinderErrorInvalidAuth(10002),
        FinderErrorBadJsonResponse(10003),
        FinderErrorBadBindWithoutBuffer(10004),
        FinderErrorILinkAutoLoginFailed(10005),
        FinderErrorILinkLoginFailed(10006),
        FinderErrorAuthFetchBufferFailed(10007),
        FinderErrorCGIFailed(10008),
        FinderErrorInvalidArgument(10009),
        FinderErrorUnbind(10010),
        FinderOpenSDKTooOld(10011)
    }

    /**
     * Only setUpWithAppIdWithResp assigns this, so auth-expired notices are dropped until setup
     * has been requested.
     */
    var eventsObserver: FinderSDKEvents? = null

    fun setUpWithAppIdWithResp(appId: String,
                     ilinkAppId : String,
                     openId: String,
                     dataPath: String,
                     logPath: String,
                     clientVersion: Int,
                     clientInfo: String,
                     enableConsoleLog: Boolean,
                     eventObserver: FinderSDKEvents,
                     resp: FinderSDKResp) {
        eventsObserver = eventObserver
        ilinkHandler?.post {
            // The id is taken on the ilink thread, so the plain counter is only advanced from that
            // one thread.
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.setUpWithAppId(appId, ilinkAppId, openId, dataPath, logPath, clientVersion, clientInfo, enableConsoleLog, taskId)
        }
    }

    fun autoAuthWithResp(resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.autoAuth(taskId)
        }
    }

    fun setAuthCode(authCode: String, resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.setupAuthCdoe(taskId, authCode)
        }
    }

    fun checkBindStateCallbackWithResp(resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.checkBindStateCallback(taskId)
        }
    }

    fun authFromVCWithResp(ilinkBuffer: ByteArray, resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            // The native call takes text, so the raw buffer is Base64-encoded with NO_WRAP, giving
            // a single line with no line breaks.
            val buf = Base64.encodeToString(ilinkBuffer, Base64.NO_WRAP)
            nativelib?.authFromVC(buf, taskId)
        }
    }

    fun fetchUserPageWithResp(openid: String, lastBuffer: String, resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.fetchUserPage(openid, lastBuffer, taskId)
        }
    }

    fun fetchFeedWithResp(feedId: String, resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.fetchFeed(feedId, taskId)
        }
    }

    fun fetchContactPreviewWithResp(openidList: Array<String>, newsDayCount: Int, feedCount: Int, resp: FinderSDKResp) {
        ilinkHandler?.post {
            val taskId = taskIdGen++
            taskMap.set(taskId, resp)
            nativelib?.fetchContactPreview(openidList, newsDayCount, feedCount, taskId)
        }
    }

    /**
     * The native library asks for dispatchFunc to be run for taskId on the ilink thread after
     * delay milliseconds.
     */
    override fun onandroidDispatchEvent(delay: Long, taskId: Long) {
        ilinkHandler?.postDelayed( {
            nativelib?.dispatchFunc(taskId)
        }, delay)
    }

    override fun onrespCallbackEvent(taskId: Long,
                                     code: Int,
                                     respMessage: String?,
                                     data: String?,
                                     origin: String?,
                                     errCode: Int,
                                     errMessage: String?) {
        mainHandler?.post {
            // If any string is null, the response object is neither called nor removed, and it
            // stays in taskMap.
            if (respMessage != null && data != null && origin != null && errMessage != null) {
                val resp = taskMap.remove(taskId)
                resp?.handleResp(code, respMessage, data, origin, errCode, errMessage)
            }
        }
    }

    /**
     * Unlike per-task replies, null strings are replaced with empty strings here, so the observer
     * is always called.
     */
    override fun onsdkAuthExpiredEvent(code: Int, respMessage: String?, data: String?, origin: String?, errCode: Int, errMessage: String?) {
        mainHandler?.post {
            eventsObserver?.handleAuthExpired(code, respMessage ?: "", data ?: "", origin ?: "", errCode, errMessage ?: "")
        }
    }

    /**
     * This and report call the native object directly on the caller's thread instead of going
     * through the ilink handler.
     */
    fun destory() {
        nativelib?.destory()
    }

    fun report(jsonData: String) {
        nativelib?.report(jsonData)
    }

    fun finderUnbind(resp: FinderSDKResp) {
        ilinkHandler?.post {
            ilinkHandler?.post {
                val taskId = taskIdGen++
                taskMap.set(taskId, resp)
                nativelib?.finderUnBind(taskId)
            }
        }
    }

    companion object {
        /**
         * Ids start at 0 and are shared across all adapter instances.
         */
        private var taskIdGen: Long = 0

        // Pending responses, keyed by the task id handed to the native library; written on the
        // ilink thread and taken on the main thread
        private val taskMap = ConcurrentHashMap<Long, FinderSDKResp>()
        /**
         * All three stay null until setUpDispatcher, and every post made while they are null does
         * nothing.
         */
        private var handlerThread: HandlerThread? = null
        private var ilinkHandler: Handler? = null
        private var mainHandler: Handler? = null

        /**
         * Starts a dedicated looper thread for native calls and binds a second handler to the main
         * looper for delivering replies.
         */
        fun setUpDispatcher() {
            handlerThread = HandlerThread("NativeLibCbThread")
            handlerThread?.run {
                start()
                ilinkHandler = Handler(this.looper)
            }
            mainHandler = Handler(Looper.getMainLooper())
        }

        /**
         * Drops every queued task and reply on both handlers, then stops the ilink thread's
         * looper.
         */
        fun cleanDispatcher() {
            ilinkHandler?.removeCallbacksAndMessages(null)
            mainHandler?.removeCallbacksAndMessages(null)
            handlerThread?.quit()
        }
    }
}
