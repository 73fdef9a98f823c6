/*
 * Holds a report event name and its parameter map, and formats them into a log line only when
 * invoked.
 */
package com.belmeno.mgpa.turborx.report

internal class ReportMessage(
    private val eventName: String,
    private val params: HashMap<String, String>
) : () -> String {
    override fun invoke(): String {
        return "Report: $eventName params: $params"
    }
}
