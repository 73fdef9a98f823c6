/*
 * Builds a log line lazily from a reflected method's name and arguments; a method onStart with
 * arguments 1 and null gives "onStart: [1, null]".
 */
package com.belmeno.mgpa.turborx.proxy

import java.lang.reflect.Method

internal class ListenerInvokeMessage(
    private val method: Method,
    private val args: Array<Any?>
) : () -> String {

    override fun invoke(): String {
        return "${method.name}: ${args.contentToString()}"
    }
}
