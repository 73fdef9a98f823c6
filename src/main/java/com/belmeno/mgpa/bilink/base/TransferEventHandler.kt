/*
 * Turns link and transfer events into reporter calls. Connection events become scan, connect and
 * disconnect reports, while transfer events fetch the job status from TransferJobManager before
 * reporting a transfer start or end. The hadConnect flag, set by START_CONNECT or CONNECT_SUCCESS,
 * lets only the first DISCONNECT after a connect be reported.
 */
package com.belmeno.mgpa.bilink.base

import com.belmeno.mgpa.bilink.state.BiLinkEvent
import com.belmeno.mgpa.bilink.util.BiLinkLog

class TransferEventHandler(private val transferMgr: TransferJobManager) : EventListener {

    /**
     * Cleared when a disconnect is reported, so repeated DISCONNECT events are only logged.
     */
    private var hadConnect = false

    override fun onEvent(event: BiLinkEventInfo?) {
        if (event == null) return
        when (event.getEvent()) {
            BiLinkEvent.START_CONNECT -> {
                hadConnect = true
                // Scan result is reported with the count of found devices at the moment connecting
                // starts.
                BiLinkReporter.reportScanResult(1, DeviceManager.foundDeviceCount)
            }

            BiLinkEvent.RECEIVE_CONFIG -> {
                BiLinkReporter.reportStartConnect(0, 0, "")
            }

            BiLinkEvent.CONNECT_FAIL -> {
                // Each cast assumes the event class matches its tag; a mismatch throws
                // ClassCastException.
                event as ConnectFailEvent
                BiLinkReporter.reportStartConnect(0, event.code, event.msg)
            }
            BiLinkEvent.CONNECT_SUCCESS -> {
                hadConnect = true
            }
            BiLinkEvent.DISCONNECT -> {
                if (!hadConnect) {
                    BiLinkLog.debug("[BiLink]|[Report]", "hadConnect: $hadConnect")
                    return
                }
                hadConnect = false
                event as DisconnectEvent
                BiLinkReporter.reportDisconnect(event.code, event.msg)
            }

            BiLinkEvent.START_TRANSFER_JOB -> {
                event as StartTransferJobEvent
                val status = transferMgr.getJobStatus(event.jobId)
                BiLinkReporter.reportStartTransfer(status, 0, "")
            }
            BiLinkEvent.TRANSFER_ERROR -> {
                event as TransferErrorEvent
                // An unknown tag reports nothing.
                val status = transferMgr.getJobStatus(event.tag) ?: return
                // Status 0 means the job had not started, so the error is a failed start;
                // otherwise it ends the job, counted as success only when the code is 0.
                if (status.transferStatus == 0) {
                    BiLinkReporter.reportStartTransfer(status, event.code, event.message)
                } else {
                    val success = event.code == 0
                    BiLinkReporter.reportEndTransfer(status, success, event.code, event.message)
                }
            }

            BiLinkEvent.END_VERIFY -> {
                event as EndVerifyEvent
                // The job is looked up by its verify code and always reported as a successful end.
                val status = transferMgr.getJobStatus(event.verifyCode)
                BiLinkReporter.reportEndTransfer(status, true, 0, "")
            }

            BiLinkEvent.TRANSFER_CANCEL -> {
                event as TransferCancelEvent
                if (event.jobId.isNullOrEmpty()) {
                    // No job id: report the cancel for every job currently being transferred
                    transferMgr.getJobIds().forEach { status ->
                        BiLinkReporter.reportEndTransfer(status, false, event.code, event.msg, event.tag)
                    }
                } else {
                    // A specific job id reports only that job's cancellation.
                    val status = transferMgr.getJobStatus(event.jobId)
                    BiLinkReporter.reportEndTransfer(status, false, event.code, event.msg, event.tag)
                }
            }
            else -> {}
        }
    }

}
