/*
 * Wraps an Int command value; instances come only from the companion's constants or from
 * valueOrZero.
 */
package com.belmeno.mgpa.bilink.base

@JvmInline
value class BleCommand private constructor(val value: Int) {

    companion object {
        val zero: BleCommand = BleCommand(0)
        val one: BleCommand = BleCommand(1)

        // Values above 1 fall back to zero
        fun valueOrZero(data: Int): BleCommand {
            // Negative input is not clamped, so valueOrZero(-1) wraps -1.
            return if (data > 1) zero else BleCommand(data)
        }
    }
}
