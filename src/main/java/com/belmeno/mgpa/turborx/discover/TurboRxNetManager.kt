/*
 * Keeps discovery alive by calling the scanner's scheduleRequests every heartbeatIntervalMs in a
 * coroutine. This continues until no startDiscover call has refreshed lastActiveTime for
 * stopTimeoutMs, and then a stop event is published. The scope, scanner and requestManager fields
 * are assigned from outside; with a null scope, startDiscover launches nothing. stopDiscover
 * cancels and clears both the job and the scope, unregisters the scanner's network callback and
 * shuts down the listener. Discovery cannot restart until a new scope is assigned.
 */
package com.belmeno.mgpa.turborx.discover

import com.belmeno.mgpa.turborx.base.DiscoverConfig
import com.belmeno.mgpa.turborx.base.DiscoverStartEvent
import com.belmeno.mgpa.turborx.base.DiscoverStopEvent
import com.belmeno.mgpa.turborx.base.DiscoveryStateObserver
import com.belmeno.mgpa.turborx.base.LogFileManager
import com.belmeno.mgpa.turborx.base.NetworkCallbackRegistry
import com.belmeno.mgpa.turborx.base.TurboRxLog
import com.belmeno.mgpa.turborx.device.DeviceManager
import com.belmeno.mgpa.turborx.discover.core.NetRequest
import com.belmeno.mgpa.turborx.state.EventPublisher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class TurboRxNetManager {

    var requestManager: NetRequest? = null
    var scanner: LocalNetScanner? = null

    var scope: CoroutineScope? = null
    var discoverJob: Job? = null
    /**
     * Renewed by every startDiscover call. With a stopTimeoutMs of 30000, the loop ends about 30 s
     * after the latest call, rounded up to the next heartbeat.
     */
    private var lastActiveTime: Long = 0L

    fun startDiscover() {
        lastActiveTime = System.currentTimeMillis()
        // The start event goes out only when the observer reports that discovery is not running,
        // so repeated calls during discovery only push the timeout back.
        if(DiscoveryStateObserver.discovering == false){
            lastActiveTime = System.currentTimeMillis()
            EventPublisher.publishEvent(DiscoverStartEvent())
        }
        // 如果已经有任务在运行，直接返回
        if (discoverJob?.isActive == true) return

        // Only one loop runs at a time. A call made while the job is active only refreshes
        // lastActiveTime above.
        discoverJob = scope?.launch {
            while (isActive) {
                val now = System.currentTimeMillis()
                if (now - lastActiveTime > DiscoverConfig.stopTimeoutMs) {
                    TurboRxLog.logDebug("TGPA-TurboRx[NetMgr]", "discover: timeout! found device count: ${DeviceManager.cache.devices.size}")
                    EventPublisher.publishEvent(DiscoverStopEvent())
                    // Clearing the reference lets the next startDiscover launch a fresh loop.
                    discoverJob = null
                    break
                }

                scanner?.scheduleRequests()
                // delay is a cancellation point, so cancelling the job in stopDiscover ends the
                // loop here.
                delay(DiscoverConfig.heartbeatIntervalMs)
            }
        }
    }

    fun stopDiscover() {
        try {
            discoverJob?.cancel()
            // Cancelling the scope also stops any other coroutine launched in it.
            scope?.cancel()
            discoverJob = null
            scope = null
            // 注销网络回调
            scanner?.let {
                try {
                    LogFileManager.context?.let { context -> NetworkCallbackRegistry.unregisterCallback(context, it.networkCallback) }
                } catch (e: Exception) {
                    it.logger.logThrowable("release error", e)
                }
            }
            // 停止监听
            requestManager?.let {
                // The whole body shares one try, so an exception in an earlier step skips this
                // listener shutdown and is only logged.
                it.listener?.shutdown = true
                it.listener?.stop()
                it.listener = null
            }
        } catch (e: Exception) {
            TurboRxLog.logError("TGPA-TurboRx[NetMgr]", "[LocalNet]|[release]: ${e.message}")
        }
    }
}
