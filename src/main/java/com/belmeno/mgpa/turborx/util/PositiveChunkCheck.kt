/*
 * Checks a read count: only sizes above zero pass, so both 0 and -1 give false.
 */
package com.belmeno.mgpa.turborx.util

internal object PositiveChunkCheck : (Int) -> Boolean {
    override fun invoke(size: Int): Boolean {
        return size > 0
    }
}
