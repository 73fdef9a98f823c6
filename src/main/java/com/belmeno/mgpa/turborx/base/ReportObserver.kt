/*
 * Passes each TX_DEVICE_FOUND event to RxReporter and ignores all other types; the cast expects a
 * TURBORX-group DeviceFoundEvent.
 */
package com.belmeno.mgpa.turborx.base

import com.belmeno.mgpa.turborx.report.RxReporter
import com.belmeno.mgpa.turborx.state.EventType

internal object ReportObserver : EventObserver {
    override fun onEvent(event: Event) {
        when (event.type) {
            EventType.TX_DEVICE_FOUND -> {
                RxReporter.reportDeviceFinded((event as DeviceFoundEvent).device)
            }
            else -> {}
        }
    }
}
