/*
 * Sends a device-found analytics event off the caller's thread. Each call launches a coroutine on
 * an IO scope, and that coroutine builds the parameter map and hands it to Reporter. Because the
 * scope uses a SupervisorJob, one failed report does not cancel later ones, and the scoped
 * exception handler catches anything that escapes a coroutine.
 */
package com.belmeno.mgpa.turborx.report

import com.belmeno.mgpa.report.Reporter
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.turborx.TurboDevice
import com.belmeno.mgpa.turborx.base.ModuleLogger
import com.belmeno.mgpa.turborx.base.ScopedExceptionHandler
import com.belmeno.mgpa.turborx.base.TurboRxLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.belmeno.mgpa.turborx.config.TurboRxConfig

object RxReporter {
    private val logger = ModuleLogger("RxReporter")

    /**
     * The handler covers throws outside the try below, such as a failure in DeviceUtil while the
     * params are built.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + ScopedExceptionHandler("Tx-report"))

    fun reportDeviceFinded(device: TurboDevice) {
        scope.launch {
            val params = hashMapOf<String, String>().apply {
                put("xid", TurboRxConfig.uuid)
                put("bundle_id", TurboRxConfig.packageName)

                put("manufacturer", DeviceUtil.getProductManufacture())
                put("model", DeviceUtil.getProductModel())
                put("os_type", "Android")
                put("os_version", DeviceUtil.getBuildSdkVersion().toString())
                put("sdk_version", "1.0.1")
                // A null sign or host address is sent as an empty string, so the map holds only
                // non-null values.
                put("turborx_request_sign", device.sign ?: "")
                put("turborx_device_ip", device.hostAddress ?: "")
                put("turborx_device_timespend", device.timeSpend.toString())
                put("result", true.toString())
                put("error_code", 0.toString())
                put("error_msg", "ok")
            }

            try {
                Reporter.report("turborx_device_finded", params)
                // The ReportMessage is created only when debug or verbose logging is on.
                if (TurboRxLog.debugEnabled || TurboRxLog.verboseEnabled) {
                    logger.logLazy(ReportMessage("turborx_device_finded", params))
                }
            } catch (throwable: Throwable) {
                // A failure is logged, not rethrown, so the coroutine ends normally.
                logger.logThrowable("turborx_device_finded Report fail: ${throwable.message}", null)
            }
        }
    }
}
