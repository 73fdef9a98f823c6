/*
 * Formats one byte as two lowercase hex digits; byte 10 gives "0a", and -1 gives "ff".
 */
package com.belmeno.mgpa.turborx.util

internal object RandomHexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return "%02x".format(byte)
    }
}
